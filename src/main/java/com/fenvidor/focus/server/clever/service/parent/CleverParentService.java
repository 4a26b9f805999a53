package com.fenvidor.focus.server.clever.service.parent;

import com.fenvidor.focus.server.clever.model.CleverParent;

import java.util.LinkedHashSet;

/**
 * The whole district's contacts, every page. Match them to students through
 * roles.contact.student_relationships.
 */
public interface CleverParentService {

	/** GET /v3.0/users?role=contact: the token's district's contacts. */
	LinkedHashSet<CleverParent> getCleverParents(String accessToken);
}
