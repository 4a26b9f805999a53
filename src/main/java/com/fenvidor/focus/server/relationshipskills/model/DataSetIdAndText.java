/*
 * Lombok value type pairing a data set id with its text and text_es, buildable with a builder or
 * either constructor.
 */
package com.fenvidor.focus.server.relationshipskills.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataSetIdAndText {
	private long id;
	private String text;
	private String text_es;
}
