/*
 * Flat copy of one district row as DistrictCoreRepositoryImpl.mapRow reads it. Unlike the entity,
 * focus_on here is the stored text rather than a FocusOn value.
 */
package com.fenvidor.focus.server.district.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DistrictDTO {
	private long district_id;
	private String district_name;
	private String clever_id;
	private long account_id;
	private boolean active;
	private boolean deleted;
	private String license_key;
	private Date licence_key_added_date;
	private Date licence_key_expiry_date;
	private String city;
	private String state;
	private long number_of_youth;
	private String focus_on;
	private Date createdAt;
}
