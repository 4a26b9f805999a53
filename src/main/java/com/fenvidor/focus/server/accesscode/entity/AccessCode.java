/*
 * JPA entity for an access code that ties exactly one student to an optional instructor and an
 * optional parent. The three-argument constructor issues a new code: a random six-digit string,
 * PENDING status and the current time. The no-argument constructor is left for JPA and Jackson.
 * student_id and instructor_id are transient, so they are never stored. Their getters read the ids
 * from the linked entities, while their setters only fill the transient fields. When a code is
 * written as JSON, selected properties of the nested student, instructor and parent are left out.
 */
package com.fenvidor.focus.server.accesscode.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.auth.model.Status;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.student.entity.Student;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.Transient;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

@Entity
public class AccessCode {

	/**
	 * The key is a primitive long, so an entity that has not been persisted yet reports 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long access_code_id;

	@Transient
	private long student_id;

	@Transient
	private long instructor_id;

	@Column(name = "access_code")
	private String accessCode;

	/**
	 * The enum is stored by name, not by ordinal. When the schema is generated from this mapping,
	 * the column accepts only these three names, so a new Status constant must be added here too.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "status", columnDefinition = "enum('PENDING','ACCEPTED','REJECTED')")
	private Status status;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdDate;

	/**
	 * unique = true allows at most one access code row per student. Eager fetching loads the
	 * student every time a code is loaded.
	 */
	@OneToOne(targetEntity = Student.class, fetch = FetchType.EAGER)
	@JoinColumn(nullable = false, name = "student_id", unique = true, foreignKey = @ForeignKey(name = "none"))
	@JsonIgnoreProperties({ "parent", "classes", "standard", "instructor" })
	private Student student;

	@OneToOne(targetEntity = Instructor.class, fetch = FetchType.EAGER)
	@JoinColumn(nullable = true, name = "instructor_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnoreProperties("standards")
	private Instructor instructor;

	/**
	 * Many codes can point to the same parent; lazy loading means the parent is fetched only when
	 * it is first accessed.
	 */
	@ManyToOne(targetEntity = Parent.class, fetch = FetchType.LAZY)
	@JoinColumn(nullable = true, name = "parent_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnoreProperties("students")
	private Parent parent;

	public AccessCode() {

	}

	public AccessCode(Student student, Instructor instructor, Parent parent) {
		this.student = student;
		this.instructor = instructor;
		this.parent = parent;
		// The code is generated only here. This class does not check it against codes already
		// issued, and setAccessCode can overwrite it.
		this.accessCode = getRandomNumberString();
		this.status = Status.PENDING;
		this.createdDate = new Date();
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	/**
	 * Reads the id from the student association, so a value passed to setStudent_id is not
	 * returned here.
	 */
	public long getStudent_id() {
		return this.student.getStudent_id();
	}

	public void setStudent_id(long student_id) {
		this.student_id = student_id;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public Student getStudent() {
		return this.student;
	}

	public void setInstructor(Instructor instructor) {
		this.instructor = instructor;
	}

	public Instructor getInstructor() {
		return this.instructor;
	}

	public long getInstructor_id() {
		// instructor_id is a nullable column: a code that has no instructor gives 0.
		return instructor == null ? 0 : instructor.getInstructor_id();
	}

	public void setInstructor_id(long instructor_id) {
		this.instructor_id = instructor_id;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getAccess_code_id() {
		return access_code_id;
	}

	public void setAccess_code_id(long access_code_id) {
		this.access_code_id = access_code_id;
	}

	// Six-digit, zero-padded access code
	@JsonIgnore
	public String getRandomNumberString() {
		// @JsonIgnore is needed because this is a public getter-style method: without it, every
		// serialised code would carry a fresh random "randomNumberString" field.
		Random rnd = new SecureRandom();
		int number = rnd.nextInt(999999);
		// Pads to six digits, so 4217 becomes "004217" and every code keeps the same length.
		return String.format("%06d", number);
	}

	public Parent getParent() {
		return parent;
	}

	public void setParent(Parent parent) {
		this.parent = parent;
	}

}
