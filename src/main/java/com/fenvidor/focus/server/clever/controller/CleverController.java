/*
 * REST endpoints for signing in with Clever and looking up Clever records. Sign-in trades a Clever
 * code for the Clever user through CleverDataService, syncs that user into a local student or
 * instructor, and returns the row with the token headers JwtHelper builds from the account's
 * username. The search endpoints pass a Clever id together with a local district, school or
 * instructor id to CleverDataService. The school and instructor searches and
 * add-instructor-for-student first call AuthService.isAuthenticated, which only checks that the
 * token names an account, not its role.
 */
package com.fenvidor.focus.server.clever.controller;

import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.clever.model.CleverDistrictGraph;
import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.model.CleverUser;
import com.fenvidor.focus.server.clever.request.CleverCodeRequest;
import com.fenvidor.focus.server.clever.request.CleverInstructorAddRequest;
import com.fenvidor.focus.server.clever.service.data.CleverDataService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.security.helper.JwtHelper;
import com.fenvidor.focus.server.student.entity.Student;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sign-in with a Clever code, and the Clever records of the roster as the program's districts,
 * schools and instructors see them. sign-in, search/district and search/student need no token
 * (permitAll in WebSecurity).
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/clever")
public class CleverController {

    private final AuthService authService;
    private final CleverDataService cleverDataService;
    private final JwtHelper jwtHelper;

    /**
     * Constructor injection, so the three collaborators are final and set once.
     */
    public CleverController(AuthService authService, CleverDataService cleverDataService, JwtHelper jwtHelper) {
        this.authService = authService;
        this.cleverDataService = cleverDataService;
        this.jwtHelper = jwtHelper;
    }

    /**
     * A student of Clever is synced as a student, anyone else (teacher, staff) as an instructor;
     * the answer is the synced row with a token pair in the same headers as /login.
     */
    @PostMapping("/sign-in")
    public ResponseEntity<Object> signIn(@RequestBody CleverCodeRequest request) throws IOException {
        CleverUser cleverUser = cleverDataService.GetUserInfoFromCleverCode(request);
        // Both roles and roles.student are null-checked, so a user with no roles object takes the
        // instructor path; a non-null student role wins even when other roles are present.
        if (cleverUser.getRoles() != null && cleverUser.getRoles().getStudent() != null) {
            Student student = cleverDataService.syncStudentFromRedirectUrl(cleverUser);
            // The token pair is built from the account's username, not username2.
            return ResponseEntity.ok().headers(jwtHelper.generateTokenHeaders(student.getAccount().getUsername())).body(student);
        }
        Instructor instructor = cleverDataService.syncInstructorFromRedirectUrl(cleverUser);
        return ResponseEntity.ok().headers(jwtHelper.generateTokenHeaders(instructor.getAccount().getUsername())).body(instructor);
    }

    @PostMapping("/add-instructor-for-student")
    public ResponseEntity<Student> addInstructorForStudent(@RequestHeader(value = "Authorization") String token,
            @RequestBody CleverInstructorAddRequest request) {
        // The returned account is discarded, so any signed-in user passes, whatever its role.
        authService.isAuthenticated(token);
        return new ResponseEntity<>(cleverDataService.addInstructorForStudent(request), HttpStatus.OK);
    }

    @GetMapping("/search/district")
    public ResponseEntity<CleverDistrictGraph> searchDistrict(@RequestParam(value = "clever_id") String clever_id) {
        // Takes no Authorization header and answers the whole district graph for a Clever district
        // id in one call.
        return new ResponseEntity<>(cleverDataService.getDistrictGraphById(clever_id), HttpStatus.OK);
    }

    @GetMapping("/search/school")
    public ResponseEntity<CleverSchool> searchSchool(@RequestHeader(value = "Authorization") String token,
            @RequestParam(value = "district_id") Long district_id,
            @RequestParam(value = "clever_id") String clever_id) {
        authService.isAuthenticated(token);
        // district_id is a local numeric id while clever_id is Clever's string id; both are passed
        // on unchanged.
        return new ResponseEntity<>(cleverDataService.getSchoolByDistrictIdAndSchoolCleverId(district_id, clever_id), HttpStatus.OK);
    }

    @GetMapping("/search/instructor")
    public ResponseEntity<CleverInstructor> searchInstructor(@RequestHeader(value = "Authorization") String token,
            @RequestParam(value = "school_id") Long school_id,
            @RequestParam(value = "clever_id") String clever_id) {
        authService.isAuthenticated(token);
        // Same pattern as the school search: a local school_id scopes the lookup of a Clever
        // instructor id.
        return new ResponseEntity<>(cleverDataService.getInstructorBySchoolIdAndInstructorCleverId(school_id, clever_id), HttpStatus.OK);
    }

    @GetMapping("/search/student")
    public ResponseEntity<CleverStudent> searchStudent(@RequestParam(value = "instructor_id") Long instructor_id,
            @RequestParam(value = "clever_id") String clever_id) {
        // Takes no token; the lookup is scoped by the local instructor_id and the student's Clever
        // id.
        return new ResponseEntity<>(cleverDataService.getStudentByInstructorIdAndStudentCleverId(instructor_id, clever_id), HttpStatus.OK);
    }
}
