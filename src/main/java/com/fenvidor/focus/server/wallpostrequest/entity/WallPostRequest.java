package com.fenvidor.focus.server.wallpostrequest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A student's wall post waiting for review by the student's instructor and parent (0: none). The
 * row is removed once the post is approved or rejected.
 */
@Entity
@Table(name = "wall_post_request")
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class WallPostRequest {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long wall_post_request_id;
	// A plain column, not a relation, so removing this row leaves the post untouched.
	private long wall_post_id;
	private long instructor_id;
	private long parent_id;

}
