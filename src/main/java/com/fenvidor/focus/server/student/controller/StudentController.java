/*
 * Serves the student REST endpoints under api/student: student, class and id lookups, profile and
 * password edits, class creation and membership, paging of push notifications, access-code seeding
 * and bulk deletion. Many handlers first pass the Authorization header to AuthService to resolve
 * or check the caller. They then either delegate to StudentService, ClassService or
 * StandardService, or load and save entities directly through the repositories. A lookup that
 * finds nothing ends either in an empty NOT_FOUND response or in a ResponseStatusException whose
 * text MessageService supplies by key. After a youth profile edit, the controller also sends the
 * student's new instructor and parent links to AccessCodeClient and WallPostClient, and it ignores
 * failures from those calls.
 */
package com.fenvidor.focus.server.student.controller;

import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.repository.AccessCodeRepository;
import com.fenvidor.focus.server.accesscode.request.UpdateInstructorIdAndParentIdByStudentIdRequest;
import com.fenvidor.focus.server.accesscode.service.AccessCodeService;
import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.avatar.entity.Avatar;
import com.fenvidor.focus.server.avatar.service.AvatarService;
import com.fenvidor.focus.server.client.AccessCodeClient;
import com.fenvidor.focus.server.client.WallPostClient;
import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.repository.ClassRepository;
import com.fenvidor.focus.server.group.service.ClassAndStudentService;
import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.service.InstructorService;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.service.StandardService;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.request.AssignToGroupRequest;
import com.fenvidor.focus.server.student.request.AssignToGroupsRequest;
import com.fenvidor.focus.server.student.request.ChangeGradeRequest;
import com.fenvidor.focus.server.student.request.DeleteRequest;
import com.fenvidor.focus.server.student.request.GetByAccountIdRequest;
import com.fenvidor.focus.server.student.request.GetByCleverIdRequest;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.request.GetByStudentIdsRequest;
import com.fenvidor.focus.server.student.request.GetClassesByInstructorAndStudentRequest;
import com.fenvidor.focus.server.student.request.GetClassesByInstructorRequest;
import com.fenvidor.focus.server.student.request.GetNotificationsRequest;
import com.fenvidor.focus.server.student.request.GetStudentByInstructorIdAndStudentNameRequest;
import com.fenvidor.focus.server.student.request.GetStudentByInstructorRequest;
import com.fenvidor.focus.server.student.request.GetStudentIdsByDemographicsRequest;
import com.fenvidor.focus.server.student.request.GetStudentProfileRequest;
import com.fenvidor.focus.server.student.request.GetStudentRequest;
import com.fenvidor.focus.server.student.request.GetStudentsByClassRequest;
import com.fenvidor.focus.server.student.request.GetStudentsByCleverIdOrUserNameRequest;
import com.fenvidor.focus.server.student.request.GetStudentsByIdsRequest;
import com.fenvidor.focus.server.student.request.GetStudentsBySchoolIdRequest;
import com.fenvidor.focus.server.student.request.SaveProfileRequest;
import com.fenvidor.focus.server.student.request.SearchStudentByDemographicAndIdsRequest;
import com.fenvidor.focus.server.student.request.SearchStudentRequest;
import com.fenvidor.focus.server.student.request.SetLanguageRequest;
import com.fenvidor.focus.server.student.request.SetNewNotificationsRequest;
import com.fenvidor.focus.server.student.request.SetParentDetailRequest;
import com.fenvidor.focus.server.student.request.SetShouldForceSocioEmotionalAssessmentRequest;
import com.fenvidor.focus.server.student.request.ShouldShareWithInstructorAndParentsRequest;
import com.fenvidor.focus.server.student.request.StudentChangePasswordRequest;
import com.fenvidor.focus.server.student.request.UpdateClassIdByStudentIdRequest;
import com.fenvidor.focus.server.student.request.UpdateStandardIdAndGradeIdByStudentIdRequest;
import com.fenvidor.focus.server.student.response.GetStudentCountResponse;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.student.wrapper.StudentClassWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentDetailWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentIdAndStandardIdWrapper;
import com.fenvidor.focus.server.student.wrapper.StudentProfileWrapper;
import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;
import com.fenvidor.focus.server.studentpushnotification.repository.StudentPushNotificationRepository;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.wallpost.request.SyncByStudentIdRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Browsers may call these endpoints cross-origin only from the single origin listed here.
 * Non-browser clients are not affected by this CORS setting.
 */
@CrossOrigin(origins = {"http://localhost:8383"})
@RestController
@RequestMapping({"api/student"})
public class StudentController {
   // Collaborators are final and are set once by the constructor. The controller keeps no
   // per-request state, so one instance can serve concurrent requests.
   private final AuthService authService;
   private final AccessCodeService accessCodeService;
   private final AvatarService avatarService;
   private final InstructorService instructorService;
   private final ParentService parentService;
   private final StudentService studentService;
   private final ClassService classService;
   private final StandardService standardService;
   private final ClassAndStudentService classAndStudentService;
   private final SchoolRepository schoolRepository;
   private final StudentRepository studentRepository;
   private final ClassRepository classRepository;
   private final AccessCodeRepository accessCodeRepository;
   private final StudentPushNotificationRepository studentPushNotificationRepository;
   private final AccountService accountService;
   private final MessageService messageService;
   // These two HTTP clients are used only in editProfileYouth, to copy the student's instructor
   // and parent links after the student row is saved.
   private final AccessCodeClient accessCodeClient;
   private final WallPostClient wallPostClient;

