/*
 * Declares the dashboard's user statistics queries, each taking the same dashboard request and
 * returning figures on users, logins, grades, operating systems or browsers. Most return a plain
 * Object, so callers must know each result's concrete shape from the implementation. Four return a
 * map from a label key to a list of values, and one returns an ordered list of label and value
 * pairs.
 */
package com.fenvidor.focus.server.dashboard.service.userstats;

import com.fenvidor.focus.server.dashboard.model.LabelAndValue;
import com.fenvidor.focus.server.dashboard.request.GetDataDashBoardRequest;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public interface UserStatsService {

	// User Stats
	Object getOverall(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getTeachers(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getStudents(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getStudentsAndDemographicStrands(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getLoginAttemptsStudentsData(GetDataDashBoardRequest getDataDashBoardRequest);

	/**
	 * Unlike its teacher counterpart, which returns Object, the student hourly breakdown is typed
	 * as an ordered list of label and value pairs.
	 */
	LinkedList<LabelAndValue> getLoginAttemptsStudentsHourlySlotWiseData(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getLoginAttemptsTeachersData(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getLoginAttemptsTeachersHourlySlotWiseData(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getAverageLoginAttemptTeachers(GetDataDashBoardRequest getDataDashBoardRequest);

	Object getPercentageByGrades(GetDataDashBoardRequest getDataDashBoardRequest);

	/**
	 * The OS and browser breakdowns come in matching student and instructor pairs; a LinkedHashMap
	 * keeps its keys in the order the implementation inserts them.
	 */
	LinkedHashMap<String, LinkedList<Object>> getPercentageByOSForStudent(GetDataDashBoardRequest getDataDashBoardRequest);
	
	LinkedHashMap<String, LinkedList<Object>> getPercentageByBrowserForStudent(GetDataDashBoardRequest getDataDashBoardRequest);
	
	LinkedHashMap<String, LinkedList<Object>> getPercentageByOSForInstructor(GetDataDashBoardRequest getDataDashBoardRequest);
	
	LinkedHashMap<String, LinkedList<Object>> getPercentageByBrowserForInstructor(GetDataDashBoardRequest getDataDashBoardRequest);

}
