package com.fenvidor.focus.server.dataset.service;

import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.category.entity.Category;
import com.fenvidor.focus.server.category.repository.CategoryRepository;
import com.fenvidor.focus.server.dashboard.model.LabelPerLanguage;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;
import com.fenvidor.focus.server.dataset.model.AssessmentCategory;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.dataset.repository.DataSetRepository;
import com.fenvidor.focus.server.utils.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;

@Service
public class DataSetServiceImpl implements DataSetService {

	/**
	 * Data-set pictures are served under this path, followed by the file name.
	 */
	private static final String IMAGE_PATH = "/images/data_sets/";

	/**
	 * Must match AssessmentCategory.RELATIONSHIP_SKILLS and the text stored in
	 * data_set.assessment_category.
	 */
	private static final String RELATIONSHIP_SKILLS = "RELATIONSHIP_SKILLS";

	@Autowired
	private DataSetRepository dataSetRepository;

	@Autowired
	private CategoryRepository categoryRepository;

	@Autowired
	private MessageSource messageSource;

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
		// Returns early so no query runs with an empty IN list.
		if (AppUtils.isNullOrEmpty(data_set_ids)) {
			return new ArrayList<>();
		}
		return toDTOs(dataSetRepository.findByDataSetIds(data_set_ids));
	}

	/**
	 * The parts of a relationship-skills update are the AssessmentChildCategory values. English
	 * names come from messages.properties (Locale.ROOT, whatever the system locale), Spanish ones
	 * from messages_es.properties; a missing key gives the key.
	 */
	@Override
	public LinkedHashMap<AssessmentChildCategory, LabelPerLanguage> getAssessmentChildCategoriesAndNamesByAssessmentCategory(AssessmentCategory assessmentCategory) {
		// LinkedHashMap keeps the parts in AssessmentChildCategory order.
		LinkedHashMap<AssessmentChildCategory, LabelPerLanguage> names = new LinkedHashMap<>();
		// Only relationship skills has parts; any other category, and null, gives the empty map.
		if (assessmentCategory != AssessmentCategory.RELATIONSHIP_SKILLS) {
			return names;
		}
		for (AssessmentChildCategory assessmentChildCategory : AssessmentChildCategory.values()) {
			// WORKING_TOGETHER gives "assessment.child.category.working.together". Locale.ROOT
			// keeps the lower-casing the same in every system locale.
			String key = "assessment.child.category." + assessmentChildCategory.name().toLowerCase(Locale.ROOT).replace('_', '.');
			names.put(assessmentChildCategory, new LabelPerLanguage(
					messageSource.getMessage(key, null, key, Locale.ROOT),
					messageSource.getMessage(key, null, key, Locale.forLanguageTag("es"))));
		}
		return names;
	}

	private static List<DataSetDTO> toDTOs(List<DataSet> dataSets) {
		// One DTO per row, in the repository's order; category_id and image_name are not carried
		// over, and image is rebuilt here instead of read from the entity.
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
		// Null or empty names give null; "a.png" gives "/images/data_sets/a.png".
		return AppUtils.isNullOrEmpty(image_name) ? null : IMAGE_PATH + image_name;
	}

}
