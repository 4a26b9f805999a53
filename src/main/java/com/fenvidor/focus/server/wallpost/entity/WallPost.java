package com.fenvidor.focus.server.wallpost.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvidor.focus.server.wallpost.model.WallPostType;
import com.fenvidor.focus.server.wallpostreaction.entity.WallPostReaction;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A post on the WOW wall. type is the author ("student" or "instructor"); student_id and
 * instructor_id are 0 when not set. A student's post waits for review (isActive false) until it is
 * approved; a deleted post keeps its row with isDeleted true.
 */
@Entity
@Table(name = "wall_post")
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class WallPost {

	// The id comes from the database on insert, so it stays 0 on a new post until the post is
	// saved.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long wall_post_id;
	private long student_id;
	private long instructor_id;
	private long post_id;
	private long streak_id;
	private String text;
	private String type;
	private String title;
	private String title_es;
	private String description;
	private String description_es;
	private String image;
	private String wow_message;
	private String wow_message_es;
	// Stored by constant name, so renaming a WallPostType constant leaves existing rows
	// unreadable. New posts default to POST.
	@Enumerated(EnumType.STRING)
	private WallPostType wall_post_type = WallPostType.POST;

	// Lombok accessors are turned off so the bean and JSON property stays isActive (getIsActive).
	// Lombok would name it active, which would not match the isActive alias WallPostView reads.
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private boolean isActive = false;
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private boolean isDeleted = false;

	private long likes;
	private long views;
	private Date approved_date;
	private Date deleted_date;

	// Set by Hibernate on insert. With updatable false, later saves keep the first value.
	@CreationTimestamp
	@Column(updatable = false)
	private Date createdAt;

	/**
	 * The reactions students gave this post; read only through reaction.
	 */
	@OneToMany(mappedBy = "wallPost", fetch = FetchType.EAGER)
	@JsonIgnore
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private Set<WallPostReaction> wallPostReactions = new HashSet<>();

	/**
	 * The reaction (a Reaction constant name) of the student given to setReaction(long), or null.
	 */
	@Transient
	@Setter(AccessLevel.NONE)
	private String reaction;

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	// The explicit name keeps reaction in the JSON output even though setReaction(long) is
	// JsonIgnore and takes a student id.
	@JsonProperty("reaction")
	public String getReaction() {
		return reaction;
	}

	/**
	 * Adds a reaction given to this post (WallPostReaction.setWallPost).
	 */
	public void addWallPostReaction(WallPostReaction wallPostReaction) {
		// Only the in-memory set changes. WallPostReaction.wallPost owns the relation, so nothing
		// is written from here.
		wallPostReactions.add(wallPostReaction);
	}

	/**
	 * Sets reaction to the reaction that this student gave the post, or null when the student gave
	 * none.
	 */
	@JsonIgnore
	public void setReaction(long student_id) {
		// This works after the session closes only because wallPostReactions is fetched eagerly.
		// Reactions with a null value are skipped, and the first match wins.
		this.reaction = wallPostReactions.stream()
				.filter(r -> r.getStudent_id() == student_id && r.getReaction() != null)
				.findFirst()
				.map(r -> r.getReaction().name())
				.orElse(null);
	}

}
