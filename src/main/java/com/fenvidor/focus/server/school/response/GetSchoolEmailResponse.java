/*
 * Response body carrying a school's e-mail as a single string field.
 */
package com.fenvidor.focus.server.school.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetSchoolEmailResponse {
	private String email;
}
