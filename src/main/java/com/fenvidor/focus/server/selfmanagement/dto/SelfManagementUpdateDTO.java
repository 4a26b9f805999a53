/*
 * Lombok data carrier for one self-management update's columns, without the entity's read-only
 * created_at copy; the criteria repository's findById and date-range query return it.
 */
package com.fenvidor.focus.server.selfmanagement.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SelfManagementUpdateDTO {
	private long self_management_update_id;
	private long student_id;
	private long standard_id;
	private long data_set_id;
	private double score;
	private String text;
	private String text_es;
	private Date createdAt;
}
