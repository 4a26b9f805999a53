/*
 * Carries a student id with viewed, paging and sort settings. The boxed viewed, pageNo, pageSize
 * and sortBy may stay null, while student_id defaults to 0.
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
public class GetNotificationsRequest {
	private long student_id;
	private Boolean viewed;
	private Integer pageNo;
	private Integer pageSize;
	private String sortBy;
}
