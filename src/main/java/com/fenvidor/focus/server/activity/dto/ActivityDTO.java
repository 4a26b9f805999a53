package com.fenvidor.focus.server.activity.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One activity row with its student's demographics, as the criteria queries of
 * ActivityCriteriaRepositoryImpl select it. Instructor rows leave the student fields unset.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ActivityDTO {
	/**
	 * All boxed, because criteria rows may leave any field null. Instructor rows do so for the
	 * student fields.
	 */
	private Long activity_id;
	private String gender;
	/**
	 * A java.sql.Date, so it holds a day with no time, unlike the start and end fields.
	 */
	private java.sql.Date date_of_birth;
	private String ethnicity;
	private Long grade_id;
	private Long student_id;
	private Long instructor_id;
	private Date start_date_time;
	private Date end_date_time;
	private Long entity_id;
	private Long watch_duration;
	private String mood_update_before;
	private Float level_of_focus_before;
	private String mood_update_after;
	private Float level_of_focus_after;
	private Long mood_update_id_before;
	private Long mood_update_id_after;
}
