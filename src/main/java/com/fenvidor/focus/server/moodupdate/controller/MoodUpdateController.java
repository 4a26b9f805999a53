/*
 * Exposes mood-update operations as POST endpoints under one base path. Each endpoint binds a JSON
 * body or the Authorization header, passes the values to MoodUpdateService and wraps the result in
 * a 200 response. Only the single-record lookup checks its result: a null from the service becomes
 * a 404 whose text MessageService resolves from a message key. Every other endpoint returns the
 * service result as it is, including empty lists or pages.
 */
package com.fenvidor.focus.server.moodupdate.controller;

import com.fenvidor.focus.server.compassdashboard.request.GetTravelLogForStudentRequest;
import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.mood.wrapper.MoodUpdateAndStreak;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdate;
import com.fenvidor.focus.server.moodupdate.request.GetLastThreeMoodsByStudentIdRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByIdsRequest;
import com.fenvidor.focus.server.moodupdate.request.GetSelfAwarenessByStudentIdsRequest;
import com.fenvidor.focus.server.moodupdate.service.MoodUpdateService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.OK;

/**
 * Browser requests from another origin are accepted only from the single origin listed here.
 */
@CrossOrigin(origins = {"http://localhost:8383"})
@RestController
@RequestMapping("api/mood-update")
public class MoodUpdateController {
    private final MoodUpdateService moodUpdateService;
    // Used only to turn a message key into the text of the not-found error.
    private final MessageService messageService;

    public MoodUpdateController(MoodUpdateService moodUpdateService, MessageService messageService) {
        this.moodUpdateService = moodUpdateService;
        this.messageService = messageService;
    }

    @PostMapping(value = "/get-by-id")
    ResponseEntity<MoodUpdateDTO> getById(@RequestBody GetSelfAwarenessByIdRequest request){
        // The service signals a missing record with null rather than an exception, so the check
        // below is the only thing that turns it into a 404.
        MoodUpdateDTO moodUpdateDTO = moodUpdateService.getById(request.getSelf_awareness_id());
        if(moodUpdateDTO == null){
            // Spring maps ResponseStatusException to an HTTP response with this status, so the
            // caller gets a 404 instead of a 200 with an empty body.
            throw new ResponseStatusException(NOT_FOUND,messageService.getMessage("the.self.awareness.is.not.found"));
        }
        return new ResponseEntity<>(moodUpdateDTO,OK);
    }

    @PostMapping(value = "/get-by-ids")
    ResponseEntity<List<MoodUpdateDTO>> getByIds(@RequestBody GetSelfAwarenessByIdsRequest request){
        // Unknown ids produce no error; the list may be shorter than the request, or empty.
        return new ResponseEntity<>(moodUpdateService.getByIds(request.getSelf_awareness_ids()),OK);
    }

    @PostMapping(value = "/get-last-three-moods-by-student-id")
    ResponseEntity<List<MoodUpdateDTO>> getLastThreeMoodsByStudentId(@RequestBody GetLastThreeMoodsByStudentIdRequest request){
        return new ResponseEntity<>(moodUpdateService.getLastThreeMoodsByStudentId(request.getStudent_id()),OK);
    }

    @PostMapping(value = "/review-update")
    ResponseEntity<Void> reviewUpdate(@RequestHeader("Authorization") String token){
        moodUpdateService.reviewUpdate(token);
        return new ResponseEntity<>(OK);
    }

    @PostMapping(value = "/apply-review-update")
    ResponseEntity<Void> applyReviewUpdate(@RequestHeader("Authorization") String token){
        // Same contract as reviewUpdate: only the token reaches the service, and the response
        // carries a status but no body.
        moodUpdateService.applyReviewUpdate(token);
        return new ResponseEntity<>(OK);
    }

    @PostMapping(value = "/create")
    ResponseEntity<MoodUpdateAndStreak> create(@RequestBody MoodUpdate request){
        return new ResponseEntity<>(moodUpdateService.create(request), OK);
    }

    @PostMapping(value = "/get-self-awareness-by-student-ids")
    ResponseEntity<List<EmotionCountAndAverage>> getSelfAwarenessByStudentIds(@RequestBody GetSelfAwarenessByStudentIdsRequest request){
        return new ResponseEntity<>(moodUpdateService.getSelfAwarenessByStudentIdsAndCreatedBetweenFromDateAndToDate(
                request.getStudent_ids(),request.getFromDate(),request.getToDate()),OK);
    }

    @PostMapping(value = "/get-self-awareness-by-student-ids-2")
    ResponseEntity<EmotionsByStandards> getSelfAwarenessByStudentIds2(@RequestBody GetSelfAwarenessByStudentIdsRequest request){
        return new ResponseEntity<>(moodUpdateService.getSelfAwarenessByStudentIdsAndCreatedBetweenFromDateAndToDate2(
                request.getStudent_ids(),request.getFromDate(),request.getToDate()),OK);
    }

    @PostMapping(value = "/get-by-student-id")
    ResponseEntity<Page<MoodUpdateDTO>> getByStudentId(@RequestHeader("Authorization") String token,
                                                       @RequestBody GetTravelLogForStudentRequest getTravelLogForStudentRequest){
        // Paging and sorting come entirely from the body; page number, size, sort field and order
        // are passed through unchanged for the service to build the page.
        return new ResponseEntity<>(moodUpdateService.getByStudentId(
                getTravelLogForStudentRequest.getStudent_id(),
                getTravelLogForStudentRequest.getPageNo(),
                getTravelLogForStudentRequest.getPageSize(),
                getTravelLogForStudentRequest.getSortBy(),
                getTravelLogForStudentRequest.getOrderBy()),OK);
    }

}
