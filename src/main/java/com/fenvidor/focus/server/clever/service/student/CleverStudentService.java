package com.fenvidor.focus.server.clever.service.student;

import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverMeInfo;
import com.fenvidor.focus.server.clever.model.CleverParent;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.model.CleverUser;

import java.util.LinkedHashSet;

/**
 * Methods taking accessToken act for that token's district. getCleverMeInfo and
 * getCleverStudentByIdForCleverCode take the signed-in user's own token instead. Every set keeps
 * insertion order and holds equal elements once.
 */
public interface CleverStudentService {

	/** GET /v3.0/users/{id}; null when Clever does not know the id or the user is not a student. */
	CleverStudent getCleverStudentByCleverId(String accessToken, String cleverId);

	/** GET /v3.0/me with a signed-in user's token; null when Clever refuses the token. */
	CleverMeInfo getCleverMeInfo(String userToken);

	/** GET /v3.0/users/{id} with the signed-in user's token (a student or a teacher); null when not found. */
	CleverUser getCleverStudentByIdForCleverCode(String userToken, String cleverId);

	/** GET /v3.0/users?role=student: the token's district's students. */
	LinkedHashSet<CleverStudent> getCleverStudents(String accessToken);

	/** GET /v3.0/users/{id}/sections: the student's sections. */
	LinkedHashSet<CleverSection> getCleverSectionsByCleverStudent(String accessToken, String studentCleverId);

	/** GET /v3.0/users/{id}/mycontacts: the student's contacts. */
	LinkedHashSet<CleverParent> getCleverParentsByCleverStudent(String accessToken, String studentCleverId);

	/** GET /v3.0/users/{id}/myteachers: the teachers of the student's sections. */
	LinkedHashSet<CleverInstructor> getCleverInstructorsByCleverStudent(String accessToken, String studentCleverId);
}
