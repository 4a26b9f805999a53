CREATE TABLE IF NOT EXISTS account (
	account_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(255),
	username2 VARCHAR(255),
	password VARCHAR(255),
	role_in_organization VARCHAR(255),
	created_at DATETIME(6)
);

CREATE TABLE IF NOT EXISTS message (
	message_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	free_trial_expired TEXT, free_trial_expired_es TEXT,
	subscription_expired TEXT, subscription_expired_es TEXT,
	free_trial_expired_corporate TEXT, free_trial_expired_corporate_es TEXT,
	subscription_expired_corporate TEXT, subscription_expired_corporate_es TEXT,
	admin_deactivates TEXT, admin_deactivates_es TEXT,
	admin_deletes TEXT, admin_deletes_es TEXT,
	corporate_deletes TEXT, corporate_deletes_es TEXT,
	added_to_favorite TEXT, added_to_favorite_es TEXT,
	removed_from_favorite TEXT, removed_from_favorite_es TEXT,
	number_of_students_who_did_clymb TEXT, number_of_students_who_did_clymb_es TEXT,
	unable_to_onboard_more_youths TEXT, unable_to_onboard_more_youths_es TEXT,
	invoice_resend_success TEXT, invoice_resend_success_es TEXT,
	invoice_deleted TEXT, invoice_deleted_es TEXT,
	invoice_resend_failed TEXT, invoice_resend_failed_es TEXT,
	have_reached_happiness_altitude TEXT, have_reached_happiness_altitude_es TEXT,
	student_sign_up TEXT, student_sign_up_es TEXT,
	unacceptable_content_title TEXT, unacceptable_content_title_es TEXT,
	unacceptable_content_message TEXT, unacceptable_content_message_es TEXT,
	unacceptable_contents_title TEXT, unacceptable_contents_title_es TEXT,
	unacceptable_contents_message TEXT, unacceptable_contents_message_es TEXT,
	sos_alert_title TEXT, sos_alert_title_es TEXT,
	sos_alert_message TEXT, sos_alert_message_es TEXT,
	afh_pop_up_message TEXT, afh_pop_up_message_es TEXT,
	blocked_from_using_the_wow TEXT, blocked_from_using_the_wow_es TEXT
);
