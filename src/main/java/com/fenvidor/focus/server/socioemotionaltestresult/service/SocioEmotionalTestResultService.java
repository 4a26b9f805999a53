package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The two getSocioEmotionalTestResultByStudentIds overloads differ in more than types. A List with
 * a TimeLine filters from the time line's start, while a LinkedHashSet with two dates filters by a
 * closed range. An empty id collection gives nothing in the first and every student in the second.
 */
public interface SocioEmotionalTestResultService {

	/**
	 * The results of these students created after the start of the time line; an empty list when no
	 * student ids are given.
	 */
	List<SocioEmotionalTestResult> getSocioEmotionalTestResultByStudentIds(List<Long> student_ids, TimeLine timeLine);

	/**
	 * The results grouped under the time line's labels ([English, Spanish or null]), every label
	 * present in order even when it holds no result.
	 */
	LinkedHashMap<String[], List<SocioEmotionalTestResult>> getSocioEmotionalTestResultMapByTimeLine(TimeLine timeLine, List<SocioEmotionalTestResult> socioEmotionalTestResultList, String language);

	/**
	 * The results of these students (all students when none are given) created between the two
	 * dates, both included (no date filter unless both are given).
	 */
	List<SocioEmotionalTestResult> getSocioEmotionalTestResultByStudentIds(LinkedHashSet<Long> student_ids, Date fromDate, Date toDate);

}
