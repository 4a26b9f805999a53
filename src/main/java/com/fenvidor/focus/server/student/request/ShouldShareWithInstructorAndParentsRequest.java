/*
 * Two journal-sharing flags, both false by default. It holds no student id, although
 * StudentService.shouldShareWithInstructorAndParents also takes one.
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
public class ShouldShareWithInstructorAndParentsRequest {
	private boolean share_journal_with_instructor;
	private boolean share_journal_with_parents;
}
