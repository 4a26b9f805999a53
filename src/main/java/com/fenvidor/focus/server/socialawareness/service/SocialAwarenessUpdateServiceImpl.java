/*
 * Records social-awareness updates for students and reads them back in paged, ranged and
 * aggregated forms. Creating an update copies the score from its data set, and the paged reads
 * join each update row with its data set's image and color. Date-ranged reads either build a JPA
 * criteria query here or go through the criteria repository. The two aggregation paths count how
 * often each display text occurs among the fetched updates, then derive a per-student count and an
 * occurrence average. They do this by mutating, in place, the text lists the repository returns.
 */
package com.fenvidor.focus.server.socialawareness.service;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.client.StandardClient;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;
import com.fenvidor.focus.server.dataset.service.DataSetService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.socialawareness.dto.SocialAwarenessUpdateDTO;
import com.fenvidor.focus.server.socialawareness.entity.SocialAwarenessUpdate;
import com.fenvidor.focus.server.socialawareness.repository.SocialAwarenessUpdateCriteriaRepository;
import com.fenvidor.focus.server.socialawareness.repository.SocialAwarenessUpdateRepository;
import com.fenvidor.focus.server.socialawareness.wrapper.SocialAwarenessUpdateWrapper;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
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

@Service
public class SocialAwarenessUpdateServiceImpl implements SocialAwarenessUpdateService {
	
	/**
	 * Used only to build the criteria query in getSocialAwarenessUpdateByStudentIds.
	 */
	private final EntityManager entityManager;
	private final SocialAwarenessUpdateRepository socialAwarenessUpdateRepository;
	private final SocialAwarenessUpdateCriteriaRepository socialAwarenessUpdateCriteriaRepository;
	/**
	 * Supplies data sets for the score copied on create, for image and color on the paged reads,
	 * and for the category lookup.
	 */
	private final DataSetService dataService;
	private final MessageService messageService;
	/**
	 * Supplies the two standard id sets that split the counts in
	 * getByStudentIdsAndFromDateAndToDate into separate result lists.
	 */
	private final StandardClient standardClient;
	
	public SocialAwarenessUpdateServiceImpl(EntityManager entityManager, SocialAwarenessUpdateRepository socialAwarenessUpdateRepository, SocialAwarenessUpdateCriteriaRepository socialAwarenessUpdateCriteriaRepository, DataSetService dataService, MessageService messageService, StandardClient standardClient) {
		this.entityManager = entityManager;
		this.socialAwarenessUpdateRepository = socialAwarenessUpdateRepository;
		this.socialAwarenessUpdateCriteriaRepository = socialAwarenessUpdateCriteriaRepository;
		this.dataService = dataService;
		this.messageService = messageService;
		this.standardClient = standardClient;
	}
	
	@Override
	public SocialAwarenessUpdate createSocialAwarenessUpdate(SocialAwarenessUpdate socialAwarenessUpdate) {
		DataSet dataSet = dataService.getDataSetById(socialAwarenessUpdate.getData_set_id());
		if(dataSet == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.data.set.is.not.found"));
		}
		socialAwarenessUpdate.setScore(dataSet.getScore());
		return socialAwarenessUpdateRepository.save(socialAwarenessUpdate);
	}
	
