package com.fenvidor.focus.server.invoice.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.invoice.model.InvoiceType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A paid invoice of an organization (organization_id: a school_id or district_id). license_key is
 * set on the invoice of a first purchase only.
 */
@Entity
@Getter
@Setter
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Invoice {

	// Assigned by the database on insert.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long invoice_id;
	private long organization_id;
	private String license_key;
	// Stored by constant name. Reordering InvoiceType is harmless, but renaming a constant leaves
	// existing rows unreadable.
	@Enumerated(EnumType.STRING)
	private InvoiceType invoice_type;
	private long number_of_youth;

}
