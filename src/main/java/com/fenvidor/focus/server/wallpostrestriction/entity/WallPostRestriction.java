package com.fenvidor.focus.server.wallpostrestriction.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A student's unacceptable wall posts since the last block (count), and the end of the student's
 * latest block from posting (blocked_until, null when never blocked). One row per student.
 */
@Entity
@Table(name = "wall_post_restriction")
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class WallPostRestriction {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long wall_post_restriction_id;
	private long student_id;
	// Stays below MAX_COUNT, because the post that reaches the limit stores 0 instead.
	private int count;
	// Each new block overwrites this, so only the latest end is kept.
	private Date blocked_until;

}
