/*
 * Student id plus country code, phone and email. These are the arguments of
 * StudentService.setParentDetail, in the same order.
 */
package com.fenvidor.focus.server.student.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SetParentDetailRequest {
	private long student_id;
	private String country_code;
	private String phone;
	private String email;
}
