package com.fenvidor.focus.server.ethnicity.service;

import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;

import java.util.List;

/**
 * Reads the ethnicity list as English and Spanish label pairs.
 */
public interface EthnicityService {

	/**
	 * Every ethnicity, in list order, as its English (stored) and Spanish text.
	 */
	List<LabelPerLanguage> getEthnicityOrderBySortIndexId();

}
