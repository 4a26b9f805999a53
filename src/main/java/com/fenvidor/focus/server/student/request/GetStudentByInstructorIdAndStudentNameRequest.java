/*
 * Instructor id and student name, matching StudentService.getStudentsByInstructorIdAndStudentName.
 * The id is a boxed Long here, so it may be null.
 */
package com.fenvidor.focus.server.student.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetStudentByInstructorIdAndStudentNameRequest {
	private Long instructor_id;
	private String student_name;
}