   // Spring injects every collaborator through this single constructor. The repository parameters
   // arrive in the order school, class, student, which differs from the field order, but each one
   // is assigned to its matching field.
   public StudentController(AuthService authService, AccessCodeService accessCodeService, AvatarService avatarService, InstructorService instructorService, ParentService parentService, StudentService studentService, ClassService classService, StandardService standardService, ClassAndStudentService classAndStudentService, SchoolRepository schoolRepository, ClassRepository classRepository, StudentRepository studentRepository, AccessCodeRepository accessCodeRepository, StudentPushNotificationRepository studentPushNotificationRepository, AccountService accountService, MessageService messageService, AccessCodeClient accessCodeClient, WallPostClient wallPostClient) {
      this.authService = authService;
      this.accessCodeService = accessCodeService;
      this.avatarService = avatarService;
      this.instructorService = instructorService;
      this.parentService = parentService;
      this.studentService = studentService;
      this.classService = classService;
      this.standardService = standardService;
      this.classAndStudentService = classAndStudentService;
      this.schoolRepository = schoolRepository;
      this.classRepository = classRepository;
      this.studentRepository = studentRepository;
      this.accessCodeRepository = accessCodeRepository;
      this.studentPushNotificationRepository = studentPushNotificationRepository;
      this.accountService = accountService;
      this.messageService = messageService;
      this.accessCodeClient = accessCodeClient;
      this.wallPostClient = wallPostClient;
   }

   // The raw Authorization value goes unchanged to StudentService, which resolves the student and
   // builds the core DTO. This handler adds no check of its own.
   @GetMapping({"/get-by-token"})
   public ResponseEntity<StudentCoreDTO> getByToken(@RequestHeader("Authorization") String token) {
      return new ResponseEntity<>(this.studentService.getByToken(token), HttpStatus.OK);
   }

   // Same token-based lookup as get-by-token, but it returns the richer detail wrapper built by
   // StudentService.
   @GetMapping({"/get-detail-by-token"})
   public ResponseEntity<StudentDetailWrapper> getDetailByToken(@RequestHeader("Authorization") String token) {
      return new ResponseEntity<>(this.studentService.getDetailByToken(token), HttpStatus.OK);
   }

   // Only the id is read from the body. The language stored is whatever Language.getLanguage()
   // returns, passed to the service together with that id.
   @PostMapping({"/set-language"})
   public ResponseEntity<Void> setLanguage(@RequestHeader("Authorization") String token, @RequestBody SetLanguageRequest request) {
      this.studentService.setLanguage(request.getId(), Language.getLanguage());
      return new ResponseEntity<>(HttpStatus.OK);
   }

   // Both headers are optional, so either value reaches the service as null when the client leaves
   // it out. The student id comes from a SetLanguageRequest body.
   @PostMapping({"/set-os-and-browser"})
   public ResponseEntity<Void> setOSAndBrowser(@RequestHeader("Authorization") String token, @RequestHeader(value = "operating_system",required = false) String operating_system, @RequestHeader(value = "browser",required = false) String browser, @RequestBody SetLanguageRequest request) {
      this.studentService.setOSAndBrowser(request.getId(), operating_system, browser);
      return new ResponseEntity<>(HttpStatus.OK);
   }

   // The profile is fetched by the student_id in the body. The Authorization header must be
   // present for the request to be accepted, but this handler does not read its value.
   @PostMapping({"/get-profile"})
   public ResponseEntity<StudentProfileWrapper> getProfile(@RequestHeader("Authorization") String token, @RequestBody GetByStudentIdRequest request) {
      return new ResponseEntity<>(this.studentService.getProfile(request.getStudent_id()), HttpStatus.OK);
   }

   // Counts student rows with the repository's count query, without loading them. Compare
   // get-count further down, which requires an admin token and takes the size of a fully loaded
   // list.
   @GetMapping({"/get/count"})
   public ResponseEntity<Long> getCount() {
      return new ResponseEntity<>(studentRepository.count(), HttpStatus.OK);
   }

