/*
 * Carries an access code's status to clients, without its digits or links.
 */
package com.fenvidor.focus.server.accesscode.dto;

import com.fenvidor.focus.server.auth.model.Status;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AccessCodeDTO {
	/**
	 * The only field, so it is all that getByStudentId returns.
	 */
	private Status status;
}
