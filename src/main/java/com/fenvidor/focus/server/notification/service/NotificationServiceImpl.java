/*
 * Creates, stores and delivers notifications about students to instructors, parents and
 * corporates, and serves paged notification lists back to them. Most event methods look up the
 * student and the related accounts through the remote clients, save a Notification row, raise the
 * recipients' new-notification flags, send a real-time message, and then send one batch of push
 * notifications. Exceptions in the push step are caught and printed, so a push failure leaves the
 * saved row in place. The read methods build paged queries either with the criteria API on the
 * shared EntityManager or through the core repository, and some rewrite texts for the audience
 * before returning them. Two async methods raise an account's new-notification flag again while
 * unread rows remain.
 */
package com.fenvidor.focus.server.notification.service;

import com.fenvidor.focus.server.account.model.AccountType;
import com.fenvidor.focus.server.client.CorporateClient;
import com.fenvidor.focus.server.client.InstructorClient;
import com.fenvidor.focus.server.client.ParentClient;
import com.fenvidor.focus.server.client.PushNotificationClient;
import com.fenvidor.focus.server.client.StandardClient;
import com.fenvidor.focus.server.client.StudentClient;
import com.fenvidor.focus.server.configuration.entity.Configuration;
import com.fenvidor.focus.server.configuration.repository.ConfigurationRepository;
import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.request.SetNewNotificationsForCorporateRequest;
import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;
import com.fenvidor.focus.server.fcm.request.SendFirebasePushNotificationRequest;
import com.fenvidor.focus.server.home.request.GetNotificationsRequest;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.request.GetInstructorByIdRequest;
import com.fenvidor.focus.server.instructor.request.SetNewNotificationsForInstructorRequest;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.message.repository.MessageRepository;
import com.fenvidor.focus.server.notification.dto.NotificationDTO;
import com.fenvidor.focus.server.notification.entity.Notification;
import com.fenvidor.focus.server.notification.model.AccountIdAndLanguage;
import com.fenvidor.focus.server.notification.model.NotificationType;
import com.fenvidor.focus.server.notification.repository.NotificationCoreRepository;
import com.fenvidor.focus.server.notification.repository.NotificationRepository;
import com.fenvidor.focus.server.notification.request.BadWordInJournalNotification;
import com.fenvidor.focus.server.notification.request.CorporateNotification;
import com.fenvidor.focus.server.notification.request.MoodUpdateNotification;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.notification.request.SOSAlertNotification;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.parent.request.SetNewNotificationsForParentRequest;
import com.fenvidor.focus.server.standard.dto.StandardDTO;
import com.fenvidor.focus.server.standard.request.GetByStandardIdRequest;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.toppicks.request.GetByIdRequest;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.websocket.service.RealTimeMessageService;

import jakarta.persistence.EntityManager;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.query.criteria.JpaCriteriaQuery;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean, and every collaborator arrives through the single constructor
 * below, so the fields are set once and never reassigned.
 */
@Service
public class NotificationServiceImpl implements NotificationService {

    /**
     * Shared JPA EntityManager. The two criteria-query page methods use it to build and run their
     * queries, and the parent variant also uses it to detach rows before rewriting their text.
     */
    private final EntityManager entityManager;
    /**
     * Saves Notification entities: new rows from the event methods, and existing rows whose viewed
     * flags change.
     */
    private final NotificationRepository notificationRepository;
    /**
     * Supplies the SOS title and message templates; sosAlertNotification calls getMessage() once
     * for each field it reads.
     */
    private final MessageRepository messageRepository;
    private final RealTimeMessageService realTimeMessageService;
    /**
     * Backs the DTO-based page methods and the unread counts used by the two async flag updates.
     */
    private final NotificationCoreRepository notificationCoreRepository;
    /**
     * Supplies the bad-word journal templates in English and Spanish, which contain the
     * <name_of_student> placeholder.
     */
    private final ConfigurationRepository configurationRepository;

    /**
     * These remote clients look up students, instructors, parents, corporates and grades, and set
     * the new-notification flags; pushNotificationClient sends the batched push messages.
     */
    private final InstructorClient instructorClient;
    private final ParentClient parentClient;
    private final CorporateClient corporateClient;
    private final StudentClient studentClient;
    private final StandardClient standardClient;
    private final PushNotificationClient pushNotificationClient;

