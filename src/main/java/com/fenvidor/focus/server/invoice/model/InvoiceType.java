package com.fenvidor.focus.server.invoice.model;

/**
 * What a paid invoice changes on its organization (see SchoolService/DistrictService
 * updateSubscription). Stored by name in invoice.invoice_type.
 */
public enum InvoiceType {
	/**
	 * Renaming or removing a constant breaks reading rows that hold its old name.
	 */
	INCREASE_NO_OF_YOUTH,
	RENEW_SUBSCRIPTION
}
