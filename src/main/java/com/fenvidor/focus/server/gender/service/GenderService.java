package com.fenvidor.focus.server.gender.service;

import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;

import java.util.List;

/**
 * Reads the gender list as English and Spanish label pairs.
 */
public interface GenderService {

	/**
	 * Every gender, in list order, as its English (stored) and Spanish text.
	 */
	List<LabelPerLanguage> getGenderOrderBySortIndexId();

}
