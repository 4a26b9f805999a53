/*
 * Manages records of responsible decision making updates: creating them with a score copied from
 * their data set, listing one student's records as paged wrappers that carry the data set's image
 * and color, and tallying how often each display text occurs for a group of students in a date
 * range. Reads go through a Spring Data repository, a criteria repository that yields DTOs and
 * display-text templates, and one JPA Criteria query built directly on the EntityManager. Data set
 * details come from DataSetService and standard id sets from StandardClient. The tally methods
 * fetch the DTOs once and pass them to private helpers, which update the template rows in place
 * and return or expose them.
 */
package com.fenvidor.focus.server.responsibledecisionmaking.service;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.assessment.model.CategoryAndScore;
import com.fenvidor.focus.server.category.dto.CategoryDTO;
import com.fenvidor.focus.server.client.StandardClient;
import com.fenvidor.focus.server.data.model.OccurrenceAndOccurrenceAverage;
import com.fenvidor.focus.server.dataset.dto.DataSetDTO;
import com.fenvidor.focus.server.dataset.entity.DataSet;
import com.fenvidor.focus.server.dataset.service.DataSetService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.responsibledecisionmaking.dto.ResponsibleDecisionMakingUpdateDTO;
import com.fenvidor.focus.server.responsibledecisionmaking.entity.ResponsibleDecisionMakingUpdate;
import com.fenvidor.focus.server.responsibledecisionmaking.model.AssessmentOccurrenceByStandards;
import com.fenvidor.focus.server.responsibledecisionmaking.repository.ResponsibleDecisionMakingUpdateCriteriaRepository;
import com.fenvidor.focus.server.responsibledecisionmaking.repository.ResponsibleDecisionMakingUpdateRepository;
import com.fenvidor.focus.server.responsibledecisionmaking.wrapper.ResponsibleDecisionMakingUpdateWrapper;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Order;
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
public class ResponsibleDecisionMakingUpdateServiceImpl implements ResponsibleDecisionMakingUpdateService {

    /**
     * Supplies DTOs that carry a standard id, plus the display-text template lists that the tally
     * helpers count into.
     */
    private final ResponsibleDecisionMakingUpdateCriteriaRepository responsibleDecisionMakingUpdateCriteriaRepository;

    /**
     * Used only by getResponsibleDecisionMakingUpdateByStudentIds, which builds its query by hand.
     */
    private final EntityManager entityManager;

    private final ResponsibleDecisionMakingUpdateRepository responsibleDecisionMakingUpdateRepository;

    private final DataSetService dataService;

    private final MessageService messageService;

    /**
     * Source of the two standard id sets, named 3_5 and 6_12, that split the tally in
     * getByStudentIdsAndFromDateAndToDate.
     */
    private final StandardClient standardClient;

    public ResponsibleDecisionMakingUpdateServiceImpl(ResponsibleDecisionMakingUpdateCriteriaRepository responsibleDecisionMakingUpdateCriteriaRepository, EntityManager entityManager, ResponsibleDecisionMakingUpdateRepository responsibleDecisionMakingUpdateRepository, DataSetService dataService, MessageService messageService, StandardClient standardClient) {
        this.responsibleDecisionMakingUpdateCriteriaRepository = responsibleDecisionMakingUpdateCriteriaRepository;
        this.entityManager = entityManager;
        this.responsibleDecisionMakingUpdateRepository = responsibleDecisionMakingUpdateRepository;
        this.dataService = dataService;
        this.messageService = messageService;
        this.standardClient = standardClient;
    }


    /**
     * Looks up the data set named by the incoming entity and rejects the request with 404 when it
     * is absent. The data set's score then overwrites whatever score the caller set, so the stored
     * score always comes from the data set. The entity returned by save is what the caller
     * receives.
     */
    @Override
    public ResponsibleDecisionMakingUpdate createResponsibleDecisionMakingUpdate(ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate) {
        DataSet dataSet = dataService.getDataSetById(responsibleDecisionMakingUpdate.getData_set_id());
        if (dataSet == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.data.set.is.not.found"));
        }
        responsibleDecisionMakingUpdate.setScore(dataSet.getScore());
        return responsibleDecisionMakingUpdateRepository.save(responsibleDecisionMakingUpdate);
    }

