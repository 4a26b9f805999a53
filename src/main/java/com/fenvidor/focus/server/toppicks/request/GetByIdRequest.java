/*
 * Request body holding one id. Because the field is a primitive long, it stays 0 when the JSON
 * leaves it out.
 */
package com.fenvidor.focus.server.toppicks.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByIdRequest {
	private long id;
}
