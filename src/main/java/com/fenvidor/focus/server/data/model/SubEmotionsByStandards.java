package com.fenvidor.focus.server.data.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The sub moods of one mood in each standard band: kindergarten to grade 2, grades 3 to 5, grades
 * 6 to 12. A band without sub moods holds an empty list.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubEmotionsByStandards {
	/**
	 * Underscore because a Java name cannot begin with a digit; Builder.Default keeps each band
	 * empty, not null, when built.
	 */
	@Builder.Default
	private List<SubEmotionCountAndAverage> _k_2 = new ArrayList<>();
	@Builder.Default
	private List<SubEmotionCountAndAverage> _3_5 = new ArrayList<>();
	@Builder.Default
	private List<SubEmotionCountAndAverage> _6_12 = new ArrayList<>();
}
