/*
 * Holds one row of user-facing notification texts, each kept as an English field paired with a
 * Spanish field ending in _es, and is mapped by JPA and serialized by Jackson. For many of the
 * pairs, the plain getter calls Language.isSpanish() on every call and returns the Spanish or the
 * English text. The other pairs' plain getters return the English field unchanged, and callers
 * choose through the _es getters. Plain setters write only the English field, and _es setters
 * write only the Spanish one. Because @Id sits on a field, JPA reads and writes the fields
 * directly, so the language switch affects callers and JSON output but never what is stored.
 */
package com.fenvidor.focus.server.message.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvidor.focus.server.language.Language;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

/**
 * The ignored names are the properties a Hibernate proxy of this entity exposes. Listing them lets
 * Jackson serialize a lazily loaded Message without trying to write the proxy's internal handler
 * objects. Jackson builds the other JSON properties from the getters, so their values follow the
 * language state at the moment of serialization.
 */
@Entity
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Message {
	
	// Putting @Id on a field gives the whole entity field access, so Hibernate never goes through
	// the language-switching getters when loading or saving a row. IDENTITY leaves key generation
	// to the database's auto-increment column, and the value is assigned when the row is inserted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long message_id;
	
	// Each English field is followed by its Spanish partner, and both may be null. A switching
	// getter returns a null Spanish value as null while Spanish is active, with no fallback to the
	// English text.
	private String free_trial_expired;
	private String free_trial_expired_es;
	
	private String subscription_expired;
	private String subscription_expired_es;
	
	// The corporate variants are separate columns with their own getters, so filling
	// free_trial_expired does not fill free_trial_expired_corporate.
	private String free_trial_expired_corporate;
	private String free_trial_expired_corporate_es;
	
	private String subscription_expired_corporate;
	private String subscription_expired_corporate_es;
	
	private String admin_deactivates;
	private String admin_deactivates_es;
	
	private String admin_deletes;
	private String admin_deletes_es;
	
	private String corporate_deletes;
	private String corporate_deletes_es;
	
	private String added_to_favorite;
	private String added_to_favorite_es;
	
	private String removed_from_favorite;
	private String removed_from_favorite_es;
	
	private String number_of_students_who_did_clymb;
	private String number_of_students_who_did_clymb_es;
	
	private String unable_to_onboard_more_youths;
	private String unable_to_onboard_more_youths_es;
	
	private String invoice_resend_success;
	private String invoice_resend_success_es;
	
	private String invoice_deleted;
	private String invoice_deleted_es;
	
	private String invoice_resend_failed;
	private String invoice_resend_failed_es;
	
	// From this pair on, the switching rule is not uniform: this pair's plain getter does not
	// switch, student_sign_up's does, and the unacceptable_content, sos_alert, afh and blocked
	// pairs' do not.
	private String have_reached_happiness_altitude;
	private String have_reached_happiness_altitude_es;
	
	private String student_sign_up;
	private String student_sign_up_es;
	
	private String unacceptable_content_title;
	private String unacceptable_content_title_es;
	
	private String unacceptable_content_message;
	private String unacceptable_content_message_es;
	
	private String unacceptable_contents_title;
	private String unacceptable_contents_title_es;
	
	private String unacceptable_contents_message;
	private String unacceptable_contents_message_es;
	
	private String sos_alert_title;
	private String sos_alert_title_es;
	
	private String sos_alert_message;
	private String sos_alert_message_es;
	
	private String afh_pop_up_message;
	private String afh_pop_up_message_es;
	
	// The TEXT column definition lets these two texts go past the default length of 255 that JPA
	// applies to the other String fields, which carry no @Column. The definition is copied into
	// generated DDL as written, so the database must accept the TEXT type.
	@Column(columnDefinition = "TEXT")
	private String blocked_from_using_the_wow;
	@Column(columnDefinition = "TEXT")
	private String blocked_from_using_the_wow_es;
	

	/**
	 * @return the message_id
	 */
	public long getMessage_id() {
		// This is 0, the default for a primitive long, on a new instance until the database
		// assigns the identity value at insert.
		return message_id;
	}

	/**
	 * @param message_id the message_id to set
	 */
	public void setMessage_id(long message_id) {
		this.message_id = message_id;
	}

	// The language is checked on every call, and nothing is cached. Two calls on the same
	// instance, one before and one after Language.isSpanish() changes, return free_trial_expired
	// and then free_trial_expired_es.
	public String getFree_trial_expired() {
		if(Language.isSpanish()) {
			return free_trial_expired_es;
		} else {
			return free_trial_expired;
		}
	}

	// This writes only the English field. If the caller sets "A" and then reads
	// getFree_trial_expired while Spanish is active, the result is whatever free_trial_expired_es
	// holds, possibly null, not "A".
	public void setFree_trial_expired(String free_trial_expired) {
		this.free_trial_expired = free_trial_expired;
	}

	/**
	 * @return the free_trial_expired_es
	 */
	public String getFree_trial_expired_es() {
		// This returns the Spanish field whatever the language state, and it is the only way to
		// read both translations from one instance at the same time. Under Spanish, JSON output
		// carries the Spanish text under both free_trial_expired and free_trial_expired_es.
		return free_trial_expired_es;
	}

	/**
	 * @param free_trial_expired_es the free_trial_expired_es to set
	 */
	public void setFree_trial_expired_es(String free_trial_expired_es) {
		this.free_trial_expired_es = free_trial_expired_es;
	}

	// This uses the same per-call check as getFree_trial_expired. A null subscription_expired_es
	// yields null under Spanish, even when the English text is set.
	public String getSubscription_expired() {
		if(Language.isSpanish()) {
			return subscription_expired_es;
		} else {
			return subscription_expired;
		}
	}

	// This stores English text only, and the Spanish partner keeps its value until
	// setSubscription_expired_es is called.
	public void setSubscription_expired(String subscription_expired) {
		this.subscription_expired = subscription_expired;
	}

	/**
	 * @return the subscription_expired_es
	 */
	public String getSubscription_expired_es() {
		return subscription_expired_es;
	}

	/**
	 * @param subscription_expired_es the subscription_expired_es to set
	 */
	public void setSubscription_expired_es(String subscription_expired_es) {
		this.subscription_expired_es = subscription_expired_es;
	}

	// This switches between the corporate pair, and it never falls back to the non-corporate
	// free_trial_expired texts.
	public String getFree_trial_expired_corporate() {
		if(Language.isSpanish()) {
			return free_trial_expired_corporate_es;
		} else {
			return free_trial_expired_corporate;
		}
	}

	public void setFree_trial_expired_corporate(String free_trial_expired_corporate) {
		this.free_trial_expired_corporate = free_trial_expired_corporate;
	}

	/**
	 * @return the free_trial_expired_corporate_es
	 */
	public String getFree_trial_expired_corporate_es() {
		return free_trial_expired_corporate_es;
	}

	/**
	 * @param free_trial_expired_corporate_es the free_trial_expired_corporate_es to set
	 */
	public void setFree_trial_expired_corporate_es(String free_trial_expired_corporate_es) {
		this.free_trial_expired_corporate_es = free_trial_expired_corporate_es;
	}

	/**
	 * @return the subscription_expired_corporate
	 */
	public String getSubscription_expired_corporate() {
		// The generated javadoc says the English field is returned, but the body switches on
		// Language.isSpanish() like the other switching getters.
		if(Language.isSpanish()) {
			return subscription_expired_corporate_es;
		} else {
			return subscription_expired_corporate;
		}
	}

	/**
	 * @param subscription_expired_corporate the subscription_expired_corporate to set
	 */
	public void setSubscription_expired_corporate(String subscription_expired_corporate) {
		this.subscription_expired_corporate = subscription_expired_corporate;
	}

	/**
	 * @return the subscription_expired_corporate_es
	 */
	public String getSubscription_expired_corporate_es() {
		return subscription_expired_corporate_es;
	}

	/**
	 * @param subscription_expired_corporate_es the subscription_expired_corporate_es to set
	 */
	public void setSubscription_expired_corporate_es(String subscription_expired_corporate_es) {
		this.subscription_expired_corporate_es = subscription_expired_corporate_es;
	}

	// The choice between admin_deactivates_es and admin_deactivates is made at call time, so code
	// that caches the returned text keeps the language that was active when it read it.
	public String getAdmin_deactivates() {
		if(Language.isSpanish()) {
			return admin_deactivates_es;
		} else {
			return admin_deactivates;
		}
	}

	public void setAdmin_deactivates(String admin_deactivates) {
		this.admin_deactivates = admin_deactivates;
	}

	/**
	 * @return the admin_deactivates_es
	 */
	public String getAdmin_deactivates_es() {
		return admin_deactivates_es;
	}

	/**
	 * @param admin_deactivates_es the admin_deactivates_es to set
	 */
	public void setAdmin_deactivates_es(String admin_deactivates_es) {
		this.admin_deactivates_es = admin_deactivates_es;
	}

	// This uses the same switch as the getters above. With Spanish active it returns
	// admin_deletes_es, and otherwise it returns admin_deletes.
	public String getAdmin_deletes() {
		if(Language.isSpanish()) {
			return admin_deletes_es;
		} else {
			return admin_deletes;
		}
	}

	public void setAdmin_deletes(String admin_deletes) {
		this.admin_deletes = admin_deletes;
	}

	/**
	 * @return the admin_deletes_es
	 */
	public String getAdmin_deletes_es() {
		return admin_deletes_es;
	}

	/**
	 * @param admin_deletes_es the admin_deletes_es to set
	 */
	public void setAdmin_deletes_es(String admin_deletes_es) {
		this.admin_deletes_es = admin_deletes_es;
	}

	// This switches on Language.isSpanish() for the corporate_deletes pair, and a null Spanish
	// field is returned as is.
	public String getCorporate_deletes() {
		if(Language.isSpanish()) {
			return corporate_deletes_es;
		} else {
			return corporate_deletes;
		}
	}

	public void setCorporate_deletes(String corporate_deletes) {
		this.corporate_deletes = corporate_deletes;
	}

	/**
	 * @return the corporate_deletes_es
	 */
	public String getCorporate_deletes_es() {
		return corporate_deletes_es;
	}

	/**
	 * @param corporate_deletes_es the corporate_deletes_es to set
	 */
	public void setCorporate_deletes_es(String corporate_deletes_es) {
		this.corporate_deletes_es = corporate_deletes_es;
	}

	// This switches per call. Jackson serializes this value as added_to_favorite, so the JSON
	// content depends on the language state while the response is written.
	public String getAdded_to_favorite() {
		if(Language.isSpanish()) {
			return added_to_favorite_es;
		} else {
			return added_to_favorite;
		}
	}

	// This writes only added_to_favorite, so updating both languages takes this call and
	// setAdded_to_favorite_es.
	public void setAdded_to_favorite(String added_to_favorite) {
		this.added_to_favorite = added_to_favorite;
	}

	// This reads the Spanish field directly and skips the language check.
	public String getAdded_to_favorite_es() {
		return added_to_favorite_es;
	}

	public void setAdded_to_favorite_es(String added_to_favorite_es) {
		this.added_to_favorite_es = added_to_favorite_es;
	}

	// This switches per call between removed_from_favorite_es and removed_from_favorite.
	public String getRemoved_from_favorite() {
		if(Language.isSpanish()) {
			return removed_from_favorite_es;
		} else {
			return removed_from_favorite;
		}
	}

	public void setRemoved_from_favorite(String removed_from_favorite) {
		this.removed_from_favorite = removed_from_favorite;
	}

	public String getRemoved_from_favorite_es() {
		return removed_from_favorite_es;
	}

	public void setRemoved_from_favorite_es(String removed_from_favorite_es) {
		this.removed_from_favorite_es = removed_from_favorite_es;
	}

	/**
	 * @return the number_of_students_who_did_clymb
	 */
	public String getNumber_of_students_who_did_clymb() {
		// This switches per call. The text is returned exactly as stored, and this class does not
		// fill in any placeholder it contains.
		if(Language.isSpanish()) {
			return number_of_students_who_did_clymb_es;
		} else {
			return number_of_students_who_did_clymb;
		}
	}

	/**
	 * @param number_of_students_who_did_clymb the number_of_students_who_did_clymb to set
	 */
	public void setNumber_of_students_who_did_clymb(String number_of_students_who_did_clymb) {
		this.number_of_students_who_did_clymb = number_of_students_who_did_clymb;
	}

	/**
	 * @return the number_of_students_who_did_clymb_es
	 */
	public String getNumber_of_students_who_did_clymb_es() {
		return number_of_students_who_did_clymb_es;
	}

	/**
	 * @param number_of_students_who_did_clymb_es the number_of_students_who_did_clymb_es to set
	 */
	public void setNumber_of_students_who_did_clymb_es(String number_of_students_who_did_clymb_es) {
		this.number_of_students_who_did_clymb_es = number_of_students_who_did_clymb_es;
	}

	/**
	 * @return the unable_to_onboard_more_youths
	 */
	public String getUnable_to_onboard_more_youths() {
		// This chooses unable_to_onboard_more_youths_es when Spanish is active, and otherwise the
		// English field.
		if(Language.isSpanish()) {
			return unable_to_onboard_more_youths_es;
		} else {
			return unable_to_onboard_more_youths;
		}
	}

	/**
	 * @param unable_to_onboard_more_youths the unable_to_onboard_more_youths to set
	 */
	public void setUnable_to_onboard_more_youths(String unable_to_onboard_more_youths) {
		this.unable_to_onboard_more_youths = unable_to_onboard_more_youths;
	}

	/**
	 * @return the unable_to_onboard_more_youths_es
	 */
	public String getUnable_to_onboard_more_youths_es() {
		return unable_to_onboard_more_youths_es;
	}

	/**
	 * @param unable_to_onboard_more_youths_es the unable_to_onboard_more_youths_es to set
	 */
	public void setUnable_to_onboard_more_youths_es(String unable_to_onboard_more_youths_es) {
		this.unable_to_onboard_more_youths_es = unable_to_onboard_more_youths_es;
	}

	/**
	 * @return the invoice_resend_success
	 */
	public String getInvoice_resend_success() {
		// This switches per call between the Spanish and English invoice_resend_success texts.
		if(Language.isSpanish()) {
			return invoice_resend_success_es;
		} else {
			return invoice_resend_success;
		}
	}

	/**
	 * @param invoice_resend_success the invoice_resend_success to set
	 */
	public void setInvoice_resend_success(String invoice_resend_success) {
		this.invoice_resend_success = invoice_resend_success;
	}

	/**
	 * @return the invoice_resend_success_es
	 */
	public String getInvoice_resend_success_es() {
		return invoice_resend_success_es;
	}

	/**
	 * @param invoice_resend_success_es the invoice_resend_success_es to set
	 */
	public void setInvoice_resend_success_es(String invoice_resend_success_es) {
		this.invoice_resend_success_es = invoice_resend_success_es;
	}

	/**
	 * @return the invoice_deleted
	 */
	public String getInvoice_deleted() {
		// This follows the same rule. With Spanish active it returns invoice_deleted_es, even if
		// that field is null.
		if(Language.isSpanish()) {
			return invoice_deleted_es;
		} else {
			return invoice_deleted;
		}
	}

	/**
	 * @param invoice_deleted the invoice_deleted to set
	 */
	public void setInvoice_deleted(String invoice_deleted) {
		this.invoice_deleted = invoice_deleted;
	}

	/**
	 * @return the invoice_deleted_es
	 */
	public String getInvoice_deleted_es() {
		return invoice_deleted_es;
	}

	/**
	 * @param invoice_deleted_es the invoice_deleted_es to set
	 */
	public void setInvoice_deleted_es(String invoice_deleted_es) {
		this.invoice_deleted_es = invoice_deleted_es;
	}

	/**
	 * @return the invoice_resend_failed
	 */
	public String getInvoice_resend_failed() {
		// This switches per call. The javadoc mentions only the English field, but under Spanish
		// the body returns invoice_resend_failed_es.
		if(Language.isSpanish()) {
			return invoice_resend_failed_es;
		} else {
			return invoice_resend_failed;
		}
	}

	/**
	 * @param invoice_resend_failed the invoice_resend_failed to set
	 */
	public void setInvoice_resend_failed(String invoice_resend_failed) {
		this.invoice_resend_failed = invoice_resend_failed;
	}

	/**
	 * @return the invoice_resend_failed_es
	 */
	public String getInvoice_resend_failed_es() {
		return invoice_resend_failed_es;
	}

	/**
	 * @param invoice_resend_failed_es the invoice_resend_failed_es to set
	 */
	public void setInvoice_resend_failed_es(String invoice_resend_failed_es) {
		this.invoice_resend_failed_es = invoice_resend_failed_es;
	}

	/**
	 * @return the have_reached_happiness_altitude
	 */
	public String getHave_reached_happiness_altitude() {
		// Unlike the invoice getters above, this returns the English field in every language
		// state. Callers that want Spanish must call getHave_reached_happiness_altitude_es and
		// make the choice themselves.
		return have_reached_happiness_altitude;
	}

	/**
	 * @param have_reached_happiness_altitude the have_reached_happiness_altitude to set
	 */
	public void setHave_reached_happiness_altitude(String have_reached_happiness_altitude) {
		// The setter pairs are the same whether or not the getter switches: plain setters touch
		// English only, and _es setters touch Spanish only.
		this.have_reached_happiness_altitude = have_reached_happiness_altitude;
	}

	/**
	 * @return the have_reached_happiness_altitude_es
	 */
	public String getHave_reached_happiness_altitude_es() {
		return have_reached_happiness_altitude_es;
	}

	/**
	 * @param have_reached_happiness_altitude_es the have_reached_happiness_altitude_es to set
	 */
	public void setHave_reached_happiness_altitude_es(String have_reached_happiness_altitude_es) {
		this.have_reached_happiness_altitude_es = have_reached_happiness_altitude_es;
	}

	/**
	 * @return the student_sign_up
	 */
	public String getStudent_sign_up() {
		// This switches on Language.isSpanish() again, unlike the happiness_altitude getter just
		// above it.
		if(Language.isSpanish()) {
			return student_sign_up_es;
		} else {
			return student_sign_up;
		}
	}

	/**
	 * @param student_sign_up the student_sign_up to set
	 */
	public void setStudent_sign_up(String student_sign_up) {
		this.student_sign_up = student_sign_up;
	}

	/**
	 * @return the student_sign_up_es
	 */
	public String getStudent_sign_up_es() {
		return student_sign_up_es;
	}

	/**
	 * @param student_sign_up_es the student_sign_up_es to set
	 */
	public void setStudent_sign_up_es(String student_sign_up_es) {
		this.student_sign_up_es = student_sign_up_es;
	}

	/**
	 * @return the unacceptable_content_title
	 */
	public String getUnacceptable_content_title() {
		// This returns English in every language state. The same holds for the
		// unacceptable_content_message getter and both unacceptable_contents getters, so Spanish
		// is reached only through their _es getters.
		return unacceptable_content_title;
	}

	/**
	 * @param unacceptable_content_title the unacceptable_content_title to set
	 */
	public void setUnacceptable_content_title(String unacceptable_content_title) {
		this.unacceptable_content_title = unacceptable_content_title;
	}

	/**
	 * @return the unacceptable_content_title_es
	 */
	public String getUnacceptable_content_title_es() {
		return unacceptable_content_title_es;
	}

	/**
	 * @param unacceptable_content_title_es the unacceptable_content_title_es to set
	 */
	public void setUnacceptable_content_title_es(String unacceptable_content_title_es) {
		this.unacceptable_content_title_es = unacceptable_content_title_es;
	}

	/**
	 * @return the unacceptable_content_message
	 */
	public String getUnacceptable_content_message() {
		// There is no language check here, so JSON output always carries the English text under
		// unacceptable_content_message.
		return unacceptable_content_message;
	}

	/**
	 * @param unacceptable_content_message the unacceptable_content_message to set
	 */
	public void setUnacceptable_content_message(String unacceptable_content_message) {
		this.unacceptable_content_message = unacceptable_content_message;
	}

	/**
	 * @return the unacceptable_content_message_es
	 */
	public String getUnacceptable_content_message_es() {
		return unacceptable_content_message_es;
	}

	/**
	 * @param unacceptable_content_message_es the unacceptable_content_message_es to set
	 */
	public void setUnacceptable_content_message_es(String unacceptable_content_message_es) {
		this.unacceptable_content_message_es = unacceptable_content_message_es;
	}

	/**
	 * @return the unacceptable_contents_title
	 */
	public String getUnacceptable_contents_title() {
		// The plural contents pair is stored and read separately from the singular content pair,
		// and this getter also ignores the language state.
		return unacceptable_contents_title;
	}

	/**
	 * @param unacceptable_contents_title the unacceptable_contents_title to set
	 */
	public void setUnacceptable_contents_title(String unacceptable_contents_title) {
		this.unacceptable_contents_title = unacceptable_contents_title;
	}

	/**
	 * @return the unacceptable_contents_title_es
	 */
	public String getUnacceptable_contents_title_es() {
		return unacceptable_contents_title_es;
	}

	/**
	 * @param unacceptable_contents_title_es the unacceptable_contents_title_es to set
	 */
	public void setUnacceptable_contents_title_es(String unacceptable_contents_title_es) {
		this.unacceptable_contents_title_es = unacceptable_contents_title_es;
	}

	/**
	 * @return the unacceptable_contents_message
	 */
	public String getUnacceptable_contents_message() {
		// This returns the English field as stored, whatever Language.isSpanish() would report.
		return unacceptable_contents_message;
	}

	/**
	 * @param unacceptable_contents_message the unacceptable_contents_message to set
	 */
	public void setUnacceptable_contents_message(String unacceptable_contents_message) {
		this.unacceptable_contents_message = unacceptable_contents_message;
	}

	/**
	 * @return the unacceptable_contents_message_es
	 */
	public String getUnacceptable_contents_message_es() {
		return unacceptable_contents_message_es;
	}

	/**
	 * @param unacceptable_contents_message_es the unacceptable_contents_message_es to set
	 */
	public void setUnacceptable_contents_message_es(String unacceptable_contents_message_es) {
		this.unacceptable_contents_message_es = unacceptable_contents_message_es;
	}

	/**
	 * @return the sos_alert_title
	 */
	public String getSos_alert_title() {
		// The SOS getters do not switch either. Under Spanish, getSos_alert_title still returns
		// the English title, and the Spanish one comes from getSos_alert_title_es.
		return sos_alert_title;
	}

	/**
	 * @param sos_alert_title the sos_alert_title to set
	 */
	public void setSos_alert_title(String sos_alert_title) {
		this.sos_alert_title = sos_alert_title;
	}

	/**
	 * @return the sos_alert_title_es
	 */
	public String getSos_alert_title_es() {
		return sos_alert_title_es;
	}

	/**
	 * @param sos_alert_title_es the sos_alert_title_es to set
	 */
	public void setSos_alert_title_es(String sos_alert_title_es) {
		this.sos_alert_title_es = sos_alert_title_es;
	}

	/**
	 * @return the sos_alert_message
	 */
	public String getSos_alert_message() {
		// This returns the English field unchanged, and the caller picks getSos_alert_message_es
		// for Spanish.
		return sos_alert_message;
	}

	/**
	 * @param sos_alert_message the sos_alert_message to set
	 */
	public void setSos_alert_message(String sos_alert_message) {
		this.sos_alert_message = sos_alert_message;
	}

	/**
	 * @return the sos_alert_message_es
	 */
	public String getSos_alert_message_es() {
		return sos_alert_message_es;
	}

	/**
	 * @param sos_alert_message_es the sos_alert_message_es to set
	 */
	public void setSos_alert_message_es(String sos_alert_message_es) {
		this.sos_alert_message_es = sos_alert_message_es;
	}

	/**
	 * @return the afh_pop_up_message
	 */
	public String getAfh_pop_up_message() {
		// This returns the English field in every language state.
		return afh_pop_up_message;
	}

	/**
	 * @param afh_pop_up_message the afh_pop_up_message to set
	 */
	public void setAfh_pop_up_message(String afh_pop_up_message) {
		this.afh_pop_up_message = afh_pop_up_message;
	}

	/**
	 * @return the afh_pop_up_message_es
	 */
	public String getAfh_pop_up_message_es() {
		return afh_pop_up_message_es;
	}

	/**
	 * @param afh_pop_up_message_es the afh_pop_up_message_es to set
	 */
	public void setAfh_pop_up_message_es(String afh_pop_up_message_es) {
		this.afh_pop_up_message_es = afh_pop_up_message_es;
	}

	// This returns the long English TEXT field with no language check.
	public String getBlocked_from_using_the_wow() {
		return blocked_from_using_the_wow;
	}

	// This writes only the English TEXT column. Values longer than 255 characters fit here but
	// would not fit the default-length columns of the other fields.
	public void setBlocked_from_using_the_wow(String blocked_from_using_the_wow) {
		this.blocked_from_using_the_wow = blocked_from_using_the_wow;
	}

	// This is the only accessor that yields the Spanish blocked text, because the plain getter
	// never switches for this pair.
	public String getBlocked_from_using_the_wow_es() {
		return blocked_from_using_the_wow_es;
	}

	// This writes the Spanish TEXT column and leaves the English one unchanged.
	public void setBlocked_from_using_the_wow_es(String blocked_from_using_the_wow_es) {
		this.blocked_from_using_the_wow_es = blocked_from_using_the_wow_es;
	}	

}
