/*
 * Flat copy of a standard sent as JSON; grade_id is 0 when the standard has no grade.
 */
package com.fenvidor.focus.server.standard.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StandardDTO {
	private long standard_id;
	private String standard_name;
	private long grade_id;
}
