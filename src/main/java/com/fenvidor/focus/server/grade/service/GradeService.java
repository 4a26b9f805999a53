/*
 * Declares the read of every grade as its id and its English and Spanish names.
 */
package com.fenvidor.focus.server.grade.service;

import com.fenvidor.focus.server.grade.view.GradeView;

import java.util.List;

public interface GradeService {

	/**
	 * Every grade, by id.
	 */
	List<GradeView> getGradesOrderByGradeId();

}
