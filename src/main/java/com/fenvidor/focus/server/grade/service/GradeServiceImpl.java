/*
 * Returns every grade straight from the repository's native query, ordered by grade_id, as
 * GradeView projections. No mapping or filtering happens here.
 */
package com.fenvidor.focus.server.grade.service;

import com.fenvidor.focus.server.grade.repository.GradeRepository;
import com.fenvidor.focus.server.grade.view.GradeView;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GradeServiceImpl implements GradeService {

	@Autowired
	GradeRepository gradeRepository;

	@Override
	public List<GradeView> getGradesOrderByGradeId() {
		return gradeRepository.getGradesOrderByGradeId();
	}

}
