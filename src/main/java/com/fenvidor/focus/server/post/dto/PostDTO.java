/*
 * Lombok bean with a builder for a post row. Each localized field appears twice, as the plain
 * field and its _es twin, alongside the deleted flag and two timestamps.
 */
package com.fenvidor.focus.server.post.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvidor.focus.server.post.model.PostType;

import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A row of the post table (PostRepositoryImpl). The oEmbed accessors are written by hand because
 * the code calls them getoEmbed_html/setoEmbed_html, and setUpdateAt is the name the repository
 * uses for setUpdatedAt.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PostDTO {
	private long post_id;
	/**
	 * Jackson binds post_type from the PostType constant's name.
	 */
	private PostType post_type;
	private String key_words;
	private String post_title;
	private String post_title_es;
	private String post_description;
	private String post_description_es;
	private String post_cover_image_url;
	private String post_cover_image_url_es;
	private String post_video_url;
	private String post_video_url_es;
	private long post_duration;
	private long post_duration_es;
	/**
	 * With Lombok's accessors turned off, the hand-written pair is the only one; Lombok would have
	 * named them getOEmbed_html. The builder, the all-args constructor, equals and toString still
	 * include these fields.
	 */
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private String oEmbed_html;
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.NONE)
	private String oEmbed_html_es;
	private boolean deleted;
	private Date createdAt;
	private Date updatedAt;

	public String getoEmbed_html() {
		return oEmbed_html;
	}

	public void setoEmbed_html(String oEmbed_html) {
		this.oEmbed_html = oEmbed_html;
	}

	public String getoEmbed_html_es() {
		return oEmbed_html_es;
	}

	public void setoEmbed_html_es(String oEmbed_html_es) {
		this.oEmbed_html_es = oEmbed_html_es;
	}

	@JsonIgnore
	public void setUpdateAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
}
