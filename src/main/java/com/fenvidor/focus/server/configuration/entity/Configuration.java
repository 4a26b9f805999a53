package com.fenvidor.focus.server.configuration.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * The program's single configuration row (data.sql), with texts in English and Spanish.
 * journal_bad_words_notification holds a "<name_of_student>" placeholder.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Configuration {

	// Read only through ConfigurationRepository.getConfiguration, which takes one row with no
	// ordering, so the table is expected to hold a single row.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long configuration_id;
	private String journal_bad_words_notification;
	// Each _es column holds the Spanish text of the column before it.
	private String journal_bad_words_notification_es;
	private String wow_post_title;
	private String wow_post_title_es;
	private String wow_post_message;
	private String wow_post_message_es;
	/**
	 * When true, a licence key whose expiry date has passed no longer lets its organization in.
	 */
	private boolean should_validate_license_key;
	/**
	 * Address of the corporate (parents') dashboard, sent in welcome mails.
	 */
	private String baseUrlCorporate;

}
