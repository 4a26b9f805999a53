/*
 * Class id then student id, the same argument order as StudentService.updateClassIdByStudentId.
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
public class UpdateClassIdByStudentIdRequest {
	private long class_id;
	private long student_id;
}
