package com.fenvidor.focus.server.relationshipskills.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A student's relationship-skills answer: four data sets, one for each part (communication,
 * working together, ask for help, peer pressure), stored in that order as comma lists. Also the
 * JSON body of a new update, which must carry student_id, standard_id and data_set_ids; the
 * service fills the rest.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class RelationshipSkillsUpdate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long relationship_skills_update_id;
	private long student_id;
	private long standard_id;
	// Comma list in part order. It is split on plain commas, so an id or answer containing a comma
	// would shift every later part.
	private String data_set_ids;
	private String original_scores;
	private double score;
	private String text;
	private String text_es;
	// Hibernate sets this on insert, replacing any value sent in a create body.
	@CreationTimestamp
	private Date createdAt;
	/**
	 * createdAt again, read only, under the column's own name, so that a page sorts by either
	 * (created_at is the paging requests' default); "createdAt" names the same created_at column.
	 */
	@Column(name = "createdAt", insertable = false, updatable = false)
	@JsonIgnore
	private Date created_at;

}
