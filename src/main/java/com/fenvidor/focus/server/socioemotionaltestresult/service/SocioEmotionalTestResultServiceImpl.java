/*
 * Loads socio-emotional test results from the database with JPA Criteria queries and groups them
 * into labelled time buckets for a dashboard. One lookup filters by student ids and a TimeLine
 * cutoff. The other filters by a student id set and an optional date range. The grouping method
 * expects the list from a lookup plus the same TimeLine, then seeds an ordered map with the period
 * labels from DateUtils and files each result under the English label and, for Spanish, a
 * localized one.
 */
package com.fenvidor.focus.server.socioemotionaltestresult.service;

import com.fenvidor.focus.server.dashboard.model.TimeLine;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SocioEmotionalTestResultServiceImpl implements SocioEmotionalTestResultService {
    @Autowired
    EntityManager entityManager;

    @Override
    public List<SocioEmotionalTestResult> getSocioEmotionalTestResultByStudentIds(List<Long> student_ids, TimeLine timeLine) {
        CriteriaBuilder cb = this.entityManager.getCriteriaBuilder();
        CriteriaQuery<SocioEmotionalTestResult> query = cb.createQuery(SocioEmotionalTestResult.class);
        Root<SocioEmotionalTestResult> root = query.from(SocioEmotionalTestResult.class);
        List<Predicate> predicates = new ArrayList<>();
        if (AppUtils.isNotNullOrEmpty(student_ids)) {
            predicates.add(cb.in(root.get("student_id")).value(student_ids));
            Date toDate = DateUtils.getToDateByTimeLine(timeLine);
            // timeLine is dereferenced here, so a null TimeLine fails before the query runs.
            System.out.println(timeLine.toString() + " - ToDate " + DateUtils.dailyDateFormat.format(toDate) + " - FromDate " + DateUtils.dailyDateFormat.format(new Date()));
            // The comparison is strict, so rows created exactly at the cutoff are excluded. The
            // raw Expression cast lets a Date bound be compared against root.get, which is
            // untyped.
            predicates.add(cb.greaterThan((Expression) root.get("createdAt"), toDate));
            query.where(predicates.toArray(new Predicate[0]));
            TypedQuery<SocioEmotionalTestResult> typedQuery = this.entityManager.createQuery(query);
            List<SocioEmotionalTestResult> socioEmotionalTestResultList = typedQuery.getResultList();
            System.out.println("SocioEmotionalTestResult Count = " + socioEmotionalTestResultList.size());
            return socioEmotionalTestResultList;
        }
        return new ArrayList<>();
    }

    @Override
    public LinkedHashMap<String[], List<SocioEmotionalTestResult>> getSocioEmotionalTestResultMapByTimeLine(TimeLine timeLine, List<SocioEmotionalTestResult> socioEmotionalTestResultList, String language) {
        LinkedHashMap<String[], List<SocioEmotionalTestResult>> testResultMap = null;
        switch (timeLine) {
            case DAILY:
                testResultMap = fillSocioEmotionalTestResultMap(DateUtils.getDailyLabels(language));
                for (SocioEmotionalTestResult testResult : socioEmotionalTestResultList) {
                    // Slot 0 always holds the English label. Slot 1 is set only for Spanish and
                    // stays null otherwise.
                    String[] keys = new String[2];
                    keys[0] = DateUtils.dailyDateFormat.format(testResult.getCreatedAt());
                    if (Language.isSpanish(language))
                        keys[1] = DateUtils.dailyDateFormat_es.format(testResult.getCreatedAt());
                    // String[] keys compare by identity, so a plain map lookup with this new array
                    // would never find a seeded key. Matching a result to its bucket depends
                    // entirely on addValueTotMap.
                    AppUtils.addValueTotMap(testResultMap, keys, testResult);
                }
                break;
            case WEEKLY:
                testResultMap = fillSocioEmotionalTestResultMap(DateUtils.getWeeklyLabels(language));
                for(SocioEmotionalTestResult testResult : socioEmotionalTestResultList) {
                    String[] keys = new String[2];
                    // Weekly buckets are labelled through getWeekendByDate, with the language
                    // passed as an argument instead of a separate formatter.
                    keys[0] = DateUtils.getWeekendByDate(testResult.getCreatedAt(), "en");
                    if(Language.isSpanish(language))
                        keys[1] = DateUtils.getWeekendByDate(testResult.getCreatedAt(), "es");
                    AppUtils.addValueTotMap(testResultMap, keys, testResult);
                }
                break;
            case MONTHLY:
                testResultMap = fillSocioEmotionalTestResultMap(DateUtils.getMonthlyLabels(language));
                for(SocioEmotionalTestResult testResult : socioEmotionalTestResultList) {
                    String[] keys = new String[2];
                    keys[0] = DateUtils.monthlyDateFormat.format(testResult.getCreatedAt());
                    if(Language.isSpanish(language))
                        keys[1] = DateUtils.monthlyDateFormat_es.format(testResult.getCreatedAt());
                    AppUtils.addValueTotMap(testResultMap, keys, testResult);
                }
                break;
            case YEARLY:
                testResultMap = fillSocioEmotionalTestResultMap(DateUtils.getYearlyLabels(language));
                for(SocioEmotionalTestResult testResult : socioEmotionalTestResultList) {
                    String[] keys = new String[2];
                    keys[0] = DateUtils.yearlyDateFormat.format(testResult.getCreatedAt());
                    if(Language.isSpanish(language))
                        keys[1] = DateUtils.yearlyDateFormat_es.format(testResult.getCreatedAt());
                    AppUtils.addValueTotMap(testResultMap, keys, testResult);
                }
                break;
        }
        return testResultMap;
    }

    /**
     * Gives every label array its own empty list, in list order. If the same array instance
     * appears twice, the later put reuses the entry instead of adding a new one.
     */
    private LinkedHashMap<String[], List<SocioEmotionalTestResult>> fillSocioEmotionalTestResultMap(List<String[]> keys) {
        LinkedHashMap<String[], List<SocioEmotionalTestResult>> map = new LinkedHashMap<>();
        for(String[] key : keys)
            map.put(key, new ArrayList<>());
        return map;
    }

    @Override
    public List<SocioEmotionalTestResult> getSocioEmotionalTestResultByStudentIds(LinkedHashSet<Long> student_ids, Date fromDate, Date toDate) {
        CriteriaBuilder cb = this.entityManager.getCriteriaBuilder();
        CriteriaQuery<SocioEmotionalTestResult> query = cb.createQuery(SocioEmotionalTestResult.class);
        Root<SocioEmotionalTestResult> root = query.from(SocioEmotionalTestResult.class);
        List<Predicate> predicates = new ArrayList<>();
        if (AppUtils.isNotNullOrEmpty(student_ids)) {
            predicates.add(cb.in(root.get("student_id")).value(student_ids));
        }
        // A range is applied only when both bounds are present, so a single bound is ignored.
        if(fromDate != null && toDate != null) {
            System.out.println("getSocioEmotionalTestResultByStudentIds FromDate " + DateUtils.dailyDateFormat.format(fromDate) + " - ToDate " + DateUtils.dailyDateFormat.format(toDate));
            // The range is inclusive on both ends, so rows at exactly fromDate or toDate match.
            predicates.add(cb.between((Expression) root.get("createdAt"), fromDate, toDate));
        }
        query.where(predicates.toArray(new Predicate[0]));
        TypedQuery<SocioEmotionalTestResult> typedQuery = this.entityManager.createQuery(query);
        List<SocioEmotionalTestResult> socioEmotionalTestResultList = typedQuery.getResultList();
        System.out.println("SocioEmotionalTestResult Count = " + socioEmotionalTestResultList.size());
        return socioEmotionalTestResultList;
    }
}
