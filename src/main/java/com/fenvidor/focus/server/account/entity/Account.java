/*
 * JPA entity of a login account with two usernames, either of which identifies it, a password hash
 * kept out of JSON, a role in the organization and a creation time.
 */
package com.fenvidor.focus.server.account.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

/**
 * Ignoring these Hibernate proxy properties lets a lazily loaded account be written as JSON.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Account {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long account_id;
	// Holds the account's email, which changeEmail sets and findByEmail searches.
	private String username;
	private String username2;
	/**
	 * BCrypt hash of the password.
	 */
	@JsonIgnore
	private String password;
	private String role_in_organization;
	// Hibernate fills this when the row is inserted.
	@CreationTimestamp
	private Date createdAt;

}
