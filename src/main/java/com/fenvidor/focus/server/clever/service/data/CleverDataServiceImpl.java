/*
 * Links local districts, schools, instructors, students, parents and classes to their Clever
 * records. Each lookup climbs from the local entity to its district (instructor to school to
 * district) and uses the district's Clever id to get an access token from cleverService, which
 * then goes to the matching Clever* service. The sync methods fetch the Clever record and set or
 * clear the local archived flag by whether Clever returned one. They then refresh names, school,
 * grade and contacts only when the last sync is at least 24 hours old. Class membership is written
 * on separate threads. The redirect-URL methods look up the local record by Clever id and pass it
 * to these sync methods, and every failure is raised as a ResponseStatusException with a localized
 * message.
 */
package com.fenvidor.focus.server.clever.service.data;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.fenvidor.focus.server.accesscode.entity.AccessCode;
import com.fenvidor.focus.server.accesscode.service.AccessCodeService;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.service.AccountService;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.clever.model.AccessToken;
import com.fenvidor.focus.server.clever.model.CleverDistrict;
import com.fenvidor.focus.server.clever.model.CleverDistrictGraph;
import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverMeInfo;
import com.fenvidor.focus.server.clever.model.CleverParent;
import com.fenvidor.focus.server.clever.model.CleverRoleStudent;
import com.fenvidor.focus.server.clever.model.CleverSchool;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.model.CleverStudentRelationship;
import com.fenvidor.focus.server.clever.model.CleverStudentToken;
import com.fenvidor.focus.server.clever.model.CleverUser;
import com.fenvidor.focus.server.clever.request.CleverCodeRequest;
import com.fenvidor.focus.server.clever.request.CleverInstructorAddRequest;
import com.fenvidor.focus.server.clever.service.CleverService;
import com.fenvidor.focus.server.clever.service.district.CleverDistrictService;
import com.fenvidor.focus.server.clever.service.instructor.CleverInstructorService;
import com.fenvidor.focus.server.clever.service.parent.CleverParentService;
import com.fenvidor.focus.server.clever.service.school.CleverSchoolService;
import com.fenvidor.focus.server.clever.service.section.CleverSectionService;
import com.fenvidor.focus.server.clever.service.student.CleverStudentService;
import com.fenvidor.focus.server.configuration.service.ConfigurationService;
import com.fenvidor.focus.server.district.entity.District;
import com.fenvidor.focus.server.district.repository.DistrictRepository;
import com.fenvidor.focus.server.email.service.EmailSenderService;
import com.fenvidor.focus.server.group.entity.Class;
import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.service.InstructorService;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.service.SchoolService;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.service.StandardService;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.service.StudentService;
import com.fenvidor.focus.server.template.service.TemplateService;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.websocket.service.RealTimeMessageService;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

@Service
@Slf4j
@Transactional
@AllArgsConstructor
public class CleverDataServiceImpl implements CleverDataService {
    /**
     * Issues tokens: a district access token keyed by the district's Clever id, and a user token
     * for an OAuth code. The other Clever* services below take one of these token strings with
     * each call.
     */
    private final CleverService cleverService;
    private final MessageService messageService;
    private final CleverDistrictService cleverDistrictService;
    private final CleverSchoolService cleverSchoolService;
    private final CleverInstructorService cleverInstructorService;
    private final CleverStudentService cleverStudentService;
    private final CleverSectionService cleverSectionService;
    private final CleverParentService cleverParentService;

    private final AccountService accountService;

    /**
     * Used directly for findByDistrictId (local numeric id) and findByDistrictCleverId (Clever
     * id). Both results are null-checked where they gate an error.
     */
    private final DistrictRepository districtRepository;

    private final SchoolService schoolService;

    private final InstructorService instructorService;

    private final ClassService classService;

    private final StudentService studentService;

    private final StandardService standardService;

    private final ParentService parentService;

    private final AccessCodeService accessCodeService;

    private final RealTimeMessageService realTimeMessageService;
    /**
     * These three are used only when syncStudentContact sends the welcome mail to a newly created
     * parent account.
     */
    private final EmailSenderService emailSenderService;
    private final TemplateService templateService;
    private final ConfigurationService configurationService;



