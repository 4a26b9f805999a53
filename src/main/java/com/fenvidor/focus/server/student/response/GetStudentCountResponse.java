/*
 * Response holding one int count. It defaults to 0 when built without a value.
 */
package com.fenvidor.focus.server.student.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetStudentCountResponse {
	private int count;
}
