/*
 * Request body naming the one student whose last three mood updates are wanted.
 */
package com.fenvidor.focus.server.moodupdate.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetLastThreeMoodsByStudentIdRequest {
	private long student_id;
}
