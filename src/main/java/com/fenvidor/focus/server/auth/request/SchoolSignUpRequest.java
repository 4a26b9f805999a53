package com.fenvidor.focus.server.auth.request;

import com.fenvidor.focus.server.school.entity.School;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A school's profile: the school's details and the email address (username) of its account.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SchoolSignUpRequest {
	/**
	 * Either field is null when the JSON body leaves it out.
	 */
	private School school;
	private String username;
}
