/*
 * Records, reads back and tallies a student's relationship-skills answers, where each record joins
 * four data sets: communication, working together, asking for help and peer pressure. Creation
 * resolves the four data sets through DataSetService and stores their ids, scores and English and
 * Spanish texts as comma-separated strings in that fixed category order, plus the mean score. The
 * paged readers split those strings back into one wrapper per category. The tally methods match
 * the text at one category's position across many records and count it per text, per student and
 * as a share of records. Every reader that indexes these lists by position relies on the order
 * creation writes.
 */
package com.fenvidor.focus.server.relationshipskills.service;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.client.StandardClient;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;
import com.fenvidor.focus.server.dataset.model.AssessmentChildCategory;
import com.fenvidor.focus.server.dataset.service.DataSetService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.relationshipskills.dto.RelationshipSkillsUpdateDTO;
import com.fenvidor.focus.server.relationshipskills.entity.RelationshipSkillsUpdate;
import com.fenvidor.focus.server.relationshipskills.model.DataSetIdAndText;
import com.fenvidor.focus.server.relationshipskills.repository.RelationshipSkillsUpdateCriteriaRepository;
import com.fenvidor.focus.server.relationshipskills.repository.RelationshipSkillsUpdateRepository;
import com.fenvidor.focus.server.relationshipskills.wrapper.RelationshipSkillsUpdateDataSetWrapper;
import com.fenvidor.focus.server.relationshipskills.wrapper.RelationshipSkillsUpdateWrapper;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Spring service built by constructor injection. The fields are final collaborators and no mutable
 * state is kept, so each method works only on its arguments and on what the repositories and
 * clients return.
 */
@Service
public class RelationshipSkillsUpdateServiceImpl implements RelationshipSkillsUpdateService {

	/**
	 * Used only by the hand-built criteria query that selects records for a list of students.
	 */
	private final EntityManager entityManager;
	private final MessageService messageService;
	private final RelationshipSkillsUpdateRepository relationshipSkillsUpdateRepository;
	/**
	 * Supplies DTOs that carry a standard id, the lists of texts to tally, and getPosition, which
	 * maps a category to its 1-based slot in the stored comma lists.
	 */
	private final RelationshipSkillsUpdateCriteriaRepository relationshipSkillsUpdateCriteriaRepository;
	/**
	 * Resolves data sets by id, adds their images and gives the category of a data set. It also
	 * lists all relationship-skills data sets for the bulk lookup.
	 */
	private final DataSetService dataService;

	/**
	 * Gives the two sets of standard ids that split tallies into the 3_5 group and the 6_12 group.
	 */
	private final StandardClient standardClient;

	public RelationshipSkillsUpdateServiceImpl(EntityManager entityManager, MessageService messageService,
			RelationshipSkillsUpdateRepository relationshipSkillsUpdateRepository, RelationshipSkillsUpdateCriteriaRepository relationshipSkillsUpdateCriteriaRepository,
			DataSetService dataService, StandardClient standardClient) {
		this.entityManager = entityManager;
		this.messageService = messageService;
		this.relationshipSkillsUpdateRepository = relationshipSkillsUpdateRepository;
		this.relationshipSkillsUpdateCriteriaRepository = relationshipSkillsUpdateCriteriaRepository;
		this.dataService = dataService;
		this.standardClient = standardClient;
	}

	/**
	 * Validates and completes an incoming record before saving it. It rejects, each with a 404, a
	 * null record, an empty id string, fewer than four ids, an id with no data set, or a missing
	 * category. More than four ids are accepted. A non-numeric id fails in Long.parseLong with
	 * NumberFormatException rather than a 404.
	 */
	@Override
	public RelationshipSkillsUpdate createRelationshipSkillsUpdate(RelationshipSkillsUpdate relationshipSkillsUpdate) {
		if (relationshipSkillsUpdate == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.relationship.skills.update.is.not.found"));
		}

		if (AppUtils.isNullOrEmpty(relationshipSkillsUpdate.getData_set_ids())) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.data.set.ids.are.not.found"));
		}

