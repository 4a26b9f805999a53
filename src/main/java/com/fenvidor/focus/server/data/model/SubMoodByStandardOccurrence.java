package com.fenvidor.focus.server.data.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The mood and sub-mood occurrences of each standard band: kindergarten to grade 2, grades 3 to
 * 5, grades 6 to 12.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubMoodByStandardOccurrence {
	/**
	 * One list per band, each from DataServiceImpl.setSubMoodOccurrence; a band left unset stays
	 * an empty list.
	 */
	@Builder.Default
	private List<EmotionOccurrence> _k_2 = new ArrayList<>();
	@Builder.Default
	private List<EmotionOccurrence> _3_5 = new ArrayList<>();
	@Builder.Default
	private List<EmotionOccurrence> _6_12 = new ArrayList<>();
}
