/*
 * A student id and standard id pair, returned in a list by
 * StudentService.getStudentIdAndStandardIdByStudentIds.
 */
package com.fenvidor.focus.server.student.wrapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentIdAndStandardIdWrapper {
	private long student_id;
	private long standard_id;
}
