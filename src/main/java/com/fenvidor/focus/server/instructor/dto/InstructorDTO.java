/*
 * Flat instructor row that InstructorCriteriaRepository.findById fills and that
 * InstructorService.getById and the get-by-id endpoint pass on unchanged. Lombok generates the
 * accessors, the builder and both constructors.
 */
package com.fenvidor.focus.server.instructor.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the instructor table, as InstructorCriteriaRepositoryImpl reads it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InstructorDTO {
	private long instructor_id;
	private long school_id;
	private long account_id;
	private String first_name;
	private String last_name;
	private String registration_code;
	private String operating_system;
	private String browser;
	private String city;
	private String state;
	/**
	 * JSON carries this flag under this exact spelling, which is not the new_notifications name
	 * used by the update request.
	 */
	private boolean new_notificaitons;
	private String clever_id;
	private boolean archived;
	private boolean auto_approve_wall_posts;
	private String language;
	private Date last_sync;
	private Date createdAt;
}
