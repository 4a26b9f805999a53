/*
 * Declares the school operations other server code depends on, as an interface with no logic of
 * its own. It covers single-school lookups that return School, list and paged queries, edits that
 * return the changed School, student and instructor listings, Invoice-driven subscription and
 * license calls, and registration code generation. Every method that takes a school id takes it as
 * a primitive long, so callers cannot pass a null id.
 */
package com.fenvidor.focus.server.school.service;

import com.fenvidor.focus.server.freetrial.model.FocusOn;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.invoice.entity.Invoice;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.wrapper.SchoolSettingsWrapper;
import com.fenvidor.focus.server.student.view.StudentView;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.data.domain.Page;

public interface SchoolService {

    SchoolSettingsWrapper getSettingsById(long schoolId);

    School getSchoolById(long school_id);

    School getSchoolByCleverId(String cleverId);

    List<School> getSchoolByAccountId(long account_id);

    /**
     * The paging and sorting inputs are loose values: from and size are boxed Integers, and sort
     * and orderBy are plain strings, with nothing in the signature restricting them.
     */
    Page<School> getSchools(String search, Integer from, Integer size, String sort, String orderBy);

    List<School> getSchoolsByDistrictId(long district_id);

    long getStudentsCountBySchoolId(long school_id);

    School activeDeactiveSchool(long school_id, boolean isActive);

    School getSchoolByStudentId(long student_id);

    Date getRenewalDate(long school_id);

    /**
     * Has the same parameter and return types as getSchoolByAccountId above, so the signature
     * alone does not tell the two apart.
     */
    List<School> findByAccountId(long account_id);

    School deleteSchool(long school_id, boolean deleted, boolean fromFreeTrial);

    /**
     * Every editable field is passed on each call, so a caller changing one field must still
     * supply the rest.
     */
    School editSchool(long school_id, String name, FocusOn focusOn, String email, String address, long numberOfYouth, Date renewalDate);

    /**
     * The page is typed as Object, so callers cannot rely on an element type from this signature.
     */
    Page<Object> getStudentsBySchool(long school_id, GetStudentsBySchoolRequest request);

    /**
     * Takes a date range plus a TimeZone and answers with a String rather than a count.
     */
    String outOfStudentWhoLoggedBetween(long school_id, Date fromDate, Date toDate, TimeZone timeZone);

    List<StudentView> getStudentsBySchoolId(long school_id);

    List<StudentView> getStudentsForSELAnalyticsBySchoolId(long school_id);

    School updateNumberOfYouthBySchoolId(long school_id, long number_of_youths);

    School renewSubscriptionBySchoolId(long school_id);

    /**
     * Both this and updateSubscription are driven by an Invoice rather than by a school id.
     */
    void addLicenseKey(Invoice invoice);

    void updateSubscription(Invoice invoice);

    School getSchoolByRegistrationCode(String code);

    School save(School school);

    String generateRegistrationCodeForSchool();

    /**
     * Takes the same request type as getStudentsBySchool but returns an unpaged List.
     */
    List<Instructor> getInstructorsBySchool(long school_id, GetStudentsBySchoolRequest request);

    List<School> findAllSchoolsOrderBySchoolIdASC();

    String getSchoolEmailBySchoolId(long school_id, String token);
}