	@Override
	public Page<SocialAwarenessUpdateWrapper> getSocialAwarenessUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
		// Only the exact string "desc" sorts descending, so "DESC" or any other value sorts
		// ascending, and a null orderBy throws NullPointerException. sortBy must name an entity
		// property or the repository query fails.
		Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
		Page<SocialAwarenessUpdate> pagedResult = socialAwarenessUpdateRepository.findByStudentId(student_id, paging);
		// Content is rebuilt from the fetched page, while pageable and total are copied from the
		// repository result, so paging metadata stays that of the query.
		return new PageImpl<>(pagedResult.stream().map(log -> {
			SocialAwarenessUpdateWrapper wrapper = new SocialAwarenessUpdateWrapper();
			DataSet dataSet = dataService.getDataSetById(log.getData_set_id());
			// This is one data-set lookup per row. A missing data set leaves image and color
			// unset.
			dataService.addDataSetImages(dataSet);
			wrapper.setSocial_awareness_update_id(log.getSocial_awareness_update_id());
			wrapper.setStudent_id(log.getStudent_id());
			wrapper.setData_set_id(log.getData_set_id());
			wrapper.setText(log.getText());
			wrapper.setText_es(log.getText_es());
			if (dataSet != null) {
				wrapper.setImage(dataSet.getImage());
				wrapper.setColor(dataSet.getColor());
			}
			wrapper.setCreatedAt(log.getCreatedAt());
			return wrapper;
		}).collect(Collectors.toList()), pagedResult.getPageable(), pagedResult.getTotalElements());
	}

	@Override
	public Page<SocialAwarenessUpdateWrapper> getByStudentId( long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
		
		Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
		Page<SocialAwarenessUpdate> pagedResult = socialAwarenessUpdateRepository.findByStudentId(student_id, paging);
		// Duplicate data set ids are dropped first: a page whose rows reference data sets 4, 4 and
		// 7 requests only [4, 7].
		List<Long> data_set_ids = pagedResult.stream().map(SocialAwarenessUpdate::getData_set_id).distinct().collect(Collectors.toList());

		Map<Long, DataSetDTO> dataSetMap = new HashMap<>();
		// An empty page skips the batch call entirely.
		if (!AppUtils.isNullOrEmpty(data_set_ids)){
			// If the batch returned two DTOs with the same id, the later one would replace the
			// earlier in the map.
			dataService.getDataSetByIds(data_set_ids).forEach(dataSet-> dataSetMap.put(dataSet.getData_set_id(), dataSet));
		}

		List<SocialAwarenessUpdateWrapper> wrappers = pagedResult.stream().map(log -> {
			SocialAwarenessUpdateWrapper wrapper = new SocialAwarenessUpdateWrapper();
			// A row whose data set was not returned gets a null here and keeps image and color
			// unset.
			DataSetDTO dataSet = dataSetMap.get(log.getData_set_id());
			wrapper.setSocial_awareness_update_id(log.getSocial_awareness_update_id());
			wrapper.setStudent_id(log.getStudent_id());
			wrapper.setData_set_id(log.getData_set_id());
			wrapper.setText(log.getText());
			wrapper.setText_es(log.getText_es());
			if (dataSet != null){
				wrapper.setImage(dataSet.getImage());
				wrapper.setColor(dataSet.getColor());
			}
			wrapper.setCreatedAt(log.getCreatedAt());
			return wrapper;
		}).collect(Collectors.toList());
		return new PageImpl<>(wrappers, pagedResult.getPageable(), pagedResult.getTotalElements());
	}

	@Override
	public SocialAwarenessUpdate getSocialAwarenessUpdateById(long social_awareness_update_id) {
		return socialAwarenessUpdateRepository.findBySocialAwarenessUpdateId(social_awareness_update_id);
	}

	@Override
	public CategoryAndScore getCategoryAndScoreBySocialAwarenessUpdateIdAndScore(
			long social_awareness_update_id, double score) {
		// A null result from the id lookup is turned into NOT_FOUND before the category is read.
		SocialAwarenessUpdate socialAwarenessUpdate = getSocialAwarenessUpdateById(social_awareness_update_id);
		if (socialAwarenessUpdate == null) {
			throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.social.awareness.update.is.not.found"));
		}
		// The score argument is passed through unchanged.
		CategoryDTO category = dataService.getCategoryByDataSetId(socialAwarenessUpdate.getData_set_id());
		CategoryAndScore categoryAndScore = new CategoryAndScore();
		categoryAndScore.setCategory(category);
		categoryAndScore.setScore(score);
		return categoryAndScore;
	}

	@Override
	public List<String[]> getTextList() {
		// Rows keep the order the repository returns them in.
		List<Object[]> list = socialAwarenessUpdateRepository.getTextListOrderByDataSetId();
		List<String[]> texts = new ArrayList<>();
		for(Object[] item: list) {
			// Only the first two columns of each row are kept; a column that is not a String
			// throws ClassCastException.
			texts.add(new String[] {(String)item[0], (String)item[1]});
		}
		return texts;
	}
	
	@Override
	public List<SocialAwarenessUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate) {
		// The date strings are passed through unchanged, so they must already be in the format the
		// repository query compares against.
		return socialAwarenessUpdateRepository.findByStudentIdAndBetweenFromDateAndEndDate(student_id, fromDate, toDate);
	}

	@Override
	public List<SocialAwarenessUpdate> getSocialAwarenessUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate){
		CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();

		CriteriaQuery<SocialAwarenessUpdate> query = criteriaBuilder.createQuery(SocialAwarenessUpdate.class);
		Root<SocialAwarenessUpdate> root = query.from(SocialAwarenessUpdate.class);

		List<Predicate> predicates = new ArrayList<>();

		// A null or empty id list returns a new empty list without querying, so no filter-less
		// query over all students is ever run.
		if(AppUtils.isNotNullOrEmpty(student_ids)) {
			predicates.add(criteriaBuilder.in(root.get("student_id")).value(student_ids));
			// The date filter is added only when both bounds are present; with one bound null the
			// query returns all dates for the listed students.
			if(fromDate != null && toDate != null) {
				System.out.println("getSocialAwarenessUpdateByStudentIds FromDate " + DateUtils.dailyDateFormat.format(fromDate) + " - " + "ToDate " + DateUtils.dailyDateFormat.format(toDate));
				// The criteria between is inclusive at both ends, so updates stamped exactly at
				// fromDate or toDate are included.
				predicates.add(criteriaBuilder.between(root.get("createdAt"), fromDate, toDate));
			}

			// Results come back ordered by createdAt ascending.
			query.where(predicates.toArray(new Predicate[0])).orderBy(criteriaBuilder.asc(root.get("createdAt")));

			TypedQuery<SocialAwarenessUpdate> typedQuery = entityManager.createQuery(query);
			List<SocialAwarenessUpdate> socialAwarenessUpdateList = typedQuery.getResultList();
			System.out.println("SocialAwarenessUpdate Count = " + socialAwarenessUpdateList.size());
			return socialAwarenessUpdateList;
		}
		return new ArrayList<>();
	}

	@Override
	public AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date) {
		// The updates are fetched once and shared by both standard splits below.
		List<SocialAwarenessUpdateDTO> socialAwarenessUpdateDTOS = socialAwarenessUpdateCriteriaRepository.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, from_date, to_date);

		// Each list gets its own call to getTextToDisplay2 because the counting mutates the
		// elements in place. Copying one list into two ArrayLists would share the same elements,
		// and both splits would add to the same counters.
		AssessmentOccurrenceByStandards byStandards = AssessmentOccurrenceByStandards.builder()
			._3_5(new ArrayList<>(socialAwarenessUpdateCriteriaRepository.getTextToDisplay2()))
			._6_12(new ArrayList<>(socialAwarenessUpdateCriteriaRepository.getTextToDisplay2()))
			.build();

		Set<Long> _3_5_standard_ids = standardClient.get3_5StandardIds();
		Set<Long> _6_12_standard_ids = standardClient.get6_12StandardIds();

		// The same update list is filtered separately for each split, so an update whose standard
		// id is in both sets is counted in both lists.
		setSocialAwarenessByStandard(student_ids, _3_5_standard_ids, byStandards.get_3_5(), socialAwarenessUpdateDTOS);
		setSocialAwarenessByStandard(student_ids, _6_12_standard_ids, byStandards.get_6_12(), socialAwarenessUpdateDTOS);

		return byStandards;
	}

	@Override
	public SocialAwarenessUpdateDTO getById(long social_awareness_update_id) {
		return socialAwarenessUpdateCriteriaRepository.findById(social_awareness_update_id);
	}

	@Override
	public List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date fromDate, Date toDate) {

		// Unlike the split by standards, every fetched update is counted, and the percentage is
		// taken over all of them.
		List<SocialAwarenessUpdateDTO> socialAwarenessUpdateDTOS = socialAwarenessUpdateCriteriaRepository.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, fromDate, toDate);

		//Fill occurrence values into the text list
		return setSocialAwareness(student_ids, socialAwarenessUpdateCriteriaRepository.getTextToDisplay3(), socialAwarenessUpdateDTOS);
	}

	/**
	 * Texts match when both the English and Spanish text agree ignoring case, and a null text on a
	 * DTO throws NullPointerException. Occurrence is added to whatever value the element already
	 * holds. Count divides occurrence by the number of students: 5 matches among 3 students passes
	 * 5.0 / 3 ≈ 1.667 to the rounding helper. Because this is double division, an empty student
	 * set yields Infinity or NaN rather than an exception.
	 */
	private void setSocialAwarenessByStandard(Set<Long> student_ids, Set<Long> standardIds, List<AssessmentOccurrence> assessmentOccurrences, List<SocialAwarenessUpdateDTO> socialAwarenessUpdateDTOS) {

		// Collecting into a Set merges DTOs that are equal under their equals, which also shrinks
		// the denominator used for the average.
		Set<SocialAwarenessUpdateDTO> byStandards = socialAwarenessUpdateDTOS.stream().filter(r -> standardIds.contains(r.getStandard_id())).collect(Collectors.toSet());

		//Count occurrences of each text and the per-student count
		for (AssessmentOccurrence assessmentOccurrence : assessmentOccurrences) {
			for (SocialAwarenessUpdateDTO dto : byStandards) {
				if (dto.getText().equalsIgnoreCase(assessmentOccurrence.getText_to_display()) && dto.getText_es().equalsIgnoreCase(assessmentOccurrence.getText_to_display_es())) {
					assessmentOccurrence.setOccurrence(assessmentOccurrence.getOccurrence() + 1);
				}
			}
			// A failure in the helper is printed and skipped, leaving that element's count
			// unchanged while the loop continues.
			try {
				assessmentOccurrence.setCount(DigitUtils.doubleHalfUpWithScaleOf2((double) assessmentOccurrence.getOccurrence() / student_ids.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//Set occurrence average value
		for (AssessmentOccurrence assessmentOccurrence : assessmentOccurrences) {
			try {
				// The average takes this text's occurrence against the number of updates left
				// after the standard filter, for example 5 against 20.
				assessmentOccurrence.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(assessmentOccurrence.getOccurrence(), byStandards.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors setSocialAwarenessByStandard without the standard filter or set conversion, so
	 * duplicate DTOs each count. The list passed in is mutated and returned as the same object.
	 */
	private List<OccurrenceAndOccurrenceAverage> setSocialAwareness(Set<Long> student_ids, List<OccurrenceAndOccurrenceAverage> occurrenceAndOccurrenceAverages, List<SocialAwarenessUpdateDTO> socialAwarenessUpdateDTOS) {

		//Count occurrences of each text and the per-student count
		for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
			for (SocialAwarenessUpdateDTO dto : socialAwarenessUpdateDTOS) {
				if (dto.getText().equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display()) && dto.getText_es().equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display_es())) {
					occurrenceAndOccurrenceAverage.setOccurrence(occurrenceAndOccurrenceAverage.getOccurrence() + 1);
				}
			}
			try {
				occurrenceAndOccurrenceAverage.setCount(DigitUtils.doubleHalfUpWithScaleOf2((double) occurrenceAndOccurrenceAverage.getOccurrence() / student_ids.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//Set occurrence average value
		for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
			try {
				// The denominator is the full fetched update list, so an empty fetch gives every
				// text an occurrence of 0 over 0, and the outcome depends on how
				// getPercentageInTwoDigit handles a zero divisor.
				occurrenceAndOccurrenceAverage.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(occurrenceAndOccurrenceAverage.getOccurrence(), socialAwarenessUpdateDTOS.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return occurrenceAndOccurrenceAverages;
	}
		 		
}
