/*
 * Reads and writes the mood_update table, mostly with JdbcTemplate and positional parameters, and
 * computes per-emotion self-awareness figures through a JPA Criteria query. Every reader that
 * selects whole rows turns them into MoodUpdateDTO with the shared mapRow. IN lists are built from
 * one "?" per id, so id values stay bound parameters. For analytics, the grouped counts from
 * getSELAnalyticsByStudentIdsForSelfAwareness are laid over the full ordered mood list from
 * getTextToDisplay by mapToAssessmentOccurrence, which also adds percentage shares. Errors
 * propagate except in findById, which returns null.
 */
package com.fenvidor.focus.server.moodupdate.repository;

import com.fenvidor.focus.server.assessment.model.AssessmentOccurrence;
import com.fenvidor.focus.server.moodupdate.dto.MoodUpdateDTO;
import com.fenvidor.focus.server.moodupdate.entity.MoodUpdate;
import com.fenvidor.focus.server.pvstate.model.PVState;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DigitUtils;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;
import org.springframework.web.server.ResponseStatusException;

import static com.fenvidor.focus.server.utils.AppUtils.isNullOrEmpty;
import static java.sql.Statement.RETURN_GENERATED_KEYS;
import static java.util.Objects.requireNonNull;
import static org.springframework.http.HttpStatus.CONFLICT;

@Repository
public class MoodUpdateRepositoryImpl implements MoodUpdateRepository{
    /**
     * Used only by the Criteria query; JdbcTemplate handles every other statement.
     */
    private final EntityManager entityManager;
    private final JdbcTemplate jdbcTemplate;

    public MoodUpdateRepositoryImpl(EntityManager entityManager, JdbcTemplate jdbcTemplate) {
        this.entityManager = entityManager;
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Expects every listed column in the result set. JDBC getLong, getFloat and getDouble return 0
     * for SQL NULL, so absent ids or scores read as 0. pv_state text goes through
     * PVState.valueOfOrDefault.
     */
    public static MoodUpdateDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
        return MoodUpdateDTO.builder()
                .mood_update_id(rs.getLong("mood_update_id"))
                .student_id(rs.getLong("student_id"))
                .standard_id(rs.getLong("standard_id"))
                .mood_id(rs.getLong("mood_id"))
                .text(rs.getString("text"))
                .text_es(rs.getString("text_es"))
                .sub_mood_id(rs.getLong("sub_mood_id"))
                .sub_mood_text(rs.getString("sub_mood_text"))
                .sub_mood_text_es(rs.getString("sub_mood_text_es"))
                .level_of_focus(rs.getFloat("level_of_focus"))
                .pv_state(PVState.valueOfOrDefault(rs.getString("pv_state")))
                .score(rs.getDouble("score"))
                .createdAt(rs.getTimestamp("created_at"))
                .build();
    }

    @Override
    public MoodUpdateDTO create(long student_id, long standard_id, long mood_id, String text, String text_es, double score, float level_of_focus, long sub_mood_id, String sub_mood_text, String sub_mood_text_es, String pv_state) {
        // Placeholder order must match this column list; the setters below fill positions 1 to 12
        // in the same order.
        final String INSERT_SQL = "INSERT INTO mood_update (student_id, standard_id, mood_id, text, text_es, score, level_of_focus, sub_mood_id, sub_mood_text, sub_mood_text_es, pv_state, created_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        KeyHolder holder = new GeneratedKeyHolder();
        jdbcTemplate.update( connection -> {
            // Without RETURN_GENERATED_KEYS the driver reports no key and the holder stays empty.
            PreparedStatement ps = connection.prepareStatement(INSERT_SQL, RETURN_GENERATED_KEYS);
            ps.setLong(1, student_id);
            ps.setLong(2, standard_id);
            ps.setLong(3, mood_id);
            ps.setString(4, text);
            ps.setString(5, text_es);
            ps.setDouble(6, score);
            ps.setFloat(7,level_of_focus);
            ps.setLong(8, sub_mood_id);
            ps.setString(9, sub_mood_text);
            ps.setString(10, sub_mood_text_es);
            ps.setString(11, pv_state);
            // created_at comes from the application server clock in its default zone, not from the
            // database clock.
            ps.setTimestamp(12, Timestamp.valueOf(LocalDateTime.now()));
            return ps;
        }, holder);
        // requireNonNull throws NullPointerException if no key came back. The key is read as an
        // int and then widened to long for the lookup.
        int mood_update_id = requireNonNull( holder.getKey()).intValue();
        // The row is read back so the caller gets the stored values, including the timestamp; this
        // can be null if the reread fails.
        return findById(mood_update_id);
    }

