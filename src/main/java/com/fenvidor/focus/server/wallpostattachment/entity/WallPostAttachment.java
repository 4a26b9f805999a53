package com.fenvidor.focus.server.wallpostattachment.entity;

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
 * A picture of a wall post: either one of the wall_post_image pictures (wall_post_image_id, whose
 * url is shown) or a picture of its own at url (wall_post_image_id 0).
 */
@Entity
@Table(name = "wall_post_attachment")
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class WallPostAttachment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long wall_post_attachment_id;
	// A plain id column, not a JPA relation, so nothing cascades between a post and its
	// attachments.
	private long wall_post_id;
	private long wall_post_image_id;
	// Shown only when wall_post_image_id is 0.
	private String url;

}
