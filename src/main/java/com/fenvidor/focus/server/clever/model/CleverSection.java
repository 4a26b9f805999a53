package com.fenvidor.focus.server.clever.model;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A section (class) in Clever's Data API v3.0 (GET /v3.0/sections, /v3.0/users/{id}/sections). teacher is the
 * primary teacher's Clever id; teachers and students are Clever user ids; school the school's Clever id.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverSection {
	private String id;
	private String name;
	private String district;
	private String school;
	private String subject;
	private String teacher;
	/**
	 * Both lists start empty, so an answer without teachers or students gives an empty list. An
	 * explicit JSON null still sets the field to null.
	 */
	private List<String> teachers = new ArrayList<>();
	private List<String> students = new ArrayList<>();
}
