/*
 * Serves two POST endpoints under api/activity. Each passes the body's student ids and date range,
 * together with the language from Language.getLanguage(), to ActivityService. Each returns the
 * service's map with status 200. The two differ only in the service method they call and the map's
 * value type.
 */
package com.fenvidor.focus.server.activity.controller;

import com.fenvidor.focus.server.activity.request.GetMoodInsightsPostRequest;
import com.fenvidor.focus.server.activity.service.ActivityService;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.language.Language;

import java.util.LinkedHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.HttpStatus.OK;

/**
 * The mood insights of posts, in the request's language (Accept-Language).
 */
@CrossOrigin(origins = {"http://localhost:8383"})
@RestController
@RequestMapping("api/activity")
public class ActivityController {
    // Injected through the constructor and final, so the controller cannot exist without the
    // service.
    private final ActivityService activityService;

    public ActivityController(ActivityService activityService) {
        this.activityService = activityService;
    }

    @PostMapping(value = "/get-mood-insights-post-by-student-ids")
    ResponseEntity<LinkedHashMap<String, Object>> getMoodInsightsPostByStudentIds(@RequestBody GetMoodInsightsPostRequest request){
        // The LinkedHashMap keeps the order in which the service inserted its keys when it is
        // written as JSON.
        return new ResponseEntity<>(activityService.getMoodInsightsPostByStudentIdsAndBetweenFromDateAndToDate(
                request.getStudent_ids(),request.getFromDate(),request.getToDate(),Language.getLanguage()),OK);
    }

    @PostMapping(value = "/get-mood-insights-post-by-student-ids-2")
    ResponseEntity<LinkedHashMap<String, EmotionsByStandards>> getMoodInsightsPostByStudentIds2(@RequestBody GetMoodInsightsPostRequest request){
        // Same inputs as the first endpoint, but every value in the map is typed as
        // EmotionsByStandards.
        return new ResponseEntity<>(activityService.getMoodInsightsPostByStudentIdsAndBetweenFromDateAndToDate2(
                request.getStudent_ids(),request.getFromDate(),request.getToDate(),Language.getLanguage()),OK);
    }

}
