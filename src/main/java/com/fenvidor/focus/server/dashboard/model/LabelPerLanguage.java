package com.fenvidor.focus.server.dashboard.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value of a list in English and in Spanish. For genders and ethnicities the English text is the
 * value stored on students, so it is also what a dashboard request filters by.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LabelPerLanguage {
	/**
	 * Changing the English text of a gender or ethnicity makes requests that filter by the old
	 * text match no student.
	 */
	private String en;
	private String es;
}