    @Override
    public MoodUpdateDTO findById(long id) {
        final String SQL = "SELECT * FROM mood_update WHERE mood_update_id = ? ";
        try {
            // queryForObject throws on zero rows and on more than one row. Both cases, and any
            // other failure, end in the catch, so null means either not found or failed.
            return jdbcTemplate.queryForObject(SQL,
                    (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum),
                    id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<MoodUpdateDTO> getLastThreeMoodsByStudentId(long student_id) {
        // Newest is decided by the highest id, not by created_at; a student with fewer than three
        // rows gets fewer back.
        final String SQL = "SELECT * FROM mood_update WHERE student_id = ? ORDER BY mood_update_id DESC LIMIT 3";
        return jdbcTemplate.query(SQL,
                new Object[]{student_id},
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum)
        );
    }

    @Override
    public List<MoodUpdateDTO> findAll() {
        final String SQL = "SELECT * FROM mood_update ORDER BY mood_update_id ASC ";
        return jdbcTemplate.query(SQL,
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum));
    }

    @Override
    public List<MoodUpdateDTO> findAllWithSubMoodIdZero() {
        // Same ascending id order as findAll, limited to rows whose sub_mood_id is 0.
        final String SQL = "SELECT * FROM mood_update WHERE sub_mood_id = 0 ORDER BY mood_update_id ASC ";
        return jdbcTemplate.query(SQL,
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum));
    }

    @Override
    public void updateAll(List<MoodUpdateDTO> moodUpdateDTOS) {
        // Overwrites every mood field and standard_id, keyed by mood_update_id; student_id,
        // level_of_focus, pv_state and created_at are left as they are.
        final String UPDATE_SQL = "UPDATE mood_update SET mood_id = ?, text = ?, text_es = ?, score = ?, sub_mood_id = ?, sub_mood_text = ?, " +
                "sub_mood_text_es = ?, standard_id = ? WHERE mood_update_id = ? ";

        Integer updatedCount = jdbcTemplate.execute(
                conn -> conn.prepareStatement(UPDATE_SQL),
                (PreparedStatement ps) -> {
                    // One prepared statement is reused for all items. Each item sets all nine
                    // parameters before addBatch, so no value carries over from the previous item.
                    for (MoodUpdateDTO moodUpdateDTO : moodUpdateDTOS) {
                        ps.setLong(1, moodUpdateDTO.getMood_id());
                        ps.setString(2, moodUpdateDTO.getText());
                        ps.setString(3, moodUpdateDTO.getText_es());
                        ps.setDouble(4, moodUpdateDTO.getScore());
                        ps.setLong(5, moodUpdateDTO.getSub_mood_id());
                        ps.setString(6, moodUpdateDTO.getSub_mood_text());
                        ps.setString(7, moodUpdateDTO.getSub_mood_text_es());
                        ps.setLong(8, moodUpdateDTO.getStandard_id());
                        ps.setLong(9, moodUpdateDTO.getMood_update_id());
                        ps.addBatch();
                    }
                    // the statements that updated a row (SUCCESS_NO_INFO counts): the update count
                    // of the statement itself is not defined after a batch
                    return (int) Arrays.stream(ps.executeBatch()).filter(count -> count != 0).count();
                }
        );
        System.out.println("updatedCount: "+updatedCount);
        // Partial success passes: for three items with batch results 1, 0 and 1, the count is 2.
        // An empty input list gives a count of 0 and so also ends in 409 CONFLICT.
        if(updatedCount == null || updatedCount <= 0) throw new ResponseStatusException(CONFLICT,"Not updated!!!");
    }

