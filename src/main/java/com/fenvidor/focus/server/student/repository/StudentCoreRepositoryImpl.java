/*
 * Plain JdbcTemplate access to the student table: every full-row read maps through mapRow into
 * StudentCoreDTO, single-row reads go through findOne so a missing row gives null, and IN-list
 * statements are built with placeholders after an empty-list guard. Bulk flag updates put the flag
 * values first in the argument array and the ids after, matching the order of the ? marks.
 * saveProfile writes with NULLIF and then reads the row back through findById.
 */
package com.fenvidor.focus.server.student.repository;

import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.wrapper.StudentIdAndStandardIdWrapper;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class StudentCoreRepositoryImpl implements StudentCoreRepository {

	private final JdbcTemplate jdbcTemplate;

	/**
	 * The JdbcTemplate comes in through the only constructor, which Spring uses to build the bean.
	 */
	public StudentCoreRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * getLong and getBoolean read SQL NULL as 0 and false.
	 */
	private static StudentCoreDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		return StudentCoreDTO.builder()
				.student_id(rs.getLong("student_id"))
				.account_id(rs.getLong("account_id"))
				.standard_id(rs.getLong("standard_id"))
				.instructor_id(rs.getLong("instructor_id"))
				.parent_id(rs.getLong("parent_id"))
				.avatar_id(rs.getLong("avatar_id"))
				.school_id(rs.getLong("school_id"))
				.first_name(rs.getString("first_name"))
				.last_name(rs.getString("last_name"))
				.clever_id(rs.getString("clever_id"))
				.verified(rs.getBoolean("is_verified"))
				.language(rs.getString("language"))
				.demo(rs.getBoolean("demo"))
				.build();
	}

	/**
	 * One "?" a value, for an IN list; the caller makes sure the collection is not empty.
	 */
	private static String placeholders(Collection<?> values) {
		return String.join(",", Collections.nCopies(values.size(), "?"));
	}

	private StudentCoreDTO findOne(String SQL, Object... args) {
		try {
			// queryForObject throws EmptyResultDataAccessException for zero rows, turned into null
			// below; more than one row raises a different exception that is not caught here.
			return jdbcTemplate.queryForObject(SQL, StudentCoreRepositoryImpl::mapRow, args);
		} catch (EmptyResultDataAccessException e) {
			return null;
		}
	}

	@Override
	public StudentCoreDTO findById(long student_id) {
		return findOne("SELECT * FROM student WHERE student_id = ?", student_id);
	}

	@Override
	public StudentCoreDTO findByAccountId(long account_id) {
		return findOne("SELECT * FROM student WHERE account_id = ?", account_id);
	}

	@Override
	public StudentCoreDTO findByCleverId(String clever_id) {
		// A null clever_id binds as = NULL, which matches no row in SQL, so the result is null.
		return findOne("SELECT * FROM student WHERE clever_id = ?", clever_id);
	}

	@Override
	public List<StudentCoreDTO> findAll() {
		// Every row of the table, unfiltered, in student_id order.
		return jdbcTemplate.query("SELECT * FROM student ORDER BY student_id", StudentCoreRepositoryImpl::mapRow);
	}

	@Override
	public List<StudentCoreDTO> findByIds(List<Long> student_ids) {
		// An empty IN () is not valid SQL, and no ids means no students.
		if (student_ids == null || student_ids.isEmpty()) {
			return new ArrayList<>();
		}
		// For ids [4, 9] this becomes IN (?,?) with the ids bound in list order; rows come back
		// sorted by student_id, not in the order given, and ids without a row are simply absent.
		String SQL = "SELECT * FROM student WHERE student_id IN (" + placeholders(student_ids) + ") ORDER BY student_id";
		return jdbcTemplate.query(SQL, StudentCoreRepositoryImpl::mapRow, student_ids.toArray());
	}

	@Override
	public List<StudentCoreDTO> findByInstructorId(long instructor_id) {
		// Sorted by first name only, so students sharing a first name come in no fixed order.
		return jdbcTemplate.query("SELECT * FROM student WHERE instructor_id = ? ORDER BY first_name", StudentCoreRepositoryImpl::mapRow, instructor_id);
	}

	@Override
	public List<StudentIdAndStandardIdWrapper> findStudentIdAndStandardIdByStudentIds(Set<Long> student_ids) {
		if (student_ids == null || student_ids.isEmpty()) {
			return new ArrayList<>();
		}
		String SQL = "SELECT student_id, standard_id FROM student WHERE student_id IN (" + placeholders(student_ids) + ") ORDER BY student_id";
		// Only the two columns are selected, so this row mapper is used instead of mapRow, which
		// reads every column.
		return jdbcTemplate.query(SQL, (rs, rowNum) -> StudentIdAndStandardIdWrapper.builder()
				.student_id(rs.getLong("student_id"))
				.standard_id(rs.getLong("standard_id"))
				.build(), student_ids.toArray());
	}

	@Override
	public void setLanguage(long student_id, String language) {
		// Whatever string is given, or null, is written as is.
		jdbcTemplate.update("UPDATE student SET language = ? WHERE student_id = ?", language, student_id);
	}

	@Override
	public void setOSAndBrowser(long student_id, String os, String browser) {
		// Both columns are overwritten together, so passing null for one clears it.
		jdbcTemplate.update("UPDATE student SET operating_system = ?, browser = ? WHERE student_id = ?", os, browser, student_id);
	}

	@Override
	public void setNewNotifications(List<Long> student_ids, boolean new_notifications) {
		if (student_ids == null || student_ids.isEmpty()) {
			return;
		}
		// The column name is spelt new_notificaitons, as in Student.
		List<Object> args = new ArrayList<>();
		// The flag is bound first because its ? precedes the IN list: for ids [3, 8] the arguments
		// are [flag, 3, 8].
		args.add(new_notifications);
		args.addAll(student_ids);
		jdbcTemplate.update("UPDATE student SET new_notificaitons = ? WHERE student_id IN (" + placeholders(student_ids) + ")", args.toArray());
	}

	@Override
	public void setShouldForceSocioEmotionalAssessment(List<Long> student_ids, boolean should_force_socio_emotional_assessment) {
		if (student_ids == null || student_ids.isEmpty()) {
			return;
		}
		List<Object> args = new ArrayList<>();
		args.add(should_force_socio_emotional_assessment);
		args.addAll(student_ids);
		// Same argument layout as setNewNotifications: the flag, then every id.
		jdbcTemplate.update("UPDATE student SET should_force_socio_emotional_assessment = ? WHERE student_id IN (" + placeholders(student_ids) + ")", args.toArray());
	}

	@Override
	public List<Long> findAllWhoCanGiveSocioEmotionalTest() {
		// The inner joins drop students without an account or access code, and an empty username
		// counts like a missing one; one row comes back per ACCEPTED access code, in student_id
		// order.
		String SQL = "SELECT s.student_id FROM student s JOIN account a ON a.account_id = s.account_id "
				+ "JOIN access_code ac ON ac.student_id = s.student_id "
				+ "WHERE s.archived = FALSE AND a.username IS NOT NULL AND a.username <> '' AND ac.status = 'ACCEPTED' "
				+ "ORDER BY s.student_id ASC";
		// queryForList with Long.class reads the single selected column of each row.
		return jdbcTemplate.queryForList(SQL, Long.class);
	}

	@Override
	public void setShouldAutoShowAssessmentAndShouldForceSocioEmotionalAssessment(List<Long> student_ids,
			boolean should_auto_show_assessment, boolean should_force_socio_emotional_assessment) {
		if (student_ids == null || student_ids.isEmpty()) {
			return;
		}
		List<Object> args = new ArrayList<>();
		// Argument order follows the ? marks: the two flags, then the ids.
		args.add(should_auto_show_assessment);
		args.add(should_force_socio_emotional_assessment);
		args.addAll(student_ids);
		jdbcTemplate.update("UPDATE student SET should_auto_show_assessment = ?, should_force_socio_emotional_assessment = ? "
				+ "WHERE student_id IN (" + placeholders(student_ids) + ")", args.toArray());
	}

	@Override
	public StudentCoreDTO saveProfile(long student_id, long school_id, long avatar_id, Date date_of_birth, String gender, String ethnicity,
			long standard_id, long instructor_id, long parent_id, boolean share_your_success) {
		// 0 means "none" for every id and is stored as NULL: Student's relations to school,
		// standard, instructor and parent would fail to load a row with id 0.
		String SQL = "UPDATE student SET school_id = NULLIF(?, 0), avatar_id = NULLIF(?, 0), date_of_birth = ?, gender = ?, ethnicity = ?, "
				+ "standard_id = NULLIF(?, 0), instructor_id = NULLIF(?, 0), parent_id = NULLIF(?, 0), share_your_success = ? WHERE student_id = ?";
		int rows = jdbcTemplate.update(SQL, school_id, avatar_id, date_of_birth, gender, ethnicity, standard_id, instructor_id, parent_id,
				share_your_success, student_id);
		if (rows == 0) {
			return null;
		}
		// The row is read back through findById, so the result shows stored NULL ids as 0.
		return findById(student_id);
	}

}
