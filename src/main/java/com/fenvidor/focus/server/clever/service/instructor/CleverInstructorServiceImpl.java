/*
 * Reads Clever users who act as instructors, and their sections, through CleverApiClient using the
 * caller's token; list calls follow every page.
 */
package com.fenvidor.focus.server.clever.service.instructor;

import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.service.CleverApiClient;

import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CleverInstructorServiceImpl implements CleverInstructorService {

	@Autowired
	private CleverApiClient cleverApiClient;

	@Override
	public CleverInstructor getCleverInstructorByCleverId(String accessToken, String cleverId) {
		CleverInstructor cleverInstructor = cleverApiClient.getData(accessToken, "/v3.0/users/{id}", CleverInstructor.class, cleverId);
		// Users with no roles, or with neither a teacher nor a staff role, are rejected; for
		// example, a student's id gives null.
		if (cleverInstructor == null || cleverInstructor.getRoles() == null
				|| (cleverInstructor.getRoles().getTeacher() == null && cleverInstructor.getRoles().getStaff() == null)) {
			return null;
		}
		return cleverInstructor;
	}

	/**
	 * The teachers and the staff members of the token's district.
	 */
	@Override
	public LinkedHashSet<CleverInstructor> getCleverInstructors(String accessToken) {
		LinkedHashSet<CleverInstructor> cleverInstructors = cleverApiClient.getList(accessToken, "/v3.0/users?role=teacher", CleverInstructor.class);
		// Teachers come first, then staff. A user with both roles is kept once only when the two
		// records are equal.
		cleverInstructors.addAll(cleverApiClient.getList(accessToken, "/v3.0/users?role=staff", CleverInstructor.class));
		return cleverInstructors;
	}

	@Override
	public LinkedHashSet<CleverSection> getCleverSectionsByCleverInstructor(String accessToken, String instructorCleverId) {
		// Every page of the teacher's sections; Clever's 404 gives an empty set.
		return cleverApiClient.getList(accessToken, "/v3.0/users/{id}/sections", CleverSection.class, instructorCleverId);
	}
}
