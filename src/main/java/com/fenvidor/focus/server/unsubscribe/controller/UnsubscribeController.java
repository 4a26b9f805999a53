/*
 * Takes an unsubscribe request at api/unsubscribe/from and passes its email_address and
 * unsubscribe_type to UnsubscribeService. It returns the Unsubscribe object the service gives
 * back, with status 200. The controller checks neither field, so what a missing address or type
 * does is decided in the service.
 */
package com.fenvidor.focus.server.unsubscribe.controller;

import com.fenvidor.focus.server.unsubscribe.entity.Unsubscribe;
import com.fenvidor.focus.server.unsubscribe.request.UnsubscribeRequest;
import com.fenvidor.focus.server.unsubscribe.service.UnsubscribeService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.HttpStatus.OK;

/**
 * /api/unsubscribe/from is open without a token (WebSecurity): the reminder mails' readers call it.
 */
@CrossOrigin(origins = {"http://localhost:8383"})
@RestController
@RequestMapping("api/unsubscribe")
public class UnsubscribeController {
    private final UnsubscribeService unsubscribeService;

    public UnsubscribeController(UnsubscribeService unsubscribeService) {
        this.unsubscribeService = unsubscribeService;
    }

    @PostMapping(value = "/from")
    ResponseEntity<Unsubscribe> from(@RequestBody UnsubscribeRequest request){
        // The service's Unsubscribe object is serialized as the response body. A null from the
        // service gives a 200 with an empty body.
        return new ResponseEntity<>(unsubscribeService.unsubscribeFrom(request.getEmail_address(), request.getUnsubscribe_type()), OK);
    }

}
