/*
 * Its fields match StudentService.getStudentIdsByDemographics one for one and in order: a school
 * id, a name, and lists of genders, ages, ethnicities, grade ids and class ids.
 */
package com.fenvidor.focus.server.student.request;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetStudentIdsByDemographicsRequest {
	private long school_id;
	private String name;
	private List<String> genders;
	private List<Integer> ages;
	private List<String> ethnicity;
	private List<Long> gradeIds;
	private List<Long> classIds;
}
