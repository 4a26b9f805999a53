/*
 * Spring service that reads Clever users, their sections, contacts and teachers through the
 * injected CleverApiClient: getData for one record, getList for collections and getBody for the
 * whole /me answer. Each {id} in a path template is filled from the id argument passed last. Only
 * two methods filter what comes back. The by-id student lookup drops users without a student role,
 * and the /me lookup turns a client error or an empty answer into null.
 */
package com.fenvidor.focus.server.clever.service.student;

import com.fenvidor.focus.server.clever.model.CleverInstructor;
import com.fenvidor.focus.server.clever.model.CleverMeInfo;
import com.fenvidor.focus.server.clever.model.CleverParent;
import com.fenvidor.focus.server.clever.model.CleverSection;
import com.fenvidor.focus.server.clever.model.CleverStudent;
import com.fenvidor.focus.server.clever.model.CleverUser;
import com.fenvidor.focus.server.clever.service.CleverApiClient;

import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

@Service
public class CleverStudentServiceImpl implements CleverStudentService {

	@Autowired
	private CleverApiClient cleverApiClient;

	@Override
	public CleverStudent getCleverStudentByCleverId(String accessToken, String cleverId) {
		CleverStudent cleverStudent = cleverApiClient.getData(accessToken, "/v3.0/users/{id}", CleverStudent.class, cleverId);
		// A user is kept only when roles.student is present, so a teacher's id gives null here
		// even though Clever found the user.
		if (cleverStudent == null || cleverStudent.getRoles() == null || cleverStudent.getRoles().getStudent() == null) {
			return null;
		}
		return cleverStudent;
	}

	@Override
	public CleverMeInfo getCleverMeInfo(String userToken) {
		try {
			CleverMeInfo cleverMeInfo = cleverApiClient.getBody(userToken, "/v3.0/me", CleverMeInfo.class);
			// An answer whose data is missing is treated like a refused token. Only
			// HttpClientErrorException is caught below, so any other exception still reaches the
			// caller.
			return cleverMeInfo == null || cleverMeInfo.getData() == null ? null : cleverMeInfo;
		} catch (HttpClientErrorException e) {
			// 401: Clever does not know the token.
			return null;
		}
	}

	@Override
	public CleverUser getCleverStudentByIdForCleverCode(String userToken, String cleverId) {
		// Unlike getCleverStudentByCleverId there is no role check, so a user of any role that the
		// token may see is returned.
		return cleverApiClient.getData(userToken, "/v3.0/users/{id}", CleverUser.class, cleverId);
	}

	@Override
	public LinkedHashSet<CleverStudent> getCleverStudents(String accessToken) {
		return cleverApiClient.getList(accessToken, "/v3.0/users?role=student", CleverStudent.class);
	}

	@Override
	public LinkedHashSet<CleverSection> getCleverSectionsByCleverStudent(String accessToken, String studentCleverId) {
		return cleverApiClient.getList(accessToken, "/v3.0/users/{id}/sections", CleverSection.class, studentCleverId);
	}

	@Override
	public LinkedHashSet<CleverParent> getCleverParentsByCleverStudent(String accessToken, String studentCleverId) {
		return cleverApiClient.getList(accessToken, "/v3.0/users/{id}/mycontacts", CleverParent.class, studentCleverId);
	}

	@Override
	public LinkedHashSet<CleverInstructor> getCleverInstructorsByCleverStudent(String accessToken, String studentCleverId) {
		return cleverApiClient.getList(accessToken, "/v3.0/users/{id}/myteachers", CleverInstructor.class, studentCleverId);
	}
}
