/*
 * Pairs search filters with a list of student ids. These are the two arguments of
 * StudentService.searchStudentByDemographicAndIds.
 */
package com.fenvidor.focus.server.student.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SearchStudentByDemographicAndIdsRequest {
	private SearchStudentRequest search;
	private List<Long> student_ids;
}
