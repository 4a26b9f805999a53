/*
 * JSON body of api/standard/get-by-id naming one standard; an absent standard_id stays 0.
 */
package com.fenvidor.focus.server.standard.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetByStandardIdRequest {
	private long standard_id;
}
