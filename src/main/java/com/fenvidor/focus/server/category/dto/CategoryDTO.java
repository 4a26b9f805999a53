/*
 * A category's id and its two names, category_name and category_name_es, as plain response data.
 */
package com.fenvidor.focus.server.category.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CategoryDTO {
	private long category_id;
	private String category_name;
	private String category_name_es;
}
