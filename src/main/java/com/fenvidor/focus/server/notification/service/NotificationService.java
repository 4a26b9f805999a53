/*
 * Contract of the notification service: paged reads of notifications for an instructor or for a
 * list of parents, either as entities or as NotificationDTO pages; one send method per event
 * request type; marking one notification viewed; and per-account updates of pending notifications.
 * The readers do not share an argument order. The parent readers take fromDate, toDate and viewed
 * after the paging and sorting arguments. getPageByInstructorId takes them before paging.
 * Arguments must therefore follow each method's own order, even when they come from one
 * GetNotificationsPageRequest.
 */
package com.fenvidor.focus.server.notification.service;

import com.fenvidor.focus.server.home.request.GetNotificationsRequest;
import com.fenvidor.focus.server.notification.dto.NotificationDTO;
import com.fenvidor.focus.server.notification.entity.Notification;
import com.fenvidor.focus.server.notification.request.BadWordInJournalNotification;
import com.fenvidor.focus.server.notification.request.CorporateNotification;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.notification.request.SOSAlertNotification;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface NotificationService {

	Page<Notification> getNotificationsByInstructorId(GetNotificationsRequest request);

	Page<Notification> getNotificationsByParentIds(List<Long> studentIds, List<Long> parentIds, Integer pageNo,
			Integer pageSize, String sortBy, String orderBy, Date fromDate, Date toDate, Boolean viewed);

	void sosAlertNotification(SOSAlertNotification sosAlertNotification);

	void moodUpdate(MoodUpdateNotification moodUpdateNotification);

	void reviewWOWPost(ReviewWOWPostNotification reviewWOWPostNotification);

	void badWordInJournal(BadWordInJournalNotification badWordInJournalNotification);

	void corporateNotification(CorporateNotification corporateNotification);

	void setNotificationViewed(SetNotificationViewedRequest request);

	/**
	 * Here the instructor is a boxed Long, and notificationTypes holds NotificationType names. The
	 * viewed and date filters come before pageNo, which is the reverse of the parent readers.
	 */
	Page<NotificationDTO> getPageByInstructorId(Long instructorId, List<Long> studentIds, List<String> notificationTypes,
			Boolean viewed, Date fromDate, Date toDate, Integer pageNo, Integer pageSize, String sortBy, String orderBy);

	Page<NotificationDTO> getPageByParentIds(List<Long> studentIds, List<Long> parentIds, Integer pageNo,
			Integer pageSize, String sortBy, String orderBy, Date fromDate, Date toDate, Boolean viewed);

	/**
	 * Both pending-notification updates take a primitive id, one for a parent and one for an
	 * instructor.
	 */
	void updateParentForPendingNotification(long parent_id);

	void updateInstructorForPendingNotification(long instructor_id);

}
