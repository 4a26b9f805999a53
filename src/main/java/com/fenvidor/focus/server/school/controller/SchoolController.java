/*
 * Serves REST endpoints under api/school for reading schools, their students and instructors,
 * editing a school's profile and feature flags, and admin-wide edits and deletes. Most handlers
 * run an AuthService check on the Authorization header and then hand the request to SchoolService.
 * The handlers a school account uses share one pattern: they take the schools AuthService.isSchool
 * returns for the token and pick the one whose id matches the request, or answer 404. Turning
 * auto-approval on saves the school and then starts a background thread running
 * approveWallPostsBySchool. That method approves pending wall post requests from the school's
 * students whose text passes the bad word filter.
 */
package com.fenvidor.focus.server.school.controller;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.auth.request.SchoolSignUpRequest;
import com.fenvidor.focus.server.auth.request.SearchSchoolRequest;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.service.CleverService;
import com.fenvidor.focus.server.clever.service.data.CleverDataService;
import com.fenvidor.focus.server.clever.service.school.CleverSchoolService;
import com.fenvidor.focus.server.clever.service.school.CleverSchoolSyncService;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.service.DistrictService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.request.AutoApproveWallPostsRequest;
import com.fenvidor.focus.server.school.request.DeleteSchoolRequest;
import com.fenvidor.focus.server.school.request.EditSchoolRequest;
import com.fenvidor.focus.server.school.request.EnableJournalRequest;
import com.fenvidor.focus.server.school.request.EnableWallPostsRequest;
import com.fenvidor.focus.server.school.request.GetSchoolByIdRequest;
import com.fenvidor.focus.server.school.request.GetSchoolByStudentIdRequest;
import com.fenvidor.focus.server.school.request.GetSchoolEmailRequest;
import com.fenvidor.focus.server.school.request.OutOfStudentWhoLoggedBetweenRequest;
import com.fenvidor.focus.server.school.response.GetSchoolEmailResponse;
import com.fenvidor.focus.server.school.service.GetStudentsBySchoolRequest;
import com.fenvidor.focus.server.school.service.SchoolService;
import com.fenvidor.focus.server.school.wrapper.SchoolSettingsWrapper;
import com.fenvidor.focus.server.security.helper.JwtHelper;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.wallpost.component.WallPostBadWordFilterComponent;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.request.RespondRequest;
import com.fenvidor.focus.server.wallpost.service.WallPostService;
import com.fenvidor.focus.server.wallpostrequest.entity.WallPostRequest;
import com.fenvidor.focus.server.wallpostrequest.repository.WallPostRequestRepository;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Browsers may call these endpoints cross-origin only from the origin named here, and every route
 * below is relative to api/school.
 */
@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/school")
public class SchoolController {

    /**
     * All collaborators are set once in the constructor and never reassigned, so the controller
     * keeps no per-request state between calls.
     */
    private final AuthService authService;
    private final DistrictService districtService;
    private final SchoolService schoolService;
    private final CleverService cleverService;
    private final CleverSchoolService cleverSchoolService;
    private final AccountService accountService;
    private final CleverSchoolSyncService cleverSchoolSyncService;
    private final CleverDataService cleverDataService;
    private final WallPostService wallPostService;
    private final WallPostRequestRepository wallPostRequestRepository;
    private final WallPostBadWordFilterComponent badWordFilterComponent;
    private final StudentRepository studentRepository;
    private final MessageService messageService;
    private final JwtHelper jwtHelper;

    /**
     * Spring uses this single constructor to inject every dependency, so no field injection or
     * setters are needed.
     */
    public SchoolController(AuthService authService,
                            DistrictService districtService,
                            SchoolService schoolService,
                            CleverService cleverService,
                            CleverSchoolService cleverSchoolService,
                            AccountService accountService,
                            CleverSchoolSyncService cleverSchoolSyncService,
                            CleverDataService cleverDataService,
                            WallPostService wallPostService,
                            WallPostRequestRepository wallPostRequestRepository,
                            WallPostBadWordFilterComponent badWordFilterComponent,
                            StudentRepository studentRepository,
                            MessageService messageService,
                            JwtHelper jwtHelper) {
        this.authService = authService;
        this.districtService = districtService;
        this.schoolService = schoolService;
        this.cleverService = cleverService;
        this.cleverSchoolService = cleverSchoolService;
        this.accountService = accountService;
        this.cleverSchoolSyncService = cleverSchoolSyncService;
        this.cleverDataService = cleverDataService;
        this.wallPostService = wallPostService;
        this.wallPostRequestRepository = wallPostRequestRepository;
        this.badWordFilterComponent = badWordFilterComponent;
        this.studentRepository = studentRepository;
        this.messageService = messageService;
        this.jwtHelper = jwtHelper;
    }

