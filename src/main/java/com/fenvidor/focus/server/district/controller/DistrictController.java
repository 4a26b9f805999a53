/*
 * Maps the district endpoints under api/district onto DistrictService, checking the Authorization
 * header with AuthService in every handler. The check always runs before the service call, so an
 * exception from it ends the request before anything is read or changed. The edit and delete
 * handlers use isAdmin, and the read handlers use isAuthenticated. Results are wrapped in 200 OK
 * responses. Some handlers return the District entity and others DistrictDTO, whichever the
 * service method gives.
 */
package com.fenvidor.focus.server.district.controller;

import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.district.dto.DistrictDTO;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.request.DeleteDistrictRequest;
import com.fenvidor.focus.server.district.request.EditDistrictRequest;
import com.fenvidor.focus.server.district.service.DistrictService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Districts (large organizations): read by any signed-in account, edited and deleted by an
 * administrator.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/district")
public class DistrictController {

    private final AuthService authService;
    private final DistrictService districtService;

    /**
     * Spring passes both services through this constructor, and the final fields are set once.
     */
    public DistrictController(AuthService authService, DistrictService districtService) {
        this.authService = authService;
        this.districtService = districtService;
    }

    /**
     * Unpacks EditDistrictRequest field by field in the order DistrictService.editDistrict takes
     * them. Changing that order silently swaps arguments of the same type, such as city and state,
     * which are both Strings.
     */
    @PostMapping("/edit")
    public ResponseEntity<District> editDistrict(@RequestHeader(value = "Authorization") String token, @RequestBody EditDistrictRequest request) {
        authService.isAdmin(token);
        return new ResponseEntity<>(districtService.editDistrict(request.getDistrict_id(), request.getDistrict_name(), request.getFocus_on(),
                request.getEmail(), request.getCity(), request.getState(), request.getNumber_of_youth(), request.getLicence_key_expiry_date()),
                HttpStatus.OK);
    }

    @PostMapping("/delete")
    public ResponseEntity<District> deleteDistrict(@RequestHeader(value = "Authorization") String token, @RequestBody DeleteDistrictRequest request) {
        authService.isAdmin(token);
        // The third argument is always false from this endpoint, while deleted is forwarded
        // exactly as the body gives it.
        return new ResponseEntity<>(districtService.deleteDistrict(request.getDistrict_id(), request.isDeleted(), false), HttpStatus.OK);
    }

    /**
     * With no parameters the service gets an empty name filter, pageNo 0, pageSize 10, sortBy
     * district_id and orderBy asc. For example, a request with only pageSize=5 changes just that
     * one value.
     */
    @GetMapping("/get/districts")
    public ResponseEntity<Page<District>> getDistricts(@RequestHeader(value = "Authorization") String token,
            @RequestParam(value = "district_name", defaultValue = "") String districtName,
            @RequestParam(value = "pageNo", defaultValue = "0") Integer pageNo,
            @RequestParam(value = "pageSize", defaultValue = "10") Integer pageSize,
            @RequestParam(value = "sortBy", defaultValue = "district_id") String sortBy,
            @RequestParam(value = "orderBy", defaultValue = "asc") String orderBy) {

        authService.isAuthenticated(token);
        // An empty HttpHeaders is passed, so the response carries no extra headers.
        return new ResponseEntity<>(districtService.getDistricts(districtName, pageNo, pageSize, sortBy, orderBy), new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * Takes no paging parameters: the service is asked for every district at once.
     */
    @GetMapping("/get/all")
    public ResponseEntity<List<DistrictDTO>> getAll(@RequestHeader(value = "Authorization") String token) {
        authService.isAuthenticated(token);
        return new ResponseEntity<>(districtService.getAll(), HttpStatus.OK);
    }

    /**
     * district_id is bound from the path as a Long, so a non-numeric value fails binding before
     * this method runs.
     */
    @GetMapping("/get/district/{district_id}")
    public ResponseEntity<DistrictDTO> getById(@RequestHeader(value = "Authorization") String token,
            @PathVariable(value = "district_id") final Long district_id) {
        authService.isAuthenticated(token);
        return new ResponseEntity<>(districtService.getById(district_id), HttpStatus.OK);
    }

    @GetMapping("/get/district/by/account/{account_id}")
    public ResponseEntity<District> getDistrictByAccountId(@RequestHeader(value = "Authorization") String token,
            @PathVariable(value = "account_id") final Long account_id) {
        authService.isAuthenticated(token);
        return new ResponseEntity<>(districtService.getDistrictByAccountId(account_id), HttpStatus.OK);
    }

    /**
     * clever_id stays a String, so any path text is accepted and passed on unchanged.
     */
    @GetMapping("/get/district/by/clever/{clever_id}")
    public ResponseEntity<District> getDistrictByCleverId(@RequestHeader(value = "Authorization") String token,
            @PathVariable(value = "clever_id") final String clever_id) {
        authService.isAuthenticated(token);
        return new ResponseEntity<>(districtService.getDistrictByCleverId(clever_id), HttpStatus.OK);
    }
}
