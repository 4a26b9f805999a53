/*
 * Records student mood updates, alerts on repeated negative moods, reports per-emotion counts and
 * percentages for a date range, and remaps stored mood updates onto sub mood and standard catalog
 * entries in two steps. The remapping is split: reviewUpdate rebuilds the review table by choosing
 * a target mood and sub mood for every stored mood update, and applyReviewUpdate later copies
 * those targets back onto the mood updates. The selection helpers share one rule: they skip any
 * catalog entry whose sub mood is the top sub mood of another entry with the same mood and
 * standard. Each selection path ends in updateMoodUpdateReview, which fills the target fields.
 * Catalog data (moods, sub moods, sub mood and standard rows) is fetched from the remote clients
 * once per run and passed down as lists rather than kept in fields.
 */
package com.fenvidor.focus.server.moodupdate.service;

import com.fenvidor.focus.server.assessment.dto.AssessmentDTO;
import com.fenvidor.focus.server.assessment.repository.AssessmentCoreRepository;
import com.fenvidor.focus.server.client.MoodClient;
import com.fenvidor.focus.server.client.NotificationClient;
import com.fenvidor.focus.server.client.StudentClient;
import com.fenvidor.focus.server.client.SubMoodAndStandardClient;
import com.fenvidor.focus.server.client.SubMoodClient;
import com.fenvidor.focus.server.data.model.EmotionCountAndAverage;
import com.fenvidor.focus.server.data.model.EmotionsByStandards;
import com.fenvidor.focus.server.data.model.SubEmotionCountAndAverage;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.mood.dto.MoodDTO;
import com.fenvidor.focus.server.mood.repository.MoodRepository;
import com.fenvidor.focus.server.mood.wrapper.MoodUpdateAndStreak;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdate;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdateReview;
import com.fenvidor.focus.server.moodupdate.helper.MoodUpdateHelper;
import com.fenvidor.focus.server.moodupdate.repository.MoodUpdateRepository;
import com.fenvidor.focus.server.moodupdate.repository.MoodUpdateReviewRepository;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.pvstate.model.PVState;
import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.request.GetStudentsByIdsRequest;
import com.fenvidor.focus.server.studentstreak.service.moodupdate.StreakMoodUpdateService;
import com.fenvidor.focus.server.submood.dto.SubMoodDTO;
import com.fenvidor.focus.server.submoodandstandard.dto.SubMoodAndStandardDTO;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Spring service bean whose collaborators are all constructor-injected into final fields; no
 * per-request values are kept in fields, so calls only share the injected beans.
 */
@Service
public class MoodUpdateServiceImpl implements MoodUpdateService {

    private final MoodRepository moodRepository;
    private final MoodUpdateRepository moodUpdateRepository;
    private final MoodUpdateReviewRepository moodUpdateReviewRepository;
    private final StudentClient studentClient;
    /**
     * Called after every created mood update to advance the student's happy streak; its result is
     * returned together with the new record.
     */
    private final StreakMoodUpdateService streakMoodUpdateService;
    private final MessageService messageService;
    private final AssessmentCoreRepository assessmentCoreRepository;
    private final SubMoodClient subMoodClient;
    private final SubMoodAndStandardClient subMoodAndStandardClient;
    private final MoodClient moodClient;
    /**
     * Receives the sad, nervous and angry alerts built in create.
     */
    private final NotificationClient notificationClient;

    public MoodUpdateServiceImpl(MoodRepository moodRepository, MoodUpdateRepository moodUpdateRepository, MoodUpdateReviewRepository moodUpdateReviewRepository, StudentClient studentClient, StreakMoodUpdateService streakMoodUpdateService, MessageService messageService, AssessmentCoreRepository assessmentCoreRepository, SubMoodClient subMoodClient, SubMoodAndStandardClient subMoodAndStandardClient, MoodClient moodClient, NotificationClient notificationClient) {
        this.moodRepository = moodRepository;
        this.moodUpdateRepository = moodUpdateRepository;
        this.moodUpdateReviewRepository = moodUpdateReviewRepository;
        this.studentClient = studentClient;
        this.streakMoodUpdateService = streakMoodUpdateService;
        this.messageService = messageService;
        this.assessmentCoreRepository = assessmentCoreRepository;
        this.subMoodClient = subMoodClient;
        this.subMoodAndStandardClient = subMoodAndStandardClient;
        this.moodClient = moodClient;
        this.notificationClient = notificationClient;
    }

    @Override
    public List<MoodUpdateDTO> getLastThreeMoodsByStudentId(long student_id) {
        return this.moodUpdateRepository.getLastThreeMoodsByStudentId(student_id);
    }

    @Override
    public MoodUpdateDTO getById(long self_awareness_id) {
        // The self awareness id is used directly as the mood update id; reviewUpdate relies on the
        // same match when it looks up assessments by mood update ids.
        return this.moodUpdateRepository.findById(self_awareness_id);
    }

    @Override
    public Page<MoodUpdateDTO> getByStudentId(long student_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // The sort is descending only when orderBy is exactly "desc", case-sensitive; any other
        // value, including "DESC", sorts ascending on the property named by sortBy. pageNo is
        // zero-based as PageRequest expects, so pageNo 0 with pageSize 10 returns the first ten
        // rows.
        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
        return this.moodUpdateRepository.findPageByStudentId(student_id, paging);
    }

