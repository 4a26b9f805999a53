/*
 * Pairs a Student entity with a Parent entity. StudentService.getByInstructorIdAndStatus returns a
 * list of these.
 */
package com.fenvidor.focus.server.student.wrapper;

import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.student.entity.Student;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentClassWrapper {
	private Student student;
	private Parent parent;
}