    @Override
    public Page<MoodUpdateDTO> findPageByStudentId(long student_id, Pageable pageable) {
        // Uses the same join and filter as the page query, so the total matches the rows that can
        // be paged.
        String rowCountSql = "SELECT count(1) AS row_count FROM mood_update mu LEFT JOIN mood m ON mu.mood_id = m.mood_id WHERE mu.student_id = ? ";
        Integer total = jdbcTemplate.queryForObject(rowCountSql,
                (rs, i) -> rs.getInt(1),
                student_id);

        // The LEFT JOIN keeps updates whose mood_id has no mood row; their image columns are null.
        StringBuilder querySql  = new StringBuilder("SELECT mu.*, m.images_elementary, m.images_others, m.animated_image FROM " +
                "mood_update mu LEFT JOIN mood m ON mu.mood_id = m.mood_id " +
                "WHERE mu.student_id = ? ");
        for(Sort.Order order : pageable.getSort()){
            System.out.println("Property: "+order.getProperty());
            System.out.println("Direction: "+order.getDirection());
            // the sort property is written into the SQL, so only plain column names are accepted
            if (!order.getProperty().matches("[A-Za-z0-9_.]+")) continue;
            // The base SQL has no ORDER BY, so the first accepted order adds it and later ones add
            // a comma. For example, created_at DESC then mood_id ASC gives "ORDER BY created_at
            // DESC , mood_id ASC ". With an unsorted Pageable there is no ORDER BY, and the
            // database decides row order.
            querySql.append(querySql.indexOf("ORDER BY ") < 0 ? "ORDER BY " : ", ").append(order.getProperty()).append(" ").append(order.getDirection()).append(" ");
        }
        // Offset is page number times page size with pages counted from zero: page 2 of size 10
        // gives LIMIT 10 OFFSET 20.
        querySql.append("LIMIT ").append(pageable.getPageSize()).append(" ")
                .append("OFFSET ").append(pageable.getOffset());

        final List<MoodUpdateDTO> moodUpdateDTOS = jdbcTemplate.query(querySql.toString(),
                (rs, i) -> {
                    MoodUpdateDTO moodUpdateDTO = MoodUpdateRepositoryImpl.mapRow(rs,i);
                    // A null image column is concatenated as the text "null" after the path
                    // prefix.
                    moodUpdateDTO.setImage_elementary("/images/images_elementary/"+
                            rs.getString("images_elementary"));
                    moodUpdateDTO.setImage_others("/images/images_others/"+
                            rs.getString("images_others"));
                    moodUpdateDTO.setAnimated_image("/images/mood_gifs/"+
                            rs.getString("animated_image"));
                    return  moodUpdateDTO;
                },
                student_id);
        // A null count is reported as a total of 0.
        return new PageImpl<>(moodUpdateDTOS,pageable,total == null ? 0 : total);
    }