    public NotificationServiceImpl(EntityManager entityManager, NotificationRepository notificationRepository,
                                   MessageRepository messageRepository, RealTimeMessageService realTimeMessageService,
                                   NotificationCoreRepository notificationCoreRepository,
                                   ConfigurationRepository configurationRepository,
                                   InstructorClient instructorClient, ParentClient parentClient,
                                   CorporateClient corporateClient, StudentClient studentClient,
                                   StandardClient standardClient,
                                   PushNotificationClient pushNotificationClient) {
        this.entityManager = entityManager;
        this.notificationRepository = notificationRepository;
        this.messageRepository = messageRepository;
        this.realTimeMessageService = realTimeMessageService;
        this.notificationCoreRepository = notificationCoreRepository;
        this.configurationRepository = configurationRepository;
        this.instructorClient = instructorClient;
        this.parentClient = parentClient;
        this.corporateClient = corporateClient;
        this.studentClient = studentClient;
        this.standardClient = standardClient;
        this.pushNotificationClient = pushNotificationClient;
    }

    /**
     * Returns one page of a single instructor's notifications, filtered by the optional request
     * fields. As a side effect it marks every returned row as viewed by the instructor, so a later
     * call that filters on viewed=false no longer sees those rows.
     */
    @Override
    public Page<Notification> getNotificationsByInstructorId(GetNotificationsRequest request) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Notification> query = qb.createQuery(Notification.class);
        Root<Notification> root = query.from(Notification.class);
        List<Predicate> predicates = new ArrayList<>();
        // The student and type filters are added only when their lists are non-empty, so a null or
        // empty list means no filtering on that field rather than an empty result.
        if (AppUtils.isNotNullOrEmpty(request.getStudentIds()))
            predicates.add(qb.in(root.get("student_id")).value(request.getStudentIds()));
        if (AppUtils.isNotNullOrEmpty(request.getNotification_types()))
            predicates.add(qb.in(root.get("notification_type")).value(request.getNotification_types()));
        // viewed works in three ways: null skips the filter, while true or false must match
        // viewed_instructor exactly.
        if (request.getViewed() != null) predicates.add(qb.equal(root.get("viewed_instructor"), request.getViewed()));
        // The instructor filter is always added, so the page never mixes rows from different
        // instructors; a null instructor_id goes into the equality as it is.
        predicates.add(qb.equal(root.get("instructor_id"), request.getInstructor_id()));
        // The date range applies only when both ends are given, and between includes both ends.
        // With one end missing, there is no date filter at all.
        if (request.getFromDate() != null && request.getToDate() != null) {
            // The range is written to standard output, not through a logger.
            System.out.println("getNotifications FromDate " + DateUtils.dayWitTimeFormat.format(request.getFromDate())
                    + " - ToDate " + DateUtils.dayWitTimeFormat.format(request.getToDate()));
            predicates.add(qb.between(root.<Date>get("createdAt"), request.getFromDate(), request.getToDate()));
        }
        // where(Predicate...) joins all collected predicates with AND.
        query.where(predicates.toArray(new Predicate[0]));

        // sortBy is used directly as an entity attribute name, so it must name a mapped field.
        // orderBy must be non-null, and any value other than the exact lowercase "desc" sorts
        // ascending.
        if (request.getOrderBy().equals("desc")) {
            query.orderBy(qb.desc(root.get(request.getSortBy())));
        } else {
            query.orderBy(qb.asc(root.get(request.getSortBy())));
        }
        // The Pageable supplies the offset and size used below and the metadata of the returned
        // Page, while the real ordering comes from query.orderBy above. For pageNo 2 and pageSize
        // 10 the offset is 20, so rows 21 to 30 of the ordered result are fetched.
        Pageable pageable = PageRequest.of(request.getPageNo(), request.getPageSize(),
                request.getOrderBy().equals("desc") ? Sort.by(request.getSortBy()).descending() :
                        Sort.by(request.getSortBy()).ascending());

        List<Notification> result = entityManager.createQuery(query)
                .setFirstResult((int) pageable.getOffset())
                .setMaxResults(pageable.getPageSize())
                .getResultList();

