/*
 * Stores student self-management update logs and reads them back in several forms. On create, each
 * log takes its score from the data set it names. Paged reads turn logs into wrappers that carry
 * the data set's image and color. The criteria read filters by student list and optional date
 * range. The two aggregation methods load DTOs for a student set and date range. They count the
 * matches for each display text (English and Spanish, ignoring case) and derive a per-student
 * count and an occurrence average. Both write these onto the text objects supplied by the criteria
 * repository, in place.
 */
package com.fenvidor.focus.server.selfmanagement.service;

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
import com.fenvidor.focus.server.selfmanagement.dto.SelfManagementUpdateDTO;
import com.fenvidor.focus.server.selfmanagement.entity.SelfManagementUpdate;
import com.fenvidor.focus.server.selfmanagement.repository.SelfManagementUpdateCriteriaRepository;
import com.fenvidor.focus.server.selfmanagement.repository.SelfManagementUpdateRepository;
import com.fenvidor.focus.server.selfmanagement.wrapper.SelfManagementUpdateWrapper;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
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

/**
 * Spring service bean; all collaborators arrive through the single constructor and are held in
 * final fields.
 */
@Service
public class SelfManagementUpdateServiceImpl implements SelfManagementUpdateService{

    /**
     * Used only to build the JPA criteria query in getSelfManagementUpdateByStudentIds; the other
     * reads go through the two repositories.
     */
    private final EntityManager entityManager;
    private final SelfManagementUpdateRepository selfManagementUpdateRepository;
    private final SelfManagementUpdateCriteriaRepository selfManagementUpdateCriteriaRepository;
    /**
     * Serves data set lookups (single, batch and with images) and the category lookup used by
     * getCategoryAndScoreBySelfManagementUpdateIdAndScore.
     */
    private final DataSetService dataService;
    private final MessageService messageService;
    private final StandardClient standardClient;

    public SelfManagementUpdateServiceImpl(EntityManager entityManager, SelfManagementUpdateRepository selfManagementUpdateRepository, SelfManagementUpdateCriteriaRepository selfManagementUpdateCriteriaRepository, DataSetService dataService, MessageService messageService, StandardClient standardClient) {
        this.entityManager = entityManager;
        this.selfManagementUpdateRepository = selfManagementUpdateRepository;
        this.selfManagementUpdateCriteriaRepository = selfManagementUpdateCriteriaRepository;
        this.dataService = dataService;
        this.messageService = messageService;
        this.standardClient = standardClient;
    }

    /**
     * The caller's score is always overwritten with the data set's score before saving. An unknown
     * data_set_id ends in a 404 carrying a localized message, and nothing is saved.
     */
    @Override
    public SelfManagementUpdate createSelfManagementUpdate(SelfManagementUpdate selfManagementUpdate){

        DataSet dataSet = this.dataService.getDataSetById(selfManagementUpdate.getData_set_id());
        if(dataSet == null){
            throw new ResponseStatusException(HttpStatus.NOT_FOUND,
                    this.messageService.getMessage("the.data.set.is.not.found"));
        }
        selfManagementUpdate.setScore(dataSet.getScore());
        return selfManagementUpdateRepository.save(selfManagementUpdate);
    }