    @Override
    public void applyReviewUpdate(String token) {
        // The review table is filled by reviewUpdate; while it is empty this returns before
        // anything is fetched or written.
        List<MoodUpdateReview> moodUpdateReviews = this.moodUpdateReviewRepository.findAll();
        if (AppUtils.isNullOrEmpty(moodUpdateReviews))
            return;
        List<MoodDTO> moodDTOS = this.moodClient.getAllMoods();
        List<SubMoodDTO> subMoodDTOS = this.subMoodClient.getAllSubMoods(token);
        // peek changes each loaded mood update in place while the list is collected, so the list
        // holds every mood update, changed or not, and all of them are sent to updateAll. Reviews
        // are matched on mood_update_id, and if one update has several review rows, findAny picks
        // one of them.
        List<MoodUpdateDTO> moodUpdateDTOS = this.moodUpdateRepository.findAll().stream().peek(moodUpdateDTO -> {
            MoodUpdateReview moodUpdateReview = moodUpdateReviews.stream()
                    .filter(mr -> mr.getMood_update_id() == moodUpdateDTO.getMood_update_id())
                    .findAny()
                    .orElse(null);
            // Mood updates with no review row keep their stored values.
            if (moodUpdateReview != null) {
                MoodDTO moodDTO = moodDTOS.stream()
                        .filter(m -> m.getMood_id() == moodUpdateReview.getNeed_to_update_mood_id())
                        .findAny()
                        .orElse(null);
                // The mood fields (id, English and Spanish text, and the score taken from the mood
                // weight) are replaced only when the review's target mood id exists in the mood
                // catalog. The sub mood and standard change only if the target sub mood id also
                // exists.
                if (moodDTO != null) {
                    moodUpdateDTO.setMood_id(moodDTO.getMood_id());
                    moodUpdateDTO.setText(moodDTO.getMood());
                    moodUpdateDTO.setText_es(moodDTO.getMood_es());
                    moodUpdateDTO.setScore(moodDTO.getWeight());
                    SubMoodDTO subMoodDTO = subMoodDTOS.stream()
                            .filter(sm -> sm.getSub_mood_id() == moodUpdateReview.getNeed_to_update_sub_mood_id())
                            .findAny().orElse(null);
                    if (subMoodDTO != null) {
                        moodUpdateDTO.setSub_mood_id(subMoodDTO.getSub_mood_id());
                        moodUpdateDTO.setSub_mood_text(subMoodDTO.getSub_mood());
                        moodUpdateDTO.setSub_mood_text_es(subMoodDTO.getSub_mood_es());
                        moodUpdateDTO.setStandard_id(moodUpdateReview.getFrom_standard_id());
                    }
                } else if (moodUpdateReview.getFrom_standard_id() != 0) {
                    moodUpdateDTO.setStandard_id(moodUpdateReview.getFrom_standard_id());
                }
            }
        }).collect(Collectors.toList());
        this.moodUpdateRepository.updateAll(moodUpdateDTOS);
    }

