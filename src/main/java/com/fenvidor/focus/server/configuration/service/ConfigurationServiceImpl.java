/*
 * Serves the configuration row by passing each call straight to ConfigurationRepository, which
 * Spring injects into the package-visible field.
 */
package com.fenvidor.focus.server.configuration.service;

import com.fenvidor.focus.server.configuration.entity.Configuration;
import com.fenvidor.focus.server.configuration.repository.ConfigurationRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigurationServiceImpl implements ConfigurationService {

	@Autowired
	ConfigurationRepository configurationRepository;

	@Override
	public Configuration getConfiguration() {
		// Not cached: each call queries the table again.
		return configurationRepository.getConfiguration();
	}

}
