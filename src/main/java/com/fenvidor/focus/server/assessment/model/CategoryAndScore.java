/*
 * Pairs a category with a numeric score; Lombok supplies accessors, equality, a builder and both
 * constructors.
 */
package com.fenvidor.focus.server.assessment.model;

import com.fenvidor.focus.server.category.dto.CategoryDTO;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CategoryAndScore {
	private CategoryDTO category;
	private double score;
}