    @Override
    @Async
    public void reviewUpdate(String token) {
        // The table is cleared first and saveAll runs only after the loop, so any exception in
        // between, such as a missing student, leaves the review table empty until a later run
        // completes.
        this.moodUpdateReviewRepository.truncateTable();
        List<MoodUpdateDTO> moodUpdateDTOS = this.moodUpdateRepository.findAll();
        // Assessments are fetched by self awareness id using the mood update ids, then keyed in a
        // map so each review attaches its assessment id without a scan. If two assessments share
        // an id, the later one in the list wins.
        List<AssessmentDTO> assessmentDTOS = this.assessmentCoreRepository.findBySelfAwarenessIds(moodUpdateDTOS.stream().map(MoodUpdateDTO::getMood_update_id).collect(Collectors.toList()));
        Map<Long, AssessmentDTO> assessmentDTOMap = new HashMap<>();
        assessmentDTOS.forEach(assessmentDTO -> assessmentDTOMap.put(assessmentDTO.getSelf_awareness_id(), assessmentDTO));
        // distinct keeps the student request to one id per student, even when a student has many
        // mood updates.
        List<Long> student_ids = moodUpdateDTOS.stream().map(MoodUpdateDTO::getStudent_id).distinct().collect(Collectors.toList());
        List<StudentCoreDTO> studentDTOS = this.studentClient.getStudentsByIds(GetStudentsByIdsRequest.builder().ids(student_ids).build());
        List<MoodDTO> moodDTOS = this.moodClient.getAllMoods(token);
        List<SubMoodDTO> subMoodDTOS = this.subMoodClient.getAllSubMoods(token);
        List<SubMoodAndStandardDTO> subMoodAndStandardDTOS = this.subMoodAndStandardClient.getAll(token);

        // Progress is written to standard output only; nothing here depends on it.
        System.out.println("Total Need To Update: " + moodUpdateDTOS.size());

        List<MoodUpdateReview> moodUpdateReviews = new ArrayList<>();
        for (MoodUpdateDTO moodUpdateDTO : moodUpdateDTOS) {

            // A linear scan per mood update; a mood update whose student is not returned by the
            // client stops the whole run with NOT_FOUND.
            StudentCoreDTO studentDTO = studentDTOS.stream()
                    .filter(s -> s.getStudent_id() == moodUpdateDTO.getStudent_id())
                    .findAny().orElse(null);
            if (studentDTO == null) {
                throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Student is not found: " + moodUpdateDTO.getStudent_id());
            }

            // The review starts as a copy of the current mood and sub mood plus the student's name
            // and current standard; the need_to_update fields are filled by the branches below.
            MoodUpdateReview moodUpdateReview = getMoodUpdateReview(moodUpdateDTO, studentDTO);
            AssessmentDTO assessment = assessmentDTOMap.get(moodUpdateDTO.getMood_update_id());
            if (assessment != null)
                moodUpdateReview.setAssessment_id(assessment.getAssessment_id());


            System.out.println("-----------------------------------------------------------------");
            System.out.println("Get Mood Update Data For: ");
            System.out.println("Mood_update_id: " + moodUpdateReview.getMood_update_id()
                    + "   Standard_id: " + moodUpdateReview.getStandard_id()
                    + "   Mood_id: " + moodUpdateReview.getMood_id()
                    + "   Mood: " + moodUpdateReview.getText()
                    + "   Score: " + moodUpdateReview.getScore()
                    + "   Sub_mood_id: " + moodUpdateReview.getSub_mood_id()
                    + "   Sub_mood: " + moodUpdateReview.getSub_mood_text());

            // Sub mood id 0 marks an update saved without a sub mood, so a target has to be chosen
            // from the mood text or the mood id.
            if (moodUpdateDTO.getSub_mood_id() == 0L) {

                // Panic maps to one of two fixed catalog entries by standard: standard_id 6 or
                // below uses entry 106, anything higher uses 540. If that entry is absent,
                // updateMoodUpdateReview receives null and the review gets no target.
                if (moodUpdateDTO.getText().equals("Panic")) {
                    long standard_id = studentDTO.getStandard_id();
                    if (standard_id <= 6L) {
                        SubMoodAndStandardDTO subMoodAndStandardDTO = subMoodAndStandardDTOS.stream()
                                .filter(s -> s.getSub_mood_and_standard_id() == 106L).findAny().orElse(null);
                        moodUpdateReview = updateMoodUpdateReview(moodUpdateReview, subMoodAndStandardDTO, moodDTOS, subMoodDTOS);
                    } else {
                        SubMoodAndStandardDTO subMoodAndStandardDTO = subMoodAndStandardDTOS.stream()
                                .filter(s -> s.getSub_mood_and_standard_id() == 540L).findAny().orElse(null);
                        moodUpdateReview = updateMoodUpdateReview(moodUpdateReview, subMoodAndStandardDTO, moodDTOS, subMoodDTOS);
                    }
                } else if (moodUpdateDTO.getText().equals("Unmotivated")) {
                    moodUpdateReview = getSubMoodAndStandardByStandardIdAndMoodText(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
                } else if (moodUpdateDTO.getText().equals("Nervous")) {
                    moodUpdateReview = getSubMoodAndStandardByStandardIdAndMoodText(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
                } else if (moodUpdateDTO.getText().equals("Hopeful")) {
                    moodUpdateReview = getSubMoodAndStandardByStandardIdAndMoodText(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
                } else if (moodUpdateDTO.getText().equals("Content")) {
                    moodUpdateReview = getSubMoodAndStandardByStandardIdAndMoodText(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
                } else if (moodUpdateDTO.getText().equals("Shy")) {
                    moodUpdateReview = getSubMoodAndStandardByStandardIdAndMoodText(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
                } else {
                    // Any other text first tries a random entry for the same mood and standard;
                    // that method falls back to the lookup by name when it has no candidates.
                    moodUpdateReview = getSubMoodAndStandardByStandardIdAndMoodId(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
                }
            } else {
                // When a sub mood is already set, the exact mood, sub mood and student standard
                // combination is tried first. In this branch the need_to_update fields stay empty,
                // and only from_standard_id records where the combination was found.
                SubMoodAndStandardDTO subMoodAndStandardDTO = getStandardByMoodIdAndStandardIdAndSubMoodId(
                        moodUpdateReview.getMood_id(),
                        studentDTO.getStandard_id(),
                        moodUpdateReview.getSub_mood_id(), subMoodAndStandardDTOS
                );

                if (subMoodAndStandardDTO == null) {
                    // Search lower standards first, then higher ones
                    long standard_id = studentDTO.getStandard_id();
                    // Example: a student in standard 4 with no match at 4 tries 3, 2 and 1 and
                    // stops at the first hit. The loop ends when it reaches 0, so standard 0 is
                    // never tried.
                    for (; standard_id > 0; standard_id--) {
                        subMoodAndStandardDTO = getStandardByMoodIdAndStandardIdAndSubMoodId(
                                moodUpdateReview.getMood_id(),
                                standard_id,
                                moodUpdateReview.getSub_mood_id(), subMoodAndStandardDTOS
                        );
                        if (subMoodAndStandardDTO != null)
                            break;
                    }
                    // Reached only when no lower standard matched. The upward scan restarts at the
                    // student's own standard, which was already tried, and runs up to 13
                    // inclusive. If neither direction finds a match, from_standard_id is left
                    // unset.
                    if (subMoodAndStandardDTO == null) {
                        standard_id = studentDTO.getStandard_id();
                        for (; standard_id <= 13; standard_id++) {
                            subMoodAndStandardDTO = getStandardByMoodIdAndStandardIdAndSubMoodId(
                                    moodUpdateReview.getMood_id(),
                                    standard_id,
                                    moodUpdateReview.getSub_mood_id(), subMoodAndStandardDTOS
                            );
                            if (subMoodAndStandardDTO != null)
                                break;
                        }
                    } else {
                        // Records the standard of the downward hit; the check below sets the same
                        // value again.
                        moodUpdateReview.setFrom_standard_id(standard_id);
                    }
                    // After a successful upward search, standard_id still holds the matching
                    // standard, because break skips the increment.
                    if (subMoodAndStandardDTO != null)
                        moodUpdateReview.setFrom_standard_id(standard_id);
                } else {
                    moodUpdateReview.setFrom_standard_id(studentDTO.getStandard_id());
                }
            }
            moodUpdateReviews.add(moodUpdateReview);
        }
        // All reviews are written in one call after the loop.
        this.moodUpdateReviewRepository.saveAll(moodUpdateReviews);
        System.out.println("Complete - Mood Update Review");
    }

    // Matches only sub moods that are not the top sub mood of another entry for the same mood and standard
    public SubMoodAndStandardDTO getStandardByMoodIdAndStandardIdAndSubMoodId(long mood_id, long standard_id, long sub_mood_id, List<SubMoodAndStandardDTO> subMoodAndStandardDTOS) {
        // Every candidate that matches all three ids triggers another full pass over the list with
        // noneMatch, so the cost grows with the square of the list size. Example: if an entry for
        // mood 2 and standard 5 has top sub mood 9, an entry for mood 2, standard 5 and sub mood 9
        // is never returned. Returns null when nothing qualifies.
        return subMoodAndStandardDTOS.stream()
                .filter(o -> o.getMood_id() == mood_id
                        && o.getStandard_id() == standard_id
                        && o.getSub_mood_id() == sub_mood_id
                        && subMoodAndStandardDTOS.stream().noneMatch(s -> s.getMood_id() == mood_id
                        && s.getStandard_id() == standard_id
                        && s.getTop_sub_mood_id() == sub_mood_id)
                )
                .findAny()
                .orElse(null);
    }

    /**
     * Used when no sub mood was recorded and the text is not one of the specially named moods. The
     * candidates are restricted to the review's standard, which is the student's current one, and
     * its mood.
     */
    @Override
    public MoodUpdateReview getSubMoodAndStandardByStandardIdAndMoodId(MoodUpdateReview moodUpdateReview, List<MoodDTO> moodDTOS, List<SubMoodDTO> subMoodDTOS, List<SubMoodAndStandardDTO> subMoodAndStandardDTOS) {

        // Candidates whose sub mood is another entry's top sub mood for the same standard and mood
        // are dropped. All remaining candidates share one standard, so sorting by standard_id
        // keeps them in list order.
        List<SubMoodAndStandardDTO> subMoodAndStandardDTOSByStandardIdAndMoodId = subMoodAndStandardDTOS.stream()
                .filter(subMoodAndStandardDTO1 -> subMoodAndStandardDTO1.getStandard_id() == moodUpdateReview.getStandard_id()
                        && subMoodAndStandardDTO1.getMood_id() == moodUpdateReview.getMood_id())
                .filter(subMoodAndStandardDTO1 -> {
                    long count = subMoodAndStandardDTOS.stream().filter(i ->
                            i.getStandard_id() == subMoodAndStandardDTO1.getStandard_id()
                                    && i.getMood_id() == subMoodAndStandardDTO1.getMood_id()
                                    && i.getTop_sub_mood_id() == subMoodAndStandardDTO1.getSub_mood_id()
                    ).count();
                    return count <= 0;
                })
                .sorted(Comparator.comparingLong(SubMoodAndStandardDTO::getStandard_id))
                .collect(Collectors.toList());
        System.out.println("-----------------------------------------------------------------");
        System.out.println("List Sub Moods:");
        // Logs each candidate whose mood and sub mood resolve in the catalogs; this has no effect
        // on the choice.
        for (SubMoodAndStandardDTO subMoodAndStandardDTO : subMoodAndStandardDTOSByStandardIdAndMoodId) {
            MoodDTO moodDTO = moodDTOS.stream()
                    .filter(m -> m.getMood_id() == subMoodAndStandardDTO.getMood_id())
                    .findAny().orElse(null);
            if (moodDTO != null) {
                SubMoodDTO subMoodDTO = subMoodDTOS.stream()
                        .filter(sm -> sm.getSub_mood_id() == subMoodAndStandardDTO.getSub_mood_id())
                        .findAny().orElse(null);
                if (subMoodDTO != null)
                    System.out.println("Standard_id: " + subMoodAndStandardDTO.getStandard_id()
                            + "   Mood_id: " + moodDTO.getMood_id()
                            + "   Mood: " + moodDTO.getMood()
                            + "   Score: " + moodDTO.getWeight()
                            + "   Sub_mood_id: " + subMoodDTO.getSub_mood_id()
                            + "   Sub_mood: " + subMoodDTO.getSub_mood());
            }
        }
        // Pick a random candidate
        SubMoodAndStandardDTO subMoodAndStandardDTOByStandardIdAndMoodId = subMoodAndStandardDTOSByStandardIdAndMoodId.stream()
                .skip(AppUtils.isNullOrEmpty(subMoodAndStandardDTOSByStandardIdAndMoodId) ? 0L : new Random().nextInt(subMoodAndStandardDTOSByStandardIdAndMoodId.size()))
                .findFirst().orElse(null);
        // The candidate is chosen by skipping a random number of entries in the range 0 to size-1.
        // For example, with 4 candidates, nextInt(4) returning 2 selects the third. An empty list
        // skips 0 and yields null, which sends the review to the lookup by name.
        if (subMoodAndStandardDTOByStandardIdAndMoodId != null)
            return updateMoodUpdateReview(moodUpdateReview, subMoodAndStandardDTOByStandardIdAndMoodId, moodDTOS, subMoodDTOS);
        return getSubMoodAndStandardByStandardIdAndMoodText(moodUpdateReview, moodDTOS, subMoodDTOS, subMoodAndStandardDTOS);
    }

    /**
     * Searches in three widening tiers, each with the same top-sub-mood exclusion. First it looks
     * for a sub mood whose name equals the review text at the review's standard, then for that
     * name in any standard, then for any entry under the mood whose name equals the text. The
     * first tier that finds a match wins.
     */
    @Override
    public MoodUpdateReview getSubMoodAndStandardByStandardIdAndMoodText(MoodUpdateReview moodUpdateReview, List<MoodDTO> moodDTOS, List<SubMoodDTO> subMoodDTOS, List<SubMoodAndStandardDTO> subMoodAndStandardDTOS) {

        SubMoodAndStandardDTO subMoodAndStandardDTOByStandardIdAndText = subMoodAndStandardDTOS.stream()
                .filter(subMoodAndStandardDTO -> {
                    // The sub mood with the matching name is looked up again for every catalog
                    // entry. Names are compared exactly and case-sensitively, and if several sub
                    // moods share the name, findAny picks one.
                    SubMoodDTO subMoodDTO = subMoodDTOS.stream()
                            .filter(sm -> sm.getSub_mood().equals(moodUpdateReview.getText()))
                            .findAny().orElse(null);
                    return subMoodAndStandardDTO.getStandard_id() == moodUpdateReview.getStandard_id()
                            && subMoodDTO != null && subMoodAndStandardDTO.getSub_mood_id() == subMoodDTO.getSub_mood_id();
                })
                .filter(subMoodAndStandardDTO -> {
                    long count = subMoodAndStandardDTOS.stream().filter(i ->
                            i.getStandard_id() == subMoodAndStandardDTO.getStandard_id()
                                    && i.getMood_id() == subMoodAndStandardDTO.getMood_id()
                                    && i.getTop_sub_mood_id() == subMoodAndStandardDTO.getSub_mood_id()
                    ).count();
                    return count <= 0;
                })
                .sorted(Comparator.comparingLong(SubMoodAndStandardDTO::getStandard_id))
                .findAny().orElse(null);

        // Second tier: the same sub mood name accepted at any standard, so the chosen entry's
        // standard can differ from the student's.
        if (subMoodAndStandardDTOByStandardIdAndText == null) {
            subMoodAndStandardDTOByStandardIdAndText = subMoodAndStandardDTOS.stream()
                    .filter(subMoodAndStandardDTO -> {
                        SubMoodDTO subMoodDTO = subMoodDTOS.stream()
                                .filter(sm -> sm.getSub_mood().equals(moodUpdateReview.getText()))
                                .findAny().orElse(null);
                        return subMoodDTO != null && subMoodAndStandardDTO.getSub_mood_id() == subMoodDTO.getSub_mood_id();
                    })
                    .filter(subMoodAndStandardDTO -> {
                        long count = subMoodAndStandardDTOS.stream().filter(i ->
                                i.getStandard_id() == subMoodAndStandardDTO.getStandard_id()
                                        && i.getMood_id() == subMoodAndStandardDTO.getMood_id()
                                        && i.getTop_sub_mood_id() == subMoodAndStandardDTO.getSub_mood_id()
                        ).count();
                        return count <= 0;
                    })
                    .sorted(Comparator.comparingLong(SubMoodAndStandardDTO::getStandard_id))
                    .findAny().orElse(null);
        }
        // Third tier: any entry under the mood whose name equals the text, whatever its sub mood
        // or standard. For example, text "Nervous" with no sub mood of that name falls to entries
        // of the mood named "Nervous".
        if (subMoodAndStandardDTOByStandardIdAndText == null) {
            subMoodAndStandardDTOByStandardIdAndText = subMoodAndStandardDTOS.stream()
                    .filter(subMoodAndStandardDTO -> {
                        MoodDTO moodDTO = moodDTOS.stream()
                                .filter(sm -> sm.getMood().equals(moodUpdateReview.getText()))
                                .findAny().orElse(null);
                        return moodDTO != null && subMoodAndStandardDTO.getMood_id() == moodDTO.getMood_id();
                    })
                    .filter(subMoodAndStandardDTO -> {
                        long count = subMoodAndStandardDTOS.stream().filter(i ->
                                i.getStandard_id() == subMoodAndStandardDTO.getStandard_id()
                                        && i.getMood_id() == subMoodAndStandardDTO.getMood_id()
                                        && i.getTop_sub_mood_id() == subMoodAndStandardDTO.getSub_mood_id()
                        ).count();
                        return count <= 0;
                    })
                    .sorted(Comparator.comparingLong(SubMoodAndStandardDTO::getStandard_id))
                    .findAny().orElse(null);
        }
        // If all three tiers return null, updateMoodUpdateReview returns the review unchanged.
        return updateMoodUpdateReview(moodUpdateReview, subMoodAndStandardDTOByStandardIdAndText, moodDTOS, subMoodDTOS);
    }

    /**
     * Fills the need_to_update fields only when the entry, its mood and its sub mood all resolve
     * in the catalogs; otherwise the review comes back untouched, so callers may pass null.
     * from_standard_id takes the chosen entry's standard, which can differ from the student's
     * standard when a fallback tier or search was used.
     */
    public MoodUpdateReview updateMoodUpdateReview(MoodUpdateReview moodUpdateReview, SubMoodAndStandardDTO subMoodAndStandardDTO, List<MoodDTO> moodDTOS, List<SubMoodDTO> subMoodDTOS) {
        if (subMoodAndStandardDTO != null) {
            MoodDTO moodDTO = moodDTOS.stream()
                    .filter(m -> m.getMood_id() == subMoodAndStandardDTO.getMood_id())
                    .findAny().orElse(null);
            if (moodDTO != null) {
                SubMoodDTO subMoodDTO = subMoodDTOS.stream()
                        .filter(sm -> sm.getSub_mood_id() == subMoodAndStandardDTO.getSub_mood_id())
                        .findAny().orElse(null);
                if (subMoodDTO != null) {
                    System.out.println("-----------------------------------------------------------------");
                    System.out.println("Print Sub Mood:");
                    System.out.println("Standard_id: " + subMoodAndStandardDTO.getStandard_id()
                            + "   Mood_id: " + moodDTO.getMood_id()
                            + "   Mood: " + moodDTO.getMood()
                            + "   Score: " + moodDTO.getWeight()
                            + "   Sub_mood_id: " + subMoodDTO.getSub_mood_id()
                            + "   Sub_mood: " + subMoodDTO.getSub_mood());

                    moodUpdateReview.setFrom_standard_id(subMoodAndStandardDTO.getStandard_id());
                    moodUpdateReview.setNeed_to_update_mood_id(moodDTO.getMood_id());
                    moodUpdateReview.setNeed_to_update_text(moodDTO.getMood());
                    moodUpdateReview.setNeed_to_update_text_es(moodDTO.getMood_es());
                    moodUpdateReview.setNeed_to_update_score(moodDTO.getWeight());
                    moodUpdateReview.setNeed_to_update_sub_mood_id(subMoodDTO.getSub_mood_id());
                    moodUpdateReview.setNeed_to_update_sub_mood_text(subMoodDTO.getSub_mood());
                    moodUpdateReview.setNeed_to_update_sub_mood_text_es(subMoodDTO.getSub_mood_es());
                }
            }
        }
        return moodUpdateReview;
    }

    /**
     * Builds the starting review from the stored mood update and the student's name and current
     * standard. The review id is set to 0, and the mood update's own standard is not copied, so
     * later lookups use the student's current standard.
     */
    private MoodUpdateReview getMoodUpdateReview(MoodUpdateDTO moodUpdateDTO, StudentCoreDTO studentDTO) {
        MoodUpdateReview moodUpdateReview = new MoodUpdateReview();
        moodUpdateReview.setMood_update_review_id(0L);
        moodUpdateReview.setMood_update_id(moodUpdateDTO.getMood_update_id());
        moodUpdateReview.setMood_id(moodUpdateDTO.getMood_id());
        moodUpdateReview.setText(moodUpdateDTO.getText());
        moodUpdateReview.setScore(moodUpdateDTO.getScore());
        moodUpdateReview.setSub_mood_id(moodUpdateDTO.getSub_mood_id());
        moodUpdateReview.setSub_mood_text(moodUpdateDTO.getSub_mood_text());
        moodUpdateReview.setStudent_id(moodUpdateDTO.getStudent_id());
        moodUpdateReview.setFirst_name(studentDTO.getFirst_name());
        moodUpdateReview.setLast_name(studentDTO.getLast_name());
        moodUpdateReview.setStandard_id(studentDTO.getStandard_id());
        return moodUpdateReview;
    }

    @Override
    public MoodUpdateAndStreak create(MoodUpdate request) {

        // Any score supplied in the request is replaced by the mood's weight before saving.
        MoodDTO moodById = this.moodRepository.findById(request.getMood_id());
        if (moodById == null)
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.mood.is.not.found"));
        request.setScore(moodById.getWeight());

        StudentCoreDTO student = this.studentClient.getByStudentId(GetByStudentIdRequest.builder().student_id(request.getStudent_id()).build());
        if (student == null)
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("student.is.not.found"));

        // containsMood compares the whole trimmed text with case ignored, so "Sad" or " sad "
        // triggers this but "sad and tired" does not. This alert is sent on every sad update,
        // apart from the repeat check further down.
        if (containsMood("sad", request.getText()) || containsMood("sad", request.getSub_mood_text())) {
            this.notificationClient.moodUpdate(
                    MoodUpdateNotification.builder()
                            .student_id(student.getStudent_id())
                            .text("is sad today (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                            .text_es("está triste hoy (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                            .build());
        }
        // The history query runs before the new update is saved, so the list holds only earlier
        // updates. Two earlier nervous entries within the last three days plus this one give the
        // three that the message reports; for example, nervous on two earlier days and again now
        // gives count 2 and sends the alert.
        if (containsMood("nervous", request.getText()) || containsMood("nervous", request.getSub_mood_text())) {
            List<MoodUpdateDTO> list = this.moodUpdateRepository.findByStudentIdInLast3Days(request.getStudent_id());
            int count = 0;
            for (MoodUpdateDTO m : list) {
                if (containsMood("nervous", m.getText()) || containsMood("nervous", m.getSub_mood_text())) count++;
            }
            if (count >= 2)
                this.notificationClient.moodUpdate(
                        MoodUpdateNotification.builder()
                                .student_id(student.getStudent_id())
                                .text("has selected nervous three times in a row. (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                                .text_es("ha seleccionado nervioso tres veces seguidas. (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                                .build()
                );
        }
        // Earlier updates count when they are angry or mad, while this branch starts only when the
        // current text is angry.
        if (containsMood("angry", request.getText()) || containsMood("angry", request.getSub_mood_text())) {
            List<MoodUpdateDTO> list = this.moodUpdateRepository.findByStudentIdInLast3Days(request.getStudent_id());
            int count = 0;
            for (MoodUpdateDTO m : list) {
                if (containsMood("mad", m.getText()) || containsMood("mad", m.getSub_mood_text())
                        || containsMood("angry", m.getText()) || containsMood("angry", m.getSub_mood_text())) count++;
            }
            if (count >= 2)
                this.notificationClient.moodUpdate(
                        MoodUpdateNotification.builder()
                                .student_id(student.getStudent_id())
                                .text("has selected angry three times in a row. (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                                .text_es("ha seleccionado enfadado tres veces seguidas. (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                                .build()
                );
        }
        // A sad update can send two alerts: the daily one above and this one when at least two
        // earlier sad or depressed updates fall within the last three days. Each of these branches
        // runs its own history query.
        if (containsMood("sad", request.getText()) || containsMood("sad", request.getSub_mood_text())) {
            List<MoodUpdateDTO> list = this.moodUpdateRepository.findByStudentIdInLast3Days(request.getStudent_id());
            int count = 0;
            for (MoodUpdateDTO m : list) {
                if (containsMood("sad", m.getText()) || containsMood("sad", m.getSub_mood_text())
                        || containsMood("depressed", m.getText()) || containsMood("depressed", m.getSub_mood_text()))
                    count++;
            }
            if (count >= 2)
                this.notificationClient.moodUpdate(
                        MoodUpdateNotification.builder()
                                .student_id(student.getStudent_id())
                                .text("has selected sad three times in a row. (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                                .text_es("ha seleccionado triste tres veces seguidas. (" + new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + ").")
                                .build()
                );
        }
        // The stored standard is the student's current one rather than a request value, and the
        // focus state name is derived from level_of_focus through PVState.
        MoodUpdateDTO moodUpdate = this.moodUpdateRepository.create(
                request.getStudent_id(),
                student.getStandard_id(),
                request.getMood_id(),
                request.getText(),
                request.getText_es(),
                request.getScore(),
                request.getLevel_of_focus(),
                request.getSub_mood_id(),
                request.getSub_mood_text(),
                request.getSub_mood_text_es(),
                PVState.getByLevelOfFocus(request.getLevel_of_focus()).name()
        );

        MoodUpdateAndStreak moodUpdateAndStreak = new MoodUpdateAndStreak();
        moodUpdateAndStreak.setMoodUpdate(moodUpdate);
        // The streak is advanced only after the record is saved, using the saved record's student
        // id.
        StreakDTO streak = this.streakMoodUpdateService.addStreakHappyInARow(moodUpdate.getStudent_id());
        moodUpdateAndStreak.setStreak(streak);
        return moodUpdateAndStreak;
    }

    @Override
    public List<EmotionCountAndAverage> getSelfAwarenessByStudentIdsAndCreatedBetweenFromDateAndToDate(Set<Long> student_ids, Date fromDate, Date toDate) {
        // The emotion list comes from the mood client, with sub emotions grouped into three
        // standard bands; counts and averages are written into these objects and returned.
        List<EmotionCountAndAverage> emotionCountAndAverages = this.moodClient.getAllEmotionsAndSubEmotions();
        List<MoodUpdateDTO> moodUpdateDTOS = this.moodUpdateRepository.findByStudentIdsAndBetweenFromDateAndEndDate(student_ids, fromDate, toDate);
        for (EmotionCountAndAverage e : emotionCountAndAverages) {
            // Example: with 20 updates in the range and 5 carrying this mood id, count is 5 and
            // average is 25.0, the share of all updates in the range as a percentage passed
            // through DigitUtils.doubleHalfUpWithScaleOf2.
            List<MoodUpdateDTO> emotion = moodUpdateDTOS.stream().filter(mu -> mu.getMood_id() == e.getEmotion_id()).collect(Collectors.toList());
            e.setCount(emotion.size());
            e.setAverage(DigitUtils.doubleHalfUpWithScaleOf2(((double) emotion.size() / moodUpdateDTOS.size()) * 100));
            // Bands are filled only from this emotion's updates. A band entry matches an update
            // when the update's standard is in the entry's standard_ids and its sub mood id equals
            // the entry's sub emotion id.
            if (e.getSub_emotions() != null) {
                setSubEmotionCount(e.getSub_emotions().get_k_2(), emotion);
                setSubEmotionCount(e.getSub_emotions().get_3_5(), emotion);
                setSubEmotionCount(e.getSub_emotions().get_6_12(), emotion);
            }
        }
        return emotionCountAndAverages;
    }

    /**
     * Each entry's count is written first and nested entries are processed recursively. Averages
     * for a level are computed only when that level's total is above zero, so a level with no
     * matches keeps whatever average it already held.
     */
    private void setSubEmotionCount(List<SubEmotionCountAndAverage> subEmotionCountAndAverages, List<MoodUpdateDTO> emotion) {
        if (!AppUtils.isNullOrEmpty(subEmotionCountAndAverages)) {
            long totalCount = 0;
            for (SubEmotionCountAndAverage s : subEmotionCountAndAverages) {
                long count = emotion.stream().filter(mu -> s.getStandard_ids().contains(mu.getStandard_id()) && mu.getSub_mood_id() == s.getSub_emotion_id()).count();
                s.setCount(count);
                totalCount += count;
                if (!AppUtils.isNullOrEmpty(s.getSub_emotion()))
                    setSubEmotionCount(s.getSub_emotions(), emotion);
            }
            // Example: counts 3 and 1 give a total of 4, so the averages become 75.0 and 25.0.
            if (totalCount > 0)
                setSubEmotionAverage(subEmotionCountAndAverages, totalCount);
        }
    }

    /**
     * Nested entries receive the same totalCount as their parent level. Because this runs after
     * the nested setSubEmotionCount call, a nested entry's final average is measured against the
     * parent level's total, replacing the one computed from its own level.
     */
    private void setSubEmotionAverage(List<SubEmotionCountAndAverage> subEmotionCountAndAverages, long totalCount) {
        for (SubEmotionCountAndAverage s : subEmotionCountAndAverages) {
            s.setAverage(DigitUtils.doubleHalfUpWithScaleOf2(((double) s.getCount() / totalCount) * 100));
            if (!AppUtils.isNullOrEmpty(s.getSub_emotion()))
                setSubEmotionAverage(s.getSub_emotions(), totalCount);
        }
    }

    /**
     * Despite the name, this is an equality test on the whole trimmed text with case ignored; null
     * or empty text never matches.
     */
    private boolean containsMood(String mood, String text) {
        return !AppUtils.isNullOrEmpty(text) && text.toLowerCase().trim().equalsIgnoreCase(mood.toLowerCase().trim());
    }

    @Override
    public EmotionsByStandards getSelfAwarenessByStudentIdsAndCreatedBetweenFromDateAndToDate2(Set<Long> student_ids, Date fromDate, Date toDate) {
        // Band-first version: each band's emotions are filled by MoodUpdateHelper.setEmotions2
        // from the full list of updates in the range, with no per-band filtering done here.
        EmotionsByStandards emotionCountAndAverages = this.moodClient.getAllEmotions();
        List<MoodUpdateDTO> moodUpdateDTOS = this.moodUpdateRepository.findByStudentIdsAndBetweenFromDateAndEndDate(student_ids, fromDate, toDate);
        MoodUpdateHelper.setEmotions2(emotionCountAndAverages.get_k_2(), moodUpdateDTOS);
        MoodUpdateHelper.setEmotions2(emotionCountAndAverages.get_3_5(), moodUpdateDTOS);
        MoodUpdateHelper.setEmotions2(emotionCountAndAverages.get_6_12(), moodUpdateDTOS);
        return emotionCountAndAverages;
    }

    @Override
    public List<MoodUpdateDTO> getByIds(List<Long> self_awareness_ids) {
        // The ids are handed straight to the repository, which reads them as mood update ids.
        return this.moodUpdateRepository.findByIds(self_awareness_ids);
    }
}