   // Returns the full Student entity from StudentService for the id in the body, with no token
   // header taken.
   @PostMapping({"/get-student-by-id"})
   public ResponseEntity<Student> getStudentById(@RequestBody GetStudentRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentById(request.getStudent_id()), HttpStatus.OK);
   }

   // One boolean from the body goes to the service together with the whole id list. For example,
   // ids [3, 7] with true passes both ids and the value true in a single call.
   @PostMapping({"/set-new-notifications"})
   public ResponseEntity<Void> setNewNotifications(@RequestBody SetNewNotificationsRequest request) {
      this.studentService.setNewNotifications(request.getStudent_ids(), request.isNew_notifications());
      return new ResponseEntity<>(HttpStatus.OK);
   }

   // Same shape as set-new-notifications: a single flag value and a list of student ids are handed
   // to the service in one call.
   @PostMapping({"/set-should-force-socio-emotional-assessment"})
   public ResponseEntity<Void> setShouldForceSocioEmotionalAssessment(@RequestBody SetShouldForceSocioEmotionalAssessmentRequest request) {
      this.studentService.setShouldForceSocioEmotionalAssessment(request.getStudent_ids(), request.isShould_force_socio_emotional_assessment());
      return new ResponseEntity<>(HttpStatus.OK);
   }

   // Authentication is checked before the lookup and its return value is not used. If that call
   // rejects the token, the request stops before any student is read.
   @PostMapping({"/get/student"})
   public ResponseEntity<Student> getStudent(@RequestHeader("Authorization") String token, @RequestBody GetStudentRequest request) {
      this.authService.isAuthenticated(token);
      Student s = this.studentService.getStudentById(request.getStudent_id());
      // The verified flag is set on the returned object only. This handler does not call save
      // afterwards.
      s.setIsVerified(true);
      return new ResponseEntity<>(s, HttpStatus.OK);
   }

   // Reads directly from the repository. A missing student becomes a 404 whose text is looked up
   // by message key.
   @PostMapping({"/get/profile"})
   public ResponseEntity<Student> getStudentProfile(@RequestBody GetStudentProfileRequest request) {
      Student s = this.studentRepository.findByStudentId(request.getStudent_id());
      if (s == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.student.is.not.found"));
      } else {
         return new ResponseEntity<>(s, HttpStatus.OK);
      }
   }

   // An unknown id gives 404 with an empty body. A found class is returned as stored.
   @GetMapping({"/get/class"})
   public ResponseEntity<Class> getClass(@RequestParam(value = "class_id",defaultValue = "aEn24") Long class_id) {
      Class c = this.classRepository.findByClassId(class_id);
      return c == null ? new ResponseEntity<>(HttpStatus.NOT_FOUND) : new ResponseEntity<>(c, HttpStatus.OK);
   }

   // Class membership is resolved by ClassService, which returns lightweight StudentView
   // projections instead of full entities.
   @PostMapping({"/get/students/by/class"})
   public ResponseEntity<List<StudentView>> getStudentsByClass(@RequestBody GetStudentsByClassRequest request) {
      return new ResponseEntity<>(this.classService.findStudentsByClassId(request.getClass_id()), HttpStatus.OK);
   }

   // isInstructor resolves the caller from the token. A null result ends in 404 before the search
   // runs, and the search is scoped to that instructor.
   @PostMapping({"/search/students/by/instructor/and/demographic"})
   public ResponseEntity<Page<Object>> searchStudentByInstructorAndDemographic(@RequestHeader("Authorization") String token, @RequestBody SearchStudentRequest searchStudentRequest) {
      Instructor i = this.authService.isInstructor(token);
      if (i == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.instructor.is.not.found"));
      } else {
         return new ResponseEntity<>(this.studentService.searchStudentByInstructorAndDemographic(i, searchStudentRequest), HttpStatus.OK);
      }
   }

   // Only links whose status is ACCEPTED or REJECTED are requested. PENDING and any other Status
   // values are left out of the set passed to the service.
   @PostMapping({"/get/students/by/instructor"})
   public ResponseEntity<List<StudentClassWrapper>> getStudentByInstructor(@RequestBody GetStudentByInstructorRequest request) {
      Set<String> status = new HashSet<>();
      status.add(Status.ACCEPTED.name());
      status.add(Status.REJECTED.name());
      return new ResponseEntity<>(this.studentService.getByInstructorIdAndStatus(request.getInstructor_id(), status), HttpStatus.OK);
   }

   // The Authorization header must be present, but its value is not used. The instructor id comes
   // from the body.
   @PostMapping({"/get-by-instructor-id"})
   public ResponseEntity<List<StudentCoreDTO>> getByInstructorId(@RequestHeader("Authorization") String token, @RequestBody GetStudentByInstructorRequest request) {
      return new ResponseEntity<>(this.studentService.getByInstructorId(request.getInstructor_id()), HttpStatus.OK);
   }

   // All seven demographic filters go to the service as sent. Which empty or null filters are
   // ignored is decided there.
   @PostMapping({"/get-student-ids-by-student-demographics"})
   public ResponseEntity<List<Long>> getStudentIdsByDemographics(@RequestBody GetStudentIdsByDemographicsRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentIdsByDemographics(request.getSchool_id(), request.getName(), request.getGenders(), request.getAges(), request.getEthnicity(), request.getGradeIds(), request.getClassIds()), HttpStatus.OK);
   }

   // Ids are passed as given, and the service maps the matching students to core DTOs.
   @PostMapping({"/get-students-by-ids"})
   public ResponseEntity<List<StudentCoreDTO>> getStudentsByIds(@RequestBody GetStudentsByIdsRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentsByIds(request.getIds()), HttpStatus.OK);
   }

   // Returns full Student entities for the instructor. The endpoint below returns only their ids.
   @PostMapping({"/get-students-by-instructor-id"})
   public ResponseEntity<List<Student>> getStudentByInstructorId(@RequestBody GetStudentByInstructorRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentsByInstructorId(request.getInstructor_id()), HttpStatus.OK);
   }

   // Same instructor filter as get-students-by-instructor-id, but it returns only the student ids.
   @PostMapping({"/get-student-ids-by-instructor-id"})
   public ResponseEntity<List<Long>> getStudentIdsByInstructorId(@RequestBody GetStudentByInstructorRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentIdsByInstructorId(request.getInstructor_id()), HttpStatus.OK);
   }

   // Returns the ids of the students linked to the given school, resolved by the service.
   @PostMapping({"/get-student-ids-by-school-id"})
   public ResponseEntity<List<Long>> getStudentIdsBySchoolId(@RequestBody GetStudentsBySchoolIdRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentIdsBySchoolId(request.getSchool_id()), HttpStatus.OK);
   }

   // Combines an instructor id with a name fragment. The matching rules are in StudentService.
   @PostMapping({"/get-students-by-instructor-id-and-student-name"})
   public ResponseEntity<List<StudentDTO>> getStudentByInstructorIdAndStudentName(@RequestBody GetStudentByInstructorIdAndStudentNameRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentsByInstructorIdAndStudentName(request.getInstructor_id(), request.getStudent_name()), HttpStatus.OK);
   }

   // Lists the classes owned by the instructor id in the body, as returned by ClassService.
   @PostMapping({"/get/classes/by/instructor"})
   public ResponseEntity<List<Class>> getClassesByInstructor(@RequestBody GetClassesByInstructorRequest request) {
      return new ResponseEntity<>(this.classService.getClassesByInstructorId(request.getInstructor_id()), HttpStatus.OK);
   }

   @PostMapping({"/get/classes/by/instructor/and/student"})
   public ResponseEntity<Set<Class>> getClassesByInstructorAndStudent(@RequestBody GetClassesByInstructorAndStudentRequest request) {
      // Starts from the instructor's classes and adds the student's classes. Both go into a
      // HashSet, so a class in both lists appears once, as decided by Class equals and hashCode.
      Set<Class> classes = new HashSet<>(this.classService.getClassesByInstructorId(request.getInstructor_id()));
      Student student = this.studentRepository.findByStudentId(request.getStudent_id());
      // The instructor's classes are already loaded when the student check runs. An unknown
      // student still ends in 404 with no classes returned.
      if (student == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.student.is.not.found"));
      }
      classes.addAll(student.getClasses());
      return new ResponseEntity<>(classes, HttpStatus.OK);
   }

   // The request body itself becomes the new entity. It is saved after its owning instructor and
   // school are filled in.
   @PostMapping({"/create/class"})
   @ResponseBody
   public ResponseEntity<Class> createClass(@RequestBody Class request) {
      // Class names are unique per instructor. Any existing class with this name and instructor id
      // ends in 409 before anything is written.
      Class exist_class = this.classRepository.findByClassNameAndInstructorId(request.getClass_name(), request.getInstructor_id());
      if (exist_class != null) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.group.is.already.exist"));
      } else {
         // The instructor is set as owner and also added to the instructors collection. The school
         // is then found through the instructor's school id.
         Instructor instructor = this.instructorService.getInstructorById(request.getInstructor_id());
         request.setInstructor(instructor);
         request.getInstructors().add(instructor);
         request.setSchool(this.schoolRepository.findBySchoolId(instructor.getSchool_id()));
         return new ResponseEntity<>(this.classRepository.save(request), HttpStatus.OK);
      }
   }

   // Updates a stored class in place instead of saving the body, so only the fields copied below
   // change.
   @PostMapping({"/update/class"})
   @ResponseBody
   public ResponseEntity<Class> updateClass(@RequestBody Class request) {
      Class exist_class = this.classRepository.findByClassNameAndInstructorId(request.getClass_name(), request.getInstructor_id());
      // A same-name class is accepted only when it is the class being updated. For example,
      // renaming class 12 to a name already held by class 12 passes, while a name held by class 15
      // ends in 409.
      if (exist_class != null && exist_class.getClass_id() != request.getClass_id()) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.group.is.already.exist"));
      } else {
         // The target class is loaded by id. If it is missing, the response is 404 with no body,
         // after the name check has already passed.
         Class c = this.classRepository.findByClassId(request.getClass_id());
         if (c == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
         } else {
            // Only the name, owner, instructors collection and school are copied onto the stored
            // class. Other fields in the body are ignored.
            c.setClass_name(request.getClass_name());
            Instructor instructor = this.instructorService.getInstructorById(request.getInstructor_id());
            c.setInstructor(instructor);
            // The new instructor is added without removing earlier entries, so instructors linked
            // before stay in the collection.
            c.getInstructors().add(instructor);
            c.setSchool(this.schoolRepository.findBySchoolId(instructor.getSchool_id()));
            c.setCreatedAt(c.getCreatedAt());
            return new ResponseEntity<>(this.classRepository.save(c), HttpStatus.OK);
         }
      }
   }

   // An unknown id gives 404. Otherwise the loaded entity is deleted and echoed back in the
   // response body.
   @GetMapping({"/delete/class"})
   public ResponseEntity<Class> deleteClass(@RequestParam(value = "class_id",defaultValue = "aEn24") Long class_id) {
      Class c = this.classRepository.findByClassId(class_id);
      if (c == null) {
         return new ResponseEntity<>(HttpStatus.NOT_FOUND);
      } else {
         this.classRepository.delete(c);
         return new ResponseEntity<>(c, HttpStatus.OK);
      }
   }

   // Both ids must resolve, or the response is 404 with no body. The class is added to the
   // student's classes, and only the student side is saved.
   @GetMapping({"/add/student/to/class"})
   public ResponseEntity<Student> addStudentToClass(@RequestParam(value = "student_id",defaultValue = "aEn24") Long student_id, @RequestParam(value = "class_id",defaultValue = "aEn24") Long class_id) {
      Student s = this.studentRepository.findByStudentId(student_id);
      if (s == null) {
         return new ResponseEntity<>(HttpStatus.NOT_FOUND);
      } else {
         Class c = this.classRepository.findByClassId(class_id);
         if (c == null) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
         } else {
            s.getClasses().add(c);
            return new ResponseEntity<>(this.studentRepository.save(s), HttpStatus.OK);
         }
      }
   }

   // Three checks run in order: the code exists, it belongs to this student id, and its status is
   // ACCEPTED. The first two failures give 404 and a non-accepted code gives 401.
   @PostMapping({"/verify-access-code"})
   public ResponseEntity<Student> verifyAccessCodeStudent(@RequestParam("student_id") long student_id, @RequestParam("access_code") String access_code) {
      AccessCode accessCode = this.accessCodeRepository.findByAccessCode(access_code);
      if (accessCode != null) {
         if (accessCode.getStudent().getStudent_id() == student_id) {
            if (accessCode.getStatus() == Status.ACCEPTED) {
               // Only an accepted code marks the student verified. The student reached through the
               // access code is the one saved and returned.
               Student student = accessCode.getStudent();
               student.setIsVerified(true);
               this.studentRepository.save(student);
               return new ResponseEntity<>(student, HttpStatus.OK);
            } else {
               return new ResponseEntity<>(HttpStatus.UNAUTHORIZED);
            }
         } else {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
         }
      } else {
         return new ResponseEntity<>(HttpStatus.NOT_FOUND);
      }
   }

   // The FCM token is a request parameter, not part of the body. The student is resolved from the
   // Authorization header.
   @PostMapping({"/set/fcm/token"})
   public ResponseEntity<Message> setFCMToken(@RequestHeader("Authorization") String token, @RequestParam("fcm_token") String fcm_token) {
      Student student = this.authService.getStudentByToken(token);
      // A null from getStudentByToken means the token's user is not a student, which ends in 404.
      if (student == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.user.is.not.a.student"));
      } else {
         // The new token replaces any earlier one. The logout endpoint sets it back to null.
         student.setFcm_token(fcm_token);
         this.studentRepository.save(student);
         return new ResponseEntity<>(new Message(this.messageService.getMessage("the.fcm.token.is.set")), HttpStatus.OK);
      }
   }

   // The student comes from the token, never from the body, so a caller can only page through its
   // own notifications.
   @PostMapping({"/get/notifications"})
   public ResponseEntity<Page<StudentPushNotification>> getNotificationsByStudentId(@RequestHeader("Authorization") String token, @RequestBody GetNotificationsRequest request) {
      Student student = this.authService.isStudent(token);
      // Page number, size and sort field come from the body. Results are sorted in descending
      // order of that field, the opposite of get/students.
      Pageable paging = PageRequest.of(request.getPageNo(), request.getPageSize(), Sort.by(request.getSortBy()).descending());
      Page<StudentPushNotification> pagedResult = null;
      // A null viewed value returns read and unread notifications together. false or true narrows
      // the page to that state. All three queries are bounded by the student's approve date, as
      // their names say.
      if (request.getViewed() == null) {
         pagedResult = this.studentPushNotificationRepository.findByGreaterThanEqualToStudentApproveDateAndStudentId(student.getStudent_id(), paging);
      } else if (!request.getViewed()) {
         pagedResult = this.studentPushNotificationRepository.findByGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(student.getStudent_id(), false, paging);
      } else {
         pagedResult = this.studentPushNotificationRepository.findByGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(student.getStudent_id(), true, paging);
      }

      // Returned notifications count as read
      for (StudentPushNotification studentPushNotification : pagedResult) {
         // Each item on the page is saved separately, so a page of 10 costs 10 writes. The page
         // sent back already shows viewed as true for those items.
         studentPushNotification.setViewed(true);
         this.studentPushNotificationRepository.save(studentPushNotification);
      }

      // Clear the student's new-notification flag once nothing is left unread
      long countOfUnread = this.studentPushNotificationRepository.getCountOfGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(student.getStudent_id(), false);
      // The count runs after the page has been marked. For example, 3 unread notifications fetched
      // with page size 10 and viewed false leave 0 unread, which clears the flag.
      if (countOfUnread == 0L) {
         // The flag is only ever cleared here. Nothing in this method sets it back to true.
         student.setNew_notificaitons(false);
         this.studentRepository.save(student);
      }

      return new ResponseEntity<>(pagedResult, new HttpHeaders(), HttpStatus.OK);
   }

   // Lists all students with paging. Defaults are page 0, size 10, sorted ascending by student_id.
   @GetMapping({"/get/students"})
   public ResponseEntity<Page<Student>> getStudents(
           @RequestHeader("Authorization") String token,
           @RequestParam(value = "name", defaultValue = "") String name,
           @RequestParam(value = "pageNo", defaultValue = "0") Integer pageNo,
           @RequestParam(value = "pageSize", defaultValue = "10") Integer pageSize,
           @RequestParam(value = "sortBy",defaultValue = "student_id") String sortBy){
      // The authentication result is not used. The call only has to pass before the query runs.
      this.authService.isAuthenticated(token);
      Pageable paging = PageRequest.of(pageNo,pageSize, Sort.by(sortBy).ascending());
      Page<Student> pagedResult = null;
      // An empty name, which is the default, lists every student. Any non-empty name goes to the
      // name query.
      if(name != null && !name.isEmpty()){
         pagedResult = this.studentRepository.findByStudentByName(name, paging);
      }else {
         pagedResult = this.studentRepository.findAllStudents(paging);
      }
      return new ResponseEntity<>(pagedResult, new HttpHeaders(), HttpStatus.OK);
   }

   // Logging out only clears the stored FCM token and saves the student. The Authorization token
   // itself is not touched here.
   @GetMapping({"/logout"})
   public ResponseEntity<Message> logout(@RequestHeader("Authorization") String token) {
      Student student = this.authService.getStudentByToken(token);
      if (student == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.user.is.not.a.student"));
      } else {
         student.setFcm_token(null);
         this.studentRepository.save(student);
         return new ResponseEntity<>(new Message(this.messageService.getMessage("the.user.is.logout.successfully")), HttpStatus.OK);
      }
   }

   // The target is the student_id in the body, not the caller. The token only has to pass
   // isAuthenticated.
   @PostMapping({"/edit/profile"})
   public ResponseEntity<Student> editProfile(@RequestHeader("Authorization") String token, @RequestBody Student student) {
      this.authService.isAuthenticated(token);
      Student s = this.studentRepository.findByStudentId(student.getStudent_id());
      if (s == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.student.is.not.found"));
      } else if (AppUtils.isNullOrEmpty(student.getFirst_name())) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.first.name.is.required"));
      } else if (AppUtils.isNullOrEmpty(student.getLast_name())) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.last.name.is.required"));
      } else if (AppUtils.isNullOrEmpty(student.getEthnicity())) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.ethnicity.is.required"));
      } else if (AppUtils.isNullOrEmpty(student.getGender())) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.gender.is.required"));
      } else {
         // Age must be from 4 to 19 inclusive. A birth date giving age 3 or 20 ends in 409, while
         // 4 and 19 pass.
         int age = DateUtils.getAge(student.getDate_of_birth());
         if (age >= 4 && age <= 19) {
            // The avatar and standard ids must both resolve, or the request ends in 404. They are
            // looked up only after the age check passes.
            Avatar avatar = this.avatarService.getAvatarById(student.getAvatar_id());
            if (avatar == null) {
               throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.avatar.is.not.found"));
            } else {
               Standard std = this.standardService.getStandardById(student.getStandard_id());
               if (std == null) {
                  throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.standard.is.not.found"));
               } else {
                  // The account's second username is changed through AccountService before the
                  // student row is saved. The two writes happen as separate steps.
                  this.accountService.changeUsername2(s.getAccount_id(), student.getUsername2());
                  // Only names, avatar, birth date, ethnicity, gender and standard are copied from
                  // the body. Instructor, parent and school keep their stored values.
                  s.setFirst_name(student.getFirst_name());
                  s.setLast_name(student.getLast_name());
                  s.setAvatar(avatar);
                  s.setDate_of_birth(student.getDate_of_birth());
                  s.setEthnicity(student.getEthnicity());
                  s.setGender(student.getGender());
                  s.setStandard(std);
                  return new ResponseEntity<>(this.studentRepository.save(s), HttpStatus.OK);
               }
            }
         } else {
            throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.age.must.be.four.to.nineteen"));
         }
      }
   }

   @PostMapping({"/change-password"})
   public ResponseEntity<Message> changePassword(@RequestHeader("Authorization") String token, @RequestBody StudentChangePasswordRequest request) {
      // The caller's account id comes from the authenticated token. It is used below to decide
      // whether the caller may change this student's password.
      long account_id = this.authService.isAuthenticated(token).getAccount_id();
      // Passwords shorter than six characters are rejected with 409. For example, "abc12" (length
      // 5) fails and "abc123" (length 6) passes.
      if (request.getPassword().length() < 6) {
         throw new ResponseStatusException(HttpStatus.CONFLICT, this.messageService.getMessage("the.password.should.be.six.character.long"));
      } else {
         Student s = this.studentRepository.findByStudentId(request.getStudent_id());
         if (s == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.student.is.not.found"));
         } else if (s.getAccount_id() != account_id && (s.getInstructor() == null || s.getInstructor().getAccount_id() != account_id)
               && (s.getParent() == null || s.getParent().getAccount_id() != account_id)
               && this.authService.getSchoolByToken(token).stream().noneMatch(school -> school.getSchool_id() == s.getSchool_id())) {
            // Only the student, its instructor, its parent or its school may set its password
            throw new ResponseStatusException(HttpStatus.FORBIDDEN, this.messageService.getMessage("the.student.does.not.belong.to.the.instructor"));
         } else {
            // The new password is set on the target student's account, not on the caller's. This
            // runs only after the ownership check above passes.
            this.accountService.changePassword(s.getAccount_id(), request.getPassword());
            return new ResponseEntity<>(new Message(this.messageService.getMessage("password.updated.successfully")), HttpStatus.OK);
         }
      }
   }

   // Here the student edits its own profile. The target is the student resolved from the token,
   // and the body only supplies the new values.
   @PostMapping({"/edit/profile/youth"})
   public ResponseEntity<Student> editProfileYouth(@RequestHeader("Authorization") String token, @RequestBody Student student) {
      Student s = this.authService.isStudent(token);
      if (s == null) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.student.is.not.found"));
      } else {
         // Both the instructor id and the parent id from the body are looked up. At least one must
         // resolve, or the request ends in 404.
         Instructor instructor = this.instructorService.getInstructorById(student.getInstructor_id());
         Parent parent = this.parentService.getParentById(student.getParent_id());
         if (instructor == null && parent == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("please.provide.a.valid.parent.or.instructor"));
         } else {
            // The birth date can be written only once. It is taken from the body only while the
            // stored date is null, after the range call with 4 and 19. A stored date is never
            // replaced here.
            if (student.getDate_of_birth() != null && s.getDate_of_birth() == null) {
               DateUtils.isAgeInRange(student.getDate_of_birth(), 4, 19);
               s.setDate_of_birth(student.getDate_of_birth());
            }

            if (instructor != null) {
               // A student who already has a school may only take an instructor from that same
               // school. A mismatch is reported as 404.
               if (s.getSchool() != null && s.getSchool_id() != instructor.getSchool_id()) {
                  throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("instructor.s.school.and.student.s.school.must.be.same"));
               }

               s.setInstructor(instructor);
               // A student without a school takes the new instructor's school.
               if (s.getSchool() == null) {
                  s.setSchool(this.schoolRepository.findBySchoolId(instructor.getSchool_id()));
               }
            } else {
               // When no instructor resolves, any earlier instructor link is cleared. The parent
               // below is set even when null, so both links always reflect what this request
               // resolved.
               s.setInstructor(null);
            }

            s.setParent(parent);
            Avatar avatar = this.avatarService.getAvatarById(student.getAvatar_id());
            if (avatar == null) {
               throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.avatar.is.not.found"));
            } else {
               s.setAvatar(avatar);
               // Gender, standard and ethnicity follow the same write-once rule as the birth date.
               // A body value fills only an empty stored field.
               if (!AppUtils.isNullOrEmpty(student.getGender()) && AppUtils.isNullOrEmpty(s.getGender())) {
                  s.setGender(student.getGender());
               }

               Standard standard = this.standardService.getStandardById(student.getStandard_id());
               if (standard != null && s.getStandard() == null) {
                  s.setStandard(standard);
               }

               if (!AppUtils.isNullOrEmpty(student.getEthnicity()) && AppUtils.isNullOrEmpty(s.getEthnicity())) {
                  s.setEthnicity(student.getEthnicity());
               }

               // share_your_success is always overwritten from the body, unlike the write-once
               // fields above.
               s.setShare_your_success(student.isShare_your_success());
               Student stud = this.studentRepository.save(s);
               // Propagate the new links to the other services; failures there do not fail the update
               try {
                  // A missing instructor or parent is sent as id 0. For example, a student with
                  // parent 8 and no instructor sends instructor_id 0 and parent_id 8.
                  this.accessCodeClient.updateInstructorIdAndParentIdByStudentId(UpdateInstructorIdAndParentIdByStudentIdRequest.builder().instructor_id(stud.getInstructor() != null ? stud.getInstructor().getInstructor_id() : 0L).parent_id(stud.getParent() != null ? stud.getParent().getParent_id() : 0L).student_id(stud.getStudent_id()).build());
               } catch (Exception e) {
                  // The trace is only printed. The student row is already saved, and the handler
                  // goes on to the wall-post sync.
                  e.printStackTrace();
               }

               try {
                  // This sync reads getInstructor_id and getParent_id on the saved student
                  // directly, instead of the null-to-0 mapping used for the access-code call.
                  this.wallPostClient.syncByStudentId(SyncByStudentIdRequest.builder().student_id(stud.getStudent_id()).instructor_id(stud.getInstructor_id()).parent_id(stud.getParent_id()).build());
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return new ResponseEntity<>(stud, HttpStatus.OK);
            }
         }
      }
   }

   // The instructor resolved from the token scopes the assignment. The class id and the student
   // ids come from the body.
   @PostMapping({"/assign-to-group"})
   public ResponseEntity<Message> assignToGroup(@RequestHeader("Authorization") String token, @RequestBody AssignToGroupRequest request) {
      Instructor instructor = this.authService.isInstructor(token);
      this.classService.assignClassToStudents(instructor.getInstructor_id(), request.getClass_id(), request.getStudent_ids());
      return new ResponseEntity<>(new Message(this.messageService.getMessage("the.group.is.assigned.to.students.successfully")), HttpStatus.OK);
   }

   // Same as assign-to-group, but several class ids are assigned to the listed students in one
   // service call.
   @PostMapping({"/assign-to-groups"})
   public ResponseEntity<Message> assignToGroups(@RequestHeader("Authorization") String token, @RequestBody AssignToGroupsRequest request) {
      Instructor instructor = this.authService.isInstructor(token);
      this.classService.assignClassesToStudents(instructor.getInstructor_id(), request.getClass_ids(), request.getStudent_ids());
      return new ResponseEntity<>(new Message(this.messageService.getMessage("the.group.is.assigned.to.students.successfully")), HttpStatus.OK);
   }

   // The instructor from the token, the target standard and the student ids go to
   // StandardService.changeStandard together.
   @PostMapping({"/change-grade"})
   public ResponseEntity<Message> changeGrade(@RequestHeader("Authorization") String token, @RequestBody ChangeGradeRequest request) {
      Instructor instructor = this.authService.isInstructor(token);
      this.standardService.changeStandard(instructor.getInstructor_id(), request.getStandard_id(), request.getStudent_ids());
      return new ResponseEntity<>(new Message(this.messageService.getMessage("the.group.is.changed.for.students.successfully")), HttpStatus.OK);
   }

   // isAdmin is called before any work, and its result is not used.
   @GetMapping({"/set-access-code-for-students"})
   public ResponseEntity<Message> setAccessCodeForStudents(@RequestHeader("Authorization") String token) {
      this.authService.isAdmin(token);
      // Runs over every student in a parallel stream. The order in which access codes are created,
      // and the order of the printed lines, is not fixed.
      this.studentRepository.findAllOrderByIdAsc().parallelStream().forEach((student) -> {
         AccessCode accessCodeForStudent = this.accessCodeRepository.findByStudentId(student.getStudent_id());
         // Each student gets a new code from AccessCodeService. The code keeps the status of the
         // student's existing code, or PENDING when there is none. For example, a student whose
         // code is ACCEPTED gets a new ACCEPTED code.
         AccessCode accessCode = this.accessCodeService.createAccessCode(student.getStudent_id(), accessCodeForStudent == null ? Status.PENDING : accessCodeForStudent.getStatus());
         System.out.println("setAccessCodeForStudents Student Id " + student.getStudent_id() + " Status" + accessCode.getStatus());
      });
      // The reply text is fixed rather than taken from MessageService. It is sent only after the
      // parallel forEach has finished for every student.
      return new ResponseEntity<>(new Message("Done"), HttpStatus.OK);
   }

   // The caller can qualify through its schools, its instructor, or both. Each listed student must
   // belong to one of them before anything is deleted.
   @PostMapping({"/delete-by-ids"})
   public ResponseEntity<Message> deleteByIds(@RequestHeader("Authorization") String token, @RequestBody DeleteRequest request) {
      List<School> schools = this.authService.getSchoolByToken(token);
      Instructor instructor = this.authService.getInstructorByToken(token);
      // A caller with no schools and no instructor gets 401 before the ids are even read.
      if (AppUtils.isNullOrEmpty(schools) && instructor == null) {
         throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
      } else if (AppUtils.isNullOrEmpty(request.getStudentIds())) {
         throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.student.ids.should.not.be.empty"));
      } else {
         // Each student must be the instructor's or of one of the schools
         for (Student student : this.studentRepository.findByStudentIdIn(request.getStudentIds())) {
            // A student passes if it has the caller's instructor id or the school id of any of the
            // caller's schools. Ids with no stored student are not checked here and go straight to
            // the delete call.
            if ((instructor == null || student.getInstructor_id() != instructor.getInstructor_id())
                  && schools.stream().noneMatch(school -> school.getSchool_id() == student.getSchool_id())) {
               // A single foreign student stops the whole request, so nothing is deleted in that
               // case.
               throw new ResponseStatusException(HttpStatus.FORBIDDEN, this.messageService.getMessage("the.student.does.not.belong.to.the.instructor"));
            }
         }
         // Deletion of every listed id is handed to ClassAndStudentService in one call.
         this.classAndStudentService.deleteStudentsByIds(request.getStudentIds());
         Message message = new Message(this.messageService.getMessage("the.student.is.deleted.successfully"));
         // The plural text is chosen by list size, so two ids give the plural message even when
         // both are the same id.
         if (request.getStudentIds().size() > 1) {
            message.setMessage(this.messageService.getMessage("the.students.are.deleted.successfully"));
         }

         return new ResponseEntity<>(message, HttpStatus.OK);
      }
   }

   // The student comes from the token. Both journal-sharing flags from the body go to the service,
   // which returns the updated student.
   @PostMapping({"/should-share-with-instructor-and-parents"})
   public ResponseEntity<Student> shouldShareWithInstructorAndParents(@RequestHeader("Authorization") String token, @RequestBody ShouldShareWithInstructorAndParentsRequest request) {
      Student student = this.authService.isStudent(token);
      return new ResponseEntity<>(this.studentService.shouldShareWithInstructorAndParents(student.getStudent_id(), request.isShare_journal_with_instructor(), request.isShare_journal_with_parents()), HttpStatus.OK);
   }

   // Admin-only count. It loads every student through getAll and returns the list size, unlike the
   // repository count at get/count.
   @GetMapping({"/get-count"})
   public ResponseEntity<GetStudentCountResponse> getCount(@RequestHeader("Authorization") String token) {
      this.authService.isAdmin(token);
      return new ResponseEntity<>(GetStudentCountResponse.builder().count(this.studentService.getAll().size()).build(), HttpStatus.OK);
   }

   // Returns a pair of student id and standard id for each requested student, built by the
   // service.
   @PostMapping({"/get-student-id-and-standard-id-by-student-ids"})
   public ResponseEntity<List<StudentIdAndStandardIdWrapper>> getStudentIdAndStandardIdByStudentIds(@RequestBody GetByStudentIdsRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentIdAndStandardIdByStudentIds(request.getStudent_ids()), HttpStatus.OK);
   }

   // Looks up the core DTO by account id, with no token header taken.
   @PostMapping({"/get-by-account-id"})
   public ResponseEntity<StudentCoreDTO> getByAccountId(@RequestBody GetByAccountIdRequest request) {
      return new ResponseEntity<>(this.studentService.getByAccountId(request.getAccount_id()), HttpStatus.OK);
   }

   // Looks up the core DTO by student id, with no token header taken.
   @PostMapping({"/get-by-student-id"})
   public ResponseEntity<StudentCoreDTO> getByStudentId(@RequestBody GetByStudentIdRequest request) {
      return new ResponseEntity<>(this.studentService.getByStudentId(request.getStudent_id()), HttpStatus.OK);
   }

   // All profile fields from the body go to StudentService.saveProfile in one call. The
   // Authorization header's value is not read here.
   @PostMapping({"/save-profile"})
   public ResponseEntity<StudentCoreDTO> saveProfile(@RequestHeader("Authorization") String token, @RequestBody SaveProfileRequest request) {
      return new ResponseEntity<>(this.studentService.saveProfile(request.getStudent_id(), request.getSchool_id(), request.getAvatar_id(), request.getDate_of_birth(), request.getGender(), request.getEthnicity(), request.getStandard_id(), request.getInstructor_id(), request.getParent_id(), request.isShare_your_success()), HttpStatus.OK);
   }

   // Looks up a student's core DTO by its Clever id from the body.
   @PostMapping({"/get-by-clever-id"})
   public ResponseEntity<StudentCoreDTO> getByCleverId(@RequestBody GetByCleverIdRequest request) {
      return new ResponseEntity<>(this.studentService.getByCleverId(request.getClever_id()), HttpStatus.OK);
   }

   // Same account-id lookup as get-by-account-id, but it returns the full entity instead of the
   // DTO.
   @PostMapping({"/get-student-by-account-id"})
   public ResponseEntity<Student> getStudentByAccountId(@RequestBody GetByAccountIdRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentByAccountId(request.getAccount_id()), HttpStatus.OK);
   }

   // Both the Clever id and the username go to one service query, which can return several
   // students.
   @PostMapping({"/get-students-by-clever-id-or-username"})
   public ResponseEntity<List<Student>> getStudentsByCleverIdOrUserName(@RequestBody GetStudentsByCleverIdOrUserNameRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentsByCleverIdOrUserName(request.getClever_id(), request.getUsername()), HttpStatus.OK);
   }

   // Reuses SearchStudentRequest but reads only its first and last name fields.
   @PostMapping({"/get-students-by-first-name-and-last-name"})
   public ResponseEntity<List<Student>> getStudentsByFirstNameAndLastName(@RequestBody SearchStudentRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentsByFirstNameAndLastName(request.getFirst_name(), request.getLast_name()), HttpStatus.OK);
   }

   // Counts the students of the instructor id in the body through the service.
   @PostMapping({"/get-students-count-by-instructor-id"})
   public ResponseEntity<Long> getStudentsCountByInstructorId(@RequestBody GetStudentByInstructorRequest request) {
      return new ResponseEntity<>(this.studentService.getStudentsCountByInstructorId(request.getInstructor_id()), HttpStatus.OK);
   }

   // Returns the result of StudentService.isValidStudent for the id in the body.
   @PostMapping({"/is-valid-student"})
   public ResponseEntity<Student> isValidStudent(@RequestBody GetStudentRequest request) {
      return new ResponseEntity<>(this.studentService.isValidStudent(request.getStudent_id()), HttpStatus.OK);
   }

   // Authentication is checked first and its result is not used. The search text and the id list
   // are then passed on together.
   @PostMapping({"/search-student-by-demographic-and-ids"})
   public ResponseEntity<List<Student>> searchStudentByDemographicAndIds(@RequestHeader("Authorization") String token, @RequestBody SearchStudentByDemographicAndIdsRequest request) {
      this.authService.isAuthenticated(token);
      return new ResponseEntity<>(this.studentService.searchStudentByDemographicAndIds(request.getSearch(), request.getStudent_ids()), HttpStatus.OK);
   }

   // The token must pass isAuthenticated. The parent's country code, phone and email are then
   // stored on the student named in the body.
   @PostMapping({"/set-parent-detail"})
   public ResponseEntity<Student> setParentDetail(@RequestHeader("Authorization") String token, @RequestBody SetParentDetailRequest request) {
      this.authService.isAuthenticated(token);
      return new ResponseEntity<>(this.studentService.setParentDetail(request.getStudent_id(), request.getCountry_code(), request.getPhone(), request.getEmail()), HttpStatus.OK);
   }

   // After authentication, the class id and the student id are passed to the service. The response
   // has no body.
   @PostMapping({"/update-class-id-by-student-id"})
   public ResponseEntity<Void> updateClassIdByStudentId(@RequestHeader("Authorization") String token, @RequestBody UpdateClassIdByStudentIdRequest request) {
      this.authService.isAuthenticated(token);
      this.studentService.updateClassIdByStudentId(request.getClass_id(), request.getStudent_id());
      return new ResponseEntity<>(HttpStatus.OK);
   }

   // After authentication, the standard id, the grade id and the student id go to the service in
   // one call. The response has no body.
   @PostMapping({"/update-standard-id-and-grade-id-by-student-id"})
   public ResponseEntity<Void> updateStandardIdAndGradeIdByStudentId(@RequestHeader("Authorization") String token, @RequestBody UpdateStandardIdAndGradeIdByStudentIdRequest request) {
      this.authService.isAuthenticated(token);
      this.studentService.updateStandardIdAndGradeIdByStudentId(request.getStandard_id(), request.getGrade_id(), request.getStudent_id());
      return new ResponseEntity<>(HttpStatus.OK);
   }
}
