/*
 * Name, email and class-name filters plus page and sort fields, taken by the StudentService search
 * methods. Every field is boxed or a String, so any of them may be null.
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
public class SearchStudentRequest {
	private String first_name;
	private String last_name;
	private String email;
	private String class_name;
	private Integer pageNo;
	private Integer pageSize;
	private String sortBy;
	private String orderBy;
}
