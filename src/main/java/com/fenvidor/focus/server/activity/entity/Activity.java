/*
 * JPA entity for one activity record, with stored columns and in-memory-only fields behind plain
 * getters and setters. The stored state holds the activity type, start and end times, an entity
 * id, watch duration, before and after mood strings, focus levels and mood update ids. It also
 * holds lazy links to a Student and an Instructor through the student_id and instructor_id
 * columns. Each @Transient field is not saved and reads as 0 or null after a load until it is set.
 * These include the two id fields, the mood id, text and sub-mood details, video_url and page.
 */
package com.fenvidor.focus.server.activity.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvidor.focus.server.activity.model.Page;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.student.entity.Student;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.Date;

import org.hibernate.annotations.CreationTimestamp;

@Entity
public class Activity {
	
	/**
	 * With IDENTITY the database assigns the id during insert. Before that, the primitive field
	 * reads 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long activity_id;
	private long activity_type_id;
	/**
	 * This value is not written to the student_id column. That column comes only from the student
	 * association below, so setting just this id leaves the stored link unchanged.
	 */
	@Transient
	private Long student_id;
	/**
	 * Same split as student_id: the instructor_id column is written from the instructor
	 * association, not from this field.
	 */
	@Transient
	private Long instructor_id;
	
	private Date start_date_time;
	private Date end_date_time;
	private long entity_id;
	private long watch_duration;
	private String mood_update_before;
	/**
	 * Primitive floats default to 0.0f, so a focus level that was never set cannot be told apart
	 * from a real 0.
	 */
	private float level_of_focus_before;
	private String mood_update_after;
	private float level_of_focus_after;
	/**
	 * Only this id is stored for the before side. The mood id, text and sub-mood fields that
	 * follow are transient and come back as 0 or null after loading.
	 */
	private long mood_update_id_before;
	@Transient
	private long mood_id_before;
	@Transient
	private String text_before;
	@Transient
	private String text_before_es;
	@Transient
	private long sub_mood_id_before;
	@Transient
	private String sub_mood_text_before;
	@Transient
	private String sub_mood_text_before_es;
	
	/**
	 * The after side follows the same split: this id is stored and the fields after it are
	 * transient.
	 */
	private long mood_update_id_after;
	@Transient
	private long mood_id_after;
	@Transient
	private String text_after;
	@Transient
	private String text_after_es;
	@Transient
	private long sub_mood_id_after;
	@Transient
	private String sub_mood_text_after;
	@Transient
	private String sub_mood_text_after_es;
	
	@Transient
	private String video_url;
	
	@OneToOne(targetEntity=Student.class, fetch=FetchType.LAZY)
	@JoinColumn(nullable=true, name="student_id",
		foreignKey=@ForeignKey(name="none"))
	@JsonIgnore
	private Student student;
	
	/**
	 * Mapped the same way as student, and independent of it: either link, both, or neither may be
	 * set.
	 */
	@OneToOne(targetEntity=Instructor.class, fetch=FetchType.LAZY)
	@JoinColumn(nullable=true, name="instructor_id",
		foreignKey=@ForeignKey(name="none"))
	@JsonIgnore
	private Instructor instructor;
	
	@Transient
	private Page page;
	
	/**
	 * Hibernate fills this when the row is first inserted. It is the only public field, and it
	 * also has a setter.
	 */
	@CreationTimestamp
	public Date createdAt;

