/*
 * Builds paged notification queries with JdbcTemplate. Each page method assembles a WHERE clause
 * and a matching args list, then hands both to page(). page() runs a COUNT(*) with that filter to
 * get the total, and a SELECT with ORDER BY, LIMIT and OFFSET to get the content, mapping each row
 * through mapRow. Sort columns are taken only from the SORT_COLUMNS map, so the sortBy text itself
 * never enters the SQL, and every filter value is bound as a parameter.
 */
package com.fenvidor.focus.server.notification.repository;

import com.fenvidor.focus.server.notification.dto.NotificationDTO;
import com.fenvidor.focus.server.notification.model.NotificationType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class NotificationCoreRepositoryImpl implements NotificationCoreRepository {

	/**
	 * The names a page may be sorted by (a Notification attribute or its column) and the column
	 * each sorts on. Any other name sorts by created_at.
	 */
	private static final Map<String, String> SORT_COLUMNS = Map.ofEntries(
			Map.entry("notification_id", "notification_id"),
			Map.entry("student_id", "student_id"),
			Map.entry("instructor_id", "instructor_id"),
			Map.entry("parent_id", "parent_id"),
			Map.entry("notification_type", "notification_type"),
			Map.entry("title", "title"),
			Map.entry("title_es", "title_es"),
			Map.entry("text", "text"),
			Map.entry("text_es", "text_es"),
			Map.entry("format_text", "format_text"),
			Map.entry("viewed_instructor", "viewed_instructor"),
			Map.entry("viewed_parent", "viewed_parent"),
			Map.entry("createdAt", "created_at"),
			Map.entry("created_at", "created_at"));

	private static final int DEFAULT_PAGE_SIZE = 10;

	private final JdbcTemplate jdbcTemplate;

	/**
	 * JdbcTemplate is injected through the constructor and is the only dependency.
	 */
	public NotificationCoreRepositoryImpl(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * getLong and getBoolean read SQL NULL as 0 and false.
	 */
	private static NotificationDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
		// The type is read first so that a null column gives a null type instead of passing null
		// to valueOf. A stored name that is not a NotificationType constant makes valueOf throw
		// IllegalArgumentException.
		String notification_type = rs.getString("notification_type");
		return NotificationDTO.builder()
				.notification_id(rs.getLong("notification_id"))
				.student_id(rs.getLong("student_id"))
				.instructor_id(rs.getLong("instructor_id"))
				.parent_id(rs.getLong("parent_id"))
				.notification_type(notification_type == null ? null : NotificationType.valueOf(notification_type))
				.title(rs.getString("title"))
				.title_es(rs.getString("title_es"))
				.text(rs.getString("text"))
				.text_es(rs.getString("text_es"))
				.message(rs.getString("message"))
				.message_es(rs.getString("message_es"))
				.format_text(rs.getString("format_text"))
				.viewed_instructor(rs.getBoolean("viewed_instructor"))
				.viewed_parent(rs.getBoolean("viewed_parent"))
				.createdAt(rs.getTimestamp("created_at"))
				.build();
	}

	/**
	 * One "?" a value, for an IN list; the caller makes sure the collection is not empty.
	 */
	private static String placeholders(Collection<?> values) {
		// For example, three ids give "?,?,?"; an empty collection would leave an empty IN list.
		return String.join(",", Collections.nCopies(values.size(), "?"));
	}

	@Override
	public Page<NotificationDTO> getPageByInstructorId(Long instructorId, List<Long> studentIds,
			List<String> notificationTypes, Boolean viewed, Date fromDate, Date toDate, Integer pageNo,
			Integer pageSize, String sortBy, String orderBy) {
		StringBuilder where = new StringBuilder(" WHERE instructor_id = ?");
		List<Object> args = new ArrayList<>();
		// A null instructor is bound as 0, which matches the rows that have no instructor.
		args.add(instructorId == null ? 0L : instructorId);
		// Each filter appends its SQL and its values in the same step, so the order of the ? marks
		// and of args stays aligned; any new filter must keep that pairing.
		if (studentIds != null && !studentIds.isEmpty()) {
			where.append(" AND student_id IN (").append(placeholders(studentIds)).append(")");
			args.addAll(studentIds);
		}
		if (notificationTypes != null && !notificationTypes.isEmpty()) {
			where.append(" AND notification_type IN (").append(placeholders(notificationTypes)).append(")");
			args.addAll(notificationTypes);
		}
		if (viewed != null) {
			where.append(" AND viewed_instructor = ?");
			args.add(viewed);
		}
		// The dates are added last, so their two values follow every other argument.
		addDates(where, args, fromDate, toDate);
		return page(where.toString(), args, pageNo, pageSize, sortBy, orderBy);
	}

	@Override
	public Page<NotificationDTO> getPageByParentIds(List<Long> studentIds, List<Long> parentIds, Integer pageNo,
			Integer pageSize, String sortBy, String orderBy, Date fromDate, Date toDate, Boolean viewed) {
		Pageable pageable = pageable(pageNo, pageSize, sortBy, orderBy);
		// This is checked before any SQL is built, because an empty parent list would give an
		// empty IN list; the empty page still carries the requested page number, size and sort.
		if (parentIds == null || parentIds.isEmpty()) {
			return new PageImpl<>(new ArrayList<>(), pageable, 0);
		}
		StringBuilder where = new StringBuilder(" WHERE parent_id IN (").append(placeholders(parentIds)).append(")");
		// args starts with the parent ids because the parent IN list opens the WHERE clause.
		List<Object> args = new ArrayList<>(parentIds);
		if (studentIds != null && !studentIds.isEmpty()) {
			where.append(" AND student_id IN (").append(placeholders(studentIds)).append(")");
			args.addAll(studentIds);
		}
		if (viewed != null) {
			where.append(" AND viewed_parent = ?");
			args.add(viewed);
		}
		addDates(where, args, fromDate, toDate);
		return page(where.toString(), args, pageNo, pageSize, sortBy, orderBy);
	}

	@Override
	public long getCountForNotViewedByParentId(long parent_id, boolean viewed) {
		// viewed is bound as given, so the caller passes false to count the notifications that
		// have not been viewed.
		Long count = jdbcTemplate.queryForObject(
				"SELECT COUNT(*) FROM notification WHERE parent_id = ? AND viewed_parent = ?", Long.class,
				parent_id, viewed);
		// Guards against a null from queryForObject, so the method always returns a number.
		return count == null ? 0 : count;
	}

	@Override
	public long getCountForNotViewedByInstructorId(long instructor_id, boolean viewed) {
		Long count = jdbcTemplate.queryForObject(
				"SELECT COUNT(*) FROM notification WHERE instructor_id = ? AND viewed_instructor = ?", Long.class,
				instructor_id, viewed);
		return count == null ? 0 : count;
	}

	/**
	 * Both ends inclusive, and only when both are given.
	 */
	private static void addDates(StringBuilder where, List<Object> args, Date fromDate, Date toDate) {
		if (fromDate != null && toDate != null) {
			where.append(" AND created_at BETWEEN ? AND ?");
			// Converting to Timestamp keeps the time of day. A toDate at midnight therefore
			// excludes rows created later that same day.
			args.add(new Timestamp(fromDate.getTime()));
			args.add(new Timestamp(toDate.getTime()));
		}
	}

	private static String sortColumn(String sortBy) {
		// For example, "createdAt" maps to created_at, while an unknown name or null falls back to
		// created_at.
		return sortBy == null ? "created_at" : SORT_COLUMNS.getOrDefault(sortBy, "created_at");
	}

	private static boolean descending(String orderBy) {
		// Any value other than desc in any letter case, null included, sorts ascending.
		return "desc".equalsIgnoreCase(orderBy);
	}

	/**
	 * pageNo is zero-based; a missing page number is 0 and a missing page size 10.
	 */
	private static Pageable pageable(Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
		// The Sort stored in the Pageable uses the requested name, or createdAt when that name is
		// unknown, matching the column the SQL falls back to.
		String property = sortBy != null && SORT_COLUMNS.containsKey(sortBy) ? sortBy : "createdAt";
		Sort sort = descending(orderBy) ? Sort.by(property).descending() : Sort.by(property).ascending();
		// For example, a pageNo of -2 becomes 0 and a pageSize of 0 becomes 10.
		return PageRequest.of(pageNo == null || pageNo < 0 ? 0 : pageNo,
				pageSize == null || pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize, sort);
	}

	private Page<NotificationDTO> page(String where, List<Object> args, Integer pageNo, Integer pageSize,
			String sortBy, String orderBy) {
		Pageable pageable = pageable(pageNo, pageSize, sortBy, orderBy);
		// The total uses the same WHERE and args but no LIMIT, so PageImpl can work out the number
		// of pages.
		Long total = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM notification" + where, Long.class,
				args.toArray());
		String direction = descending(orderBy) ? " DESC" : " ASC";
		// notification_id breaks ties in the same direction. Rows with equal sort values, such as
		// the same created_at, then keep a fixed order, so none repeat or drop out between pages.
		String SQL = "SELECT * FROM notification" + where + " ORDER BY " + sortColumn(sortBy) + direction
				+ ", notification_id" + direction + " LIMIT ? OFFSET ?";
		// args is copied so the COUNT values stay untouched; LIMIT and OFFSET are appended in the
		// order the SQL expects them.
		List<Object> pageArgs = new ArrayList<>(args);
		pageArgs.add(pageable.getPageSize());
		// The offset is the page number times the page size: page 2 with size 10 gives OFFSET 20.
		pageArgs.add(pageable.getOffset());
		List<NotificationDTO> content = jdbcTemplate.query(SQL, NotificationCoreRepositoryImpl::mapRow,
				pageArgs.toArray());
		// A null count is treated as 0 so PageImpl always receives a total.
		return new PageImpl<>(content, pageable, total == null ? 0 : total);
	}

}
