package com.fenvidor.focus.server.clever.service.instructor;

import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverSection;

import java.util.LinkedHashSet;

/**
 * Each method takes a district token. Clever answers only within that token's district.
 */
public interface CleverInstructorService {

	/** GET /v3.0/users/{id}; null when Clever does not know the id or the user is neither a teacher nor staff. */
	CleverInstructor getCleverInstructorByCleverId(String accessToken, String cleverId);

	/** GET /v3.0/users?role=teacher: the token's district's teachers. */
	LinkedHashSet<CleverInstructor> getCleverInstructors(String accessToken);

	/** GET /v3.0/users/{id}/sections: the teacher's sections. */
	LinkedHashSet<CleverSection> getCleverSectionsByCleverInstructor(String accessToken, String instructorCleverId);
}