        // Hibernate derives a count query with the same filters from the criteria query; the total
        // it returns lets the Page report the total elements and page count.
        Long count = entityManager.createQuery(((JpaCriteriaQuery<Notification>) query).createCountQuery()).getSingleResult();
        Page<Notification> pagedResult = new PageImpl(result, pageable, count);
        // Each row on the page is saved with viewed_instructor set to true, including rows already
        // viewed, with one save call per row.
        for (Notification notification : pagedResult) {
            notification.setViewed_instructor(true);
            notificationRepository.save(notification);
        }
        return pagedResult;
    }

    /**
     * Parent-side counterpart of getNotificationsByInstructorId. It filters on a list of parent
     * ids and on viewed_parent, marks the returned rows as viewed by the parent, and rewords SOS
     * texts for parents before returning them.
     */
    @Override
    public Page<Notification> getNotificationsByParentIds(List<Long> studentIds, List<Long> parentIds, Integer pageNo,
                                                          Integer pageSize, String sortBy, String orderBy, Date fromDate,
                                                          Date toDate, Boolean viewed) {
        CriteriaBuilder qb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Notification> query = qb.createQuery(Notification.class);
        Root<Notification> root = query.from(Notification.class);
        List<Predicate> predicates = new ArrayList<>();
        // A null or empty studentIds list skips the student filter instead of matching nothing.
        if (AppUtils.isNotNullOrEmpty(studentIds))
            predicates.add(qb.in(root.get("student_id")).value(studentIds));
        if (viewed != null) predicates.add(qb.equal(root.get("viewed_parent"), viewed));
        // The parent-id IN filter is always added, so parentIds decides which rows can appear at
        // all.
        predicates.add(qb.in(root.get("parent_id")).value(parentIds));
        // As in the instructor query, dates filter only when both are present, and both ends are
        // inclusive.
        if (fromDate != null && toDate != null) {
            predicates.add(qb.between(root.<Date>get("createdAt"), fromDate, toDate));
        }
        query.where(predicates.toArray(new Predicate[0]));
        // Same ordering rule as the instructor query: only the exact value "desc" sorts
        // descending, and sortBy must be an attribute name.
        if (orderBy.equals("desc")) {
            query.orderBy(qb.desc(root.get(sortBy)));
        } else {
            query.orderBy(qb.asc(root.get(sortBy)));
        }
        // For pageNo 0 and pageSize 20 the offset is 0, so the first twenty matching rows are
        // returned.
        Pageable pageable = PageRequest.of(pageNo, pageSize,
                orderBy.equals("desc") ? Sort.by(sortBy).descending() :
                        Sort.by(sortBy).ascending());

        List<Notification> result = entityManager.createQuery(query)
                .setFirstResult((int) pageable.getOffset())
                .setMaxResults(pageable.getPageSize())
                .getResultList();

        // The total comes from a count query derived from the same criteria, so it reflects every
        // matching row, not just this page.
        Long count = entityManager.createQuery(((JpaCriteriaQuery<Notification>) query).createCountQuery()).getSingleResult();
        Page<Notification> pagedResult = new PageImpl(result, pageable, count);
        for (Notification notification : pagedResult) {
            // Unlike the instructor method, only rows not yet viewed are saved, so rows already
            // marked cause no write.
            if (!notification.isViewed_parent()) {
                notification.setViewed_parent(true);
                notificationRepository.save(notification);
            }
            // The SOS wording is changed after the save, on the row detached from the persistence
            // context, so the stored text keeps the student wording and only this response shows
            // the child wording. The replace only acts when the stored text contains these exact
            // sentences, character for character.
            entityManager.detach(notification);
            if (notification.getNotification_type() == NotificationType.SOS_ALERT) {
                if (!AppUtils.isNullOrEmpty(notification.getText())) {
                    notification.setText(notification.getText().replace("Please reach out to this student as soon as you can.", "Please reach out to this child as soon as you can."));
                }
                if (!AppUtils.isNullOrEmpty(notification.getText_es())) {
                    notification.setText_es(notification.getText_es().replace("Por favor comuníquese con este estudiante lo más pronto que pueda.", "Por favor, acérquese a este niño tan pronto como pueda."));
                }
            }
        }
        return pagedResult;
    }

    /**
     * Records an SOS alert for a student and notifies only the student's instructor, in real time
     * and by push. The parent id is stored on the row, so the alert appears in the parent's lists,
     * but no parent flag, real-time message or push is sent here.
     */
    @Override
    public void sosAlertNotification(SOSAlertNotification sosAlertNotification) {
        // The student, instructor and grade lookups run outside any try, so a failed lookup throws
        // before anything is saved. student and standardDTO must be non-null because their fields
        // are read directly; instructor may be null.
        StudentCoreDTO student = studentClient.getByStudentId(GetByStudentIdRequest.builder()
                .student_id(sosAlertNotification.getStudent_id()).build());
        Instructor instructor = instructorClient.getInstructorById(GetInstructorByIdRequest.builder()
                .id(student.getInstructor_id()).build());
        StandardDTO standardDTO = standardClient.getById(GetByStandardIdRequest.builder()
                .standard_id(student.getStandard_id()).build());
        Notification notification = new Notification();
        notification.setInstructor_id(student.getInstructor_id());
        notification.setParent_id(student.getParent_id());
        notification.setStudent_id(student.getStudent_id());
        notification.setNotification_type(NotificationType.SOS_ALERT);
        // Title and text come from the stored message templates. In both language versions the
        // <grade> placeholder is replaced by the grade's standard name, so a template containing
        // "<grade>" and a standard name "Grade 5" gives text with "Grade 5" in that spot.
        notification.setTitle(messageRepository.getMessage().getSos_alert_title());
        notification.setTitle_es(messageRepository.getMessage().getSos_alert_title_es());
        notification.setText(messageRepository.getMessage().getSos_alert_message().replace(
                "<grade>", standardDTO.getStandard_name()));
        notification.setText_es(messageRepository.getMessage().getSos_alert_message_es().replace(
                "<grade>", standardDTO.getStandard_name()));
        // format_text holds the student's full name; receivers show it before the text, as the
        // real-time message below does.
        notification.setFormat_text(student.getFirst_name() + " " + student.getLast_name());
        // The row is saved before any delivery, so it stays stored even if the flag, real-time or
        // push steps later fail.
        notificationRepository.save(notification);

        // With no instructor, no flag or real-time message is sent, and the push batch below is
        // sent empty.
        if (instructor != null) {
            instructorClient.setNewNotificationsForInstructor(SetNewNotificationsForInstructorRequest.builder()
                    .instructor_id(instructor.getInstructor_id()).new_notifications(true).build());
            realTimeMessageService.sendJsonMessage(student.getInstructor_id(), notification.getFormat_text() + " "
                    + notification.getText());
        }
        // push notification
        try {
            // The push entries are built after the save and read the id and creation time from the
            // same object that was passed to save.
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            if (instructor != null) {
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(instructor.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getTitle())
                        .title_es(notification.getTitle_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(instructor.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            // Exceptions from building or sending the push batch are printed and swallowed, so the
            // method returns normally after a push failure.
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records a mood update and notifies the instructor. When the parent belongs to a corporate
     * (corporate_id above 0), it also notifies the parent and that corporate, through flags,
     * real-time messages and push entries.
     */
    @Override
    public void moodUpdate(MoodUpdateNotification moodUpdateNotification) {
        // student must be non-null because its fields are read directly, while instructor and
        // parent may each be null and are checked before use.
        StudentCoreDTO student = studentClient.getByStudentId(GetByStudentIdRequest.builder()
                .student_id(moodUpdateNotification.getStudent_id()).build());
        Instructor instructor = instructorClient.getInstructorById(GetInstructorByIdRequest.builder()
                .id(student.getInstructor_id()).build());
        Parent parent = parentClient.getParentById(GetByIdRequest.builder().id(student.getParent_id()).build());
        Notification notification = new Notification();
        notification.setStudent_id(student.getStudent_id());
        // A missing instructor is stored as instructor id 0, so the row still saves and matches no
        // real instructor.
        notification.setInstructor_id(instructor != null ? instructor.getInstructor_id() : 0);
        // parent_id is filled with the parent's id, and with 0 when there is no corporate.
        // Parent-side queries filter on this column.
        notification.setParent_id(parent != null && parent.getCorporate_id() > 0 ? parent.getParent_id() : 0);
        notification.setNotification_type(NotificationType.MOOD_UPDATE);
        notification.setText(moodUpdateNotification.getText());
        notification.setText_es(moodUpdateNotification.getText_es());
        notification.setFormat_text(student.getFirst_name() + " " + student.getLast_name());
        notificationRepository.save(notification);

        if (instructor != null) {
            instructorClient.setNewNotificationsForInstructor(SetNewNotificationsForInstructorRequest.builder()
                    .instructor_id(instructor.getInstructor_id()).new_notifications(true).build());
            realTimeMessageService.sendJsonMessage(instructor.getInstructor_id(), notification.getFormat_text() + " "
                    + notification.getText());
        }
        // The parent's flag and real-time message depend on the same corporate check as the stored
        // parent_id, so parents without a corporate get neither.
        if (parent != null && parent.getCorporate_id() > 0) {
            List<Long> parent_ids = new ArrayList<>();
            parent_ids.add(parent.getParent_id());
            parentClient.setNewNotifications(SetNewNotificationsForParentRequest.builder()
                    .parent_ids(parent_ids)
                    .new_notifications(true)
                    .build());
            // The parent and corporate real-time messages use sendMessage, while the instructor's
            // uses sendJsonMessage.
            realTimeMessageService.sendMessage(parent.getParent_id(), notification.getFormat_text() + " "
                    + notification.getText());
        }
        // The corporate is addressed by the parent's corporate_id for both its flag and its
        // real-time message. These calls run before the try below, so an exception here ends the
        // method before any push is sent.
        if (parent != null && parent.getCorporate_id() > 0) {
            corporateClient.setNewNotifications(SetNewNotificationsForCorporateRequest.builder()
                    .corporate_id(parent.getCorporate_id())
                    .new_notifications(true)
                    .build());
            realTimeMessageService.sendMessage(parent.getCorporate_id(), notification.getFormat_text() + " "
                    + notification.getText());
        }

        // push notification
        try {
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            if (instructor != null) {
                // A mood update has no separate title, so each push entry repeats the text as the
                // title in both languages.
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(instructor.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getText())
                        .title_es(notification.getText_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(instructor.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            if (parent != null && parent.getCorporate_id() > 0) {
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(parent.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getText())
                        .title_es(notification.getText_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(parent.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            // The corporate's push entry needs the corporate's own account id and language, which
            // the parent record does not hold, so the corporate is fetched here.
            if (parent != null && parent.getCorporate_id() > 0) {
                // The corporate lookup has its own try, so a failed lookup drops only the
                // corporate's push notification, not the instructor's or the parent's.
                Corporate corporate = null;
                try {
                    corporate = corporateClient.getById(GetByIdRequest.builder().id(parent.getCorporate_id()).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (corporate != null) {
                    PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                            .push_notification_id(0)
                            .notification_id(notification.getNotification_id())
                            .account_id(corporate.getAccount_id())
                            .format_text(notification.getFormat_text())
                            .title(notification.getText())
                            .title_es(notification.getText_es())
                            .message(notification.getText())
                            .message_es(notification.getText_es())
                            .screen_type(notification.getNotification_type())
                            .language(corporate.getLanguage())
                            .createdAt(notification.getCreatedAt())
                            .build();
                    pushNotificationDTOS.add(pushNotificationDTO);
                }
            }
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records that a student posted on the WoW wall and notifies the instructor and parent; the
     * instructor and parent-id rules match moodUpdate.
     */
    @Override
    public void reviewWOWPost(ReviewWOWPostNotification reviewWOWPostNotification) {
        StudentCoreDTO student = studentClient.getByStudentId(GetByStudentIdRequest.builder()
                .student_id(reviewWOWPostNotification.getStudent_id()).build());
        Instructor instructor = instructorClient.getInstructorById(GetInstructorByIdRequest.builder()
                .id(student.getInstructor_id()).build());
        Parent parent = parentClient.getParentById(GetByIdRequest.builder().id(student.getParent_id()).build());
        Notification notification = new Notification();
        notification.setNotification_type(NotificationType.WOW_POST_BY_STUDENT);
        notification.setStudent_id(student.getStudent_id());
        notification.setParent_id(parent != null && parent.getCorporate_id() > 0 ? parent.getParent_id() : 0);
        notification.setInstructor_id(instructor != null ? instructor.getInstructor_id() : 0);
        // Title and title_es are fixed strings here, not templates, and appear in both the
        // real-time messages and the push entries.
        notification.setTitle("Review WoW Post");
        notification.setTitle_es("Revisar publicación del Muro de las Maravillas.");
        // The text starts with a space because receivers place it after format_text. A post text
        // "Hello" gives "<first> <last> posted on WoW: Hello", and null or empty post text gives
        // just "<first> <last> posted on WoW".
        String message = null;
        if (!AppUtils.isNullOrEmpty(reviewWOWPostNotification.getText())) {
            message = " posted on WoW: " + reviewWOWPostNotification.getText();
        } else {
            message = " posted on WoW";
        }
        notification.setText(message);
        String message_es = null;
        if (!AppUtils.isNullOrEmpty(reviewWOWPostNotification.getText())) {
            message_es = " publicó en el Muro de las Maravillas: " + reviewWOWPostNotification.getText();
        } else {
            message_es = " publicó en el Muro de las Maravillas.";
        }
        notification.setText_es(message_es);
        // Names are trimmed here, so stray spaces around either name do not end up in the stored
        // full name.
        notification.setFormat_text(student.getFirst_name().trim() + " " + student.getLast_name().trim());
        // Rows for demo students are not stored. The flag, real-time and push steps below still
        // run for them, and take their fields from the unsaved entity.
        if (!student.isDemo()) {
            notificationRepository.save(notification);
        }

        if (instructor != null) {
            instructorClient.setNewNotificationsForInstructor(SetNewNotificationsForInstructorRequest.builder()
                    .instructor_id(instructor.getInstructor_id()).new_notifications(true).build());
            realTimeMessageService.sendTitleAndMessage(instructor.getInstructor_id(),
                    notification.getTitle(), notification.getText());
        }
        // The parent's real-time message goes to any parent found, while the flag and the push
        // entry also require a corporate.
        if (parent != null) {
            realTimeMessageService.sendTitleAndMessage(parent.getParent_id(),
                    notification.getTitle(), notification.getText());
        }
        if (parent != null && parent.getCorporate_id() > 0) {
            List<Long> parent_ids = new ArrayList<>();
            // The flag request uses the student's parent id, which is the same id the parent
            // lookup used.
            parent_ids.add(student.getParent_id());
            parentClient.setNewNotifications(SetNewNotificationsForParentRequest.builder()
                    .parent_ids(parent_ids)
                    .new_notifications(true)
                    .build());
        }
        // push notification
        try {
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            if (instructor != null) {
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(instructor.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getTitle())
                        .title_es(notification.getTitle_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(instructor.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            if (parent != null && parent.getCorporate_id() > 0) {
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(parent.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getTitle())
                        .title_es(notification.getTitle_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(parent.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records that bad words were found in a student's journal. It stores a row with the words and
     * the date, and notifies the instructor and parent using a configured template in the chosen
     * language.
     */
    @Override
    public void badWordInJournal(BadWordInJournalNotification badWordInJournalNotification) {
        StudentCoreDTO student = studentClient.getByStudentId(GetByStudentIdRequest.builder()
                .student_id(badWordInJournalNotification.getStudent_id()).build());
        Instructor instructor = instructorClient.getInstructorById(GetInstructorByIdRequest.builder()
                .id(student.getInstructor_id()).build());
        Parent parent = parentClient.getParentById(GetByIdRequest.builder().id(student.getParent_id()).build());
        Notification notification = new Notification();
        // Instructor and parent ids are copied from the student, not from the lookups, so the row
        // keeps both ids even when a lookup returns null.
        notification.setInstructor_id(student.getInstructor_id());
        notification.setParent_id(student.getParent_id());
        notification.setStudent_id(student.getStudent_id());
        notification.setNotification_type(NotificationType.BAD_WORD_IN_JOURNAL);
        // The stored text names the reported words and today's date, formatted as yyyy.MM.dd in
        // the server's default time zone, giving "is reported (<words>) today (<yyyy.MM.dd>).";
        // the Spanish text follows the same pattern.
        notification.setText("is reported (" + badWordInJournalNotification.getBad_words() + ") today ("
                + (new SimpleDateFormat("yyyy.MM.dd")).format(new Date()) + ").");
        notification.setText_es("se informa (" + badWordInJournalNotification.getBad_words() + ") hoy ("
                + (new SimpleDateFormat("yyyy.MM.dd")).format(new Date()) + ").");
        notification.setFormat_text(student.getFirst_name() + " " + student.getLast_name());
        notificationRepository.save(notification);

        // The language starts as the request's value and is replaced by the instructor's when that
        // is non-empty; it picks the template for the real-time messages to both instructor and
        // parent.
        String language = badWordInJournalNotification.getLanguage();
        if (instructor != null && !AppUtils.isNullOrEmpty(instructor.getLanguage())) {
            language = instructor.getLanguage();
        }
        String message = null;
        if (Language.isSpanish(language)) {
            message = configurationRepository.getConfiguration().getJournal_bad_words_notification_es();
        } else {
            message = configurationRepository.getConfiguration().getJournal_bad_words_notification();
        }
        // <name_of_student> is filled with the student's full name. A null template stays null and
        // is still passed to sendJsonMessage below.
        if (message != null)
            message = message.replace("<name_of_student>", notification.getFormat_text());

        if (instructor != null) {
            instructorClient.setNewNotificationsForInstructor(SetNewNotificationsForInstructorRequest.builder()
                    .instructor_id(instructor.getInstructor_id()).new_notifications(true).build());
            // The real-time messages carry the configured template text, while the stored row and
            // the push entries carry the words-and-date text built above.
            realTimeMessageService.sendJsonMessage(instructor.getInstructor_id(),
                    message);
        }
        // The parent's real-time message goes to any parent found, even without a corporate; the
        // flag and the push entry require corporate_id above 0.
        if (parent != null) {
            realTimeMessageService.sendJsonMessage(parent.getParent_id(), message);
        }

        if (parent != null && parent.getCorporate_id() > 0) {
            List<Long> parent_ids = new ArrayList<>();
            parent_ids.add(student.getParent_id());
            parentClient.setNewNotifications(SetNewNotificationsForParentRequest.builder()
                    .parent_ids(parent_ids)
                    .new_notifications(true)
                    .build());
        }
        // push notification
        try {
            // This method sets no title on the notification, so the push title fields carry
            // whatever the entity holds by default.
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            if (instructor != null) {
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(instructor.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getTitle())
                        .title_es(notification.getTitle_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(instructor.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            if (parent != null && parent.getCorporate_id() > 0) {
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(notification.getNotification_id())
                        .account_id(parent.getAccount_id())
                        .format_text(notification.getFormat_text())
                        .title(notification.getTitle())
                        .title_es(notification.getTitle_es())
                        .message(notification.getText())
                        .message_es(notification.getText_es())
                        .screen_type(notification.getNotification_type())
                        .language(parent.getLanguage())
                        .createdAt(notification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
            }
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one CORPORATE_NOTIFICATION row per key of the request map, where keys are parent ids
     * and values hold each parent's account id and language. It then raises the parents' flags,
     * sends each parent a real-time message, and sends one push batch.
     */
    @Override
    public void corporateNotification(CorporateNotification corporateNotification) {
        // Only text, type and parent id are set, so title, student, instructor and format_text
        // stay at the entity's defaults in both the real-time messages and the push entries.
        List<Notification> notifications = new ArrayList<>();
        for (long parent_id : corporateNotification.getParent_ids_and_account_ids().keySet()) {
            Notification notification = new Notification();
            notification.setText(corporateNotification.getText());
            notification.setText_es(corporateNotification.getText_es());
            notification.setNotification_type(NotificationType.CORPORATE_NOTIFICATION);
            notification.setParent_id(parent_id);
            notifications.add(notification);
        }
        // All rows are saved together before any delivery, so a delivery failure leaves them
        // stored.
        notificationRepository.saveAll(notifications);

        // A failure to raise the flags is printed and skipped, so the real-time and push steps
        // still run.
        try {
            parentClient.setNewNotifications(SetNewNotificationsForParentRequest.builder()
                    .parent_ids(new ArrayList<>(corporateNotification.getParent_ids_and_account_ids().keySet()))
                    .new_notifications(true)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
        for (Notification notification : notifications) {
            // Each real-time send has its own try, so one parent's failure does not stop messages
            // to the remaining parents.
            try {
                realTimeMessageService.sendTitleAndMessage(notification.getParent_id(),
                        notification.getTitle(), notification.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each row was created from exactly one map key, so looking up its parent id returns
            // the account id and language paired with that parent.
            AccountIdAndLanguage accountIdAndLanguage = corporateNotification.getParent_ids_and_account_ids().get(notification.getParent_id());
            PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                    .push_notification_id(0)
                    .notification_id(notification.getNotification_id())
                    .account_id(accountIdAndLanguage.getAccount_id())
                    .format_text(notification.getFormat_text())
                    .title(notification.getTitle())
                    .title_es(notification.getTitle_es())
                    .message(notification.getText())
                    .message_es(notification.getText_es())
                    .screen_type(notification.getNotification_type())
                    .language(accountIdAndLanguage.getLanguage())
                    .createdAt(notification.getCreatedAt())
                    .build();
            pushNotificationDTOS.add(pushNotificationDTO);
        }
        // The whole batch goes out in one call; an empty map gives an empty batch after saving
        // nothing.
        try {
            // push notification
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks one notification as viewed for an INSTRUCTOR or PARENT account type; any other type
     * saves the row unchanged.
     */
    @Override
    public void setNotificationViewed(SetNotificationViewedRequest request) {
        // This repository's findById returns the entity directly, and the code reads it right
        // away, so the id must belong to an existing row.
        Notification notification = notificationRepository.findById(request.getNotification_id());
        if (request.getAccount_type() == AccountType.INSTRUCTOR) {
            notification.setViewed_instructor(true);
        } else if (request.getAccount_type() == AccountType.PARENT) {
            notification.setViewed_parent(true);
        }
        notificationRepository.save(notification);
    }

    /**
     * Returns an instructor's page as DTOs from the core repository. Unlike
     * getNotificationsByInstructorId, it does not mark rows as viewed.
     */
    @Override
    public Page<NotificationDTO> getPageByInstructorId(Long instructorId, List<Long> studentIds, List<String> notificationTypes, Boolean viewed, Date fromDate, Date toDate, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        Page<NotificationDTO> pagedResult = notificationCoreRepository.getPageByInstructorId(instructorId, studentIds,
                notificationTypes, viewed, fromDate, toDate, pageNo, pageSize, sortBy, orderBy);
        for (NotificationDTO notification : pagedResult) {
            // For bad-word rows, message and message_es are rebuilt from the current configuration
            // by replacing <name_of_student> with format_text; the configuration is loaded again
            // for each such row. A format_text of "Ana Lee" puts "Ana Lee" where the placeholder
            // stood.
            if (notification.getNotification_type().equals(NotificationType.BAD_WORD_IN_JOURNAL)) {
                Configuration configuration = configurationRepository.getConfiguration();
                String message = configuration.getJournal_bad_words_notification().replace("<name_of_student>",
                        notification.getFormat_text());
                String message_es = configuration.getJournal_bad_words_notification_es().replace("<name_of_student>",
                        notification.getFormat_text());
                notification.setMessage(message);
                notification.setMessage_es(message_es);
            }
        }
        return pagedResult;
    }

    /**
     * Returns a parent's page as DTOs from the core repository and applies the same SOS rewording
     * as getNotificationsByParentIds. The rewording only changes the returned DTOs; nothing here
     * saves them or marks them as viewed.
     */
    @Override
    public Page<NotificationDTO> getPageByParentIds(List<Long> studentIds, List<Long> parentIds, Integer pageNo, Integer pageSize, String sortBy, String orderBy, Date fromDate, Date toDate, Boolean viewed) {
        Page<NotificationDTO> pagedResult = notificationCoreRepository.getPageByParentIds(studentIds, parentIds,
                pageNo, pageSize, sortBy, orderBy, fromDate, toDate, viewed);
        for (NotificationDTO notification : pagedResult) {
            if (notification.getNotification_type() == NotificationType.SOS_ALERT) {
                if (!AppUtils.isNullOrEmpty(notification.getText())) {
                    notification.setText(notification.getText().replace("Please reach out to this student as soon as you can.", "Please reach out to this child as soon as you can."));
                }
                if (!AppUtils.isNullOrEmpty(notification.getText_es())) {
                    notification.setText_es(notification.getText_es().replace("Por favor comuníquese con este estudiante lo más pronto que pueda.", "Por favor, acérquese a este niño tan pronto como pueda."));
                }
            }
        }
        return pagedResult;
    }

    /**
     * Runs on Spring's task executor when called through the Spring proxy, so the caller does not
     * wait and exceptions do not reach it. It only ever raises the parent's flag and never clears
     * it.
     */
    @Override
    @Async
    public void updateParentForPendingNotification(long parent_id) {
        // set_new_notification = true
        long countForPendingToRead = notificationCoreRepository.getCountForNotViewedByParentId(parent_id, false);
        // When no unread rows remain, no call is made and the parent's flag is left as it was.
        if (countForPendingToRead > 0) {
            List<Long> parent_ids = new ArrayList<>();
            parent_ids.add(parent_id);
            parentClient.setNewNotifications(SetNewNotificationsForParentRequest.builder()
                    .parent_ids(parent_ids)
                    .new_notifications(true)
                    .build());
        }
    }

    /**
     * Instructor counterpart of updateParentForPendingNotification; it also runs asynchronously
     * through the proxy and only raises the flag.
     */
    @Override
    @Async
    public void updateInstructorForPendingNotification(long instructor_id) {
        // set_new_notification = true
        long countForPendingToRead = notificationCoreRepository.getCountForNotViewedByInstructorId(instructor_id,
                false);
        // The same rule applies to instructors: new_notifications is set to true when any
        // notification is still unread.
        if (countForPendingToRead > 0) {
            instructorClient.setNewNotificationsForInstructor(SetNewNotificationsForInstructorRequest.builder()
                    .instructor_id(instructor_id).new_notifications(true).build());
        }
    }

}
