package com.fenvidor.focus.server.notification.repository;

import com.fenvidor.focus.server.notification.dto.NotificationDTO;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * Implemented by NotificationCoreRepositoryImpl. Not a Spring Data repository.
 */
public interface NotificationCoreRepository {

	/**
	 * Always limited to the instructor; studentIds, notificationTypes and viewed filter only when
	 * given, the dates (inclusive) only when both are given.
	 */
	Page<NotificationDTO> getPageByInstructorId(Long instructorId, List<Long> studentIds, List<String> notificationTypes,
			Boolean viewed, Date fromDate, Date toDate, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	/**
	 * Always limited to the parents (no parent ids gives an empty page); studentIds and viewed
	 * filter only when given, the dates (inclusive) only when both are given.
	 */
	Page<NotificationDTO> getPageByParentIds(List<Long> studentIds, List<Long> parentIds, Integer pageNo,
			Integer pageSize, String sortBy, String orderBy, Date fromDate, Date toDate, Boolean viewed);

	/**
	 * Counts the parent's rows whose viewed_parent equals viewed; pass false for the unread count.
	 */
	long getCountForNotViewedByParentId(long parent_id, boolean viewed);

	/**
	 * Counts the instructor's rows whose viewed_instructor equals viewed; pass false for the
	 * unread count.
	 */
	long getCountForNotViewedByInstructorId(long instructor_id, boolean viewed);

}
