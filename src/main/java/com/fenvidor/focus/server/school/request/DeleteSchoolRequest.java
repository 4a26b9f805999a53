/*
 * Request body naming a school and the true or false value for its deleted flag.
 */
package com.fenvidor.focus.server.school.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeleteSchoolRequest {
	private long school_id;
	private boolean deleted;
}
