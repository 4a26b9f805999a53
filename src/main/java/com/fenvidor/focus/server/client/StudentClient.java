/*
 * Declares a Feign HTTP client for the student service, whose implementation Spring Cloud
 * OpenFeign generates at runtime. Each method becomes a POST to a path under /api/student on the
 * host given by the base.url property, with the request object sent as the JSON body. The JSON
 * reply is mapped back to the declared return type. The methods share no state, so they can be
 * called in any order.
 */
package com.fenvidor.focus.server.client;

import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.dto.StudentDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.request.GetStudentByInstructorIdAndStudentNameRequest;
import com.fenvidor.focus.server.student.request.GetStudentByInstructorRequest;
import com.fenvidor.focus.server.student.request.GetStudentIdsByDemographicsRequest;
import com.fenvidor.focus.server.student.request.GetStudentRequest;
import com.fenvidor.focus.server.student.request.GetStudentsByIdsRequest;
import com.fenvidor.focus.server.student.request.GetStudentsBySchoolIdRequest;
import com.fenvidor.focus.server.student.request.SetNewNotificationsRequest;
import com.fenvidor.focus.server.student.request.SetShouldForceSocioEmotionalAssessmentRequest;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * The url comes from the base.url property and the path prefix is joined to every mapping below,
 * so the first method posts to /api/student/get-student-by-id on that host.
 */
@FeignClient(name = "student-service", url = "${base.url}", path = "/api/student")
public interface StudentClient {
    /**
     * Returns the Student entity type, whereas getByStudentId further down hits a different
     * endpoint and returns the smaller StudentCoreDTO.
     */
    @PostMapping(value = "/get-student-by-id")
    Student getStudentById(@RequestBody GetStudentRequest request);

    /**
     * Both overloads post to the same endpoint; this one adds no Authorization header of its own.
     */
    @PostMapping(value = "/set-new-notifications")
    void setNewNotifications(@RequestBody SetNewNotificationsRequest request);

    /**
     * Same call as the overload above, but the given token string is sent verbatim as the
     * Authorization header value.
     */
    @PostMapping(value = "/set-new-notifications")
    void setNewNotifications(@RequestHeader(value = "Authorization") String token,
                             @RequestBody SetNewNotificationsRequest request);

    /**
     * Void return, so any response body is discarded; a non-2xx status surfaces as a Feign
     * exception in the caller.
     */
    @PostMapping(value = "/set-should-force-socio-emotional-assessment")
    void setShouldForceSocioEmotionalAssessment(@RequestBody SetShouldForceSocioEmotionalAssessmentRequest request);

    /**
     * Returns only ids; callers needing student details can pass them to getStudentsByIds.
     */
    @PostMapping(value = "/get-student-ids-by-instructor-id")
    List<Long> getStudentIdsByInstructorId(@RequestBody GetStudentByInstructorRequest request);

    @PostMapping(value = "/get-student-ids-by-school-id")
    List<Long> getStudentIdsBySchoolId(@RequestBody GetStudentsBySchoolIdRequest request);

    @PostMapping(value = "/get-student-ids-by-student-demographics")
    List<Long> getStudentIdsByDemographics(@RequestBody GetStudentIdsByDemographicsRequest request);

    @PostMapping(value = "/get-students-by-ids")
    List<StudentCoreDTO> getStudentsByIds(@RequestBody GetStudentsByIdsRequest request);

    /**
     * Despite the singular method name, the reply is a list, which can hold several matches.
     */
    @PostMapping(value = "/get-students-by-instructor-id-and-student-name")
    List<StudentDTO> getStudentByInstructorIdAndStudentName(@RequestBody GetStudentByInstructorIdAndStudentNameRequest request);

    @PostMapping(value = "/get-by-student-id")
    StudentCoreDTO getByStudentId(@RequestBody GetByStudentIdRequest request);
}