    @Override
    public Page<SelfManagementUpdateWrapper> getSelfManagementUpdateLogByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // Only the exact string "desc" sorts descending; "DESC" or any other value falls back to
        // ascending. sortBy must name an entity property, and pageNo is zero-based as PageRequest
        // expects.
        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ?
                Sort.by(sortBy).descending() :
                Sort.by(sortBy).ascending());

        Page<SelfManagementUpdate> pagedResult = selfManagementUpdateRepository.findByStudentId(student_id, paging);

        // Fetches and decorates one data set per log, so a page of n logs makes n lookups. A
        // missing data set leaves image and color unset, as in getByStudentId.
        return new PageImpl<>(pagedResult.stream().map(log -> {
            SelfManagementUpdateWrapper wrapper = new SelfManagementUpdateWrapper();

            DataSet dataSet = this.dataService.getDataSetById(log.getData_set_id());
            this.dataService.addDataSetImages(dataSet);

            wrapper.setSelf_management_update_id(log.getSelf_management_update_id());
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
     * Same output as getSelfManagementUpdateLogByStudentId, but resolves all data sets for the
     * page in one batch call rather than one per log.
     */
    @Override
    public Page<SelfManagementUpdateWrapper> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ?
                Sort.by(sortBy).descending() :
                Sort.by(sortBy).ascending());

        Page<SelfManagementUpdate> pagedResult = selfManagementUpdateRepository.findByStudentId(student_id, paging);
        // Distinct ids keep the batch request small: a page of 10 logs spread over 3 data sets
        // asks for 3 ids.
        List<Long> data_set_ids = pagedResult.stream().map(SelfManagementUpdate::getData_set_id).distinct().collect(Collectors.toList());

        Map<Long, DataSetDTO> dataSetMap = new HashMap<>();
        // An empty page skips the batch lookup entirely, and every wrapper list stays empty.
        if (!AppUtils.isNullOrEmpty(data_set_ids)) {
            // Keyed by data_set_id, so if the batch returns two DTOs with one id, the later one
            // wins.
            this.dataService.getDataSetByIds(data_set_ids).forEach(dataSet -> dataSetMap.put(dataSet.getData_set_id(), dataSet));
        }

        List<SelfManagementUpdateWrapper> wrappers = pagedResult.stream().map(log -> {
            SelfManagementUpdateWrapper wrapper = new SelfManagementUpdateWrapper();
            DataSetDTO dataSet = dataSetMap.get(log.getData_set_id());
            wrapper.setSelf_management_update_id(log.getSelf_management_update_id());
            wrapper.setStudent_id(log.getStudent_id());
            wrapper.setData_set_id(log.getData_set_id());
            wrapper.setText(log.getText());
            wrapper.setText_es(log.getText_es());
            if(dataSet!=null){
                wrapper.setImage(dataSet.getImage());
                wrapper.setColor(dataSet.getColor());
            }
            wrapper.setCreatedAt(log.getCreatedAt());
            return wrapper;
        }).collect(Collectors.toList());

        // Keeps the repository's pageable and total, so clients page over logs exactly as stored,
        // one wrapper per log.
        return new PageImpl<>(wrappers, pagedResult.getPageable(), pagedResult.getTotalElements());
    }

    @Override
    public SelfManagementUpdate getSelfManagementUpdateById(long self_management_update_id) {
        return selfManagementUpdateRepository.findBySelfManagementUpdateId(self_management_update_id);
    }

    /**
     * The returned score is the argument as given, not the score saved on the update; only the
     * category comes from stored data. A missing update gives a 404.
     */
    @Override
    public CategoryAndScore getCategoryAndScoreBySelfManagementUpdateIdAndScore(long self_management_update_id, double score) {

        SelfManagementUpdate selfManagementUpdate = this.getSelfManagementUpdateById(self_management_update_id);
        if (selfManagementUpdate == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, this.messageService.getMessage("the.self.management.update.is.not.found"));
        }
        CategoryDTO category = this.dataService.getCategoryByDataSetId(selfManagementUpdate.getData_set_id());

        CategoryAndScore categoryAndScore = new CategoryAndScore();
        categoryAndScore.setCategory(category);
        categoryAndScore.setScore(score);

        return categoryAndScore;
    }

    @Override
    public List<String[]> getTextList() {
        // Each row is a two-column Object array; both columns are cast to String, so a non-string
        // column would raise ClassCastException here.
        List<Object[]> list = selfManagementUpdateRepository.getTextListOrderByDataSetId();
        List<String[]> texts = new ArrayList<>();
        for (Object[] item: list) {
            texts.add(new String[] { (String) item[0], (String) item[1] });
        }
        return texts;
    }

    @Override
    public List<SelfManagementUpdate> findByStudentIdAndBetweenFromDateAndEndDate(Long student_id, String fromDate, String toDate) {
        // The dates pass through as strings; how they are parsed and compared is left to the
        // repository query.
        return selfManagementUpdateRepository.findByStudentIdAndBetweenFromDateAndEndDate(student_id,fromDate, toDate);
    }
    @Override
    public List<SelfManagementUpdate> getSelfManagementUpdateByStudentIds(List<Long> student_ids, Date fromDate, Date toDate) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<SelfManagementUpdate> query = criteriaBuilder.createQuery(SelfManagementUpdate.class);
        Root<SelfManagementUpdate> root = query.from(SelfManagementUpdate.class);

        List<Predicate> predicates = new ArrayList<>();
        // A null or empty student list returns an empty list without querying, even when dates are
        // given, so no IN clause with zero values is ever built.
        if (AppUtils.isNotNullOrEmpty(student_ids)) {
            predicates.add(criteriaBuilder.in(root.get("student_id")).value(student_ids));

            // The date filter applies only when both bounds are present. JPA between includes both
            // ends, so logs stamped exactly at fromDate or toDate are returned.
            if (fromDate != null && toDate != null) {
                System.out.println("getSelfManagementUpdateByStudentIds FromDate " + DateUtils.dailyDateFormat.format(fromDate) + " - " + "ToDate " + DateUtils.dailyDateFormat.format(toDate));
                predicates.add(criteriaBuilder.between(root.<Date>get("createdAt"), fromDate, toDate));
            }

            // Results are ordered by createdAt ascending, oldest first.
            query.where(predicates.toArray(new Predicate[0]))
                    .orderBy(new Order[]{criteriaBuilder
                            .asc(root.get("createdAt"))});

            TypedQuery<SelfManagementUpdate> typedQuery = entityManager.createQuery(query);
            List<SelfManagementUpdate> selfManagementUpdateList = typedQuery.getResultList();
            System.out.println("SelfManagementUpdate Count = " + selfManagementUpdateList.size());

            return selfManagementUpdateList;
        }

        return new ArrayList<>();
    }

    @Override
    public AssessmentOccurrenceByStandards getByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date) {
        // One DTO list serves both grade bands; each band filters it separately below.
        List<SelfManagementUpdateDTO> selfManagementUpdateDTOS = selfManagementUpdateCriteriaRepository.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, from_date, to_date);

        // getTextToDisplay2 is called once per band, so the two bands get separate list objects to
        // accumulate counts into.
        AssessmentOccurrenceByStandards byStandards = AssessmentOccurrenceByStandards.builder()
                ._3_5(new ArrayList<>(selfManagementUpdateCriteriaRepository.getTextToDisplay2()))
                ._6_12(new ArrayList<>(selfManagementUpdateCriteriaRepository.getTextToDisplay2())).build();
        // Standard id sets come from the external standard client; each band counts only DTOs
        // whose standard_id is in its set.
        Set<Long> _3_5_standard_ids = standardClient.get3_5StandardIds();
        Set<Long> _6_12_standard_ids = standardClient.get6_12StandardIds();

        // A DTO whose standard_id appears in both sets is counted in both bands.
        this.setSelfManagementByStandard(student_ids, _3_5_standard_ids, byStandards.get_3_5(), selfManagementUpdateDTOS);
        this.setSelfManagementByStandard(student_ids, _6_12_standard_ids, byStandards.get_6_12(), selfManagementUpdateDTOS);
        return byStandards;
    }

    @Override
    public SelfManagementUpdateDTO getById(long self_management_update_id) {
        return this.selfManagementUpdateCriteriaRepository.findById(self_management_update_id);
    }

    @Override
    public List<OccurrenceAndOccurrenceAverage> getOccurrenceAndOccurrenceAverageByStudentIdsAndFromDateAndToDate(Set<Long> student_ids, Date from_date, Date to_date) {
        // Unlike the band version, there is no standard filter: every DTO in range is counted
        // against the text list.
        List<SelfManagementUpdateDTO> selfManagementUpdateDTOS = selfManagementUpdateCriteriaRepository.findByStudentIdsAndBetweenFromDateAndToDate2(student_ids, from_date, to_date);
        List<OccurrenceAndOccurrenceAverage> occurrenceAndOccurrenceAverages =  selfManagementUpdateCriteriaRepository.getTextToDisplay3();
        return this.setSelfManagement(student_ids, occurrenceAndOccurrenceAverages, selfManagementUpdateDTOS);
    }


    /**
     * Collecting to a Set drops DTOs that are equal under their equals method, so
     * byStandards.size() can be smaller than the number of matching logs.
     */
    private void setSelfManagementByStandard(Set<Long> student_ids, Set<Long> standardIds, List<AssessmentOccurrence> assessmentOccurrences, List<SelfManagementUpdateDTO> selfManagementUpdateDTOS) {
        Set<SelfManagementUpdateDTO> byStandards =  selfManagementUpdateDTOS.stream()
                .filter(r -> standardIds.contains(r.getStandard_id()))
                .collect(Collectors.toSet());

        for (AssessmentOccurrence assessmentOccurrence : assessmentOccurrences) {
            for (SelfManagementUpdateDTO dto : byStandards) {
                // A DTO matches only when both its English and Spanish texts equal the display
                // texts, ignoring case; a match on one language alone is not counted.
                if(dto.getText().equalsIgnoreCase(assessmentOccurrence.getText_to_display())
                        &&
                        dto.getText_es().equalsIgnoreCase(assessmentOccurrence.getText_to_display_es())
                ){
                    // Increments start from whatever occurrence the repository supplied, so
                    // repeated calls on the same objects would keep adding.
                    assessmentOccurrence.setOccurrence(assessmentOccurrence.getOccurrence()+1L);
                }
            }
            // Count is matches per student, rounded to two places: 3 matches across 2 students
            // gives 1.50. Double division means an empty student set yields NaN or infinity rather
            // than ArithmeticException; any exception from the helper is printed and the count
            // keeps its prior value.
            try{
                assessmentOccurrence.setCount(DigitUtils.
                        doubleHalfUpWithScaleOf2(
                                ((double) assessmentOccurrence.getOccurrence()) / student_ids.size()
                        ));
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        // Runs after the counting loop, and every text in the band shares the same denominator,
        // byStandards.size(). With 3 matches among 12 band logs, the helper receives 3 and 12.
        for (AssessmentOccurrence assessmentOccurrence : assessmentOccurrences) {
            try{
                assessmentOccurrence.setOccurrence_average(
                        DigitUtils.getPercentageInTwoDigit(assessmentOccurrence.getOccurrence(), byStandards.size())
                );
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }


    /**
     * Mutates the supplied text objects in place and returns the same list. The matching and
     * per-student count follow setSelfManagementByStandard.
     */
    private List<OccurrenceAndOccurrenceAverage> setSelfManagement(Set<Long> student_ids, List<OccurrenceAndOccurrenceAverage> occurrenceAndOccurrenceAverages, List<SelfManagementUpdateDTO> selfManagementUpdateDTOS) {
        for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
            for (SelfManagementUpdateDTO dto : selfManagementUpdateDTOS) {
                if(dto.getText().equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display())
                        &&
                        dto.getText_es().equalsIgnoreCase(occurrenceAndOccurrenceAverage.getText_to_display_es())
                ){
                    occurrenceAndOccurrenceAverage.setOccurrence(occurrenceAndOccurrenceAverage.getOccurrence()+1L);
                }
            }
            try{
                occurrenceAndOccurrenceAverage.setCount(DigitUtils.
                        doubleHalfUpWithScaleOf2(
                                ((double) occurrenceAndOccurrenceAverage.getOccurrence()) / student_ids.size()
                        ));
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        // The average denominator is the full DTO list size, duplicates included, since no Set is
        // built here; an empty DTO list leaves that error to the helper's catch.
        for (OccurrenceAndOccurrenceAverage occurrenceAndOccurrenceAverage : occurrenceAndOccurrenceAverages) {
            try{
                occurrenceAndOccurrenceAverage.setOccurrence_average(
                        DigitUtils.getPercentageInTwoDigit(occurrenceAndOccurrenceAverage.getOccurrence(), selfManagementUpdateDTOS.size())
                );
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
        return occurrenceAndOccurrenceAverages;
    }

}
