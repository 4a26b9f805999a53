/*
 * Maps one push notification sent to one student as a JPA entity row. Each row links a student id
 * to a push notification id and carries the type, paired title and message texts, a format text,
 * the creation time and a viewed flag. A new instance starts as type NOTIFICATION and unviewed.
 * The database assigns the id on insert, and Hibernate stamps createdAt. The class has only fields
 * with plain getters and setters.
 */
package com.fenvidor.focus.server.studentpushnotification.entity;

import com.fenvidor.focus.server.notification.model.NotificationType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import org.hibernate.annotations.CreationTimestamp;

@Entity
public class StudentPushNotification {
    /**
     * IDENTITY lets the database generate the key on insert, so an unsaved instance holds the
     * primitive default 0 until it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long student_push_notification_id;
    private long student_id;
    private long push_notification_id;

    /**
     * Stored as the constant's name in a database enum column that allows only the values listed
     * here. A NotificationType constant missing from this list cannot be stored, so the enum and
     * this definition must be kept in step. The Java initializer and the column default both give
     * NOTIFICATION.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "notification_type", columnDefinition = "enum('NOTIFICATION','SOCIO_EMOTIONAL_TEST'," +
            "'WOW_REACTION','BADGE_RECEIVED','STREAK_RECEIVED','WOW_POST','WOW_POST_UNACCEPTABLE_CONTENT') default 'NOTIFICATION'")
    private NotificationType notification_type = NotificationType.NOTIFICATION;
    
    private String title;
    private String title_es;
    /**
     * Message texts allow 512 characters, while title, title_es and format_text keep the JPA
     * default length of 255.
     */
    @Column(length = 512)
    private String message;
    @Column(length = 512)
    private String message_es;
    private String format_text;
    /**
     * Hibernate fills this when the row is first inserted; unlike the other fields it is public,
     * so code can also write it directly.
     */
    @CreationTimestamp
    public Date createdAt;
    /**
     * New rows start unread until setViewed(true) is called.
     */
    private boolean viewed = false;

    public long getStudent_push_notification_id() {
        return student_push_notification_id;
    }

    public void setStudent_push_notification_id(long student_push_notification_id) {
        this.student_push_notification_id = student_push_notification_id;
    }

    public long getStudent_id() {
        return student_id;
    }

    public void setStudent_id(long student_id) {
        this.student_id = student_id;
    }

    public long getPush_notification_id() {
        return push_notification_id;
    }

    public void setPush_notification_id(long push_notification_id) {
        this.push_notification_id = push_notification_id;
    }

    public NotificationType getNotification_type() {
        return notification_type;
    }

    public void setNotification_type(NotificationType notification_type) {
        this.notification_type = notification_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_es() {
        return title_es;
    }

    public void setTitle_es(String title_es) {
        this.title_es = title_es;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage_es() {
        return message_es;
    }

    public void setMessage_es(String message_es) {
        this.message_es = message_es;
    }

    public String getFormat_text() {
        return format_text;
    }

    public void setFormat_text(String format_text) {
        this.format_text = format_text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
