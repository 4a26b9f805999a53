/*
 * Declares the student push-notification operations the controller calls: sending badge, streak,
 * WOW reaction, WOW post and unacceptable-content notifications, checking for and listing a
 * student's notifications, and marking them viewed.
 */
package com.fenvidor.focus.server.studentpushnotification.service;

import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;
import com.fenvidor.focus.server.studentpushnotification.request.BadgeReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.StreakReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotifications;
import com.fenvidor.focus.server.studentpushnotification.request.WOWReactionNotification;

import java.util.List;

import org.springframework.data.domain.Page;

public interface StudentPushNotificationService {
    void wowPostNotification(long student_id, long account_id, String language);
    boolean isThereNewNotificationAvailable(long student_id);
    void badgeReceived(List<BadgeReceivedNotification> notifications);
    void streakReceived(StreakReceivedNotification request);
    void wowReaction(WOWReactionNotification request);
    void wowPostUnacceptableContent(WOWPostUnacceptableContentNotification request);
    void wowPostUnacceptableContents(WOWPostUnacceptableContentNotifications request);
    void setNotificationViewed(SetNotificationViewedRequest request);
    /**
     * Takes the caller's token and a student id, then a viewed filter, page number, page size and
     * sort key as nullable wrapper types. It returns one Spring Data page of entities.
     */
    Page<StudentPushNotification> getByStudentId(String token, long student_id, Boolean viewed, Integer pageNo, Integer pageSize, String sortBy);
    /**
     * Takes a plain list of entity ids rather than a request object; neither this method nor the
     * next is called from the controller.
     */
    void updateViewed(List<Long> student_push_notification_ids);
    /**
     * Like getByStudentId, this takes the caller's token along with the student id.
     */
    void updateStudentReadAllNotificationStatus(String token, long student_id);
}
