/*
 * Reads and writes streak data with plain SQL through Spring's JdbcTemplate. The data is
 * MySQL-style: upserts use ON DUPLICATE KEY UPDATE and VALUES(), and lookups use IFNULL and
 * DATE(). save writes a streak row and then reads it back through findByStudentIdAndStreakType, so
 * callers get the stored best and timestamp. The other queries return raw inputs for the streak
 * rules. These are distinct days of wall posts, picture posts, reactions and logins, each newest
 * first, plus counts for mood runs and for the latest post's attachments.
 */
package com.fenvidor.focus.server.studentstreak.repository;

import com.fenvidor.focus.server.streak.dto.StreakDTO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class StudentStreakRepositoryImpl implements StudentStreakRepository {

	/**
	 * The only state; every method issues its query through it, and the repository keeps no cache.
	 */
	private final JdbcTemplate jdbcTemplate;

	public StudentStreakRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Maps one student_streak row by column name. The column order of SELECT * does not matter.
	 */
	private static StreakDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		return StreakDTO.builder()
				.student_id(rs.getLong("student_id"))
				.streak_type(rs.getString("streak_type"))
				.count(rs.getLong("count"))
				.best(rs.getLong("best"))
				.updatedAt(rs.getTimestamp("updated_at"))
				.build();
	}

	@Override
	public StreakDTO save(long student_id, String streak_type, long count) {
		// A new row starts with best equal to count. On an existing key, count is replaced, while
		// best keeps the larger of old and new. For example, with a stored best of 7, saving 5
		// keeps best 7, and saving 9 raises it to 9. This depends on a unique key over student_id
		// and streak_type.
		String SQL = "INSERT INTO student_streak (student_id, streak_type, count, best, updated_at) VALUES (?,?,?,?,?) "
				+ "ON DUPLICATE KEY UPDATE count = VALUES(count), best = GREATEST(best, VALUES(best)), updated_at = VALUES(updated_at)";
		// count is bound twice: once for count and once as the candidate best. The timestamp comes
		// from the application's clock in the JVM default zone, not from the database.
		jdbcTemplate.update(SQL, student_id, streak_type, count, count, Timestamp.valueOf(LocalDateTime.now()));
		// Reads the row back so the returned DTO carries the best value the database kept, not
		// just the count passed in.
		return findByStudentIdAndStreakType(student_id, streak_type);
	}

	@Override
	public StreakDTO findByStudentIdAndStreakType(long student_id, String streak_type) {
		String SQL = "SELECT * FROM student_streak WHERE student_id = ? AND streak_type = ? ";
		List<StreakDTO> streaks = jdbcTemplate.query(SQL, StudentStreakRepositoryImpl::mapRow, student_id, streak_type);
		// query returns an empty list rather than throwing when no row matches, which is turned
		// into null here. With the unique key there is at most one row.
		return streaks.isEmpty() ? null : streaks.get(0);
	}

	@Override
	public long countLatestMoodUpdatesInARow(long student_id, String mood) {
		// The updates after the student's latest update of another mood (or of no known mood).
		String SQL = "SELECT COUNT(*) FROM mood_update mu WHERE mu.student_id = ? AND mu.mood_update_id > "
				+ "IFNULL((SELECT MAX(o.mood_update_id) FROM mood_update o LEFT JOIN mood m ON o.mood_id = m.mood_id "
				+ "WHERE o.student_id = ? AND (m.mood IS NULL OR m.mood <> ?)), 0)";
		// Each student_id placeholder is bound separately: one for the outer count and one for the
		// subquery. For example, with updates 10 happy, 11 sad, 12 happy and 13 happy, the mood
		// "happy" gives MAX = 11 and a count of 2. With no other mood at all, IFNULL makes the
		// bound 0, so every update counts.
		Long count = jdbcTemplate.queryForObject(SQL, Long.class, student_id, student_id, mood);
		// COUNT(*) always yields one row, so the null branch only guards the unboxing.
		return count == null ? 0 : count;
	}

	/**
	 * At most this many days are read back; a longer run is counted as this long.
	 */
	private static final int MAX_DAYS = 400;

	/**
	 * DATE() strips the time, and every query excludes null timestamps, so the day column is never
	 * null here.
	 */
	private static LocalDate mapDay(ResultSet rs, int rowNum) throws SQLException {
		return rs.getDate("day").toLocalDate();
	}

	@Override
	public List<LocalDate> findWallPostDays(long student_id) {
		// DISTINCT collapses several posts on one day into a single entry. The LIMIT, bound to
		// MAX_DAYS, caps how far back a run can be traced.
		String SQL = "SELECT DISTINCT DATE(created_at) AS day FROM wall_post "
				+ "WHERE student_id = ? AND is_deleted = 0 AND created_at IS NOT NULL ORDER BY day DESC LIMIT ?";
		return jdbcTemplate.query(SQL, StudentStreakRepositoryImpl::mapDay, student_id, MAX_DAYS);
	}

	@Override
	public List<LocalDate> findWallPostPictureDays(long student_id) {
		// A post counts only if at least one attachment row points at it. Days with only text
		// posts are left out.
		String SQL = "SELECT DISTINCT DATE(w.created_at) AS day FROM wall_post w "
				+ "WHERE w.student_id = ? AND w.is_deleted = 0 AND w.created_at IS NOT NULL "
				+ "AND EXISTS (SELECT 1 FROM wall_post_attachment a WHERE a.wall_post_id = w.wall_post_id) "
				+ "ORDER BY day DESC LIMIT ?";
		return jdbcTemplate.query(SQL, StudentStreakRepositoryImpl::mapDay, student_id, MAX_DAYS);
	}

	@Override
	public List<LocalDate> findWallPostReactionDays(long student_id) {
		// Unlike the wall_post queries, no deleted flag is checked here; every reaction row with a
		// timestamp counts.
		String SQL = "SELECT DISTINCT DATE(created_at) AS day FROM wall_post_reaction "
				+ "WHERE student_id = ? AND created_at IS NOT NULL ORDER BY day DESC LIMIT ?";
		return jdbcTemplate.query(SQL, StudentStreakRepositoryImpl::mapDay, student_id, MAX_DAYS);
	}

	@Override
	public List<LocalDate> findLoginDays(long student_id) {
		// This query has no LIMIT, so the whole login history is returned for the streak counting
		// in StreakDurationServiceImpl.
		String SQL = "SELECT DISTINCT DATE(start_date_time) AS day FROM activity "
				+ "WHERE student_id = ? AND activity_type_id = 1 AND start_date_time IS NOT NULL ORDER BY day DESC";
		return jdbcTemplate.query(SQL, StudentStreakRepositoryImpl::mapDay, student_id);
	}

	@Override
	public boolean latestWallPostHasPicture(long student_id) {
		// The latest post is taken as the one with the highest wall_post_id. If the student has no
		// posts, the subquery yields NULL, no attachment matches, and the count is 0.
		String SQL = "SELECT COUNT(*) FROM wall_post_attachment WHERE wall_post_id = "
				+ "(SELECT MAX(wall_post_id) FROM wall_post WHERE student_id = ?)";
		Long count = jdbcTemplate.queryForObject(SQL, Long.class, student_id);
		// Any attachment count of one or more means true. The null check only guards the unboxing.
		return count != null && count > 0;
	}

}
