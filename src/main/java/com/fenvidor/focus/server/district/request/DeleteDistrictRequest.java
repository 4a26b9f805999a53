/*
 * Body of POST /api/district/delete; deleted is passed on to DistrictService.deleteDistrict as
 * given.
 */
package com.fenvidor.focus.server.district.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeleteDistrictRequest {
	private long district_id;
	private boolean deleted;
}