	public long getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}

	public long getActivity_type_id() {
		return activity_type_id;
	}

	public void setActivity_type_id(long activity_type_id) {
		this.activity_type_id = activity_type_id;
	}

	/**
	 * Returns the transient field, not the id of the associated Student, so the two can differ.
	 */
	public Long getStudent_id() {
		return student_id;
	}

	public void setStudent_id(Long student_id) {
		this.student_id = student_id;
	}

	public Date getStart_date_time() {
		return start_date_time;
	}

	public void setStart_date_time(Date start_date_time) {
		this.start_date_time = start_date_time;
	}

	public Date getEnd_date_time() {
		return end_date_time;
	}

	public void setEnd_date_time(Date end_date_time) {
		this.end_date_time = end_date_time;
	}

	public long getEntity_id() {
		return entity_id;
	}

	public void setEntity_id(long entity_id) {
		this.entity_id = entity_id;
	}

	public long getWatch_duration() {
		return watch_duration;
	}

	public void setWatch_duration(long watch_duration) {
		this.watch_duration = watch_duration;
	}

	public String getMood_update_before() {
		return mood_update_before;
	}

	public void setMood_update_before(String mood_update_before) {
		this.mood_update_before = mood_update_before;
	}

	public float getLevel_of_focus_before() {
		return level_of_focus_before;
	}

	public void setLevel_of_focus_before(float level_of_focus_before) {
		this.level_of_focus_before = level_of_focus_before;
	}

	public String getMood_update_after() {
		return mood_update_after;
	}

	public void setMood_update_after(String mood_update_after) {
		this.mood_update_after = mood_update_after;
	}

	public float getLevel_of_focus_after() {
		return level_of_focus_after;
	}

	public void setLevel_of_focus_after(float level_of_focus_after) {
		this.level_of_focus_after = level_of_focus_after;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	/**
	 * May return a lazy proxy. Reading its fields after the persistence context has closed can
	 * fail with a lazy initialization error.
	 */
	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public Long getInstructor_id() {
		return instructor_id;
	}

	public void setInstructor_id(Long instructor_id) {
		this.instructor_id = instructor_id;
	}

	/**
	 * Same lazy behaviour as getStudent.
	 */
	public Instructor getInstructor() {
		return instructor;
	}

	public void setInstructor(Instructor instructor) {
		this.instructor = instructor;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Null on a new object until the first insert sets it.
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public long getMood_update_id_before() {
		return mood_update_id_before;
	}

	public void setMood_update_id_before(long mood_update_id_before) {
		this.mood_update_id_before = mood_update_id_before;
	}

	/**
	 * Transient: reads 0 after a load unless set in the same request.
	 */
	public long getMood_id_before() {
		return mood_id_before;
	}

	public void setMood_id_before(long mood_id_before) {
		this.mood_id_before = mood_id_before;
	}

	public String getText_before() {
		return text_before;
	}

	public void setText_before(String text_before) {
		this.text_before = text_before;
	}

	public String getText_before_es() {
		return text_before_es;
	}

	public void setText_before_es(String text_before_es) {
		this.text_before_es = text_before_es;
	}

	public long getSub_mood_id_before() {
		return sub_mood_id_before;
	}

	public void setSub_mood_id_before(long sub_mood_id_before) {
		this.sub_mood_id_before = sub_mood_id_before;
	}

	public String getSub_mood_text_before() {
		return sub_mood_text_before;
	}

	public void setSub_mood_text_before(String sub_mood_text_before) {
		this.sub_mood_text_before = sub_mood_text_before;
	}

	public String getSub_mood_text_before_es() {
		return sub_mood_text_before_es;
	}

	public void setSub_mood_text_before_es(String sub_mood_text_before_es) {
		this.sub_mood_text_before_es = sub_mood_text_before_es;
	}

	/**
	 * Stored id for the after mood update. The transient after fields below are not filled by
	 * loading.
	 */
	public long getMood_update_id_after() {
		return mood_update_id_after;
	}

	public void setMood_update_id_after(long mood_update_id_after) {
		this.mood_update_id_after = mood_update_id_after;
	}

	public long getMood_id_after() {
		return mood_id_after;
	}

	public void setMood_id_after(long mood_id_after) {
		this.mood_id_after = mood_id_after;
	}

	public String getText_after() {
		return text_after;
	}

	public void setText_after(String text_after) {
		this.text_after = text_after;
	}

	public String getText_after_es() {
		return text_after_es;
	}

	public void setText_after_es(String text_after_es) {
		this.text_after_es = text_after_es;
	}

	public long getSub_mood_id_after() {
		return sub_mood_id_after;
	}

	public void setSub_mood_id_after(long sub_mood_id_after) {
		this.sub_mood_id_after = sub_mood_id_after;
	}

	public String getSub_mood_text_after() {
		return sub_mood_text_after;
	}

	public void setSub_mood_text_after(String sub_mood_text_after) {
		this.sub_mood_text_after = sub_mood_text_after;
	}

	public String getSub_mood_text_after_es() {
		return sub_mood_text_after_es;
	}

	public void setSub_mood_text_after_es(String sub_mood_text_after_es) {
		this.sub_mood_text_after_es = sub_mood_text_after_es;
	}

}
