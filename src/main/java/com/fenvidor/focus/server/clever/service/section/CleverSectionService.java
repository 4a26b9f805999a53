package com.fenvidor.focus.server.clever.service.section;

import com.fenvidor.focus.server.clever.model.CleverSection;

import java.util.LinkedHashSet;

/**
 * Sections come back in a LinkedHashSet, so insertion order is kept and equal sections are held
 * once.
 */
public interface CleverSectionService {

	/** GET /v3.0/sections: the token's district's sections. */
	LinkedHashSet<CleverSection> getCleverSections(String accessToken);
}
