package com.fenvidor.focus.server.parent.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.student.entity.Student;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.ForeignKey;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

/**
 * Plain columns only, so a Parent read back from a Feign call is complete. account_id is 0 until
 * the parent has a login account.
 */
@Entity
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Parent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long parent_id;
	// account_id is written only through this field, because the account relation below is neither
	// insertable nor updatable.
	private long account_id;
	private long school_id;
	private String first_name;
	private String last_name;
	private String country_code;
	private String phone;
	private String email;
	private String registration_code;
	/**
	 * The organization the parent belongs to, or 0.
	 */
	private long corporate_id;
	private String language;
	/**
	 * The parent's id in Clever, for a parent synced from a Clever contact.
	 */
	private String clever_id;
	/**
	 * The district of a parent synced from Clever, or 0.
	 */
	private long district_id;
	private String phone_type;
	private Date last_sync;
	private boolean deleted;

	/**
	 * The login account, read through account_id (0: none); setAccount also sets account_id.
	 */
	@ManyToOne(targetEntity = Account.class, fetch = FetchType.EAGER)
	@JoinColumn(name = "account_id", insertable = false, updatable = false, foreignKey = @ForeignKey(name = "none"))
	@NotFound(action = NotFoundAction.IGNORE)
	@JsonIgnore
	private Account account;

	public void setAccount(Account account) {
		this.account = account;
		// account_id must be kept in step here because the join column is never written from the
		// relation. Setting only account would leave the stored id unchanged.
		this.account_id = account == null ? 0 : account.getAccount_id();
	}


	// Lazy and JSON-ignored, so serializing a Parent never loads its students.
	@JsonIgnore
	@OneToMany(mappedBy = "parent", fetch = FetchType.LAZY)
	private Set<Student> students = new HashSet<>();

}
