package com.fenvidor.focus.server.school.request;

import com.fenvidor.focus.server.freetrial.model.FocusOn;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of POST /api/school/edit: the school's new values and its account's new e-mail.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EditSchoolRequest {
	private long school_id;
	private String school_name;
	private FocusOn focus_on;
	private String email;
	private String address;
	private long number_of_youth;
	/**
	 * The new expiry; the request has no licence_key_added_date.
	 */
	private Date licence_key_expiry_date;
}
