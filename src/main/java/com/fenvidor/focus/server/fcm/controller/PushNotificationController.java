/*
 * Sends push notifications to student devices through per-account Firebase topics, and can also
 * store each notification in the database and announce it over the real-time channel. Both
 * endpoints call the auth check first. Each then builds a list of PushNotificationDTO whose topic
 * comes from the account id and the configured suffix, and passes that list to
 * PushNotificationService. The student endpoint picks an audience and, for socio-emotional test
 * notifications, narrows it. It then saves one row per student, one broadcast row, or nothing.
 * When it saves, the rows are stored before their DTOs are built, because the DTOs carry the
 * stored row's id and creation time.
 */
package com.fenvidor.focus.server.fcm.controller;

import com.fenvidor.focus.server.auth.model.Message;
import com.fenvidor.focus.server.auth.service.AuthService;
import com.fenvidor.focus.server.client.StudentClient;
import com.fenvidor.focus.server.fcm.dto.PushNotificationDTO;
import com.fenvidor.focus.server.fcm.request.SendFirebasePushNotificationRequest;
import com.fenvidor.focus.server.fcm.request.SendPushNotificationRequest;
import com.fenvidor.focus.server.fcm.service.PushNotificationService;
import com.fenvidor.focus.server.group.service.ClassService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.notification.model.NotificationType;
import com.fenvidor.focus.server.socioemotionaltestresult.service.SocioEmotionalTestService;
import com.fenvidor.focus.server.standard.entity.Standard;
import com.fenvidor.focus.server.standard.repository.StandardJPARepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.request.SetNewNotificationsRequest;
import com.fenvidor.focus.server.student.request.SetShouldForceSocioEmotionalAssessmentRequest;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.studentpushnotification.entity.StudentPushNotification;
import com.fenvidor.focus.server.studentpushnotification.repository.StudentPushNotificationRepository;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.websocket.service.RealTimeMessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@CrossOrigin(origins = "http://localhost:8383")
@RestController
@RequestMapping("api/fcm")
public class PushNotificationController {

    /**
     * Appended last to every topic this controller builds: a fixed prefix, the account id, a fixed
     * notification marker, then this value. For account 42 the topic therefore ends in
     * 42_NOTIFICATION followed by this suffix.
     */
    @Value("${app.firebase.topic}")
    private String appFirebaseTopic;
    private final PushNotificationService pushNotificationService;
    private final StudentPushNotificationRepository studentPushNotificationRepository;
    private final RealTimeMessageService realTimeMessageService;
    private final StudentRepository studentRepository;
    private final SocioEmotionalTestService socioEmotionalTestService;
    private final ClassService classService;
    private final MessageService messageService;
    private final StandardJPARepository standardRepository;
    private final AuthService authService;
    private final StudentClient studentClient;

    public PushNotificationController(PushNotificationService pushNotificationService, StudentPushNotificationRepository studentPushNotificationRepository, RealTimeMessageService realTimeMessageService, StudentRepository studentRepository, SocioEmotionalTestService socioEmotionalTestService, ClassService classService, MessageService messageService, StandardJPARepository standardRepository, AuthService authService, StudentClient studentClient) {
        this.pushNotificationService = pushNotificationService;
        this.studentPushNotificationRepository = studentPushNotificationRepository;
        this.realTimeMessageService = realTimeMessageService;
        this.studentRepository = studentRepository;
        this.socioEmotionalTestService = socioEmotionalTestService;
        this.classService = classService;
        this.messageService = messageService;
        this.standardRepository = standardRepository;
        this.authService = authService;
        this.studentClient = studentClient;
    }

    /**
     * Sends notifications the caller has already written. Only their topics are rewritten here;
     * nothing is saved and no real-time message is sent.
     */
    @PostMapping("/send/firebase/notification")
    public ResponseEntity<Message> sendFirebasePushNotification(@RequestHeader("Authorization") String token, @RequestBody SendFirebasePushNotificationRequest request) {
        // Any return value is ignored, so the request goes on unless this call throws.
        authService.isAuthenticated(token);

        // A null or empty list gets a 404 before anything is sent.
        if (AppUtils.isNullOrEmpty(request.getPush_notifications())) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Push Notification List Not Found!");
        }

        // Replaces any topic the caller supplied with one built from the account id. This changes
        // the request's own DTOs, and that same list is passed on below.
        for (PushNotificationDTO pushNotification : request.getPush_notifications()) {
            String topic = "CLYMB_" + pushNotification.getAccount_id() + "_NOTIFICATION" + appFirebaseTopic;
            pushNotification.setTopic(topic);
        }

