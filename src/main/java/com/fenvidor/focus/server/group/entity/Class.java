package com.fenvidor.focus.server.group.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.student.entity.Student;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A group of students (table "class"). It is also the request body of the create and update
 * endpoints, with the JSON fields class_id, class_name and instructor_id.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Class {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long class_id;
	// findByClassNameAndInstructorId matches this text exactly and takes the lowest id when it
	// repeats. Nothing here makes names unique per instructor.
	private String class_name;

	/**
	 * Not persisted: it carries the instructor_id of a request body until the instructor relation
	 * is set.
	 */
	@Transient
	private long instructor_id;

	/**
	 * The class's own instructor, written to the instructor_id column.
	 */
	@ManyToOne(targetEntity = Instructor.class, fetch = FetchType.EAGER)
	@JoinColumn(nullable = true, name = "instructor_id", foreignKey = @ForeignKey(name = "none"))
	private Instructor instructor;

	/**
	 * Every instructor who shares the class (class_instructor join table). Loaded with the class
	 * so that a detached class can be added to.
	 */
	@ManyToMany(targetEntity = Instructor.class, fetch = FetchType.EAGER)
	@JoinTable(name = "class_instructor", joinColumns = @JoinColumn(name = "class_id"), inverseJoinColumns = @JoinColumn(name = "instructor_id"))
	@JsonIgnore
	private Set<Instructor> instructors = new HashSet<>();

	// Lazy and left out of JSON, so serializing a class never loads its school.
	@ManyToOne(targetEntity = School.class, fetch = FetchType.LAZY)
	@JoinColumn(nullable = true, name = "school_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	private School school;

	/**
	 * Inverse side: Student.classes owns the student_class join table, so adding here persists
	 * nothing by itself; ClassService.save writes a loaded set to student_class.
	 */
	@ManyToMany(mappedBy = "classes", fetch = FetchType.LAZY)
	@JsonIgnore
	private Set<Student> students = new HashSet<>();

	// Hibernate fills this in when the row is inserted.
	@CreationTimestamp
	private Date createdAt;

	private String subject;

	/**
	 * The Clever section this class is synced from, or null.
	 */
	private String clever_id;
	private Date last_sync;

	/**
	 * The attached instructor's id wins; the transient instructor_id is returned only while
	 * instructor is null.
	 */
	public long getInstructor_id() {
		// Returns 0 when neither is set, because the transient field is a primitive.
		return instructor == null ? instructor_id : instructor.getInstructor_id();
	}

}
