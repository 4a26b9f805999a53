package com.fenvidor.focus.server.parent.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A parent to create in a school (school_id 0: none) with its contact details.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateParentRequest {
	/**
	 * Primitive long, so a request without school_id binds as 0, which means no school.
	 */
	private long school_id;
	private String country_code;
	private String phone;
	private String email;
}