        // Exceptions from the service are not caught here, unlike in sendDataNotification, so a
        // send failure reaches the caller.
        pushNotificationService.sendPushNotifications(request.getPush_notifications());

        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    /**
     * Resolves an audience of students, then builds and sends one DTO per student. The saveToDB
     * flag decides whether rows are stored, real-time messages go out and students are marked as
     * having new notifications.
     */
    @PostMapping("/student/send/notification")
    public ResponseEntity<Message> sendDataNotification(@RequestHeader("Authorization") String token, @RequestBody SendPushNotificationRequest request) {
        authService.isAuthenticated(token);

        if (request.getPush_notification() == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Push Notification Not Found!");
        }

        List<StudentView> studentViews;

        // The audience filters are tried in order, and only the first one present applies: class,
        // then instructor, then a non-empty id list. With none of them, every student is targeted.
        // For example, a request with both class_id and ids uses class_id alone.
        if (request.getClass_id() != null) {
            studentViews = classService.findStudentsByClassId(request.getClass_id());
        } else if (request.getInstructor_id() != null) {
            studentViews = studentRepository.findByInstructorId(request.getInstructor_id());
        } else if (request.getIds() != null && !request.getIds().isEmpty()) {
            studentViews = studentRepository.findByStudentIds(request.getIds());
        } else {
            studentViews = studentRepository.findAllOrderById();
        }

        // An empty audience gets a 404, even when no filter was given.
        if (AppUtils.isNullOrEmpty(studentViews)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("students.are.not.found"));
        }

        //filter SE students
        if (request.getPush_notification() != null && request.getPush_notification().getScreen_type() != null && request.getPush_notification().getScreen_type().equals(NotificationType.SOCIO_EMOTIONAL_TEST)) {
            // Socio-emotional test notifications go only to students whose standard exists, whose
            // standard id is positive and whose standard name is not in the exempt set. Both the
            // standard lookup and the exempt set are fetched again for each student.
            studentViews = studentViews.stream()
                    .filter(studentView -> {
                        Standard standard = standardRepository.findByStandardId(studentView.getStandard_id());

                        return standard != null && studentView.getStandard_id() > 0 && !socioEmotionalTestService.getStandardNamesWhichNotNeedSocioEmotionalTest().contains(standard.getStandard_name());
                    })
                    .collect(Collectors.toList());

            // If every student was filtered out, the call still reports success without saving,
            // flagging or sending anything.
            if (studentViews.isEmpty()) {
                Message message = new Message();
                message.setMessage(messageService.getMessage("notification.has.been.sent"));
                return new ResponseEntity<>(message, HttpStatus.OK);
            }

            // Marks the remaining students as forced into the assessment before any row is saved
            // or any push is sent, so the flag is set even if sending fails later.
            studentClient.setShouldForceSocioEmotionalAssessment(
                    SetShouldForceSocioEmotionalAssessmentRequest.builder()
                            .student_ids(studentViews.stream().map(StudentView::getStudent_id).collect(Collectors.toList()))
                            .should_force_socio_emotional_assessment(true)
                            .build()
            );
        }

        List<PushNotificationDTO> pushNotificationDTOS = new ArrayList<>();

