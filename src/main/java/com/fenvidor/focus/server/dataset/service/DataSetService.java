package com.fenvidor.focus.server.dataset.service;

import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;
import com.fenvidor.focus.server.dataset.model.AssessmentCategory;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;

import java.util.LinkedHashMap;
import java.util.List;

public interface DataSetService {

	/**
	 * Null when no data set has that id.
	 */
	DataSet getDataSetById(long data_set_id);

	/**
	 * Fills the transient image from image_name and saves nothing; a null data set is ignored.
	 */
	void addDataSetImages(DataSet dataSet);

	CategoryDTO getCategoryByDataSetId(long data_set_id);

	List<DataSetDTO> getAllRelationshipSkills();

	/**
	 * Null or empty ids give an empty list; the result is sorted by id.
	 */
	List<DataSetDTO> getDataSetByIds(List<Long> data_set_ids);

	/**
	 * Each part of the category, in AssessmentChildCategory order, with its English and Spanish
	 * name (messages assessment.child.category.*). A category without parts gives an empty map.
	 */
	LinkedHashMap<AssessmentChildCategory, LabelPerLanguage> getAssessmentChildCategoriesAndNamesByAssessmentCategory(AssessmentCategory assessmentCategory);

}
