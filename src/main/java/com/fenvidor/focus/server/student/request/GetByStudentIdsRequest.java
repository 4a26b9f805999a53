/*
 * JSON body with a set of student ids, so duplicates in the incoming array collapse to one.
 */
package com.fenvidor.focus.server.student.request;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByStudentIdsRequest {
	private Set<Long> student_ids;
}