		// The regex also drops whitespace around each comma, so "7 , 9,12,15" becomes
		// ["7","9","12","15"]. The size check counts parts, not distinct ids or categories, so
		// four ids that share a category pass here and fail below.
		List<String> data_set_ids = Arrays.asList(relationshipSkillsUpdate.getData_set_ids().split("\\s*,\\s*"));
		if (AppUtils.isNullOrEmpty(data_set_ids) || data_set_ids.size() < 4) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("all.data.set.ids.are.not.found"));
		}

		DataSet dataSetCommunication = null;
		DataSet dataSetWorkingTogether = null;
		DataSet dataSetAskingForHelp = null;
		DataSet dataSetPeerPressure = null;
		// Each data set goes to the slot of its own category, whatever its place in the input. A
		// category outside the four is skipped, and a repeated category keeps the last one seen:
		// with "3,5" both communication, data set 5 is kept.
		for (String dataSetId: data_set_ids) {
			DataSet dataSet = dataService.getDataSetById(Long.parseLong(dataSetId));
			if (dataSet == null) {
				throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.data.set.is.not.found"));
			}

			AssessmentChildCategory assessmentChildCategory = dataSet.getAssessment_child_category();
			if (assessmentChildCategory.equals(AssessmentChildCategory.COMMUNICATION)) {
				dataSetCommunication = dataSet;
			}
			else if (assessmentChildCategory.equals(AssessmentChildCategory.WORKING_TOGETHER)) {
				dataSetWorkingTogether = dataSet;
			}
			else if (assessmentChildCategory.equals(AssessmentChildCategory.ASK_FOR_HELP)) {
				dataSetAskingForHelp = dataSet;
			}
			else if (assessmentChildCategory.equals(AssessmentChildCategory.PEER_PRESSURE)) {
				dataSetPeerPressure = dataSet;
			}
		}

		// These checks run in the order of the stored layout, so the error names the first
		// category that is missing.
		if (dataSetCommunication == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.communication.is.not.found"));
		}
		if (dataSetWorkingTogether == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.working.together.is.not.found"));
		}
		if (dataSetAskingForHelp == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.asking.for.help.is.not.found"));
		}
		if (dataSetPeerPressure == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.peer.pressure.is.not.found"));
		}

		// Rewrites the ids in the fixed order communication, working together, asking for help,
		// peer pressure, and drops any extras. For example, input "15,7,12,9" is stored as
		// whichever of those ids fills each category, in that order. Readers that use parts 0 to 3
		// depend on this.
		relationshipSkillsUpdate.setData_set_ids(dataSetCommunication.getData_set_id() + "," +
				dataSetWorkingTogether.getData_set_id() + "," +
				dataSetAskingForHelp.getData_set_id() + "," +
				dataSetPeerPressure.getData_set_id());

		// The scores are kept in the same category order as the ids, so part i of each list
		// describes the same data set.
		relationshipSkillsUpdate.setOriginal_scores(dataSetCommunication.getScore() + "," +
				dataSetWorkingTogether.getScore() + "," +
				dataSetAskingForHelp.getScore() + "," +
				dataSetPeerPressure.getScore());

		// The stored score is the plain mean of the four parts. For example, scores 3, 4, 2 and 5
		// sum to 14, and 14 / 4 gives 3.5.
		double score = dataSetCommunication.getScore() + dataSetWorkingTogether.getScore() + dataSetAskingForHelp.getScore()+ dataSetPeerPressure.getScore();
		relationshipSkillsUpdate.setScore(score / 4);

		// Readers split these texts on commas and take the parts by position. A display text
		// therefore only reads back into its own slot when it has no comma in it.
		relationshipSkillsUpdate.setText(dataSetCommunication.getText_to_display() + "," +
				dataSetWorkingTogether.getText_to_display() + "," +
				dataSetAskingForHelp.getText_to_display() + "," +
				dataSetPeerPressure.getText_to_display());

		relationshipSkillsUpdate.setText_es(dataSetCommunication.getText_to_display_es() + "," +
				dataSetWorkingTogether.getText_to_display_es() + "," +
				dataSetAskingForHelp.getText_to_display_es() + "," +
				dataSetPeerPressure.getText_to_display_es());

		// The saved entity returned by the repository goes back to the caller. Its id, scores and
		// texts are the values filled in above, not the caller's raw input.
		return relationshipSkillsUpdateRepository.save(relationshipSkillsUpdate);
	}

	/**
	 * Pages a student's records and expands each into one wrapper per category. Any orderBy other
	 * than exactly "desc" sorts ascending, orderBy must not be null, and sortBy must name a
	 * sortable property. Each record costs four getDataSetById calls and four image loads, unlike
	 * getByStudentId, which loads all data sets once.
	 */
	@Override
	public Page<RelationshipSkillsUpdateWrapper> getRelationshipSkillsUpdateLogByStudentId(
			long student_id,
			Integer pageNo,
			Integer pageSize,
			String sortBy,
			String orderBy
	) {
		Pageable paging =
				PageRequest.of(pageNo, pageSize,
						orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
		Page<RelationshipSkillsUpdate> pagedResult = relationshipSkillsUpdateRepository.findByStudentId(student_id, paging);

		// The content is replaced by wrappers, but the original pageable and total count are kept.
		// Paging metadata therefore still describes the stored records, not the mapped list.
		return new PageImpl(pagedResult.stream()
						.map(log -> {
							RelationshipSkillsUpdateWrapper wrapper = new RelationshipSkillsUpdateWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetCommunication = new RelationshipSkillsUpdateDataSetWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetWorkingTogether = new RelationshipSkillsUpdateDataSetWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetAskingForHelp = new RelationshipSkillsUpdateDataSetWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetPeerPressure = new RelationshipSkillsUpdateDataSetWrapper();
							// Ids are sorted into wrappers by each data set's category, so this
							// part does not depend on the stored order. The texts below do depend
							// on it.
							List<String> data_set_ids = Arrays.asList(log.getData_set_ids().split("\\s*,\\s*"));
							for (String dataSetId: data_set_ids) {
								DataSet dataSet = dataService.getDataSetById(Long.parseLong(dataSetId));
								if (dataSet == null) {
									throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.data.set.is.not.found"));
								}
								// Runs before getImage is read, so any image it adds to the data
								// set reaches the wrapper.
								dataService.addDataSetImages(dataSet);
								AssessmentChildCategory assessmentChildCategory = dataSet.getAssessment_child_category();
								if (assessmentChildCategory.equals(AssessmentChildCategory.COMMUNICATION)) {
									dataSetCommunication.setData_set_id(dataSet.getData_set_id());
									dataSetCommunication.setColor(dataSet.getColor());
									dataSetCommunication.setImage(dataSet.getImage());
								}
								else if (assessmentChildCategory.equals(AssessmentChildCategory.WORKING_TOGETHER)) {
									dataSetWorkingTogether.setData_set_id(dataSet.getData_set_id());
									dataSetWorkingTogether.setColor(dataSet.getColor());
									dataSetWorkingTogether.setImage(dataSet.getImage());
								}
								else if (assessmentChildCategory.equals(AssessmentChildCategory.ASK_FOR_HELP)) {
									dataSetAskingForHelp.setData_set_id(dataSet.getData_set_id());
									dataSetAskingForHelp.setColor(dataSet.getColor());
									dataSetAskingForHelp.setImage(dataSet.getImage());
								}
								else if (assessmentChildCategory.equals(AssessmentChildCategory.PEER_PRESSURE)) {
									dataSetPeerPressure.setData_set_id(dataSet.getData_set_id());
									dataSetPeerPressure.setColor(dataSet.getColor());
									dataSetPeerPressure.setImage(dataSet.getImage());
								}
							}
							List<String> texts = Arrays.asList(log.getText().split("\\s*,\\s*"));
							// Texts are assigned by position only when the split gives exactly
							// four parts. With any other count, the wrappers keep whatever text
							// value they were constructed with.
							if (AppUtils.isNotNullOrEmpty(texts) && texts.size() == 4) {
								dataSetCommunication.setText(texts.get(0));
								dataSetWorkingTogether.setText(texts.get(1));
								dataSetAskingForHelp.setText(texts.get(2));
								dataSetPeerPressure.setText(texts.get(3));
							}
							// The Spanish list is checked on its own, so a record can get English
							// texts without Spanish ones, or the reverse.
							List<String> texts_es = Arrays.asList(log.getText_es().split("\\s*,\\s*"));
							if (AppUtils.isNotNullOrEmpty(texts_es) && texts_es.size() == 4) {
								dataSetCommunication.setText_es(texts_es.get(0));
								dataSetWorkingTogether.setText_es(texts_es.get(1));
								dataSetAskingForHelp.setText_es(texts_es.get(2));
								dataSetPeerPressure.setText_es(texts_es.get(3));
							}

							wrapper.setRelationship_skills_update_id(log.getRelationship_skills_update_id());
							wrapper.setStudent_id(log.getStudent_id());
							wrapper.setCommunication(dataSetCommunication);
							wrapper.setWorking_together(dataSetWorkingTogether);
							wrapper.setAsking_for_help(dataSetAskingForHelp);
							wrapper.setPeer_pressure(dataSetPeerPressure);
							wrapper.setCreatedAt(log.getCreatedAt());
							return wrapper;
						})
						.collect(Collectors.toList()),
						pagedResult.getPageable(),
						pagedResult.getTotalElements());
	}

	/**
	 * Does the same mapping as getRelationshipSkillsUpdateLogByStudentId, but resolves ids from
	 * one preloaded map instead of one lookup per id, and adds no images through DataSetService.
	 * The map is filled only when the page has content, so an empty page costs no data-set query.
	 */
	@Override
	public Page<RelationshipSkillsUpdateWrapper> getByStudentId(
			long student_id,
			Integer pageNo,
			Integer pageSize,
			String sortBy,
			String orderBy
	) {
		Pageable paging =
				PageRequest.of(pageNo, pageSize,
						orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
		Page<RelationshipSkillsUpdate> pagedResult = relationshipSkillsUpdateRepository.findByStudentId(student_id, paging);
		// Keys are String.valueOf(id). Stored ids must match that text exactly, as ids written by
		// createRelationshipSkillsUpdate do, and must belong to getAllRelationshipSkills' result.
		// Otherwise the map lookup returns null before getAssessment_child_category is called on
		// it.
		Map<String, DataSetDTO> dataSetMap = new HashMap<>();
		if (!AppUtils.isNullOrEmpty(pagedResult.getContent())) {
			dataService.getAllRelationshipSkills()
					.forEach(dataSet -> {
						dataSetMap.put(String.valueOf(dataSet.getData_set_id()), dataSet);
					});
		}


		List<RelationshipSkillsUpdateWrapper> wrappers = pagedResult.stream()
						.map(log -> {
							RelationshipSkillsUpdateWrapper wrapper = new RelationshipSkillsUpdateWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetCommunication = new RelationshipSkillsUpdateDataSetWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetWorkingTogether = new RelationshipSkillsUpdateDataSetWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetAskingForHelp = new RelationshipSkillsUpdateDataSetWrapper();
							RelationshipSkillsUpdateDataSetWrapper dataSetPeerPressure = new RelationshipSkillsUpdateDataSetWrapper();
							List<String> data_set_ids = Arrays.asList(log.getData_set_ids().split("\\s*,\\s*"));
							for (String dataSetId: data_set_ids) {
								DataSetDTO dataSet = dataSetMap.get(dataSetId);
								AssessmentChildCategory assessmentChildCategory = dataSet.getAssessment_child_category();
								if (assessmentChildCategory.equals(AssessmentChildCategory.COMMUNICATION)) {
									dataSetCommunication.setData_set_id(dataSet.getData_set_id());
									dataSetCommunication.setColor(dataSet.getColor());
									dataSetCommunication.setImage(dataSet.getImage());
								}
								else if (assessmentChildCategory.equals(AssessmentChildCategory.WORKING_TOGETHER)) {
									dataSetWorkingTogether.setData_set_id(dataSet.getData_set_id());
									dataSetWorkingTogether.setColor(dataSet.getColor());
									dataSetWorkingTogether.setImage(dataSet.getImage());
								}
								else if (assessmentChildCategory.equals(AssessmentChildCategory.ASK_FOR_HELP)) {
									dataSetAskingForHelp.setData_set_id(dataSet.getData_set_id());
									dataSetAskingForHelp.setColor(dataSet.getColor());
									dataSetAskingForHelp.setImage(dataSet.getImage());
								}
								else if (assessmentChildCategory.equals(AssessmentChildCategory.PEER_PRESSURE)) {
									dataSetPeerPressure.setData_set_id(dataSet.getData_set_id());
									dataSetPeerPressure.setColor(dataSet.getColor());
									dataSetPeerPressure.setImage(dataSet.getImage());
								}
							}
							// The English and Spanish lists are mapped by position, and only when
							// the split gives exactly four parts.
							List<String> texts = Arrays.asList(log.getText().split("\\s*,\\s*"));
							if (AppUtils.isNotNullOrEmpty(texts) && texts.size() == 4) {
								dataSetCommunication.setText(texts.get(0));
								dataSetWorkingTogether.setText(texts.get(1));
								dataSetAskingForHelp.setText(texts.get(2));
								dataSetPeerPressure.setText(texts.get(3));
							}
							List<String> texts_es = Arrays.asList(log.getText_es().split("\\s*,\\s*"));
							if (AppUtils.isNotNullOrEmpty(texts_es) && texts_es.size() == 4) {
								dataSetCommunication.setText_es(texts_es.get(0));
								dataSetWorkingTogether.setText_es(texts_es.get(1));
								dataSetAskingForHelp.setText_es(texts_es.get(2));
								dataSetPeerPressure.setText_es(texts_es.get(3));
							}
							wrapper.setRelationship_skills_update_id(log.getRelationship_skills_update_id());
							wrapper.setStudent_id(log.getStudent_id());
							wrapper.setCommunication(dataSetCommunication);
							wrapper.setWorking_together(dataSetWorkingTogether);
							wrapper.setAsking_for_help(dataSetAskingForHelp);
							wrapper.setPeer_pressure(dataSetPeerPressure);
							wrapper.setCreatedAt(log.getCreatedAt());
							return wrapper;
						})
						.collect(Collectors.toList());
		return new PageImpl(wrappers, pagedResult.getPageable(), pagedResult.getTotalElements());
	}

	@Override
	public RelationshipSkillsUpdate getRelationshipSkillsUpdateById(long relationship_skills_update_id) {
		return relationshipSkillsUpdateRepository.findByRelationshipSkillsUpdateId(relationship_skills_update_id);
	}

	/**
	 * The category comes from the first stored id, which after creation is the communication data
	 * set. The score passed in is returned unchanged, and the record's stored score is not read.
	 * An unknown id gives a 404.
	 */
	@Override
	public CategoryAndScore getCategoryAndScoreByRelationshipSkillsUpdateIdAndScore(long relationship_skills_update_id, double score) {
		RelationshipSkillsUpdate relationshipSkillsUpdate = getRelationshipSkillsUpdateById(relationship_skills_update_id);
		if (relationshipSkillsUpdate == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.relationship.skills.update.is.not.found"));
		}
		List<String> data_set_ids = Arrays.asList(relationshipSkillsUpdate.getData_set_ids().split("\\s*,\\s*"));
		CategoryDTO category = dataService.getCategoryByDataSetId(Long.parseLong(data_set_ids.get(0)));
		CategoryAndScore categoryAndScore = new CategoryAndScore();
		categoryAndScore.setCategory(category);
		categoryAndScore.setScore(score);
		return categoryAndScore;
	}

	@Override
	public List<String[]> getTextList() {
		// String[] uses identity for equals, so the manual Arrays.equals scan below removes
		// duplicate pairs. The pairs keep the order of the query (oldest update first, then part
		// by part), the same order on every call.
		List<String[]> texts = new ArrayList<>();
		// Each row is cast as [English list, Spanish list]. The two lists are paired index by
		// index.
		for (Object[] commaSeparatedText: relationshipSkillsUpdateRepository.getTextList()) {
			List<String> textList = Arrays.asList(((String) commaSeparatedText[0]).split("\\s*,\\s*"));
			List<String> text_es_List = Arrays.asList(((String) commaSeparatedText[1]).split("\\s*,\\s*"));
			for (int i = 0; i< textList.size(); i++) {
				// Uses the English part count as the bound, so the Spanish list needs at least as
				// many parts. Otherwise get(i) throws IndexOutOfBoundsException.
				String[] newItem = { textList.get(i), text_es_List.get(i) };
				boolean contains = false;
				for (String[] oldItem: texts) {
					if (Arrays.equals(oldItem, newItem)) {
						contains = true;
						break;
					}
				}
				if (!contains) {
					texts.add(newItem);
				}
			}
		}

		return new ArrayList<>(texts);
	}

	/**
	 * Collects the distinct texts one category has taken across all records, with the data set id
	 * behind each. Per record, only the part at the category's position is read: 0 communication,
	 * 1 working together, 2 asking for help, 3 peer pressure. Each record must have that many
	 * parts in all three lists.
	 */
	@Override
	public List<String[]> getTextList(AssessmentChildCategory assessmentChildCategory) {

		List<DataSetIdAndText> dataSetIdAndTexts = new ArrayList<>();
		for (Object[] item: relationshipSkillsUpdateRepository.getTextAndDataSetIdsList()) {
			String commaSeparatedText = (String) item[0];
			String commaSeparatedText_es = (String) item[1];
			String commaSeparatedDataSetIds = (String) item[2];
			List<String> textList = Arrays.asList(commaSeparatedText.split("\\s*,\\s*"));
			List<String> text_es_List = Arrays.asList(commaSeparatedText_es.split("\\s*,\\s*"));
			List<String> idsList = Arrays.asList(commaSeparatedDataSetIds.split("\\s*,\\s*"));

			// A single category value makes at most one of the four blocks run for each record.
			if (assessmentChildCategory.equals(AssessmentChildCategory.COMMUNICATION)) {
				boolean isContains = false;
				for (DataSetIdAndText dataSetIdAndText: dataSetIdAndTexts) {
					// Duplicates are judged on the English text alone, ignoring case. The first
					// record seen decides the id and Spanish text. For example, "Listens" then
					// "listens" keeps only the first entry.
					if (dataSetIdAndText.getText().equalsIgnoreCase(textList.get(0))) {
						isContains = true;
						break;
					}
				}
				if (!isContains) {
					DataSetIdAndText dataSetIdAndText = new DataSetIdAndText();
					dataSetIdAndText.setId(Long.parseLong(idsList.get(0)));
					dataSetIdAndText.setText(textList.get(0));
					dataSetIdAndText.setText_es(text_es_List.get(0));
					dataSetIdAndTexts.add(dataSetIdAndText);
				}
			}
			if (assessmentChildCategory.equals(AssessmentChildCategory.WORKING_TOGETHER)) {
				boolean isContains = false;
				for (DataSetIdAndText dataSetIdAndText: dataSetIdAndTexts) {
					if (dataSetIdAndText.getText().equalsIgnoreCase(textList.get(1))) {
						isContains = true;
						break;
					}
				}
				if (!isContains) {
					DataSetIdAndText dataSetIdAndText = new DataSetIdAndText();
					dataSetIdAndText.setId(Long.parseLong(idsList.get(1)));
					dataSetIdAndText.setText(textList.get(1));
					dataSetIdAndText.setText_es(text_es_List.get(1));
					dataSetIdAndTexts.add(dataSetIdAndText);
				}
			}
			if (assessmentChildCategory.equals(AssessmentChildCategory.ASK_FOR_HELP)) {
				boolean isContains = false;
				for (DataSetIdAndText dataSetIdAndText: dataSetIdAndTexts) {
					if (dataSetIdAndText.getText().equalsIgnoreCase(textList.get(2))) {
						isContains = true;
						break;
					}
				}
				if (!isContains) {
					DataSetIdAndText dataSetIdAndText = new DataSetIdAndText();
					dataSetIdAndText.setId(Long.parseLong(idsList.get(2)));
					dataSetIdAndText.setText(textList.get(2));
					dataSetIdAndText.setText_es(text_es_List.get(2));
					dataSetIdAndTexts.add(dataSetIdAndText);
				}
			}
			if (assessmentChildCategory.equals(AssessmentChildCategory.PEER_PRESSURE)) {
				boolean isContains = false;
				for (DataSetIdAndText dataSetIdAndText: dataSetIdAndTexts) {
					if (dataSetIdAndText.getText().equalsIgnoreCase(textList.get(3))) {
						isContains = true;
						break;
					}
				}
				if (!isContains) {
					DataSetIdAndText dataSetIdAndText = new DataSetIdAndText();
					dataSetIdAndText.setId(Long.parseLong(idsList.get(3)));
					dataSetIdAndText.setText(textList.get(3));
					dataSetIdAndText.setText_es(text_es_List.get(3));
					dataSetIdAndTexts.add(dataSetIdAndText);
				}
			}
		}

		// Stream sorting here is stable, so entries with equal ids keep the order in which they
		// were first found.
		dataSetIdAndTexts = dataSetIdAndTexts.stream()
				.sorted(Comparator.comparing(DataSetIdAndText::getId))
				.collect(Collectors.toList());
		List<String[]> textList = new ArrayList<>();
		for (DataSetIdAndText dataSetIdAndText: dataSetIdAndTexts) {
			System.out.println("DataSetIdAndText id: "+ dataSetIdAndText.getId()+" text: "+ dataSetIdAndText.getText());
			// Output pairs are [English, Spanish], ordered by data set id.
			String[] newItem = { dataSetIdAndText.getText(), dataSetIdAndText.getText_es() };
			boolean contains = false;
			for (String[] oldItem: textList) {
				if (Arrays.equals(oldItem, newItem)) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				textList.add(newItem);
			}
		}

		return textList;
	}

	@Override
	public List<RelationshipSkillsUpdate> findByStudentIdAndBetweenFromDateAndEndDate(long student_id, String fromDate, String toDate) {
		return relationshipSkillsUpdateRepository
				.findByStudentIdAndBetweenFromDateAndEndDate(student_id, fromDate, toDate);
	}

	/**
	 * Returns records for the given students, oldest first, with only id, student id and both text
	 * lists filled. A null or empty id list returns an empty list without querying. The date
	 * filter applies only when both dates are given. BETWEEN includes both ends, so a record
	 * created exactly at toDate is included.
	 */
	@Override
	public List<RelationshipSkillsUpdateDTO> getRelationshipSkillsUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate) {
		CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
		CriteriaQuery<Object[]> query = criteriaBuilder.createQuery(Object[].class);
		Root<RelationshipSkillsUpdate> root = query.from(RelationshipSkillsUpdate.class);
		List<Predicate> predicates = new ArrayList<>();
		if (AppUtils.isNotNullOrEmpty(student_ids)) {

			predicates.add(criteriaBuilder.in(root.get("student_id")).value(student_ids));
			if (fromDate != null && toDate != null) {
				System.out.println("getRelationshipSkillsUpdateByStudentIds FromDate "+ DateUtils.dailyDateFormat.format(fromDate) +" - ToDate "+ DateUtils.dailyDateFormat.format(toDate));
				predicates.add(criteriaBuilder.between(root.<Date>get("createdAt"), fromDate, toDate));
			}
			// The selection order set here fixes the array indices read in
			// mapRelationshipSkillsUpdateObjectsToStudentDTOs.
			query.multiselect(getRelationshipSkillsUpdateDTOSelection(root))
					.where(predicates.toArray(new Predicate[]{}))
					.orderBy(criteriaBuilder.asc(root.get("createdAt")));
			TypedQuery<Object[]> typedQuery = entityManager.createQuery(query);

			List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateList = mapRelationshipSkillsUpdateObjectsToStudentDTOs(typedQuery);
			System.out.println("RelationshipSkillsUpdate Count = "+ relationshipSkillsUpdateList.size());
			return relationshipSkillsUpdateList;
		}

		return new ArrayList<>();
	}

	/**
	 * The order is id, student id, text, text_es. Changing it means changing the casts at item[0]
	 * to item[3] together with it.
	 */
	private List<Selection<?>> getRelationshipSkillsUpdateDTOSelection(Root<RelationshipSkillsUpdate> root) {
		List<Selection<?>> selectionList = new ArrayList<>();
		selectionList.add(root.get("relationship_skills_update_id"));
		selectionList.add(root.get("student_id"));
		selectionList.add(root.get("text"));
		selectionList.add(root.get("text_es"));
		return selectionList;
	}

	/**
	 * Standard id and score are not selected, so they are set to 0L and 0.0. Callers cannot tell
	 * these apart from real zeros.
	 */
	private List<RelationshipSkillsUpdateDTO> mapRelationshipSkillsUpdateObjectsToStudentDTOs(TypedQuery<Object[]> typedQuery) {
		return typedQuery
				.getResultList()
				.stream()
				.map(item -> RelationshipSkillsUpdateDTO.builder()
						.relationship_skills_update_id((Long) item[0])
						.student_id((Long) item[1])
						.text((String) item[2])
						.text_es((String) item[3])
						.standard_id(0L)
						.score(0.0)
						.build())
				.collect(Collectors.toList());
	}

	@Override
	public List<RelationshipSkillsUpdate> getAllOrderByRelationshipSkillsUpdateId() {
		return relationshipSkillsUpdateRepository.getAllOrderByRelationshipSkillsUpdateId();

	}

	@Override
	public RelationshipSkillsUpdate save(RelationshipSkillsUpdate relationshipSkillsUpdate) {
		return relationshipSkillsUpdateRepository.save(relationshipSkillsUpdate);
	}

	/**
	 * Tallies how often each display text of one category was chosen, split into the 3_5 and 6_12
	 * standard groups. The records are fetched once and divided by each DTO's standard id. A
	 * record whose standard is in neither set is counted in neither group.
	 */
	@Override
	public AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(
			Set<Long> student_ids,
			Date fromDate,
			Date toDate,
			AssessmentChildCategory assessmentChildCategory) {
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateDTOS = relationshipSkillsUpdateCriteriaRepository
				.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, fromDate,toDate);
		// Each group gets its own list from a separate getTextToDisplay2 call.
		// setRelationshipSkillsByStandard then updates the occurrences in those lists in place.
		AssessmentOccurrenceByStandards byStandards = AssessmentOccurrenceByStandards.builder()
				._3_5(new ArrayList<>(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay2(assessmentChildCategory)))
				._6_12(new ArrayList<>(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay2(assessmentChildCategory)))
				.build();
		Set<Long> _3_5_standard_ids = standardClient.get3_5StandardIds();
		Set<Long> _6_12_standard_ids = standardClient.get6_12StandardIds();
		setRelationshipSkillsByStandard(student_ids, _3_5_standard_ids, byStandards.get_3_5(), relationshipSkillsUpdateDTOS, assessmentChildCategory);
		setRelationshipSkillsByStandard(student_ids, _6_12_standard_ids, byStandards.get_6_12(), relationshipSkillsUpdateDTOS, assessmentChildCategory);
		return byStandards;
	}

	@Override
	public RelationshipSkillsUpdateDTO getById(long relationship_skills_update_id) {

		return relationshipSkillsUpdateCriteriaRepository.findById(relationship_skills_update_id);
	}

	/**
	 * A null category gathers the display texts of all four categories, and each record is then
	 * matched at every position instead of one. Otherwise only the given category's texts and
	 * position are used.
	 */
	@Override
	public List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDateAndAssessmentChildCategory(
			Set<Long> student_ids,
			Date from_date,
			Date to_date,
			AssessmentChildCategory assessmentChildCategory) {
		List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateDTOS = relationshipSkillsUpdateCriteriaRepository
				.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, from_date,to_date);
		List<OccurrenceAndOccurrenceAverage> textToDisplay = new ArrayList<>();
		if (assessmentChildCategory != null) {
			textToDisplay.addAll(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay3(assessmentChildCategory));
		}
		else {
			textToDisplay.addAll(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay3(AssessmentChildCategory.COMMUNICATION));
			textToDisplay.addAll(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay3(AssessmentChildCategory.WORKING_TOGETHER));
			textToDisplay.addAll(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay3(AssessmentChildCategory.ASK_FOR_HELP));
			textToDisplay.addAll(relationshipSkillsUpdateCriteriaRepository.getTextToDisplay3(AssessmentChildCategory.PEER_PRESSURE));
		}
		return setRelationshipSkills(student_ids, textToDisplay, relationshipSkillsUpdateDTOS, assessmentChildCategory);
	}

	/**
	 * Increments each occurrence once for every record in the group whose text at the category's
	 * 1-based position equals the occurrence's English and Spanish texts, ignoring case. The count
	 * is occurrences per student: 3 matches over 8 students gives 0.375, rounded half up to 0.38.
	 * Occurrences start from whatever value getOccurrence already holds.
	 */
	private void setRelationshipSkillsByStandard(
			Set<Long> student_ids,
			Set<Long> standardIds,
			List<AssessmentOccurrence> assessmentOccurrences,
			List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateDTOS,
			AssessmentChildCategory assessmentChildCategory) {
		// Records are collected into a Set, so DTOs that are equal under their equals method count
		// once here, both in the match loop and in the group size used below.
		Set<RelationshipSkillsUpdateDTO> byStandards = relationshipSkillsUpdateDTOS.stream()
						.filter(r -> standardIds.contains(r.getStandard_id()))
								.collect(Collectors.toSet());
		for (AssessmentOccurrence assessmentOccurrence: assessmentOccurrences) {
			for (RelationshipSkillsUpdateDTO dto: byStandards) {
				// Splits on a bare comma without trimming. A stored part with spaces around it
				// would not match the display text.
				String text = dto.getText().split(",")[relationshipSkillsUpdateCriteriaRepository.getPosition(assessmentChildCategory) - 1];
				String text_es = dto.getText_es().split(",")[relationshipSkillsUpdateCriteriaRepository.getPosition(assessmentChildCategory) - 1];
				if (text.equalsIgnoreCase(assessmentOccurrence.getText_to_display()) && text_es.equalsIgnoreCase(assessmentOccurrence.getText_to_display_es())) {
					assessmentOccurrence.setOccurrence(assessmentOccurrence.getOccurrence() + 1);
				}
			}

			// The divisor is every requested student, not only those in this group. Any exception
			// thrown while rounding is printed, and the count keeps its earlier value.
			try {
				assessmentOccurrence.setCount(DigitUtils.doubleHalfUpWithScaleOf2((double) assessmentOccurrence.getOccurrence() / student_ids.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The share is taken over the number of records in this group, which is computed only
		// after all matches are counted above.
		for (AssessmentOccurrence assessmentOccurrence: assessmentOccurrences) {
			try {
				assessmentOccurrence.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(assessmentOccurrence.getOccurrence(), byStandards.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts matches the same way as setRelationshipSkillsByStandard, but with no split by
	 * standard. With a category, one position per record is checked. Without one, every position
	 * of every record is checked, so a text counts wherever it appears. The per-student count
	 * again divides by the number of requested students.
	 */
	private List<OccurrenceAndOccurrenceAverage> setRelationshipSkills(Set<Long> student_ids, List<OccurrenceAndOccurrenceAverage> occurrenceAndOccurrenceAverages, List<RelationshipSkillsUpdateDTO> relationshipSkillsUpdateDTOS, AssessmentChildCategory assessmentChildCategory) {
		for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
			if (assessmentChildCategory != null) {
				for (RelationshipSkillsUpdateDTO dto : relationshipSkillsUpdateDTOS) {
					String text = dto.getText().split(",")[relationshipSkillsUpdateCriteriaRepository.getPosition(assessmentChildCategory) - 1];
					String text_es = dto.getText_es().split(",")[relationshipSkillsUpdateCriteriaRepository.getPosition(assessmentChildCategory) - 1];
					if (text.equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display()) && text_es.equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display_es())) {
						occurrenceAndOccurrenceAverage.setOccurrence(occurrenceAndOccurrenceAverage.getOccurrence() + 1);
					}
				}
			}
			else {
				for (RelationshipSkillsUpdateDTO dto : relationshipSkillsUpdateDTOS) {
					String[] texts = dto.getText().split(",");
					String[] texts_es = dto.getText_es().split(",");
					for (int i = 0; i < texts.length; i++) {
						String text = texts[i];
						// Pairs texts by index, so each record's Spanish list must have at least
						// as many parts as its English list.
						String text_es = texts_es[i];
						if (text.equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display()) && text_es.equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display_es())) {
							occurrenceAndOccurrenceAverage.setOccurrence(occurrenceAndOccurrenceAverage.getOccurrence() + 1);
						}
					}
				}
			}

			try {
				occurrenceAndOccurrenceAverage.setCount(DigitUtils.doubleHalfUpWithScaleOf2((double) occurrenceAndOccurrenceAverage.getOccurrence() / student_ids.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With one category, each record offers one slot, so the share is over the record count.
		// With none, each record offers four slots, so 10 records give 40. The 4L keeps that
		// product in long arithmetic.
		if (assessmentChildCategory != null) {
			for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
				try {
					occurrenceAndOccurrenceAverage.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(occurrenceAndOccurrenceAverage.getOccurrence(), relationshipSkillsUpdateDTOS.size()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
				try {
					occurrenceAndOccurrenceAverage.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(occurrenceAndOccurrenceAverage.getOccurrence(), relationshipSkillsUpdateDTOS.size() * 4L));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return occurrenceAndOccurrenceAverages;
	}



}
