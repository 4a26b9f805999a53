/*
 * All three contact fields are overwritten, so a null field clears the stored value; parent_id
 * picks the row.
 */
package com.fenvidor.focus.server.parent.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * New contact details of an existing parent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateParentRequest {
	private long parent_id;
	private String country_code;
	private String phone;
	private String email;
}
