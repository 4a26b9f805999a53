/*
 * Reduced view of a Parent (id, names, registration code) that get-by-id returns instead of the
 * whole entity.
 */
package com.fenvidor.focus.server.parent.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ParentCoreDTO {
	private long parent_id;
	private String first_name;
	private String last_name;
	private String registration_code;
}