    /**
     * Builds the same wrappers as getByStudentId, but calls addDataSetImages on each DataSet
     * entity before reading its image, rather than using the batch DTO lookup.
     */
    @Override
    public Page<ResponsibleDecisionMakingUpdateWrapper> getResponsibleDecisionMakingUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // As in getByStudentId, "desc" in any case sorts descending; anything else, or none,
        // ascending.
        Pageable paging = PageRequest.of(pageNo, pageSize, "desc".equalsIgnoreCase(orderBy) ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
        Page<ResponsibleDecisionMakingUpdate> pagedResult = responsibleDecisionMakingUpdateRepository.findByStudentId(student_id, paging);
        // The page is rebuilt from the original pageable and total count, so page numbers and
        // totals describe the repository query, not just the mapped rows.
        return new PageImpl<ResponsibleDecisionMakingUpdateWrapper>(pagedResult.stream().map(log -> {
            ResponsibleDecisionMakingUpdateWrapper wrapper = new ResponsibleDecisionMakingUpdateWrapper();
            // Each row here makes its own data set lookup plus an image load. A missing data set
            // leaves image and color unset.
            DataSet dataSet = dataService.getDataSetById(log.getData_set_id());
            dataService.addDataSetImages(dataSet);
            wrapper.setResponsible_decision_making_update_id(log.getResponsible_decision_making_update_id());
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


    /**
     * Batch form of the log listing: distinct data set ids from the page are fetched in one call
     * and joined to rows through a map. For example, a page of 10 rows that reference 3 data sets
     * makes one getDataSetByIds call with 3 ids. Rows whose id is not returned keep image and
     * color unset.
     */
    @Override
    public Page<ResponsibleDecisionMakingUpdateWrapper> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // sortBy goes straight into Sort.by, so it must name a property that the repository query
        // can sort on.
        Pageable paging = PageRequest.of(pageNo, pageSize, "desc".equalsIgnoreCase(orderBy)
                ? Sort.by(sortBy).descending()
                : Sort.by(sortBy).ascending());

        Page<ResponsibleDecisionMakingUpdate> pagedResult = responsibleDecisionMakingUpdateRepository.findByStudentId(student_id, paging);

        List<Long> data_set_ids = pagedResult
                .stream()
                .map(ResponsibleDecisionMakingUpdate::getData_set_id)
                .distinct()
                .collect(Collectors.toList());

        Map<Long, DataSetDTO> dataSetMap = new HashMap<>();

        // An empty page, for example when pageNo is past the last page, skips the data set call
        // entirely.
        if (!AppUtils.isNullOrEmpty(data_set_ids)) {
            dataService.getDataSetByIds(data_set_ids)
                    .forEach(dataSet -> dataSetMap.put(dataSet.getData_set_id(), dataSet));
        }

        List<ResponsibleDecisionMakingUpdateWrapper> wrappers = pagedResult.stream().map(log -> {
            ResponsibleDecisionMakingUpdateWrapper wrapper = new ResponsibleDecisionMakingUpdateWrapper();
            DataSetDTO dataSet = dataSetMap.get(log.getData_set_id());
            wrapper.setResponsible_decision_making_update_id(log.getResponsible_decision_making_update_id());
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
        }).collect(Collectors.toList());

        return new PageImpl<>(wrappers, pagedResult.getPageable(), pagedResult.getTotalElements());
    }

    /**
     * Returns whatever the repository yields, which may be null.
     * getCategoryAndScoreByResponsibleDecisionMakingUpdateIdAndScore checks for that case.
     */
    @Override
    public ResponsibleDecisionMakingUpdate getResponsibleDecisionMakingUpdateById(long responsible_decision_making_update_id) {
        return responsibleDecisionMakingUpdateRepository.findByResponsibleDecisionMakingUpdateId(responsible_decision_making_update_id);
    }

    /**
     * Only the category comes from stored data, through the record's data set. The score in the
     * result is the caller's argument, not the score saved on the record.
     */
    @Override
    public CategoryAndScore getCategoryAndScoreByResponsibleDecisionMakingUpdateIdAndScore(long responsible_decision_making_update_id, final double score) {
        ResponsibleDecisionMakingUpdate responsibleDecisionMakingUpdate = getResponsibleDecisionMakingUpdateById(responsible_decision_making_update_id);
        if (responsibleDecisionMakingUpdate == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.responsible.decision.making.update.is.not.found"));
        }
        CategoryDTO category = dataService.getCategoryByDataSetId(responsibleDecisionMakingUpdate.getData_set_id());

        CategoryAndScore categoryAndScore = new CategoryAndScore();
        categoryAndScore.setCategory(category);
        categoryAndScore.setScore(score);

        return categoryAndScore;
    }


    @Override
    public List<String[]> getTextList() {
        // Each row has two columns, each cast to String. The list keeps the repository's order.
        List<Object[]> list = responsibleDecisionMakingUpdateRepository.getTextListOrderByDataSetId();
        List<String[]> texts = new ArrayList<>();
        for (Object[] item : list) {
            texts.add(new String[]{(String) item[0], (String) item[1]});
        }
        return texts;
    }

    /**
     * The date bounds stay strings here; the repository query decides how they are parsed and
     * compared.
     */
    @Override
    public List<ResponsibleDecisionMakingUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate) {
        return responsibleDecisionMakingUpdateRepository.findByStudentIdAndBetweenFromDateAndEndDate(student_id, fromDate, toDate);
    }

    /**
     * Builds a JPA Criteria query on the entity: student_id must be in the given list, and
     * createdAt may be filtered to a range. Results are ordered by createdAt ascending. A null or
     * empty id list returns a new empty list without running any query.
     */
    @Override
    public List<ResponsibleDecisionMakingUpdate> getResponsibleDecisionMakingUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<ResponsibleDecisionMakingUpdate> query = criteriaBuilder.createQuery(ResponsibleDecisionMakingUpdate.class);
        Root<ResponsibleDecisionMakingUpdate> root = query.from(ResponsibleDecisionMakingUpdate.class);
        List<Predicate> predicates = new ArrayList<>();

        if (AppUtils.isNotNullOrEmpty(student_ids)) {
            predicates.add(criteriaBuilder.in(root.get("student_id")).value(student_ids));
            // The date filter applies only when both bounds are present; a single bound is
            // ignored. Criteria between includes both ends.
            if (fromDate != null && toDate != null) {
                // Logging goes to standard output, not to a logger.
                System.out.println("getResponsibleDecisionMakingUpdateByStudentIds FromDate " + DateUtils.dailyDateFormat.format(fromDate) + " - ToDate " + DateUtils.dailyDateFormat.format(toDate));
                predicates.add(criteriaBuilder.between(root.<Date>get("createdAt"), fromDate, toDate));
            }
            // Passing several predicates to where joins them with AND.
            query.where(predicates.toArray(new Predicate[]{}))
                    .orderBy(criteriaBuilder.asc(root.get("createdAt")));
            TypedQuery<ResponsibleDecisionMakingUpdate> typedQuery = entityManager.createQuery(query);
            final List<ResponsibleDecisionMakingUpdate> responsibleDecisionMakingUpdateList = typedQuery.getResultList();
            System.out.println("ResponsibleDecisionMakingUpdate Count = " + responsibleDecisionMakingUpdateList.size());
            return responsibleDecisionMakingUpdateList;
        }

        return new ArrayList<>();
    }

    /**
     * Fetches the DTOs in the range once and counts them twice, once for each standard set. Each
     * set gets its own template list, from its own getTextToDisplay2 call copied into a new
     * ArrayList. Their occurrence counts therefore accumulate in separate lists.
     */
    @Override
    public AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date) {
        List<ResponsibleDecisionMakingUpdateDTO> responsibleDecisionMakingUpdateDTOS =
                responsibleDecisionMakingUpdateCriteriaRepository.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, from_date, to_date);

