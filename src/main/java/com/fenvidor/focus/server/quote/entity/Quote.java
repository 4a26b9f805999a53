package com.fenvidor.focus.server.quote.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A quote; the daily task (ScheduledTasks.pickDailyQuoteAndTopPicks) flags one of them as the quote of the
 * day. The flag is a Boolean so that Lombok names its setter setIsDailyQuote.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Quote {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long quote_id;
	private String quote;
	// Starts false, so a new quote is not the daily one until the daily task sets the flag.
	@Column(name = "is_daily_quote")
	private Boolean isDailyQuote = false;

}
