package com.fenvidor.focus.server.socioemotionaltestresult.service;

import java.util.List;

/**
 * Implemented by SocioEmotionalTestServiceImpl, which selects standards by their grade.
 */
public interface SocioEmotionalTestService {

	/**
	 * The names of the standards (school years) whose students take no social-emotional test.
	 */
	List<String> getStandardNamesWhichNotNeedSocioEmotionalTest();

}