        AssessmentOccurrenceByStandards byStandards = AssessmentOccurrenceByStandards.builder()
                ._3_5(new ArrayList<>(responsibleDecisionMakingUpdateCriteriaRepository.getTextToDisplay2()))
                ._6_12(new ArrayList<>(responsibleDecisionMakingUpdateCriteriaRepository.getTextToDisplay2()))
                .build();

        Set<Long> _3_5_standard_ids = standardClient.get3_5StandardIds();
        Set<Long> _6_12_standard_ids = standardClient.get6_12StandardIds();
        // A DTO whose standard id appears in both sets is counted in both lists.
        setResponsibleDecisionMakingByStandard(student_ids, _3_5_standard_ids, byStandards.get_3_5(), responsibleDecisionMakingUpdateDTOS);
        setResponsibleDecisionMakingByStandard(student_ids, _6_12_standard_ids, byStandards.get_6_12(), responsibleDecisionMakingUpdateDTOS);

        return byStandards;
    }

    @Override
    public ResponsibleDecisionMakingUpdateDTO getById(long responsible_decision_making_update_id) {
        return responsibleDecisionMakingUpdateCriteriaRepository.findById(responsible_decision_making_update_id);
    }

    /**
     * Same DTO fetch as getByStudentIdsAndFromDateAndToDate, but counted against the
     * getTextToDisplay3 templates with no standard filter. The percentage denominator is every DTO
     * in the range.
     */
    @Override
    public List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date) {
        List<ResponsibleDecisionMakingUpdateDTO> responsibleDecisionMakingUpdateDTOS =
                responsibleDecisionMakingUpdateCriteriaRepository.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, from_date, to_date);
        return setResponsibleDecisionMaking(student_ids, responsibleDecisionMakingUpdateCriteriaRepository.getTextToDisplay3(), responsibleDecisionMakingUpdateDTOS);
    }

    /**
     * Counts matching DTOs into each template row and derives two figures per row. A DTO matches a
     * row when both its English and Spanish texts equal the row's texts, ignoring case. Counting
     * adds to whatever occurrence the row already holds.
     */
    private void setResponsibleDecisionMakingByStandard(Set<Long> student_ids, Set<Long> standardIds, List<AssessmentOccurrence> assessmentOccurrences, List<ResponsibleDecisionMakingUpdateDTO> responsibleDecisionMakingUpdateDTOS) {
        // Collected into a Set, so DTOs that are equal under their equals method are counted once.
        // The Set size is also the denominator for occurrence_average.
        Set<ResponsibleDecisionMakingUpdateDTO> byStandards = responsibleDecisionMakingUpdateDTOS.stream().filter(r -> standardIds.contains(r.getStandard_id())).collect(Collectors.toSet());

        for (AssessmentOccurrence assessmentOccurrence : assessmentOccurrences) {
            for (ResponsibleDecisionMakingUpdateDTO dto : byStandards) {
                if (dto.getText().equalsIgnoreCase(assessmentOccurrence.getText_to_display())
                        && dto.getText_es().equalsIgnoreCase(assessmentOccurrence.getText_to_display_es())) {
                    assessmentOccurrence.setOccurrence(assessmentOccurrence.getOccurrence() + 1);
                }
            }
            try {
                // count is occurrences per student, rounded half-up to two decimals. For example,
                // 7 matches over 4 students gives 1.75, and 5 over 3 gives 1.67. With no students
                // the division yields NaN or Infinity. Any exception from the rounding is printed,
                // and count keeps its previous value.
                assessmentOccurrence.setCount(DigitUtils.doubleHalfUpWithScaleOf2((double) assessmentOccurrence.getOccurrence() / student_ids.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the tally loop, so every row's occurrence is final before its percentage is
        // taken.
        for (AssessmentOccurrence assessmentOccurrence : assessmentOccurrences) {
            try {
                // The percentage is taken by getPercentageInTwoDigit from the row's occurrence and
                // the number of filtered DTOs. A failure is printed and leaves occurrence_average
                // unchanged.
                assessmentOccurrence.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(assessmentOccurrence.getOccurrence(), byStandards.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unfiltered counterpart of setResponsibleDecisionMakingByStandard. It updates the passed
     * template list in place and returns that same list.
     */
    private List<OccurrenceAndOccurrenceAverage> setResponsibleDecisionMaking(Set<Long> student_ids, List<OccurrenceAndOccurrenceAverage> occurrenceAndOccurrenceAverages, List<ResponsibleDecisionMakingUpdateDTO> responsibleDecisionMakingUpdateDTOS) {
        for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
            for (ResponsibleDecisionMakingUpdateDTO dto : responsibleDecisionMakingUpdateDTOS) {
                // Matching needs both language texts to agree, ignoring case. A DTO that matches
                // several rows counts once toward each of them.
                if (dto.getText().equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display())
                        && dto.getText_es().equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display_es())) {
                    occurrenceAndOccurrenceAverage.setOccurrence(occurrenceAndOccurrenceAverage.getOccurrence() + 1);
                }
            }
            try {
                // For example, 3 matches across 2 students gives a count of 1.5. Exceptions are
                // printed and swallowed, so the row keeps its earlier count.
                occurrenceAndOccurrenceAverage.setCount(DigitUtils.doubleHalfUpWithScaleOf2((double) occurrenceAndOccurrenceAverage.getOccurrence() / student_ids.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
            try {
                // The denominator is every DTO fetched in the range, with no de-duplication. For
                // example, 3 matches among 12 DTOs are passed as 3 and 12.
                occurrenceAndOccurrenceAverage.setOccurrence_average(DigitUtils.getPercentageInTwoDigit(occurrenceAndOccurrenceAverage.getOccurrence(), responsibleDecisionMakingUpdateDTOS.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return occurrenceAndOccurrenceAverages;
    }

}
