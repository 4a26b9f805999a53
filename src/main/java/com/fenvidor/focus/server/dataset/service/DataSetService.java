package com.fenvidor.focus.server.dataset.service;

import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;

import java.util.List;

public interface DataSetService {

	DataSet getDataSetById(long data_set_id);

	void addDataSetImages(DataSet dataSet);

	CategoryDTO getCategoryByDataSetId(long data_set_id);

	List<DataSetDTO> getAllRelationshipSkills();

	List<DataSetDTO> getDataSetByIds(List<Long> data_set_ids);

}
