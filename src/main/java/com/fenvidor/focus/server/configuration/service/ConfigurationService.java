package com.fenvidor.focus.server.configuration.service;

import com.fenvidor.focus.server.configuration.entity.Configuration;

/**
 * Read access to the configuration row only; nothing here changes it.
 */
public interface ConfigurationService {

	/**
	 * The single configuration row (data.sql).
	 */
	Configuration getConfiguration();

}
