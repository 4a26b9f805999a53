package com.fenvidor.focus.server.clever.model;

import java.util.LinkedHashSet;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A district with all its Clever records, as read with the district's token.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CleverDistrictGraph {
	private CleverDistrict cleverDistrict;
	private LinkedHashSet<CleverSchool> cleverSchools;
	private LinkedHashSet<CleverInstructor> cleverInstructors;
	private LinkedHashSet<CleverStudent> cleverStudents;
	private LinkedHashSet<CleverSection> cleverSections;
	private LinkedHashSet<CleverParent> cleverParents;
}