        if (request.isSaveToDB()) {
            // Per-student rows are kept when a class, instructor or id filter narrowed the
            // audience, when the notification or its screen type is null, or for socio-emotional
            // tests. Only an unfiltered request with a non-null, non-socio-emotional screen type
            // takes the single broadcast row path below.
            if (request.getClass_id() != null || !AppUtils.isNullOrEmpty(request.getIds()) || request.getInstructor_id() != null || request.getPush_notification() == null || request.getPush_notification().getScreen_type() == null || request.getPush_notification().getScreen_type().equals(NotificationType.SOCIO_EMOTIONAL_TEST)) {
                //save for provided students
                for (StudentView studentView : studentViews) {
                    // One row per student. The entity's id and creation time are read after save
                    // to fill the DTO, so save has to come first.
                    StudentPushNotification studentPushNotification = getStudentPushNotification(studentView.getStudent_id(), request);

                    studentPushNotificationRepository.save(studentPushNotification);

                    // push_notification_id is always 0 here, and notification_id refers to the
                    // saved per-student row.
                    PushNotificationDTO push_notification = PushNotificationDTO.builder()
                            .push_notification_id(0L)
                            .account_id(studentView.getAccount_id())
                            .notification_id(studentPushNotification.getStudent_push_notification_id())
                            .topic("CLYMB_" + studentView.getAccount_id() + "_NOTIFICATION" + appFirebaseTopic)
                            .title(studentPushNotification.getTitle())
                            .message(studentPushNotification.getMessage())
                            .title_es(studentPushNotification.getTitle_es())
                            .message_es(studentPushNotification.getMessage_es())
                            .screen_type(studentPushNotification.getNotification_type())
                            .language(studentView.getLanguage())
                            .createdAt(studentPushNotification.getCreatedAt())
                            .build();
                    pushNotificationDTOS.add(push_notification);
                }

                //send real time notification
                sendRealTimeNotificationToAllStudents(studentViews, request.getPush_notification().getTitle(), request.getPush_notification().getMessage());
            } else {

                //save it to DB for every student

                //save to DB
                StudentPushNotification studentPushNotification = getStudentPushNotification(0, request);

                // Stores one row with student id 0 for the whole audience rather than one row per
                // student.
                studentPushNotificationRepository.save(studentPushNotification);

                //send to everyone

                //send real time notification to all
                List<StudentView> studentViewList = studentRepository.findAllOrderById();

                // Real-time messages go to the full student list fetched again just above, and use
                // the saved entity's title and message.
                sendRealTimeNotificationToAllStudents(studentViewList, studentPushNotification.getTitle(), studentPushNotification.getMessage());

                Set<Long> account_ids = studentViewList.stream().map(StudentView::getAccount_id).collect(Collectors.toSet());

                //get push notification list from db and fcm topic
                for (StudentView studentView : studentViewList) {
                    // Students left out here have still received the real-time message sent above.
                    if (studentView.getAccount_id() == null) continue; // no account, no device to push to
                    // Every DTO in this path carries the broadcast row's id as notification_id.
                    PushNotificationDTO push_notification = PushNotificationDTO.builder()
                            .push_notification_id(0L)
                            .account_id(studentView.getAccount_id())
                            .notification_id(studentPushNotification.getStudent_push_notification_id())
                            .topic("CLYMB_" + studentView.getAccount_id() + "_NOTIFICATION" + appFirebaseTopic)
                            .title(studentPushNotification.getTitle())
                            .message(studentPushNotification.getMessage())
                            .title_es(studentPushNotification.getTitle_es())
                            .message_es(studentPushNotification.getMessage_es())
                            .screen_type(studentPushNotification.getNotification_type())
                            .language(studentView.getLanguage())
                            .createdAt(studentPushNotification.getCreatedAt())
                            .build();
                    pushNotificationDTOS.add(push_notification);
                }
            }
            // Runs after both save paths. It flags the students chosen at the start, after any
            // socio-emotional filter, not the list fetched again in the broadcast path.
            studentClient.setNewNotifications(
                    SetNewNotificationsRequest.builder()
                            .student_ids(
                                    studentViews.stream()
                                            .map(StudentView::getStudent_id)
                                            .collect(Collectors.toList())
                            )
                            .new_notifications(true)
                            .build()
            );
        } else {
            // Without saving, the DTOs come straight from the request: notification_id is 0, no
            // real-time message is sent and no student is flagged.
            for (StudentView studentView : studentViews) {
                PushNotificationDTO push_notification = PushNotificationDTO.builder()
                        .push_notification_id(0L)
                        .account_id(studentView.getAccount_id())
                        .notification_id(0L)
                        .topic("CLYMB_" + studentView.getAccount_id() + "_NOTIFICATION" + appFirebaseTopic)
                        .title(request.getPush_notification().getTitle())
                        .message(request.getPush_notification().getMessage())
                        .title_es(request.getPush_notification().getTitle_es())
                        .message_es(request.getPush_notification().getMessage_es())
                        .screen_type(request.getPush_notification().getScreen_type())
                        .language(studentView.getLanguage())
                        .createdAt(request.getPush_notification().getCreatedAt())
                        .build();
                pushNotificationDTOS.add(push_notification);
            }
        }


        //Now send firebase data
        try {
            // Send failures are printed and swallowed, so the caller still gets 200. Rows, flags
            // and real-time messages from the earlier steps stay in place.
            pushNotificationService.sendPushNotifications(pushNotificationDTOS);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Message message = new Message();
        message.setMessage(messageService.getMessage("notification.has.been.sent"));
        return new ResponseEntity<>(message, HttpStatus.OK);
    }

    /**
     * Builds an unsaved entity that copies the screen type and the English and Spanish title and
     * message from the request; the creation time is not set here. The broadcast path passes 0 as
     * student_id.
     */
    private static StudentPushNotification getStudentPushNotification(long student_id, SendPushNotificationRequest request) {
        StudentPushNotification studentNotificationTemplate = new StudentPushNotification();

        studentNotificationTemplate.setStudent_id(student_id);
        studentNotificationTemplate.setNotification_type(request.getPush_notification().getScreen_type());
        studentNotificationTemplate.setTitle(request.getPush_notification().getTitle());
        studentNotificationTemplate.setMessage(request.getPush_notification().getMessage());

        studentNotificationTemplate.setTitle_es(request.getPush_notification().getTitle_es());
        studentNotificationTemplate.setMessage_es(request.getPush_notification().getMessage_es());

        return studentNotificationTemplate;
    }

    /**
     * Each send has its own try/catch, so a failure for one student is printed and the loop goes
     * on with the rest.
     */
    private void sendRealTimeNotificationToAllStudents(List<StudentView> studentViews, String title, String message) {
        for (StudentView studentView : studentViews) {
            try {
                realTimeMessageService.sendTitleAndMessage(studentView.getStudent_id(), title, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
