/*
 * Carries one data set to the client. DataSetServiceImpl.toDTOs copies the entity's fields, leaves
 * out image_name and category_id, and turns the file name into image.
 */
package com.fenvidor.focus.server.dataset.dto;

import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataSetDTO {
	private long data_set_id;
	private AssessmentChildCategory assessment_child_category;
	private String text_to_display;
	private String text_to_display_es;
	private double score;
	private String color;
	/**
	 * The picture's address, or null when the data set has none.
	 */
	private String image;
}
