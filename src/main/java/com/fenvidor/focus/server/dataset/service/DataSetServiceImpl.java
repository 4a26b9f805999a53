package com.fenvidor.focus.server.dataset.service;

import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.category.entity.Category;
import com.fenvidor.focus.server.category.repository.CategoryRepository;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;
import com.fenvidor.focus.server.dataset.repository.DataSetRepository;
import com.fenvidor.focus.server.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataSetServiceImpl implements DataSetService {

	/**
	 * Data-set pictures are served under this path, followed by the file name.
	 */
	private static final String IMAGE_PATH = "/images/data_sets/";

	private static final String RELATIONSHIP_SKILLS = "RELATIONSHIP_SKILLS";

	@Autowired
	private DataSetRepository dataSetRepository;

	@Autowired
	private CategoryRepository categoryRepository;

	/**
	 * Null when there is no such data set.
	 */
	@Override
	public DataSet getDataSetById(long data_set_id) {
		return dataSetRepository.findByDataSetId(data_set_id);
	}

	/**
	 * Sets the picture's address from its file name; image is not stored, so calling this twice
	 * gives the same address.
	 */
	@Override
	public void addDataSetImages(DataSet dataSet) {
		if (dataSet == null) {
			return;
		}
		dataSet.setImage(imageOf(dataSet.getImage_name()));
	}

	/**
	 * Null when the data set is unknown or has no category.
	 */
	@Override
	public CategoryDTO getCategoryByDataSetId(long data_set_id) {
		Category category = categoryRepository.findByDataSetId(data_set_id);
		if (category == null) {
			return null;
		}
		return CategoryDTO.builder()
				.category_id(category.getCategory_id())
				.category_name(category.getCategory_name())
				.category_name_es(category.getCategory_name_es())
				.build();
	}

	@Override
	public List<DataSetDTO> getAllRelationshipSkills() {
		return toDTOs(dataSetRepository.findByAssessmentCategory(RELATIONSHIP_SKILLS));
	}

	@Override
	public List<DataSetDTO> getDataSetByIds(List<Long> data_set_ids) {
		if (AppUtils.isNullOrEmpty(data_set_ids)) {
			return new ArrayList<>();
		}
		return toDTOs(dataSetRepository.findByDataSetIds(data_set_ids));
	}

	private static List<DataSetDTO> toDTOs(List<DataSet> dataSets) {
		return dataSets.stream()
				.map(dataSet -> DataSetDTO.builder()
						.data_set_id(dataSet.getData_set_id())
						.assessment_child_category(dataSet.getAssessment_child_category())
						.text_to_display(dataSet.getText_to_display())
						.text_to_display_es(dataSet.getText_to_display_es())
						.score(dataSet.getScore())
						.color(dataSet.getColor())
						.image(imageOf(dataSet.getImage_name()))
						.build())
				.collect(Collectors.toList());
	}

	private static String imageOf(String image_name) {
		return AppUtils.isNullOrEmpty(image_name) ? null : IMAGE_PATH + image_name;
	}

}
