package com.fenvidor.focus.server.wallpostreaction.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.model.Reaction;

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
import jakarta.persistence.Table;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A student's reaction to a wall post; a student has at most one per post. student_id is the
 * student column read as a plain value (setStudent sets it too).
 */
@Entity
@Table(name = "wall_post_reaction")
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class WallPostReaction {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long wall_post_reaction_id;

	// This relation writes the student_id column. The plain student_id field below maps the same
	// column for reading only.
	@ManyToOne(targetEntity = Student.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "student_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	@Setter(AccessLevel.NONE)
	private Student student;

	// Marked insertable and updatable false so that only the student relation writes the column.
	// Hibernate rejects two writable mappings of one column.
	@Column(name = "student_id", insertable = false, updatable = false)
	@Setter(AccessLevel.NONE)
	private long student_id;

	// The owning side of WallPost.wallPostReactions. Only this field decides the stored
	// wall_post_id.
	@ManyToOne(targetEntity = WallPost.class, fetch = FetchType.LAZY)
	@JoinColumn(name = "wall_post_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	@Setter(AccessLevel.NONE)
	private WallPost wallPost;

	// Stored by constant name. It may be null, and WallPost.setReaction skips null reactions.
	@Enumerated(EnumType.STRING)
	private Reaction reaction;

	@CreationTimestamp
	@Column(updatable = false)
	private Date createdAt;

	public void setStudent(Student student) {
		this.student = student;
		// Keeps the read-only id in step with the relation on this object, because that column is
		// otherwise filled only when the row is loaded. It becomes 0 when the student is cleared.
		this.student_id = student == null ? 0 : student.getStudent_id();
	}

	/**
	 * Also puts this reaction among the post's reactions, so that the post, read again in the same
	 * persistence context, shows it (WallPost.setReaction).
	 */
	public void setWallPost(WallPost wallPost) {
		this.wallPost = wallPost;
		if (wallPost != null) {
			// The set is a HashSet and this class does not override equals, so the same object is
			// added only once.
			wallPost.addWallPostReaction(this);
		}
	}

}
