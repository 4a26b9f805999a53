package com.fenvidor.focus.server.data.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Every mood once in each standard band. An emotion of a band counts only the updates of that
 * band's standards (its standard_ids), and its sub_emotions hold that band's sub moods only.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EmotionsByStandards {
	/**
	 * A Java name cannot begin with a digit, hence the leading underscore; Lombok's getters are
	 * get_k_2, get_3_5 and get_6_12.
	 */
	@Builder.Default
	private List<EmotionCountAndAverage> _k_2 = new ArrayList<>();
	@Builder.Default
	private List<EmotionCountAndAverage> _3_5 = new ArrayList<>();
	@Builder.Default
	private List<EmotionCountAndAverage> _6_12 = new ArrayList<>();
}
