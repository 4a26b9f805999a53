package com.fenvidor.focus.server.instructor.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.standard.entity.Standard;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * The ignored properties are Hibernate proxy internals, so a lazily loaded Instructor can still be
 * written as JSON.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Instructor {

	// Assigned by the database on insert; 0 on an Instructor not yet saved.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long instructor_id;

	/**
	 * A plain column, not a relation: queries filter on instructor.school_id directly.
	 */
	private long school_id;
	private String first_name;
	private String last_name;
	private String language;

	/**
	 * The instructor's id in Clever; null when not linked (getClever_id then gives "").
	 */
	private String clever_id;
	private Date last_sync;
	private boolean archived;
	private boolean auto_approve_wall_posts;

	/**
	 * Not a column of its own: getAccount_id reads the account relation, and falls back to this
	 * value only when no Account is attached (an Instructor read back from a Feign call).
	 */
	@Transient
	private long account_id;

	// Loaded with the instructor. NotFound IGNORE turns an account_id with no Account row into a
	// null account rather than an error. getAccount_id then gives the unloaded transient field, 0.
	@OneToOne(targetEntity = Account.class, fetch = FetchType.EAGER)
	@NotFound(action = NotFoundAction.IGNORE)
	@JoinColumn(nullable = true, name = "account_id", foreignKey = @ForeignKey(name = "none"))
	@JsonIgnore
	private Account account;

	/**
	 * The school years this instructor teaches, in the instructor_standard join table.
	 */
	@ManyToMany(targetEntity = Standard.class, fetch = FetchType.LAZY)
	@JoinTable(name = "instructor_standard", joinColumns = @JoinColumn(name = "instructor_id"), inverseJoinColumns = @JoinColumn(name = "standard_id"))
	@JsonIgnore
	private Set<Standard> standards = new HashSet<>();

	/**
	 * Never null: an instructor not linked to Clever gives "", which equals no Clever id.
	 */
	public String getClever_id() {
		return clever_id == null ? "" : clever_id;
	}

	// Jackson writes this as account_id, so JSON carries the account's id although account itself
	// is ignored.
	public long getAccount_id() {
		return account == null ? account_id : account.getAccount_id();
	}

}
