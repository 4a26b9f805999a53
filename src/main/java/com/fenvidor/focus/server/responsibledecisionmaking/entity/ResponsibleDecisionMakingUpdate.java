package com.fenvidor.focus.server.responsibledecisionmaking.entity;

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
 * A student's responsible-decision-making answer: the chosen data set and its text. Also the JSON body of a new
 * update, which must carry student_id, standard_id, data_set_id, text and text_es; the service
 * fills only the score.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class ResponsibleDecisionMakingUpdate {

	// IDENTITY: the database assigns the key on insert, so a new entity holds 0 until it is saved.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long responsible_decision_making_update_id;
	private long student_id;
	private long standard_id;
	private long data_set_id;
	private double score;
	private String text;
	private String text_es;
	// Hibernate sets this when the row is inserted; any value in the request body is replaced.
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
