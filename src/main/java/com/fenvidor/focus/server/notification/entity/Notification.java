package com.fenvidor.focus.server.notification.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.notification.model.NotificationType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A notification for an instructor and/or a parent about one student. An id that does not apply
 * (no parent, no student for a corporate notification) is 0. Each side has its own viewed flag.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Notification {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long notification_id;
	private long student_id;
	private long instructor_id;
	private long parent_id;
	// Stored by name, so renaming or removing a constant breaks existing rows; reordering does
	// not.
	@Enumerated(EnumType.STRING)
	private NotificationType notification_type;
	private String title;
	private String title_es;
	private String text;
	private String text_es;
	private String message;
	private String message_es;
	/**
	 * The student's name, shown before the text.
	 */
	private String format_text;
	// Marking one side viewed leaves the other side's flag unchanged.
	private boolean viewed_instructor;
	private boolean viewed_parent;
	// Hibernate sets this on insert; a value set before saving is replaced.
	@CreationTimestamp
	private Date createdAt;

}