    /**
     * The Authorization header must be present for the request to bind, since required defaults to
     * true, but its value is not passed on. Only the school id from the body reaches
     * SchoolService.
     */
    @PostMapping("/get-settings-by-id")
    public ResponseEntity<SchoolSettingsWrapper> getSettingsById(
            @RequestHeader(value = "Authorization") String token,
            @RequestBody final GetSchoolByIdRequest request) {

        return new ResponseEntity<>(schoolService.getSettingsById(request.getSchool_id()), HttpStatus.OK);
    }

    /**
     * Every query parameter has a default. With none given, this asks for page 0 of 10 schools
     * sorted by school_id ascending, with an empty name filter. All five values go to
     * SchoolService.getSchools unchanged.
     */
    @GetMapping("/get/schools")
    public ResponseEntity<Page<School>> getSchools(@RequestHeader(value = "Authorization") String token,
            @RequestParam(value = "school_name", defaultValue = "") String schoolName,
            @RequestParam(value = "pageNo", defaultValue = "0") Integer pageNo,
            @RequestParam(value = "pageSize", defaultValue = "10") Integer pageSize,
            @RequestParam(value = "sortBy", defaultValue = "school_id") String sortBy,
            @RequestParam(value = "orderBy", defaultValue = "asc") String orderBy) {

        // The result of the authentication call is discarded. Any rejection has to come from the
        // call itself, and it runs before any school is read.
        authService.isAuthenticated(token);
        return new ResponseEntity<>(schoolService.getSchools(schoolName, pageNo, pageSize, sortBy, orderBy), new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * Does the same lookup as getSchoolById below, but takes the id from the path instead of a
     * request body.
     */
    @GetMapping("/get/school/{school_id}")
    public ResponseEntity<School> getSchool(@PathVariable(value = "school_id") final Long school_id) {
        return new ResponseEntity<>(schoolService.getSchoolById(school_id), HttpStatus.OK);
    }

    @PostMapping("/get-school-by-id")
    public ResponseEntity<School> getSchoolById(@RequestBody final GetSchoolByIdRequest request) {
        return new ResponseEntity<>(schoolService.getSchoolById(request.getSchool_id()), HttpStatus.OK);
    }

    /**
     * Resolves the school through the student id in the body and returns whatever SchoolService
     * finds with status 200.
     */
    @PostMapping("/get-school-by-student-id")
    public ResponseEntity<School> getSchoolByStudentId(@RequestBody final GetSchoolByStudentIdRequest request) {
        return new ResponseEntity<>(schoolService.getSchoolByStudentId(request.getStudent_id()), HttpStatus.OK);
    }

    @PostMapping("/get/school/email")
    public ResponseEntity<GetSchoolEmailResponse> getSchoolEmail(@RequestHeader(value = "Authorization") String token,
                                                                 @RequestBody final GetSchoolEmailRequest request) {
        // The raw token is handed to the email lookup along with the school id. The result is
        // wrapped in a response built with only its email set.
        return new ResponseEntity<>(GetSchoolEmailResponse.builder().email(schoolService.getSchoolEmailBySchoolId(request.getSchool_id(), token))
                .build(), HttpStatus.OK);
    }

    /**
     * Returns the count from SchoolService as a bare Long in the body.
     */
    @GetMapping("/get/students/count/{school_id}")
    public ResponseEntity<Long> getStudentsCountBySchoolId(@PathVariable(value = "school_id") final Long school_id) {
        return new ResponseEntity<>(schoolService.getStudentsCountBySchoolId(school_id), HttpStatus.OK);
    }

    @PostMapping("/get/students/by/school")
    @ResponseBody
    public ResponseEntity<Page<Object>> getStudentsBySchool(@RequestHeader(value = "Authorization") String token, @RequestBody GetStudentsBySchoolRequest request) {
        // Only schools returned for this token can be queried, and the first one matching the
        // requested id wins. Example: if the token yields schools 4 and 9, school_id 9 selects
        // school 9. School_id 5 leaves school null and answers 404.
        List<School> schools = authService.isSchool(token);
        School school = null;
        if (!AppUtils.isNullOrEmpty(schools)) {
            school = schools.stream().filter(item -> item.getSchool_id() == request.getSchool_id()).findFirst().orElse(null);
        }
        if (school == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.organization.is.not.found"));
        }
        // The id passed on comes from the matched school. The whole request also goes along, and
        // the result is a Page.
        return new ResponseEntity<>(schoolService.getStudentsBySchool(school.getSchool_id(), request), new HttpHeaders(), HttpStatus.OK);
    }

    @PostMapping("/edit/profile")
    public ResponseEntity<School> editProfile(@RequestHeader(value = "Authorization") String token, @RequestBody SchoolSignUpRequest request) {
        // Same ownership check as getStudentsBySchool, except the id comes from the nested school
        // object in the sign-up request.
        List<School> schools = authService.isSchool(token);
        School s = null;
        if (!AppUtils.isNullOrEmpty(schools)) {
            s = schools.stream().filter(item -> item.getSchool_id() == request.getSchool().getSchool_id()).findFirst().orElse(null);
        }
        if (s == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.school.is.not.found"));
        }
        // A name and an address are required even when a Clever id is sent, although the Clever
        // branch below then overwrites both with Clever's values.
        if (AppUtils.isNullOrEmpty(request.getSchool().getSchool_name())) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.school.name.is.required"));
        }
        if (AppUtils.isNullOrEmpty(request.getSchool().getAddress())) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.address.is.required"));
        }
        // These setters change the school object held here. This method persists them only at
        // schoolService.save below, after the Clever checks and the email change.
        s.setSchool_name(request.getSchool().getSchool_name());
        s.setAddress(request.getSchool().getAddress());

        // A non-empty Clever id links the school to Clever. The id must not already be in use and
        // the school's district must exist with its own Clever id. A Clever access token must be
        // found for that district, and the Clever school must exist and belong to that same
        // district. Each failure answers 409 CONFLICT.
        if (!AppUtils.isNullOrEmpty(request.getSchool().getClever_id())) {
            // The return value is not checked, so any rejection of an id already in use must come
            // from within this call.
            cleverDataService.isCleverIdAlreadyInUse(request.getSchool().getClever_id());
            District district = districtService.getDistrictById(s.getDistrict_id());
            if (district == null) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.district.is.not.found"));
            }
            if (AppUtils.isNullOrEmpty(district.getClever_id())) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.district.has.no.valid.clever.id"));
            }
            // The token is found by the district's Clever id, so the school lookup that follows
            // runs with the district's access.
            AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
            if (accessToken == null) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.clever.id.is.not.valid"));
            }
            CleverSchool cleverSchool = cleverSchoolService.getCleverSchoolById(accessToken.getAccess_token(), request.getSchool().getClever_id());
            if (cleverSchool == null) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("the.clever.id.is.not.valid"));
            }
            // Compares the district id Clever reports for the school with the Clever id stored on
            // this school's district.
            if (!cleverSchool.getDistrict().equals(district.getClever_id())) {
                throw new ResponseStatusException(HttpStatus.CONFLICT, messageService.getMessage("your.clever.district.is.different.than.clymb.district"));
            }
            // Once verified, Clever's data replaces the submitted values. The address is built as
            // "address, city, state zip", for example "12 Main St, Springfield, IL 62701".
            s.setClever_id(cleverSchool.getId());
            s.setSchool_name(cleverSchool.getName());
            s.setAddress(cleverSchool.getLocation().getAddress() + ", " + cleverSchool.getLocation().getCity() + ", " +
                    cleverSchool.getLocation().getState() + " " + cleverSchool.getLocation().getZip());
        }

        // The account email is changed to the submitted username before the school is saved. The
        // returned account is used below to issue the new tokens.
        Account account = accountService.changeEmail(s.getAccount_id(), request.getUsername());
        School school = schoolService.save(s);
        // The Clever sync runs only after the save and only for a school that has a Clever id. Any
        // exception is printed and swallowed, so a failed sync still returns 200 with the saved
        // school.
        try {
            if (!AppUtils.isNullOrEmpty(school.getClever_id())) {
                cleverSchoolSyncService.syncSchool(school.getSchool_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // New access and refresh tokens are issued for the account's current username. They are
        // returned in the Authorization and Authorization_Refresh_Token headers alongside the
        // saved school.
        String newToken = jwtHelper.generateToken(account.getUsername());
        HttpHeaders responseHeaders = new HttpHeaders();
        responseHeaders.set("Authorization", newToken);
        responseHeaders.set("Authorization_Refresh_Token", jwtHelper.generateRefreshToken(account.getUsername()));
        return ResponseEntity.ok().headers(responseHeaders).body(school);
    }

    @PostMapping("/auto/approve/wall/posts")
    public ResponseEntity<School> autoApproveWallPosts(@RequestHeader(value = "Authorization") String token, @RequestBody AutoApproveWallPostsRequest request) {
        // Same ownership check as the handlers above, and 404 if the token's schools do not
        // include the requested id.
        List<School> schools = authService.isSchool(token);
        School s = null;
        if (!AppUtils.isNullOrEmpty(schools)) {
            s = schools.stream().filter(item -> item.getSchool_id() == request.getSchool_id()).findFirst().orElse(null);
        }
        if (s == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.school.is.not.found"));
        }
        s.setAuto_approve_wall_posts(request.isAuto_approve_wall_posts());

        // The save happens before the thread starts, so the thread sees the flag value that was
        // just stored.
        s = schoolService.save(s);

        // The lambda needs an effectively final reference, which is why s is copied. The thread is
        // started and never joined, so the response returns at once while approvals carry on.
        // Errors inside the thread never reach the client.
        School finalS = s;
        new Thread(() -> approveWallPostsBySchool(finalS))
                .start();
        return new ResponseEntity<>(s, new HttpHeaders(), HttpStatus.OK);
    }

    @PostMapping("/enable/wall/posts")
    public ResponseEntity<School> enableWallPosts(@RequestHeader(value = "Authorization") String token, @RequestBody EnableWallPostsRequest request) {
        List<School> schools = authService.isSchool(token);
        School s = null;
        if (!AppUtils.isNullOrEmpty(schools)) {
            s = schools.stream().filter(item -> item.getSchool_id() == request.getSchool_id()).findFirst().orElse(null);
        }
        if (s == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.school.is.not.found"));
        }
        // Only the enable_wow flag changes here. No background work follows, unlike the
        // auto-approve handler.
        s.setEnable_wow(request.isEnable_wow());

        s = schoolService.save(s);

        return new ResponseEntity<>(s, new HttpHeaders(), HttpStatus.OK);
    }

    @PostMapping("/enable/journal")
    public ResponseEntity<School> enableJournal(@RequestHeader(value = "Authorization") String token, @RequestBody EnableJournalRequest request) {
        List<School> schools = authService.isSchool(token);
        School s = null;
        if (!AppUtils.isNullOrEmpty(schools)) {
            s = schools.stream().filter(item -> item.getSchool_id() == request.getSchool_id()).findFirst().orElse(null);
        }
        if (s == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.school.is.not.found"));
        }
        // Only the enable_journal flag changes. The saved school is returned so the caller sees
        // the stored value.
        s.setEnable_journal(request.isEnable_journal());

        s = schoolService.save(s);

        return new ResponseEntity<>(s, new HttpHeaders(), HttpStatus.OK);
    }

    @PostMapping("/auto/approve/wall/posts/for/all/school")
    public ResponseEntity<Message> autoApproveWallPostsForAllSchool(@RequestHeader(value = "Authorization") String token, @RequestBody AutoApproveWallPostsRequest request) {
        // Restricted by the admin check. Its return value is unused, so any rejection must come
        // from the call.
        authService.isAdmin(token);
        // Every school is loaded in ascending id order, then updated and saved in turn, with one
        // approval thread started per school. For example, 50 schools start 50 threads within this
        // one request.
        List<School> schools = schoolService.findAllSchoolsOrderBySchoolIdASC();
        for (School s : schools) {
            // A null entry stops the loop with 404. Schools already handled stay saved, and their
            // threads keep running.
            if (s == null) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.school.is.not.found"));
            }
            s.setAuto_approve_wall_posts(request.isAuto_approve_wall_posts());
            s = schoolService.save(s);

            School finalS = s;
            new Thread(() -> approveWallPostsBySchool(finalS))
                    .start();
        }

        // The same message key is used whichever auto-approve value was sent.
        Message message = new Message(messageService.getMessage("auto.approved.set.to.true.for.all.schools.in.database"));
        return new ResponseEntity<>(message, new HttpHeaders(), HttpStatus.OK);
    }

    // Approves pending wall post requests of the school's students whose text has no bad words
    private void approveWallPostsBySchool(School school) {
        // Returns at once for a null school or one with auto-approval off. A thread started after
        // the flag was turned off therefore does nothing.
        if (school == null || !school.isAuto_approve_wall_posts()) {
            return;
        }
        // The school's student ids go into a set so the filter below can test membership quickly
        // for each wall post.
        final Set<Long> studentIds = studentRepository.findBySchoolIdOrderByStudentIdASC(school.getSchool_id())
                .stream().map(Student::getStudent_id).collect(Collectors.toSet());
        // Every wall post request in the repository is scanned, not only this school's, and each
        // costs a wall post lookup. A request qualifies only when its post exists, belongs to one
        // of these students and has no bad word in its text.
        wallPostRequestRepository.findAll().stream()
                .filter(wallPostRequest -> {
                    WallPost wallPost = wallPostService.getByWallPostId(wallPostRequest.getWall_post_id());
                    return wallPost != null &&
                            studentIds.contains(wallPost.getStudent_id()) &&
                            !badWordFilterComponent.isThereAnyBadWordInText(wallPost.getText());

                })
                .map(wallPostRequest -> {
                    // Each qualifying request is approved with response true. If one approval
                    // throws, it is printed and turned into null, so the remaining requests are
                    // still processed.
                    RespondRequest respondRequest = new RespondRequest();
                    respondRequest.setWall_post_request_id(wallPostRequest.getWall_post_request_id());
                    respondRequest.setResponse(true);
                    try {
                        return wallPostService.approveRejectWallPost(respondRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @PostMapping("/get/instructors/by/school")
    @ResponseBody
    public ResponseEntity<List<Instructor>> getInstructorsBySchool(@RequestHeader(value = "Authorization") String token, @RequestBody GetStudentsBySchoolRequest request) {
        // Reuses the student request type for the instructor lookup. The check result is discarded
        // before SchoolService receives the school id and the full request.
        authService.isAuthenticated(token);
        return new ResponseEntity<>(schoolService.getInstructorsBySchool(request.getSchool_id(), request), new HttpHeaders(), HttpStatus.OK);
    }

    @PostMapping("/search/school")
    public ResponseEntity<School> searchForSchool(@RequestBody SearchSchoolRequest request) {

        // Finds a school by its registration code. No token is read by this handler.
        School s = schoolService.getSchoolByRegistrationCode(request.getCode());

        // An unknown code answers 404 with an empty body rather than throwing.
        if (s == null)
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        return new ResponseEntity<>(s, HttpStatus.OK);
    }

    @PostMapping("/edit")
    public ResponseEntity<School> editSchool(@RequestHeader(value = "Authorization") String token, @RequestBody EditSchoolRequest request) {
        // Admin only. Each editable field is passed to SchoolService separately, and the updated
        // school is returned.
        authService.isAdmin(token);
        return new ResponseEntity<>(schoolService.editSchool(request.getSchool_id(), request.getSchool_name(), request.getFocus_on(),
                request.getEmail(), request.getAddress(), request.getNumber_of_youth(), request.getLicence_key_expiry_date()), HttpStatus.OK);
    }

    @PostMapping("/delete")
    public ResponseEntity<School> deleteSchool(@RequestHeader(value = "Authorization") String token, @RequestBody DeleteSchoolRequest request) {
        authService.isAdmin(token);
        // The deleted flag is passed through as sent, and the third argument is always false here.
        return new ResponseEntity<>(schoolService.deleteSchool(request.getSchool_id(), request.isDeleted(), false), HttpStatus.OK);
    }

    @PostMapping("/get-students-by-school-id")
    public ResponseEntity<List<StudentView>> getStudentsBySchoolId(@RequestHeader(value = "Authorization") String token, @RequestBody GetSchoolByIdRequest request) {
        authService.isAuthenticated(token);
        // Returns the student views SchoolService finds for the school id after the token check.
        return new ResponseEntity<>(schoolService.getStudentsBySchoolId(request.getSchool_id()), HttpStatus.OK);
    }

    @PostMapping("/get-students-for-sel-analytics-by-school-id")
    public ResponseEntity<List<StudentView>> getStudentsForSELAnalyticsBySchoolId(@RequestHeader(value = "Authorization") String token, @RequestBody GetSchoolByIdRequest request) {
        authService.isAuthenticated(token);
        // Same shape as the handler above, but it asks SchoolService for the student list used in
        // SEL analytics.
        return new ResponseEntity<>(schoolService.getStudentsForSELAnalyticsBySchoolId(request.getSchool_id()), HttpStatus.OK);
    }

    @PostMapping("/out-of-student-who-logged-between")
    public ResponseEntity<String> outOfStudentWhoLoggedBetween(@RequestHeader(value = "Authorization") String token, @RequestBody OutOfStudentWhoLoggedBetweenRequest request) {
        authService.isAuthenticated(token);
        // The school id, date range and time zone go to SchoolService unchanged, and its String
        // result is returned as the body.
        return new ResponseEntity<>(schoolService.outOfStudentWhoLoggedBetween(request.getSchool_id(), request.getFromDate(), request.getToDate(),
                request.getTimeZone()), HttpStatus.OK);
    }
}
