/*
 * Request body with a single field; Lombok generates accessors, a builder and both constructors.
 */
package com.fenvidor.focus.server.auth.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * code: a school's registration code.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SearchSchoolRequest {
	private String code;
}