    /**
     * Resolves the token straight from the given Clever id, with no local district involved. A
     * missing token gives 404 with the id appended to the message, and the same id is then passed
     * to the district lookup.
     */
    @Override
    public CleverDistrict getDistrictByCleverId(String clever_id) {
        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(clever_id);
        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("clever.district.is.not.found.for.clever.id")+" "+clever_id);
        }
         return cleverDistrictService.getDistrictById(accessToken.getAccess_token(),clever_id);
    }

    /**
     * Needs three things in order: a local district for the numeric id (404), a non-blank Clever
     * id on it (401) and a token for that id (401). The school's Clever id is not checked against
     * the district; whatever the token returns for it is passed back.
     */
    @Override
    public CleverSchool getSchoolByDistrictIdAndSchoolCleverId(long district_id, String school_clever_id) {
        District district = districtRepository.findByDistrictId(district_id);
        if (district == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("district.is.not.found"));
        }

        // Checking for a blank id first keeps the token lookup from ever being called with a null
        // or empty Clever id for this path.
        if (AppUtils.isNullOrEmpty(district.getClever_id())) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.clever.access"));
        }
        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());

        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }

        return cleverSchoolService.getCleverSchoolById(accessToken.getAccess_token(),school_clever_id);
    }

    /**
     * Adds one hop to the district chain: the school gives its district_id, and from there the
     * checks and status codes match the school lookup above.
     */
    @Override
    public CleverInstructor getInstructorBySchoolIdAndInstructorCleverId(long school_id, String instructor_clever_id) {

        School school = schoolService.getSchoolById(school_id);
        if (school == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("school.is.not.found"));
        }
        District district = districtRepository.findByDistrictId(school.getDistrict_id());
        if (district == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("district.is.not.found"));
        }

        if (AppUtils.isNullOrEmpty(district.getClever_id())) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.clever.access"));
        }

        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());

        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }
       return cleverInstructorService.getCleverInstructorByCleverId(accessToken.getAccess_token(),instructor_clever_id);

    }

    /**
     * Climbs instructor to school to district to token, four lookups, each with its own 404 or
     * 401. Only then is the Clever student fetched with the district token.
     */
    @Override
    public CleverStudent getStudentByInstructorIdAndStudentCleverId(long instructor_id, String student_clever_id) {
        Instructor instructor = instructorService.getInstructorById(instructor_id);
        if (instructor == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("instructor.is.not.found"));
        }

        School school = schoolService.getSchoolById(instructor.getSchool_id());
        if (school == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("school.is.not.found"));
        }
        District district = districtRepository.findByDistrictId(school.getDistrict_id());
        if (district == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("district.is.not.found"));
        }

        if (AppUtils.isNullOrEmpty(district.getClever_id())) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.clever.access"));
        }

        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());

        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }

        return cleverStudentService.getCleverStudentByCleverId(accessToken.getAccess_token(),student_clever_id);
    }

    /**
     * Checks the token here so a missing one fails with 401. getDistrictByCleverId then looks the
     * token up a second time for the district record. The six collections are filled one after
     * another with the same token, and any exception from one call ends the whole graph.
     */
    @Override
    public CleverDistrictGraph getDistrictGraphById(String district_clever_id) {

        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district_clever_id);
        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }
        CleverDistrictGraph cleverDistrictGraph = new CleverDistrictGraph();
        cleverDistrictGraph.setCleverDistrict(getDistrictByCleverId(district_clever_id));
        cleverDistrictGraph.setCleverSchools(cleverSchoolService.getCleverSchools(accessToken.getAccess_token()));
        cleverDistrictGraph.setCleverInstructors(cleverInstructorService.getCleverInstructors(accessToken.getAccess_token()));
        cleverDistrictGraph.setCleverStudents(cleverStudentService.getCleverStudents(accessToken.getAccess_token()));
        cleverDistrictGraph.setCleverSections(cleverSectionService.getCleverSections(accessToken.getAccess_token()));
        cleverDistrictGraph.setCleverParents(cleverParentService.getCleverParents(accessToken.getAccess_token()));
        return cleverDistrictGraph;
    }

    /**
     * Refreshes every local instructor of the school that matches one Clever instructor. A match
     * is either the same Clever id, counted only when the Clever email is valid, or an account
     * username equal to the Clever email. An unknown Clever id gives 404.
     */
    @Override
    public void SyncInstructorByCleverId(long school_id, String CleverId) {
        School school = schoolService.getSchoolById(school_id);

        if (school == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("school.is.not.found"));
        }

        District district = districtRepository.findByDistrictId(school.getDistrict_id());
        if (district == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("district.is.not.found"));
        }

        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }

        CleverInstructor cleverInstructor = cleverInstructorService.getCleverInstructorByCleverId(
                accessToken.getAccess_token(),
                CleverId
        );
        if (cleverInstructor == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("the.clever.id.is.not.valid"));
        }

        System.out.println("    Instructor id: " + cleverInstructor.getId() + " name: " + cleverInstructor.getName());

        List<Instructor> instructors = instructorService.getInstructorsBySchoolId(school.getSchool_id());
        for (Instructor instructor : instructors) {

            if ((AppUtils.isValidateEmail(cleverInstructor.getEmail()) && instructor.getClever_id().equals(cleverInstructor.getId()))
                    || instructor.getAccount().getUsername().equals(cleverInstructor.getEmail())) {
                System.out.println("Last sync time before:-" + instructor.getLast_sync());
                // Hours from last_sync to now. An instructor synced 5 hours ago gives 5 and is
                // skipped with continue, while the loop goes on to other matches.
                long hours = DateUtils.countHoursBetweenFromDateAndToDate(instructor.getLast_sync(), new Date());
                System.out.println("Hours:- " + hours);
                if (hours < 24) {
                    System.out.println("sync will not be done at this moment");
                    continue;
                } else {
                    if (cleverInstructor.getName() != null) {
                        instructor.setFirst_name(cleverInstructor.getName().getFirst());
                        instructor.setLast_name(cleverInstructor.getName().getLast());
                    }
                    // Writing the Clever id here links instructors matched only by username, so
                    // the id clause can match them next time.
                    instructor.setClever_id(cleverInstructor.getId());
                    instructor.setLast_sync(new Date());
                    // update this instructor
                    instructorService.save(instructor);
                    System.out.println("Last sync time after:-" + instructor.getLast_sync());
                    System.out.println("instructor sync completed...");
                }
            }
        }


    }

    /**
     * Needs three calls in order: exchange the request's code for a user token, read "me" with it
     * to learn the user's Clever id, then fetch that user with the same token. A null token or
     * null "me" gives 404.
     */
    @Override
    public CleverUser GetUserInfoFromCleverCode(CleverCodeRequest request) throws IOException {
        CleverStudentToken cleverStudentToken = cleverService.getStudentTokenByCleverCode(request);
        if (cleverStudentToken == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("user.token.not.found.please.send.correct.code.and.redirect.url"));
        }

        CleverMeInfo cleverMeInfo = cleverStudentService.getCleverMeInfo(cleverStudentToken.getAccess_token());
        if (cleverMeInfo == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("clever.me.info.not.found"));
        }

        CleverUser cleverUser = cleverStudentService.getCleverStudentByIdForCleverCode(cleverStudentToken.getAccess_token(), cleverMeInfo.getData().getId());
        // The user token is attached to the result so the caller can make further calls as that
        // user.
        cleverUser.setToken(cleverStudentToken.getAccess_token());
        System.out.println("Clever student is :-" + cleverUser);
        return cleverUser;
    }

    /**
     * The archived flag is set and saved before the 24-hour check, so presence in Clever is
     * recorded on every call. An instructor missing from Clever is saved as archived and returned
     * at once, with no field refresh.
     */
    @Override
    @Transactional
    public Instructor syncInstructor(Instructor instructor) {
        School school = schoolService.getSchoolById(instructor.getSchool_id());
        // A null school short-circuits to a null district, so both cases reach the early return
        // below.
        District district = school == null ? null : districtRepository.findByDistrictId(school.getDistrict_id());
        // An instructor without a school or district is not linked to Clever, so it is returned
        // untouched.
        if (district == null) {
            return instructor;
        }

        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }

        CleverInstructor cleverInstructor = cleverInstructorService.getCleverInstructorByCleverId(
                accessToken.getAccess_token(),
                instructor.getClever_id()
        );
        if (cleverInstructor == null) {
            instructor.setArchived(true);
            return instructorService.save(instructor);
        } else {
            instructor.setArchived(false);
            instructorService.save(instructor);
        }

        // Example: last_sync 10 hours ago gives 10, so only the archived flag from above is saved.
        // At 24 or more the name, Clever id, last_sync and school are refreshed.
        long hours = DateUtils.countHoursBetweenFromDateAndToDate(instructor.getLast_sync(), new Date());
        System.out.println("Hours:- " + hours);
        if (hours < 24) {
            System.out.println("sync will not be done at this moment");
        } else {
            if (cleverInstructor.getName() != null) {
                instructor.setFirst_name(cleverInstructor.getName().getFirst());
                instructor.setLast_name(cleverInstructor.getName().getLast());
            }
            instructor.setClever_id(cleverInstructor.getId());
            instructor.setLast_sync(new Date());
            System.out.println("Updated instructor:-" + instructor.getClever_id());
            // The teacher role's single school wins; otherwise the first of the staff role's
            // schools is used. If no local school has that Clever id, school_id stays unchanged.
            if (cleverInstructor.getRoles() != null && cleverInstructor.getRoles().getTeacher() != null
                    && !AppUtils.isNullOrEmpty(cleverInstructor.getRoles().getTeacher().getSchool())) {
                String school_clever_id = cleverInstructor.getRoles().getTeacher().getSchool();
                School school1 = schoolService.getSchoolByCleverId(school_clever_id);
                if (school1 != null) {
                    instructor.setSchool_id(school1.getSchool_id());
                }
            } else if (cleverInstructor.getRoles() != null && cleverInstructor.getRoles().getStaff() != null
                    && !AppUtils.isNullOrEmpty(cleverInstructor.getRoles().getStaff().getSchools())) {
                String school_clever_id = cleverInstructor.getRoles().getStaff().getSchools().get(0);
                School school1 = schoolService.getSchoolByCleverId(school_clever_id);
                if (school1 != null) {
                    instructor.setSchool_id(school1.getSchool_id());
                }
            }

            // The instance returned by save is used from here on, including its Clever id for the
            // section query.
            instructor = instructorService.save(instructor);
            // Sections are fetched only for the teacher role and are fetched here, on this thread.
            // Writing them runs on a new thread with the school loaded at the start, not any
            // school reassigned above, and the method returns without waiting.
            if (cleverInstructor.getRoles() != null && cleverInstructor.getRoles().getTeacher() != null) {
                LinkedHashSet<CleverSection> cleverSections = cleverInstructorService.getCleverSectionsByCleverInstructor(
                        accessToken.getAccess_token(),
                        instructor.getClever_id()
                );
                new Thread(() -> syncCleverSections(cleverSections, school)).start();
            }
        }


        return instructor;
    }

    /**
     * Skips all sections while the school's sync_progressed flag is set. A null school is not
     * skipped, and each section is then saved on its own.
     */
    private void syncCleverSections(LinkedHashSet<CleverSection> cleverSections, School school) {
        if (school != null && school.isSync_progressed()) {
            return;
        }
        for (CleverSection cleverSection : cleverSections) {
            saveOrUpdateCleverSection(cleverSection, school);
        }
    }


    /**
     * Upserts one class keyed by the section's Clever id. Any exception is caught and printed, so
     * one bad section does not stop the loop in syncCleverSections.
     */
    private void saveOrUpdateCleverSection(CleverSection cleverSection, School school) {
        try {

            Class _class = classService.getClassByCleverId(cleverSection.getId());
            if (_class == null) {
                _class = new Class();
            }

            _class.setClass_name(cleverSection.getName());
            Instructor instructor_ = instructorService.getInstructorsByCleverId(cleverSection.getTeacher());

            // The primary instructor comes from the single teacher id and the set from the
            // teachers list. Both are resolved by Clever id, so ids with no local instructor do
            // not appear.
            List<Instructor> instructors
                    = instructorService.getInstructorsByCleverIds(new ArrayList<>(cleverSection.getTeachers()));

            _class.setInstructor(instructor_);
            _class.setInstructors(new HashSet<>(instructors));

            // Students are replaced only when the section lists some. An existing class keeps its
            // previous students when the list is empty.
            if (!AppUtils.isNullOrEmpty(cleverSection.getStudents())) {
                List<Student> students
                        = studentService.getStudentsByCleverId(new ArrayList<>(cleverSection.getStudents()));
                _class.setStudents(new HashSet<>(students));
            }

            // A school id on the section overrides the passed school, even when that lookup finds
            // nothing and yields null.
            if (!AppUtils.isNullOrEmpty(cleverSection.getSchool())) {
                school = schoolService.getSchoolByCleverId(cleverSection.getSchool());
            }

            _class.setSchool(school);
            _class.setSubject(cleverSection.getSubject());
            _class.setClever_id(cleverSection.getId());

            _class.setLast_sync(new Date());
            // createdAt is set to now on every save, updates of an existing class included, just
            // like last_sync.
            _class.setCreatedAt(new Date());
            classService.save(_class);
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
        }

    }

    /**
     * Same shape as syncInstructor: archived is recorded on every call, and the full refresh
     * happens only at 24 or more hours. Unlike syncInstructor, a district with a blank Clever id
     * returns the student untouched.
     */
    @Override
    @Transactional
    public Student syncStudent(Student student) {
        District district = student.getSchool() == null ? null : districtRepository.findByDistrictId(student.getSchool().getDistrict_id());
        // A student without a school or district, or whose district has no Clever id, is not
        // linked to Clever, so the student is returned untouched.
        if (district == null || AppUtils.isNullOrEmpty(district.getClever_id())) {
            return student;
        }
        AccessToken accessToken = cleverService.getAccessTokenByDistrictCleverId(district.getClever_id());
        if (accessToken == null) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED,messageService.getMessage("district.has.no.valid.clever.id"));
        }

        CleverStudent cleverStudent = cleverStudentService.getCleverStudentByCleverId(
                accessToken.getAccess_token(),
                student.getClever_id()
        );
        // A student missing from Clever is saved as archived and returned; nothing else changes.
        if (cleverStudent == null) {
            student.setArchived(true);
            return studentService.save(student);
        } else {
            student.setArchived(false);
            studentService.save(student);
        }
        long hours = DateUtils.countHoursBetweenFromDateAndToDate(student.getLast_sync(), new Date());
        System.out.println("Hours:- " + hours);
        if (hours < 24) {
            System.out.println("sync will not be done at this moment");
        } else {
            if (cleverStudent.getName() != null) {
                student.setFirst_name(cleverStudent.getName().getFirst());
                student.setLast_name(cleverStudent.getName().getLast());
            }
            if (cleverStudent.getRoles() != null && cleverStudent.getRoles().getStudent() != null) {
                CleverRoleStudent cleverRoleStudent = cleverStudent.getRoles().getStudent();
                String gender = null;
                // Any gender other than "M" or "F", null included, stores null and overwrites the
                // previous value.
                if ("M".equals(cleverRoleStudent.getGender())) {
                    gender = "Male";
                } else if ("F".equals(cleverRoleStudent.getGender())) {
                    gender = "Female";
                }
                student.setGender(gender);

                // A Hispanic flag of "Y" replaces the race entirely. Otherwise only "Caucasian"
                // and "American Indian" are renamed, and other race values, null included, pass
                // through as given.
                String ethnicity = cleverRoleStudent.getRace();
                if ("Y".equals(cleverRoleStudent.getHispanic_ethnicity())) {
                    ethnicity = "Hispanic, Latino, or Spanish origin";
                } else {
                    if ("Caucasian".equals(ethnicity)) {
                        ethnicity = "White European";
                    } else if ("American Indian".equals(ethnicity)) {
                        ethnicity = "Native Americans/Alaska Natives";
                    }
                }
                student.setEthnicity(ethnicity);

                try {
                    // Needs a full offset date-time such as "2012-05-03T00:00:00Z", which becomes
                    // 2012-05-03. A bare "2012-05-03" or null throws, is printed, and leaves
                    // date_of_birth unchanged.
                    java.time.LocalDate date = OffsetDateTime.parse(cleverRoleStudent.getDob()).toLocalDate();
                    student.setDate_of_birth(java.sql.Date.valueOf(date));
                } catch (Exception e) {
                    System.out.println(e.getLocalizedMessage());
                }

                String schoolCleverId = cleverRoleStudent.getSchool();
                if (!AppUtils.isNullOrEmpty(schoolCleverId)) {
                    School school = schoolService.getSchoolByCleverId(schoolCleverId);
                    // Moving to a different school clears the instructor, because
                    // addInstructorForStudent only links an instructor from the same school.
                    if (school != null && student.getSchool() != null) {
                        if (school.getSchool_id() != student.getSchool().getSchool_id())
                            student.setInstructor(null);
                    }
                    student.setSchool(school);
                } else {
                    student.setSchool(null);
                }
                student.setSchool(schoolService.getSchoolByCleverId(schoolCleverId));


                // The five early grades in getCleverGradeRelatedToK are all mapped to "K". For
                // example, "Preschool" becomes "K", while "3" stays "3".
                String cleverGrade = cleverRoleStudent.getGrade();
                if (getCleverGradeRelatedToK().contains(cleverGrade)) {
                    cleverGrade = "K";
                }
                Standard standard = standardService.getStandardByStandardName(cleverGrade);
                // A grade with no matching Standard clears the standard and archives the student,
                // which overrides the archived=false set earlier in this call.
                if (standard != null) {
                    student.setStandard(standard);
                    student.setArchived(false);
                } else {
                    student.setStandard(null);
                    student.setArchived(true);
                }

            }

            student.setClever_id(cleverStudent.getId());
            student.setLast_sync(new Date());
            System.out.println("saving student");
            studentService.save(student);

            // Reuses the student's access code or creates one, then copies the instructor and
            // parent and sets it to ACCEPTED on each full sync. This runs before
            // syncStudentContact, so the code holds the parent from before this sync's contact
            // step.
            AccessCode accessCode = accessCodeService.getAccessCodeByStudentId(student.getStudent_id());
            if (accessCode == null) {
                accessCode = new AccessCode(student, student.getInstructor(), student.getParent());
            }
            accessCode.setInstructor(student.getInstructor());
            accessCode.setParent(student.getParent());
            accessCode.setStatus(Status.ACCEPTED);
            accessCodeService.save(accessCode);

            // Contacts are synced on this thread. Sections are fetched here, but the classes are
            // written on a new thread that reads student.getSchool() when it runs.
            syncStudentContact(accessToken, student);

            LinkedHashSet<CleverSection> cleverSections = cleverStudentService.getCleverSectionsByCleverStudent(accessToken.getAccess_token(), student.getClever_id());
            new Thread(() -> syncCleverSections(cleverSections, student.getSchool())).start();
            log.info("Student Updated {}", cleverStudent.getId());
        }

        return student;
    }

    /**
     * Returns a new list on each call. contains on a null grade returns false, so a null grade is
     * passed to the standard lookup unchanged.
     */
    public List<String> getCleverGradeRelatedToK(){
        ArrayList<String> grades = new ArrayList<>();
        grades.add("PreKindergarten");
        grades.add("TransitionalKindergarten");
        grades.add("Kindergarten");
        grades.add("InfantToddler");
        grades.add("Preschool");

        return grades;
    }

    /**
     * Picks the first contact, in Clever's order, that has a relationship whose type contains
     * "Parent". peek trims each contact's relationships to those types before the filter checks
     * them, so a contact with only "Guardian" is dropped and one with "Guardian" and "Parent"
     * keeps only "Parent". Because findFirst is lazy, contacts after the first match are not
     * trimmed.
     */
    private void syncStudentContact(AccessToken accessToken, Student student) {
        LinkedHashSet<CleverParent> cleverParents = cleverStudentService.getCleverParentsByCleverStudent(accessToken.getAccess_token(), student.getClever_id());

        CleverParent cleverParent = cleverParents.stream()
                .peek(contact -> {
                    if (contact.getRoles() != null && contact.getRoles().getContact() != null
                            && !AppUtils.isNullOrEmpty(contact.getRoles().getContact().getStudent_relationships())) {
                        Set<CleverStudentRelationship> studentRelationships = contact.getRoles().getContact().getStudent_relationships().stream()
                                .filter(cleverStudentRelationship -> cleverStudentRelationship.getType().contains("Parent"))
                                .collect(Collectors.toSet());
                        contact.getRoles().getContact().setStudent_relationships(studentRelationships);
                    }
                })
                .filter(contact -> {
                    if (contact.getRoles() != null && contact.getRoles().getContact() != null
                            && !AppUtils.isNullOrEmpty(contact.getRoles().getContact().getStudent_relationships())
                            && !AppUtils.isNullOrEmpty(contact.getRoles().getContact().getStudent_relationships())) {
                        return true;
                    }
                    return false;
                }).findFirst().orElse(null);


        // Contacts without an email are ignored entirely. The generated password is only used when
        // an account is created below.
        if (cleverParent != null && !AppUtils.isNullOrEmpty(cleverParent.getEmail())) {
            String AmericanShortCode="US";
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String password = AppUtils.generatePassword();
            boolean isNew = false;
            // Resolves the parent in order: by Clever id, then the parent of an existing account
            // with the same email, then a new Parent on that account or on a newly created one.
            // isNew becomes true only when an account is created.
            Parent parent = parentService.findByCleverId(cleverParent.getId());
            if (parent == null) {

                Account account = accountService.findByEmail(cleverParent.getEmail());

                // is any parent with this email exist, use this parent
                if (account != null) {
                    parent = parentService.getParentByAccountId(account.getAccount_id());
                }
            }

            if (parent == null) {
                parent = new Parent();
                Account account = accountService.findByEmail(cleverParent.getEmail());
                // no parent exist with this email
                if (account == null) {
                    account = accountService.createAccountByEmailAndPassword(cleverParent.getEmail(), password);
                    isNew=true;
                }
                parent.setAccount(account);
            }

            // A parent found without an account gets the account for the email, which is created
            // when none exists.
            if (parent.getAccount() == null) {
                Account account = accountService.findByEmail(cleverParent.getEmail());
                // no parent exist with this email
                if (account == null) {
                    account = accountService.createAccountByEmailAndPassword(cleverParent.getEmail(), password);
                    isNew=true;
                }
                parent.setAccount(account);
            }

            parent.setClever_id(cleverParent.getId());

            // The district is filled only for newly created accounts whose current district_id
            // does not resolve. It is taken from the Clever contact's district id.
            District district = districtRepository.findByDistrictId(parent.getDistrict_id());
            if (isNew && district == null) {
                District districtByCleverId = districtRepository.findByDistrictCleverId(cleverParent.getDistrict());
                parent.setDistrict_id(districtByCleverId.getDistrict_id());
            }

            // The student's school is copied only when the parent's school_id does not resolve to
            // a school.
            School school = schoolService.getSchoolById(parent.getSchool_id());
            if (student.getSchool() != null && school == null) {
                parent.setSchool_id(student.getSchool().getSchool_id());
            }

            parent.setLast_sync(new Date());

            // Only Clever's last-name field is used. It is split on runs of whitespace, so "Maria
            // del Rio" becomes ["Maria", "del", "Rio"] before the first and last elements are
            // taken.
            if (cleverParent.getName() != null && cleverParent.getName().getLast() != null) {
                List<String> name = Arrays.asList(cleverParent.getName().getLast().split("\\s+"));
                if (!AppUtils.isNullOrEmpty(name)) {
                    parent.setFirst_name(AppUtils.getFirstElement(name));
                    parent.setLast_name(AppUtils.getLastElement(name));
                }
            }

            // With no phone in Clever, the stored country code, phone and phone type are left as
            // they are.
            if (cleverParent.getRoles() != null && cleverParent.getRoles().getContact() != null &&
                    cleverParent.getRoles().getContact().getPhone() != null){

                Phonenumber.PhoneNumber phoneNumberProto=null;
                try {
                    // Numbers are parsed with "US" as the default region, so numbers without a
                    // leading + are read as US numbers. The parsed country code is stored, for
                    // example "+1" or "+52".
                    phoneNumberProto = phoneUtil.parse(cleverParent.getRoles().getContact().getPhone(), AmericanShortCode);

                    if (phoneNumberProto.hasCountryCode()) {
                        parent.setCountry_code("+" + phoneNumberProto.getCountryCode());
                    } else {
                        parent.setCountry_code(null);
                    }

                    // The national number is stored as digits only. For example, "(555) 123-4567"
                    // becomes "5551234567" with "+1" above. A parse failure leaves all three phone
                    // fields unchanged.
                    if (phoneNumberProto.hasNationalNumber()) {
                        System.out.println("phone number is:-" + phoneNumberProto.getNationalNumber());
                        parent.setPhone(String.valueOf(phoneNumberProto.getNationalNumber()));
                        parent.setPhone_type(cleverParent.getRoles().getContact().getPhone_type());
                    } else {
                        parent.setPhone(null);
                        parent.setPhone_type(null);
                    }
                } catch (NumberParseException e) {
                    System.out.println(e.getMessage());
                }
            }
            // A fresh registration code is generated on each contact sync, replacing any previous
            // one.
            parent.setRegistration_code(parentService.generateRegistrationCodeForParent());
            try {
                // The parent save and student link are wrapped so a failure is printed rather than
                // ending syncStudent. A failed student save still lets the welcome mail go out.
                Parent p= parentService.save(parent);

                try {
                    student.setParent(p);
                    studentService.save(student);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Only a newly created account gets the welcome mail, since only then does the
                // generated password belong to it. The mail is sent on its own thread, its subject
                // is Spanish or English by the current language, and send failures are printed.
                if (isNew) {
                    new Thread(() -> {
                        try {
                            emailSenderService.sendHtmlMail(p.getAccount().getUsername(), Language.isSpanish(Language.getLanguage()) ? "Bienvenido a Clymb" : "Welcome to Clymb",
                                    templateService.getSendEmailToParentForDashboardAccessWithoutCorporate(
                                            configurationService.getConfiguration().getBaseUrlCorporate(),
                                            p.getAccount().getUsername(),
                                            password,
                                            Language.getLanguage()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Resolves the logged-in Clever user to an existing local instructor, with 404 if none has
     * that id, then runs the full syncInstructor. That method can still throw 401 for a missing
     * district token.
     */
    @Override
    public Instructor syncInstructorFromRedirectUrl(CleverUser cleverUser) {
        String clever_id = cleverUser.getId();

        Instructor instructor = instructorService.getInstructorsByCleverId(clever_id);
        if (instructor == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("unable.to.create.account.at.the.moment.please.try.after.some.time"));
        }
        return syncInstructor(instructor);
    }

    /**
     * Same as the instructor path: a local student must already hold this Clever id, then
     * syncStudent decides archiving and refresh.
     */
    @Override
    public Student syncStudentFromRedirectUrl(CleverUser cleverUser) {
        String clever_id = cleverUser.getId();
        Student student = studentService.getStudentByCleverId(clever_id);


        if (student == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("unable.to.create.account.at.the.moment.please.try.after.some.time"));
        }

        return syncStudent(student);
    }

    /**
     * Links an instructor to a student only when both carry the same school_id. A mismatch is
     * reported as 404, and the saved student is returned.
     */
    @Override
    public Student addInstructorForStudent(CleverInstructorAddRequest cleverInstructorAddRequest) {
        Instructor instructor = instructorService.getInstructorById(cleverInstructorAddRequest.getInstructor_id());

        if (instructor == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("instructor.not.found.please.contact.your.school.admin.to.sync.instructor.for.school"));
        }
        Student student = studentService.getStudentById(cleverInstructorAddRequest.getStudent_id());
        if (student == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("student.not.found"));
        }

        if (student.getSchool_id() != instructor.getSchool_id()) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,messageService.getMessage("instructor.s.school.and.student.s.school.must.be.same"));
        }
        student.setInstructor(instructor);

        studentService.save(student);

        return student;
    }

    /**
     * Returns normally only when no district, school, instructor, student, parent or class holds
     * this Clever id. It checks in that order, and the first hit throws 409 with the same message
     * for every kind.
     */
    @Override
    public void isCleverIdAlreadyInUse(String clever_id) {
        District district=districtRepository.findByDistrictCleverId(clever_id);
        if (district != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,messageService.getMessage("this.clever.id.is.already.in.use.please.try.with.a.unique.clever.id"));
        }

        School school = schoolService.getSchoolByCleverId(clever_id);
        if (school != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,messageService.getMessage("this.clever.id.is.already.in.use.please.try.with.a.unique.clever.id"));
        }

        Instructor instructor = instructorService.getInstructorsByCleverId(clever_id);
        if (instructor != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,messageService.getMessage("this.clever.id.is.already.in.use.please.try.with.a.unique.clever.id"));
        }

        Student student = studentService.getStudentByCleverId(clever_id);
        if (student != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,messageService.getMessage("this.clever.id.is.already.in.use.please.try.with.a.unique.clever.id"));
        }

        Parent parent = parentService.getParentByCleverId(clever_id);
        if (parent != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,messageService.getMessage("this.clever.id.is.already.in.use.please.try.with.a.unique.clever.id"));
        }

        Class _class = classService.getClassByCleverId(clever_id);
        if (_class != null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,messageService.getMessage("this.clever.id.is.already.in.use.please.try.with.a.unique.clever.id"));
        }
    }
}
