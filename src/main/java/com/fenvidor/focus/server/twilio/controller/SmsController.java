/*
 * Exposes two POST endpoints under api/twilio that hand the request body to SmsService. send-sms
 * sends the message and answers 200 with no body. is-valid-phone answers 200 with the lookup's
 * true or false. The service comes in through the constructor and is held in a final field.
 */
package com.fenvidor.focus.server.twilio.controller;

import com.fenvidor.focus.server.twilio.request.SmsRequest;
import com.fenvidor.focus.server.twilio.service.SmsService;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.HttpStatus.OK;

/**
 * Text messages and phone number checks; is-valid-phone reads only the request's phone_number.
 */
@CrossOrigin(origins = {"http://localhost:8383"})
@RestController
@RequestMapping("api/twilio")
public class SmsController {
    private final SmsService smsService;

    public SmsController(SmsService smsService) {
        this.smsService = smsService;
    }

    @PostMapping(value = "/send-sms")
    ResponseEntity<Void> sendSms(@RequestBody SmsRequest request){
        // An exception from the send leaves this method before the 200 response is built, so a 200
        // means the send call returned normally.
        smsService.sendSms(request);
        return new ResponseEntity<>(OK);
    }

    @PostMapping(value = "/is-valid-phone")
    ResponseEntity<Boolean> isValidPhone(@RequestBody SmsRequest request){
        return new ResponseEntity<>(smsService.isValidPhone(request.getPhone_number()), OK);
    }

}
