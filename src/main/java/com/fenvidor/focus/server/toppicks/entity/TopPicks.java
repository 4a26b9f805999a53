package com.fenvidor.focus.server.toppicks.entity;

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
 * A top pick; the daily task (ScheduledTasks.pickDailyQuoteAndTopPicks) flags one of them as the top pick
 * of the day and stamps every one with the time of the run (updateAt, column update_at). The flag
 * is a Boolean so that Lombok names its setter setIsDailyTopPicks.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class TopPicks {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long top_picks_id;
	private String title;
	@Column(name = "is_daily_top_picks")
	private Boolean isDailyTopPicks = false;
	@CreationTimestamp
	private Date createdAt;
	// No annotation fills this, unlike createdAt, so it stays null until something sets it.
	private Date updateAt;

}