    @Override
    public List<MoodUpdateDTO> findByStudentId(Long student_id) {
        // Newest first by created_at, unlike getLastThreeMoodsByStudentId, which orders by id.
        final String SQL = "SELECT * FROM mood_update WHERE student_id = ? ORDER BY created_at DESC ";
        return jdbcTemplate.query(SQL,
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum), student_id);
    }

    @Override
    public List<MoodUpdateDTO> findByStudentIdInLast3Days(long student_id) {
        // The window is a rolling 72 hours measured by the database clock, not three calendar
        // days; DATE_SUB with INTERVAL is MySQL-style syntax.
        final String SQL = "SELECT * FROM mood_update WHERE student_id = ? AND created_at >= DATE_SUB(Now(),INTERVAL 3 DAY) ORDER BY created_at DESC ";
        return jdbcTemplate.query(SQL,
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum), student_id);
    }

    @Override
    public void deleteByStudentIds(Set<Long> student_ids) {
        // Returning early also avoids building an empty IN(), which is not valid SQL.
        if(AppUtils.isNullOrEmpty(student_ids)) return;
        // Three ids give "?,?,?"; %S upper-cases the inserted text, which leaves commas and
        // question marks unchanged.
        String inSql = String.join(",", Collections.nCopies(student_ids.size(), "?"));
        String SQL = "DELETE FROM mood_update WHERE student_id IN(%S)";
        try{
            jdbcTemplate.update(String.format(SQL, inSql), student_ids.toArray());
        } catch (Exception e){
            e.printStackTrace();
            // The failure is printed and then rethrown, so the caller still sees it.
            throw e;
        }
    }

    @Override
    public List<MoodUpdateDTO> findByStudentIdAndBetweenFromDateAndEndDate(long student_id,
                                                                           Date fromDate,
                                                                           Date toDate) {
        final String SQL = "SELECT * FROM mood_update mo_up " +
                "WHERE student_id = ? AND mo_up.created_at BETWEEN ? AND ? " +
                "ORDER BY mo_up.created_at desc ";
        return jdbcTemplate.query(SQL,
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum),
                student_id,
                new Timestamp(fromDate.getTime()),
                new Timestamp(toDate.getTime()));
    }

    @Override
    public List<MoodUpdateDTO> findByStudentIdsAndBetweenFromDateAndEndDate(Set<Long> student_ids,
                                                                            Date fromDate,
                                                                            Date toDate) {
        if(isNullOrEmpty(student_ids)) return new ArrayList<>();
        String inSql = String.join(",", Collections.nCopies(student_ids.size(), "?"));
        // Argument order must match placeholder order: two ids give [id1, id2, from, to] for
        // "IN(?,?) ... BETWEEN ? AND ?".
        List<Object> args = new ArrayList<>(student_ids);
        args.add(new Timestamp(fromDate.getTime()));
        args.add(new Timestamp(toDate.getTime()));

        final String SQL = "SELECT * FROM mood_update mo_up " +
                "WHERE student_id IN(%S) AND mo_up.created_at BETWEEN ? AND ? " +
                "ORDER BY mo_up.created_at desc ";
        return jdbcTemplate.query(String.format(SQL, inSql),
                            args.toArray(),
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum));
    }

    @Override
    public List<AssessmentOccurrence> getSELAnalyticsByStudentIdsForSelfAwareness(List<Long> studentIds, Date fromDate, Date toDate) {
        // With no students, no query runs, but the caller still gets every mood with zero counts.
        if(AppUtils.isNullOrEmpty(studentIds)) return mapToAssessmentOccurrence(new ArrayList<>());
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> c = qb.createQuery(Tuple.class);
        List<Predicate> predicates = new ArrayList<>();
        Root<MoodUpdate> rootMoodUpdate = c.from(MoodUpdate.class);
        predicates.add(qb.in(rootMoodUpdate.get("student_id")).value(studentIds));
        predicates.add(qb.between(rootMoodUpdate.<Date>get("createdAt"), fromDate, toDate));
        Expression<Number> occurrence = qb.coalesce(qb.count(rootMoodUpdate), 0);
        // count is the number of rows in a text group divided by the number of requested students,
        // a per-student average. For example, 7 rows across 3 students give 2.333, which the round
        // call below turns into 2.33.
        Expression<Number> quot = qb.coalesce(qb.quot(qb.count(rootMoodUpdate),
                (double) studentIds.size()), 0.0);
        Expression<Double> roundExpression = qb.function("round", Double.class,
                quot, qb.literal(2));
        c.multiselect(
                rootMoodUpdate.get("text").alias("text_to_display"),
                rootMoodUpdate.get("text_es").alias("text_to_display_es"),
                roundExpression.alias("count"),
                occurrence.alias("occurrence")).where(predicates.toArray(new Predicate[0]));
        // Groups on the English and Spanish text together, so the same English text paired with
        // two different Spanish texts forms two groups.
        c.groupBy(rootMoodUpdate.get("text"), rootMoodUpdate.get("text_es"));
        c.orderBy(qb.asc(rootMoodUpdate.get("text")),
                qb.asc(rootMoodUpdate.get("text_es")));
        TypedQuery<Tuple> typedQuery = entityManager.createQuery(c);
        // mood_id and occurrence_average are placeholders here; the average is filled in by
        // mapToAssessmentOccurrence.
        List<AssessmentOccurrence> list = typedQuery.getResultList()
                .stream()
                .map(tuple -> AssessmentOccurrence.builder()
                        .mood_id(0L)
                        .text_to_display(tuple.get("text_to_display",String.class))
                        .text_to_display_es(tuple.get("text_to_display_es",String.class))
                        .count(tuple.get("count", Double.class))
                        .occurrence(tuple.get("occurrence", Long.class))
                        .occurrence_average(0D)
                        .build())
                .collect(Collectors.toList());
        return mapToAssessmentOccurrence(list);
    }

    @Override
    public List<AssessmentOccurrence> getTextToDisplay(){
        // Builds new objects on every call, so mapToAssessmentOccurrence can change them without
        // affecting other calls.
        final String SQL = "SELECT m.mood, m.mood_es FROM mood m ORDER BY m.sort_index ASC ";
        return jdbcTemplate.query(SQL,
                (rs, i) -> AssessmentOccurrence.builder()
                        .mood_id(0L)
                        .text_to_display(rs.getString("mood"))
                        .text_to_display_es(rs.getString("mood_es"))
                        .count(0D)
                        .occurrence(0L)
                        .occurrence_average(0D)
                        .build());
    }

    /**
     * For each mood in sort_index order, the first grouped row whose two texts both match copies
     * over its count and occurrence. Grouped rows that match no mood are dropped, and moods with
     * no match keep zeros. A grouped row with null English text would make equals throw
     * NullPointerException.
     */
    public List<AssessmentOccurrence> mapToAssessmentOccurrence(List<AssessmentOccurrence> list) {
        List<AssessmentOccurrence> textToDisplayList = getTextToDisplay();
        if(!AppUtils.isNullOrEmpty(list)) {
            for (AssessmentOccurrence a : textToDisplayList) {
                list.stream()
                        .filter(o -> o.getText_to_display().equals(a.getText_to_display())
                                && o.getText_to_display_es().equals(a.getText_to_display_es()))
                        .findFirst()
                        .ifPresent(o -> {
                            a.setCount(o.getCount());
                            a.setOccurrence(o.getOccurrence());
                        });
            }
        }
        // For example, occurrences 3, 1 and 0 give a total of 4 and shares of 75.0, 25.0 and 0.0.
        // When the total is 0, each division is 0.0/0 and yields NaN before rounding.
        long totalOccurrence = textToDisplayList.stream()
                .map(AssessmentOccurrence::getOccurrence)
                .reduce(0L, Long::sum);
        // peek changes the same objects held in textToDisplayList, so the returned list holds
        // those objects with their shares set.
        return textToDisplayList.stream()
                .peek(t -> t.setOccurrence_average(DigitUtils.doubleHalfUpWithScaleOf2(
                        ((double) t.getOccurrence()) / totalOccurrence * 100)))
                .collect(Collectors.toList());
    }

    @Override
    public List<MoodUpdateDTO> findByStudentIdAndCreatedAt(long student_id, Date createdAt) {
        // Returns at most two rows created at or before the given time, chosen by highest id.
        final String SQL = "SELECT * FROM mood_update WHERE student_id = ? AND created_at <= ? ORDER BY mood_update_id DESC LIMIT 2";
        try {
            return jdbcTemplate.query(SQL,
                    (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum),
                    student_id, new Timestamp(createdAt.getTime()));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public List<MoodUpdateDTO> findByIds(List<Long> self_awareness_ids) {
        if(isNullOrEmpty(self_awareness_ids)) return new ArrayList<>();
        String inSql = String.join(",", Collections.nCopies(self_awareness_ids.size(), "?"));
        // Results come back newest first by created_at, not in input order. Missing ids are
        // skipped, and a duplicate id still matches its row only once.
        final String SQL = "SELECT * FROM mood_update WHERE mood_update_id IN(%S) ORDER BY created_at DESC ";
        return jdbcTemplate.query(String.format(SQL, inSql),
                self_awareness_ids.toArray(),
                (rs, rowNum) -> MoodUpdateRepositoryImpl.mapRow(rs, rowNum));
    }
}
