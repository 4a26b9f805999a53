package com.fenvidor.focus.server.district.request;

import com.fenvidor.focus.server.freetrial.model.FocusOn;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of POST /api/district/edit: the district's new values and its account's new e-mail.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EditDistrictRequest {
	private long district_id;
	private String district_name;
	/**
	 * Sent as the constant's name; a name not in FocusOn fails deserialization.
	 */
	private FocusOn focus_on;
	private String email;
	private String city;
	private String state;
	private long number_of_youth;
	private Date licence_key_expiry_date;
}
