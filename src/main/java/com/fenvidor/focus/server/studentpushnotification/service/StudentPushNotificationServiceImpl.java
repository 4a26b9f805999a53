/*
 * Turns student events into notifications and serves them back to the student. Events covered are
 * a one-time WoW post prompt, badges, streaks, WoW post reactions and unacceptable-content
 * warnings. For each event a notification row is built with English and Spanish text and saved,
 * except for demo students. The student client sets the student's new-notifications flag, the
 * real-time message service sends the title and message, and a Firebase push request goes out
 * through the push client; push failures are caught and printed. On the read side, listing a page
 * marks its rows viewed, and a background step clears the student's flag once no unread rows
 * remain.
 */
package com.fenvidor.focus.server.studentpushnotification.service;

import com.fenvidor.focus.server.client.PushNotificationClient;
import com.fenvidor.focus.server.client.StudentClient;
import com.fenvidor.focus.server.configuration.entity.Configuration;
import com.fenvidor.focus.server.configuration.repository.ConfigurationRepository;
import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;
import com.fenvidor.focus.server.fcm.request.SendFirebasePushNotificationRequest;
import com.fenvidor.focus.server.message.entity.Message;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.notification.model.NotificationType;
import com.fenvidor.focus.server.notification.request.SetNotificationViewedRequest;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.request.GetStudentsByIdsRequest;
import com.fenvidor.focus.server.student.request.SetNewNotificationsRequest;
import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;
import com.fenvidor.focus.server.studentpushnotification.repository.StudentPushNotificationRepository;
import com.fenvidor.focus.server.studentpushnotification.request.BadgeReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.StreakReceivedNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotifications;
import com.fenvidor.focus.server.studentpushnotification.request.WOWReactionNotification;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.wallpost.model.Reaction;
import com.fenvidor.focus.server.websocket.service.RealTimeMessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class StudentPushNotificationServiceImpl implements StudentPushNotificationService {

    private final MessageService messageService;
    /**
     * Read only by wowPostNotification, which takes its title and message texts from the stored
     * configuration.
     */
    private final ConfigurationRepository configurationRepository;
    private final StudentPushNotificationRepository studentPushNotificationRepository;
    private final RealTimeMessageService realTimeMessageService;
    /**
     * Used to set or clear the students' new-notifications flag, and to look up students for the
     * batch unacceptable-content notice.
     */
    private final StudentClient studentClient;
    private final PushNotificationClient pushNotificationClient;

    /**
     * Spring passes all six collaborators through this constructor; the fields are final, so each
     * is set once here.
     */
    public StudentPushNotificationServiceImpl(MessageService messageService, ConfigurationRepository configurationRepository, StudentPushNotificationRepository studentPushNotificationRepository, RealTimeMessageService realTimeMessageService, StudentClient studentClient, PushNotificationClient pushNotificationClient) {
        this.messageService = messageService;
        this.configurationRepository = configurationRepository;
        this.studentPushNotificationRepository = studentPushNotificationRepository;
        this.realTimeMessageService = realTimeMessageService;
        this.studentClient = studentClient;
        this.pushNotificationClient = pushNotificationClient;
    }

    /**
     * Creates the WoW post notification at most once per student: if a row of this type already
     * exists, nothing is done. When a row is needed, it is saved, the student is flagged, the
     * real-time message is sent and then the push is built. Only the push step is inside a try, so
     * an exception from the flag call or the real-time send escapes after the row has already been
     * saved.
     */
    @Override
    public void wowPostNotification(long student_id, long account_id, String language) {
        // The lookup key is the enum's string form, so stored type values must match
        // NotificationType.WOW_POST.toString() for a previous row to be found.
        StudentPushNotification existingWowPostNotification = studentPushNotificationRepository.findByStudentIdAndNotificationType(student_id, NotificationType.WOW_POST.toString());
        if (existingWowPostNotification == null) {
            Configuration configuration = configurationRepository.getConfiguration();
            StudentPushNotification studentPushNotification = new StudentPushNotification();
            studentPushNotification.setStudent_id(student_id);
            studentPushNotification.setNotification_type(NotificationType.WOW_POST);
            studentPushNotification.setTitle(configuration.getWow_post_title());
            studentPushNotification.setMessage(configuration.getWow_post_message());
            studentPushNotification.setTitle_es(configuration.getWow_post_title_es());
            studentPushNotification.setMessage_es(configuration.getWow_post_message_es());
            studentPushNotificationRepository.save(studentPushNotification);
            // The student client takes a list of ids, so the single id is wrapped in one.
            List<Long> student_ids = new ArrayList<>();
            student_ids.add(student_id);
            studentClient.setNewNotifications(SetNewNotificationsRequest.builder()
                    .student_ids(student_ids)
                    .new_notifications(true)
                    .build());
            realTimeMessageService.sendTitleAndMessage(student_id
                    , studentPushNotification.getTitle(), studentPushNotification.getFormat_text() + " " + studentPushNotification.getMessage());
            // A failed push is printed and swallowed, so the saved row, the flag and the real-time
            // message stay in place.
            try {
                List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
                PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                        .push_notification_id(0)
                        .notification_id(studentPushNotification.getStudent_push_notification_id())
                        .account_id(account_id)
                        .format_text(studentPushNotification.getFormat_text())
                        .title(studentPushNotification.getTitle())
                        .title_es(studentPushNotification.getTitle_es())
                        .message(studentPushNotification.getMessage())
                        .message_es(studentPushNotification.getMessage_es())
                        .screen_type(studentPushNotification.getNotification_type())
                        .language(language)
                        .createdAt(studentPushNotification.getCreatedAt())
                        .build();
                pushNotificationDTOS.add(pushNotificationDTO);
                pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                        .push_notifications(pushNotificationDTOS)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isThereNewNotificationAvailable(long student_id) {
        // This reads only the newest notification dated on or after the student's approve date.
        // Its viewed flag decides the answer; a student with no such row has nothing new.
        StudentPushNotification studentPushNotification = studentPushNotificationRepository.findTopFirstGreaterThanEqualToStudentApproveDateAndStudentId(student_id);
        // Only the newest row counts. If that row was viewed, the answer is false even when older
        // rows in range are still unviewed.
        return studentPushNotification != null && !studentPushNotification.isViewed();
    }

    /**
     * Handles a batch of badges, building one notification per entry. Titles are fixed text in
     * both languages, and each message appends the badge title. The entry's format_text is kept,
     * so the real-time text reads format_text, a space, then the message. Each real-time send and
     * each DTO build has its own try, so one failure does not stop the rest. All push DTOs go out
     * in one request at the end.
     */
    @Override
    public void badgeReceived(List<BadgeReceivedNotification> badgeReceivedNotifications) {

        List<StudentPushNotification> studentPushNotifications = new ArrayList<>();
        List<Long> student_ids = new ArrayList<>();
        // Demo status is tracked by student id, so a student marked demo in any one entry has none
        // of their rows stored in this call.
        List<Long> student_ids_demo = new ArrayList<>();
        for (BadgeReceivedNotification badgeReceivedNotification : badgeReceivedNotifications) {
            StudentPushNotification studentPushNotification = new StudentPushNotification();
            studentPushNotification.setStudent_id(badgeReceivedNotification.getStudent_id());
            studentPushNotification.setNotification_type(NotificationType.BADGE_RECEIVED);
            studentPushNotification.setTitle("Badge Received");
            studentPushNotification.setTitle_es("Insignia Recibida");
            studentPushNotification.setMessage("gave you a badge: " + badgeReceivedNotification.getTitle());
            studentPushNotification.setMessage_es("te dio una insignia: " + badgeReceivedNotification.getTitle_es());
            studentPushNotification.setFormat_text(badgeReceivedNotification.getFormat_text());
            studentPushNotifications.add(studentPushNotification);
            student_ids.add(badgeReceivedNotification.getStudent_id());
            if (badgeReceivedNotification.isDemo())
                student_ids_demo.add(badgeReceivedNotification.getStudent_id());
        }
        // Example: entries for student 5 (demo) and student 9 give two rows, but only the row for
        // 9 is saved; both rows are still delivered below.
        studentPushNotificationRepository.saveAll(studentPushNotifications.stream().filter(s -> !student_ids_demo.contains(s.getStudent_id())).collect(Collectors.toList()));
        // Every student in the batch, demo or not, is flagged as having new notifications.
        studentClient.setNewNotifications(SetNewNotificationsRequest.builder()
                .student_ids(student_ids)
                .new_notifications(true)
                .build());
        List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
        for (StudentPushNotification studentPushNotification : studentPushNotifications) {
            try {
                realTimeMessageService.sendTitleAndMessage(studentPushNotification.getStudent_id()
                        , studentPushNotification.getTitle(), studentPushNotification.getFormat_text() + " " + studentPushNotification.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The entry is matched by student id with findAny. When one student has two badges
                // in the batch, either entry may supply the account id and language for both rows.
                // When each student appears once, the match is that student's own entry.
                BadgeReceivedNotification badgeReceivedNotification = badgeReceivedNotifications.stream()
                        .filter(b -> b.getStudent_id() == studentPushNotification.getStudent_id()).findAny()
                        .orElse(null);
                if (badgeReceivedNotification != null) {
                    PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                            .push_notification_id(0)
                            .notification_id(studentPushNotification.getStudent_push_notification_id())
                            .account_id(badgeReceivedNotification.getAccount_id())
                            .format_text(studentPushNotification.getFormat_text())
                            .title(studentPushNotification.getTitle())
                            .title_es(studentPushNotification.getTitle_es())
                            .message(studentPushNotification.getMessage())
                            .message_es(studentPushNotification.getMessage_es())
                            .screen_type(studentPushNotification.getNotification_type())
                            .language(badgeReceivedNotification.getLanguage())
                            .createdAt(studentPushNotification.getCreatedAt())
                            .build();
                    pushNotificationDTOS.add(pushNotificationDTO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The single batch request is sent even when the list is empty, for example for an empty
        // input.
        try {
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a streak notification with fixed titles and the streak title appended to each
     * message. A demo row is never saved; it gets the current time as its creation date instead.
     * The real-time text is the bare message, without format_text, which is not set here. The
     * save, the real-time send and the flag call are outside the try, so their exceptions escape
     * before any push is attempted.
     */
    @Override
    public void streakReceived(StreakReceivedNotification streakReceivedNotification) {
        StudentPushNotification studentPushNotification = new StudentPushNotification();
        studentPushNotification.setStudent_id(streakReceivedNotification.getStudent_id());
        studentPushNotification.setNotification_type(NotificationType.STREAK_RECEIVED);
        studentPushNotification.setTitle("Streak Achieved");
        studentPushNotification.setTitle_es("Racha de logros");
        studentPushNotification.setMessage("You have achieved a new streak: " + streakReceivedNotification.getTitle());
        studentPushNotification.setMessage_es("Has conseguido una nueva racha: " + streakReceivedNotification.getTitle_es());
        // A non-demo row keeps whatever creation date the saved entity holds; only a demo row has
        // its date set by hand here.
        if (streakReceivedNotification.isDemo())
            studentPushNotification.setCreatedAt(new Date());
        else
            studentPushNotificationRepository.save(studentPushNotification);
        realTimeMessageService.sendTitleAndMessage(studentPushNotification.getStudent_id()
                , studentPushNotification.getTitle(), studentPushNotification.getMessage());
        List<Long> student_ids = new ArrayList<>();
        student_ids.add(studentPushNotification.getStudent_id());
        studentClient.setNewNotifications(SetNewNotificationsRequest.builder()
                .student_ids(student_ids)
                .new_notifications(true)
                .build());
        try {
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                    .push_notification_id(0)
                    .notification_id(studentPushNotification.getStudent_push_notification_id())
                    .account_id(streakReceivedNotification.getAccount_id())
                    .format_text(studentPushNotification.getFormat_text())
                    .title(studentPushNotification.getTitle())
                    .title_es(studentPushNotification.getTitle_es())
                    .message(studentPushNotification.getMessage())
                    .message_es(studentPushNotification.getMessage_es())
                    .screen_type(studentPushNotification.getNotification_type())
                    .language(streakReceivedNotification.getLanguage())
                    .createdAt(studentPushNotification.getCreatedAt())
                    .build();
            pushNotificationDTOS.add(pushNotificationDTO);
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a reaction notification whose English and Spanish messages contain the reaction code
     * and, when present, the reacted-to text. Storage, delivery and error handling follow the same
     * order as streakReceived.
     */
    @Override
    public void wowReaction(WOWReactionNotification wowReactionNotification) {
        StudentPushNotification studentPushNotification = new StudentPushNotification();
        studentPushNotification.setStudent_id(wowReactionNotification.getStudent_id());
        studentPushNotification.setNotification_type(NotificationType.WOW_REACTION);
        studentPushNotification.setTitle("Received reaction on WoW Post");
        // Example: reaction "STAR" with text "My art" gives "reacted " + the STAR code + " on your
        // WoW post: My art". With null or empty text, the message ends at " on your WoW post".
        String message = "reacted " + getReactionCodeByReaction(wowReactionNotification.getReaction());
        if (!AppUtils.isNullOrEmpty(wowReactionNotification.getText()))
            message += " on your WoW post: " + wowReactionNotification.getText();
        else
            message += " on your WoW post";

        studentPushNotification.setMessage(message);
        studentPushNotification.setTitle_es("Recibiste una reacción en tu publicación del Muro de las Maravillas.");
        // The code is looked up a second time for the Spanish text; without text, the Spanish
        // message ends with a period, unlike the English one.
        String message_es = "reaccionó " + getReactionCodeByReaction(wowReactionNotification.getReaction());
        if (!AppUtils.isNullOrEmpty(wowReactionNotification.getText()))
            message_es += " en tu publicación del Muro de las Maravillas: " + wowReactionNotification.getText();
        else
            message_es += " en tu publicación del Muro de las Maravillas.";
        studentPushNotification.setMessage_es(message_es);
        // format_text is stored and pushed, but the real-time send below uses only the message.
        studentPushNotification.setFormat_text(wowReactionNotification.getFormat_text());
        if (!wowReactionNotification.isDemo())
            studentPushNotificationRepository.save(studentPushNotification);
        else
            studentPushNotification.setCreatedAt(new Date());
        realTimeMessageService.sendTitleAndMessage(wowReactionNotification.getStudent_id()
                , studentPushNotification.getTitle(), studentPushNotification.getMessage());
        List<Long> student_ids = new ArrayList<>();
        student_ids.add(studentPushNotification.getStudent_id());
        studentClient.setNewNotifications(SetNewNotificationsRequest.builder()
                .student_ids(student_ids)
                .new_notifications(true)
                .build());

        try {
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                    .push_notification_id(0)
                    .notification_id(studentPushNotification.getStudent_push_notification_id())
                    .account_id(wowReactionNotification.getAccount_id())
                    .format_text(studentPushNotification.getFormat_text())
                    .title(studentPushNotification.getTitle())
                    .title_es(studentPushNotification.getTitle_es())
                    .message(studentPushNotification.getMessage())
                    .message_es(studentPushNotification.getMessage_es())
                    .screen_type(studentPushNotification.getNotification_type())
                    .language(wowReactionNotification.getLanguage())
                    .createdAt(studentPushNotification.getCreatedAt())
                    .build();
            pushNotificationDTOS.add(pushNotificationDTO);
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reaction.valueOf needs the exact constant name. A null argument throws NullPointerException
     * and an unknown name throws IllegalArgumentException, which ends wowReaction before anything
     * is saved or sent. The five matched constants are replaced by their character-reference
     * strings; any other constant returns its name unchanged.
     */
    private String getReactionCodeByReaction(String reactionText) {
        Reaction reaction = Reaction.valueOf(reactionText);
        if (reaction.equals(Reaction.STAR)) {
            reactionText = "&#x2B50";
        } else if (reaction.equals(Reaction.EXCITED)) {
            reactionText = "&#x1F60D";
        } else if (reaction.equals(Reaction.LAUGHTER)) {
            reactionText = "&#x1F602";
        } else if (reaction.equals(Reaction.THUMBS_UP)) {
            reactionText = "&#x1F44D";
        } else if (reaction.equals(Reaction.CELEBRATION)) {
            reactionText = "&#x1f973";
        }

        return reactionText;
    }

    /**
     * Warns one student about unacceptable WoW content. The title and message pairs come from the
     * shared Message texts for a single post. Demo handling, save, real-time send, flag and push
     * follow the same order as wowReaction, and format_text is never set.
     */
    @Override
    public void wowPostUnacceptableContent(WOWPostUnacceptableContentNotification wowPostUnacceptableContentNotification) {
        // The text is fetched once per call, so changes to the Message texts apply to the next
        // notification.
        Message message = messageService.getMessage();
        StudentPushNotification studentPushNotification = new StudentPushNotification();
        studentPushNotification.setStudent_id(wowPostUnacceptableContentNotification.getStudent_id());
        studentPushNotification.setNotification_type(NotificationType.WOW_POST_UNACCEPTABLE_CONTENT);
        studentPushNotification.setTitle(message.getUnacceptable_content_title());
        studentPushNotification.setTitle_es(message.getUnacceptable_content_title_es());
        studentPushNotification.setMessage(message.getUnacceptable_content_message());
        studentPushNotification.setMessage_es(message.getUnacceptable_content_message_es());
        if (!wowPostUnacceptableContentNotification.isDemo())
            studentPushNotificationRepository.save(studentPushNotification);
        else
            studentPushNotification.setCreatedAt(new Date());
        realTimeMessageService.sendTitleAndMessage(wowPostUnacceptableContentNotification.getStudent_id()
                , studentPushNotification.getTitle(), studentPushNotification.getMessage());
        List<Long> student_ids = new ArrayList<>();
        student_ids.add(wowPostUnacceptableContentNotification.getStudent_id());
        studentClient.setNewNotifications(SetNewNotificationsRequest.builder()
                .student_ids(student_ids)
                .new_notifications(true)
                .build());

        try {
            List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
            PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                    .push_notification_id(0)
                    .notification_id(studentPushNotification.getStudent_push_notification_id())
                    .account_id(wowPostUnacceptableContentNotification.getAccount_id())
                    .format_text(studentPushNotification.getFormat_text())
                    .title(studentPushNotification.getTitle())
                    .title_es(studentPushNotification.getTitle_es())
                    .message(studentPushNotification.getMessage())
                    .message_es(studentPushNotification.getMessage_es())
                    .screen_type(studentPushNotification.getNotification_type())
                    .language(wowPostUnacceptableContentNotification.getLanguage())
                    .createdAt(studentPushNotification.getCreatedAt())
                    .build();
            pushNotificationDTOS.add(pushNotificationDTO);
            pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                    .push_notifications(pushNotificationDTOS)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns several students at once using the plural texts. Students are looked up by id first,
     * so rows exist only for ids the student client returns, and demo status comes from that
     * lookup rather than from the request. Rows are saved before the emptiness check; flagging and
     * all delivery happen only when the requested id list is non-empty.
     */
    @Override
    public void wowPostUnacceptableContents(WOWPostUnacceptableContentNotifications wowPostUnacceptableContentNotifications) {
        List<StudentCoreDTO> studentsByIds = studentClient.getStudentsByIds(GetStudentsByIdsRequest.builder()
                .ids(new ArrayList<>(wowPostUnacceptableContentNotifications.getStudent_ids()))
                .build());
        List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();
        List<StudentPushNotification> studentPushNotifications = new ArrayList<>();
        // Demo ids are collected in the loop so the save below can skip demo students while still
        // delivering to them.
        List<Long> student_ids_demo = new ArrayList<>();
        Message message = messageService.getMessage();
        for (StudentCoreDTO studentCoreDTO : studentsByIds) {
            if (studentCoreDTO.isDemo())
                student_ids_demo.add(studentCoreDTO.getStudent_id());
            StudentPushNotification studentPushNotification = new StudentPushNotification();
            studentPushNotification.setStudent_id(studentCoreDTO.getStudent_id());
            studentPushNotification.setNotification_type(NotificationType.WOW_POST_UNACCEPTABLE_CONTENT);
            studentPushNotification.setTitle(message.getUnacceptable_contents_title());
            studentPushNotification.setTitle_es(message.getUnacceptable_contents_title_es());
            studentPushNotification.setMessage(message.getUnacceptable_contents_message());
            studentPushNotification.setMessage_es(message.getUnacceptable_contents_message_es());
            studentPushNotifications.add(studentPushNotification);

        }

        studentPushNotificationRepository.saveAll(studentPushNotifications.stream().filter(s -> !student_ids_demo.contains(s.getStudent_id())).collect(Collectors.toList()));

        if (!AppUtils.isNullOrEmpty(wowPostUnacceptableContentNotifications.getStudent_ids())) {
            // The flag uses the requested ids, not the looked-up students, so an id the lookup did
            // not return is still flagged even though it gets no row or message.
            List<Long> student_ids = new ArrayList<>(wowPostUnacceptableContentNotifications.getStudent_ids());
            studentClient.setNewNotifications(SetNewNotificationsRequest.builder()
                    .student_ids(student_ids)
                    .new_notifications(true)
                    .build());
            for (StudentPushNotification studentPushNotification : studentPushNotifications) {
                // Every row was built from an entry of studentsByIds, so a match is found; if the
                // lookup returned a student twice, either entry may be matched.
                StudentCoreDTO studentCoreDTO = studentsByIds.stream().filter(s -> s.getStudent_id() == studentPushNotification.getStudent_id()).findAny()
                        .orElse(null);
                if (studentCoreDTO != null) {
                    try {
                        realTimeMessageService.sendTitleAndMessage(studentCoreDTO.getStudent_id()
                                , studentPushNotification.getTitle(), studentPushNotification.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The push date here is the current time for every row, since this method
                        // sets no creation date on any row, demo or not.
                        PushNotificationDTO pushNotificationDTO = PushNotificationDTO.builder()
                                .push_notification_id(0)
                                .notification_id(studentPushNotification.getStudent_push_notification_id())
                                .account_id(studentCoreDTO.getAccount_id())
                                .format_text(studentPushNotification.getFormat_text())
                                .title(studentPushNotification.getTitle())
                                .title_es(studentPushNotification.getTitle_es())
                                .message(studentPushNotification.getMessage())
                                .message_es(studentPushNotification.getMessage_es())
                                .screen_type(studentPushNotification.getNotification_type())
                                .language(studentCoreDTO.getLanguage())
                                .createdAt(new Date())
                                .build();
                        pushNotificationDTOS.add(pushNotificationDTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // One batch request carries all DTOs; a failure is printed and does not undo the saved
            // rows or the flags.
            try {
                pushNotificationClient.sendFirebasePushNotification(SendFirebasePushNotificationRequest.builder()
                        .push_notifications(pushNotificationDTOS)
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the row by the request's id, sets viewed and saves the whole row. The student's
     * new-notifications flag is not touched here; only the path through getByStudentId clears it.
     */
    @Override
    public void setNotificationViewed(SetNotificationViewedRequest request) {
        StudentPushNotification studentPushNotification = studentPushNotificationRepository.findById(request.getNotification_id());
        studentPushNotification.setViewed(true);
        studentPushNotificationRepository.save(studentPushNotification);
    }

    /**
     * viewed works as a three-way filter: null returns all rows dated on or after the student's
     * approve date, false only unviewed ones and true only viewed ones. Rows are sorted descending
     * on the sortBy field. PageRequest.of rejects a negative page index or a size below one with
     * IllegalArgumentException. The token is used only for the flag-clearing call.
     */
    @Override
    public Page<StudentPushNotification> getByStudentId(String token, long student_id, Boolean viewed, Integer pageNo, Integer pageSize, String sortBy) {
        Pageable paging = PageRequest.of(pageNo, pageSize, Sort.by(sortBy).descending());
        Page<StudentPushNotification> pagedResult = null;
        if (viewed == null) {
            pagedResult = studentPushNotificationRepository.findByGreaterThanEqualToStudentApproveDateAndStudentId(student_id, paging);
        } else if (!viewed) {
            pagedResult = studentPushNotificationRepository.findByGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(student_id, false, paging);
        } else {
            pagedResult = studentPushNotificationRepository.findByGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(student_id, true, paging);
        }
        // The rows of the page are marked viewed here, before the page is returned, so the answer
        // shows them viewed. Only rows that were still unviewed contribute ids, so rows already
        // marked viewed cause no extra update.
        List<Long> student_push_notification_ids = pagedResult.stream().filter(studentPushNotification -> !studentPushNotification.isViewed()).peek(studentPushNotification -> studentPushNotification.setViewed(true)).map(StudentPushNotification::getStudent_push_notification_id).collect(Collectors.toList());
        // The page is returned right away while the stored rows are updated on a separate thread.
        new Thread(() -> {
            // These are direct calls on this object, so both run in order on the new thread. The
            // update must come first: the unread count then excludes the rows just marked.
            // Example: a page with 2 unread rows and no others unread is updated, the count
            // becomes 0, and the flag is cleared. In the reverse order the count would still be 2
            // and the flag would stay set.
            updateViewed(student_push_notification_ids);
            updateStudentReadAllNotificationStatus(token, student_id);
        }).start();

        return pagedResult;
    }

    /**
     * A null or empty list makes no query. Otherwise one bulk update sets viewed to true for all
     * the given ids.
     */
    @Override
    @Async
    public void updateViewed(List<Long> student_push_notification_ids) {
        if (!AppUtils.isNullOrEmpty(student_push_notification_ids))
            studentPushNotificationRepository.updateViewedByStudentPushNotificationIds(student_push_notification_ids, true);
    }

    /**
     * Counts the unviewed rows dated on or after the student's approve date. Only when that count
     * is 0 is new_notifications set to false; this method never sets it to true. It uses the
     * client overload that takes the token, while the create methods use the one without.
     */
    @Override
    @Async
    public void updateStudentReadAllNotificationStatus(String token, long student_id) {
        long countOfUnread = studentPushNotificationRepository.getCountOfGreaterThanEqualToStudentApproveDateAndStudentIdAndViewed(student_id, false);
        if (countOfUnread == 0) {
            List<Long> student_ids = new ArrayList<>();
            student_ids.add(student_id);
            studentClient.setNewNotifications(token, SetNewNotificationsRequest.builder()
                    .student_ids(student_ids)
                    .new_notifications(false)
                    .build());
        }
    }
}
