/*
 * Carries a student's profile fields and its linked account, avatar, school, instructor, parent,
 * grade and standard ids. Lombok generates accessors, equality, a builder and both constructors.
 */
package com.fenvidor.focus.server.student.dto;

import java.sql.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StudentDTO {
	private Long student_id;
	private Long account_id;
	private Long avatar_id;
	private Long school_id;
	private Long instructor_id;
	private Long parent_id;
	private String first_name;
	private String last_name;
	private String gender;
	/**
	 * java.sql.Date keeps only the calendar date here.
	 */
	private Date date_of_birth;
	private String ethnicity;
	private Long grade_id;
	private Long standard_id;
	private Boolean demo;
}
