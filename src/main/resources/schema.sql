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

CREATE TABLE IF NOT EXISTS grade (
	grade_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	grade_name VARCHAR(255),
	grade_name_es VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS standard (
	standard_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	standard_name VARCHAR(255),
	grade_id BIGINT
);

CREATE TABLE IF NOT EXISTS avatar (
	avatar_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	avatar_name VARCHAR(255),
	preview_url VARCHAR(1024)
);

CREATE TABLE IF NOT EXISTS school (
	school_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	school_name VARCHAR(255),
	account_id BIGINT NOT NULL DEFAULT 0,
	active BOOLEAN NOT NULL DEFAULT TRUE,
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	license_key VARCHAR(255),
	licence_key_added_date DATETIME(6),
	licence_key_expiry_date DATETIME(6),
	address VARCHAR(255),
	number_of_youth BIGINT NOT NULL DEFAULT 0,
	focus_on VARCHAR(255),
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	clever_id VARCHAR(255),
	district_id BIGINT NOT NULL DEFAULT 0,
	registration_code VARCHAR(255),
	enable_wow BOOLEAN NOT NULL DEFAULT TRUE,
	enable_journal BOOLEAN NOT NULL DEFAULT TRUE,
	auto_approve_wall_posts BOOLEAN NOT NULL DEFAULT FALSE,
	sync_progressed BOOLEAN NOT NULL DEFAULT FALSE,
	KEY idx_school_clever_id (clever_id),
	KEY idx_school_district_id (district_id),
	KEY idx_school_registration_code (registration_code)
);

CREATE TABLE IF NOT EXISTS instructor (
	instructor_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	account_id BIGINT,
	school_id BIGINT NOT NULL DEFAULT 0,
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	registration_code VARCHAR(255),
	operating_system VARCHAR(255),
	browser VARCHAR(255),
	city VARCHAR(255),
	state VARCHAR(255),
	new_notificaitons BOOLEAN NOT NULL DEFAULT FALSE,
	clever_id VARCHAR(255),
	archived BOOLEAN NOT NULL DEFAULT FALSE,
	auto_approve_wall_posts BOOLEAN NOT NULL DEFAULT FALSE,
	language VARCHAR(255),
	last_sync DATETIME(6),
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6)
);

CREATE TABLE IF NOT EXISTS instructor_standard (
	instructor_id BIGINT NOT NULL,
	standard_id BIGINT NOT NULL,
	PRIMARY KEY (instructor_id, standard_id)
);

CREATE TABLE IF NOT EXISTS parent (
	parent_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	account_id BIGINT NOT NULL DEFAULT 0,
	school_id BIGINT NOT NULL DEFAULT 0,
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	country_code VARCHAR(255),
	phone VARCHAR(255),
	email VARCHAR(255),
	registration_code VARCHAR(255),
	corporate_id BIGINT NOT NULL DEFAULT 0,
	language VARCHAR(255),
	new_notificaitons BOOLEAN NOT NULL DEFAULT FALSE,
	clever_id VARCHAR(255),
	district_id BIGINT NOT NULL DEFAULT 0,
	phone_type VARCHAR(255),
	last_sync DATETIME(6),
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	KEY idx_parent_clever_id (clever_id),
	KEY idx_parent_account_id (account_id)
);

CREATE TABLE IF NOT EXISTS student (
	student_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	account_id BIGINT,
	standard_id BIGINT,
	avatar_id BIGINT,
	instructor_id BIGINT,
	school_id BIGINT,
	parent_id BIGINT,
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	gender VARCHAR(255),
	ethnicity VARCHAR(255),
	date_of_birth DATE,
	is_verified BOOLEAN NOT NULL DEFAULT FALSE,
	should_force_socio_emotional_assessment BOOLEAN NOT NULL DEFAULT FALSE,
	should_auto_show_assessment BOOLEAN NOT NULL DEFAULT FALSE,
	new_notificaitons BOOLEAN NOT NULL DEFAULT FALSE,
	share_your_success BOOLEAN NOT NULL DEFAULT FALSE,
	share_journal_with_instructor BOOLEAN NOT NULL DEFAULT FALSE,
	share_journal_with_parents BOOLEAN NOT NULL DEFAULT FALSE,
	last_sync DATETIME(6),
	fcm_token VARCHAR(1024),
	app_type ENUM('ANDROID','WEB'),
	operating_system VARCHAR(255),
	browser VARCHAR(255),
	clever_id VARCHAR(255),
	demo BOOLEAN NOT NULL DEFAULT FALSE,
	archived BOOLEAN NOT NULL DEFAULT FALSE,
	access_removed_by_parent BOOLEAN NOT NULL DEFAULT FALSE,
	language VARCHAR(255) DEFAULT 'en',
	registration_code VARCHAR(255),
	UNIQUE KEY uk_student_clever_id (clever_id),
	KEY idx_student_account_id (account_id),
	KEY idx_student_instructor_id (instructor_id),
	KEY idx_student_school_id (school_id)
);

CREATE TABLE IF NOT EXISTS class (
	class_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	class_name VARCHAR(255),
	instructor_id BIGINT,
	school_id BIGINT,
	created_at DATETIME(6),
	subject VARCHAR(255),
	clever_id VARCHAR(255),
	last_sync DATETIME(6),
	KEY idx_class_instructor_id (instructor_id),
	UNIQUE KEY uk_class_clever_id (clever_id)
);

CREATE TABLE IF NOT EXISTS class_instructor (
	class_id BIGINT NOT NULL,
	instructor_id BIGINT NOT NULL,
	PRIMARY KEY (class_id, instructor_id)
);

CREATE TABLE IF NOT EXISTS student_class (
	student_id BIGINT NOT NULL,
	class_id BIGINT NOT NULL,
	PRIMARY KEY (student_id, class_id),
	KEY idx_student_class_class_id (class_id)
);

-- AccessCode's id uses GenerationType.AUTO, which Hibernate 6 serves from this sequence in
-- blocks of 50. A row inserted by hand takes its id from the same sequence.
CREATE SEQUENCE IF NOT EXISTS access_code_seq START WITH 1 INCREMENT BY 50;

CREATE TABLE IF NOT EXISTS access_code (
	access_code_id BIGINT NOT NULL DEFAULT NEXT VALUE FOR access_code_seq PRIMARY KEY,
	access_code VARCHAR(255),
	status ENUM('PENDING','ACCEPTED','REJECTED'),
	created_date DATETIME(6),
	student_id BIGINT NOT NULL,
	instructor_id BIGINT,
	parent_id BIGINT,
	UNIQUE KEY uk_access_code_student_id (student_id),
	KEY idx_access_code_access_code (access_code)
);

CREATE TABLE IF NOT EXISTS student_push_notification (
	student_push_notification_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	push_notification_id BIGINT NOT NULL DEFAULT 0,
	notification_type ENUM('NOTIFICATION','SOCIO_EMOTIONAL_TEST','WOW_REACTION','BADGE_RECEIVED','STREAK_RECEIVED','WOW_POST','WOW_POST_UNACCEPTABLE_CONTENT') DEFAULT 'NOTIFICATION',
	title VARCHAR(255),
	title_es VARCHAR(255),
	message VARCHAR(512),
	message_es VARCHAR(512),
	format_text VARCHAR(255),
	created_at DATETIME(6),
	viewed BOOLEAN NOT NULL DEFAULT FALSE,
	KEY idx_student_push_notification_student_id (student_id)
);

-- Students who may use the program: not archived, with an ACCEPTED access code. A student has
-- one row for the instructor and school on the student row, and one more for each class they
-- belong to (that class's instructor and school), so readers select DISTINCT student_id.
CREATE OR REPLACE VIEW active_student AS
SELECT s.student_id, s.instructor_id, s.school_id, s.first_name, s.last_name, s.gender,
	TIMESTAMPDIFF(YEAR, s.date_of_birth, CURDATE()) AS age, s.ethnicity, st.grade_id
FROM student s
JOIN access_code ac ON ac.student_id = s.student_id AND ac.status = 'ACCEPTED'
LEFT JOIN standard st ON st.standard_id = s.standard_id
WHERE s.archived = FALSE
UNION
SELECT s.student_id, c.instructor_id, c.school_id, s.first_name, s.last_name, s.gender,
	TIMESTAMPDIFF(YEAR, s.date_of_birth, CURDATE()) AS age, s.ethnicity, st.grade_id
FROM student s
JOIN access_code ac ON ac.student_id = s.student_id AND ac.status = 'ACCEPTED'
JOIN student_class sc ON sc.student_id = s.student_id
JOIN class c ON c.class_id = sc.class_id
LEFT JOIN standard st ON st.standard_id = s.standard_id
WHERE s.archived = FALSE;

-- Notifications for instructors and parents about a student. An id that does not apply is 0;
-- each side has its own viewed flag.
CREATE TABLE IF NOT EXISTS notification (
	notification_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	instructor_id BIGINT NOT NULL DEFAULT 0,
	parent_id BIGINT NOT NULL DEFAULT 0,
	notification_type VARCHAR(64),
	title VARCHAR(512),
	title_es VARCHAR(512),
	text TEXT,
	text_es TEXT,
	message TEXT,
	message_es TEXT,
	format_text VARCHAR(512),
	viewed_instructor BOOLEAN NOT NULL DEFAULT FALSE,
	viewed_parent BOOLEAN NOT NULL DEFAULT FALSE,
	created_at DATETIME(6),
	KEY idx_notification_instructor_id (instructor_id),
	KEY idx_notification_parent_id (parent_id),
	KEY idx_notification_student_id (student_id)
);

-- The program's single configuration row (data.sql).
CREATE TABLE IF NOT EXISTS configuration (
	configuration_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	journal_bad_words_notification TEXT,
	journal_bad_words_notification_es TEXT,
	wow_post_title VARCHAR(255),
	wow_post_title_es VARCHAR(255),
	wow_post_message TEXT,
	wow_post_message_es TEXT,
	should_validate_license_key BOOLEAN NOT NULL DEFAULT TRUE,
	base_url_corporate VARCHAR(255)
);

-- Organizations that parents belong to (parent.corporate_id).
CREATE TABLE IF NOT EXISTS corporate (
	corporate_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	account_id BIGINT NOT NULL DEFAULT 0,
	language VARCHAR(255),
	new_notificaitons BOOLEAN NOT NULL DEFAULT FALSE,
	active BOOLEAN NOT NULL DEFAULT TRUE,
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	license_key VARCHAR(255),
	licence_key_expiry_date DATETIME(6),
	number_of_youth BIGINT NOT NULL DEFAULT 0
);

-- Moods a student can choose. weight is the score of a mood update; the images are file names
-- under /images/images_elementary, /images/images_others and /images/mood_gifs.
CREATE TABLE IF NOT EXISTS mood (
	mood_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	mood VARCHAR(255),
	mood_es VARCHAR(255),
	weight DOUBLE NOT NULL DEFAULT 0,
	sort_index INT NOT NULL DEFAULT 0,
	images_elementary VARCHAR(255),
	images_others VARCHAR(255),
	animated_image VARCHAR(255),
	happiness_altitude BOOLEAN NOT NULL DEFAULT FALSE
);

-- Finer words for moods; sub_mood_and_standard says of which mood and for which standards.
CREATE TABLE IF NOT EXISTS sub_mood (
	sub_mood_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	sub_mood VARCHAR(255),
	sub_mood_es VARCHAR(255)
);

-- A sub mood of a mood that students of a standard can choose. top_sub_mood_id is the sub mood it
-- is grouped under at that standard (0: none); a sub mood with others grouped under it is a
-- heading, not a choice.
CREATE TABLE IF NOT EXISTS sub_mood_and_standard (
	sub_mood_and_standard_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	mood_id BIGINT NOT NULL DEFAULT 0,
	standard_id BIGINT NOT NULL DEFAULT 0,
	sub_mood_id BIGINT NOT NULL DEFAULT 0,
	top_sub_mood_id BIGINT NOT NULL DEFAULT 0,
	KEY idx_sub_mood_and_standard_mood_standard (mood_id, standard_id)
);

-- A student's mood updates. standard_id is the student's standard at the time; sub_mood_id 0 means
-- no sub mood; pv_state is a PVState name (LOW, MEDIUM, HIGH) from level_of_focus (0 to 10).
CREATE TABLE IF NOT EXISTS mood_update (
	mood_update_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	standard_id BIGINT NOT NULL DEFAULT 0,
	mood_id BIGINT NOT NULL DEFAULT 0,
	text VARCHAR(255),
	text_es VARCHAR(255),
	score DOUBLE NOT NULL DEFAULT 0,
	level_of_focus FLOAT NOT NULL DEFAULT 0,
	sub_mood_id BIGINT NOT NULL DEFAULT 0,
	sub_mood_text VARCHAR(255),
	sub_mood_text_es VARCHAR(255),
	pv_state VARCHAR(32),
	created_at DATETIME(6),
	KEY idx_mood_update_student_created (student_id, created_at),
	KEY idx_mood_update_created_at (created_at)
);

-- Corrections proposed by /api/mood-update/review-update for every mood update, applied by
-- /api/mood-update/apply-review-update. Emptied at each review.
CREATE TABLE IF NOT EXISTS mood_update_review (
	mood_update_review_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	mood_update_id BIGINT NOT NULL DEFAULT 0,
	mood_id BIGINT NOT NULL DEFAULT 0,
	text VARCHAR(255),
	score DOUBLE NOT NULL DEFAULT 0,
	sub_mood_id BIGINT NOT NULL DEFAULT 0,
	sub_mood_text VARCHAR(255),
	student_id BIGINT NOT NULL DEFAULT 0,
	first_name VARCHAR(255),
	last_name VARCHAR(255),
	standard_id BIGINT NOT NULL DEFAULT 0,
	assessment_id BIGINT NOT NULL DEFAULT 0,
	from_standard_id BIGINT NOT NULL DEFAULT 0,
	need_to_update_mood_id BIGINT NOT NULL DEFAULT 0,
	need_to_update_text VARCHAR(255),
	need_to_update_text_es VARCHAR(255),
	need_to_update_score DOUBLE NOT NULL DEFAULT 0,
	need_to_update_sub_mood_id BIGINT NOT NULL DEFAULT 0,
	need_to_update_sub_mood_text VARCHAR(255),
	need_to_update_sub_mood_text_es VARCHAR(255)
);

-- Assessments and the mood update each was made with (self_awareness_id = mood_update_id).
CREATE TABLE IF NOT EXISTS assessment (
	assessment_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	self_awareness_id BIGINT NOT NULL DEFAULT 0,
	KEY idx_assessment_self_awareness_id (self_awareness_id)
);

-- Each student's streaks, one row per student and streak type (HAPPY_IN_A_ROW: happy mood updates
-- in a row). count is the current run (0 once broken), best the longest run so far.
CREATE TABLE IF NOT EXISTS student_streak (
	student_streak_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL,
	streak_type VARCHAR(64) NOT NULL,
	count INT NOT NULL DEFAULT 0,
	best INT NOT NULL DEFAULT 0,
	updated_at DATETIME(6),
	UNIQUE KEY uk_student_streak_student_type (student_id, streak_type)
);

-- The group a data set's answer falls in.
CREATE TABLE IF NOT EXISTS category (
	category_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	category_name VARCHAR(255),
	category_name_es VARCHAR(255)
);

-- The answers a student can pick in a skill update. assessment_category is the skill
-- (RELATIONSHIP_SKILLS, SELF_MANAGEMENT, SOCIAL_AWARENESS, RESPONSIBLE_DECISION_MAKING);
-- assessment_child_category the part of a relationship-skills update (COMMUNICATION,
-- WORKING_TOGETHER, ASK_FOR_HELP, PEER_PRESSURE), null for the other skills. Texts hold no commas:
-- relationship-skills updates join four of them with commas.
CREATE TABLE IF NOT EXISTS data_set (
	data_set_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	assessment_category VARCHAR(64),
	assessment_child_category VARCHAR(64),
	text_to_display VARCHAR(255),
	text_to_display_es VARCHAR(255),
	score DOUBLE NOT NULL DEFAULT 0,
	color VARCHAR(32),
	image_name VARCHAR(255),
	category_id BIGINT NOT NULL DEFAULT 0,
	KEY idx_data_set_assessment_category (assessment_category)
);

-- data_set_ids, original_scores, text and text_es are comma lists of four, in the order
-- communication, working together, ask for help, peer pressure.
CREATE TABLE IF NOT EXISTS relationship_skills_update (
	relationship_skills_update_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	standard_id BIGINT NOT NULL DEFAULT 0,
	data_set_ids VARCHAR(255),
	original_scores VARCHAR(255),
	score DOUBLE NOT NULL DEFAULT 0,
	text VARCHAR(1024),
	text_es VARCHAR(1024),
	created_at DATETIME(6),
	KEY idx_relationship_skills_update_student (student_id, created_at)
);

CREATE TABLE IF NOT EXISTS self_management_update (
	self_management_update_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	standard_id BIGINT NOT NULL DEFAULT 0,
	data_set_id BIGINT NOT NULL DEFAULT 0,
	score DOUBLE NOT NULL DEFAULT 0,
	text VARCHAR(255),
	text_es VARCHAR(255),
	created_at DATETIME(6),
	KEY idx_self_management_update_student (student_id, created_at)
);

CREATE TABLE IF NOT EXISTS social_awareness_update (
	social_awareness_update_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	standard_id BIGINT NOT NULL DEFAULT 0,
	data_set_id BIGINT NOT NULL DEFAULT 0,
	score DOUBLE NOT NULL DEFAULT 0,
	text VARCHAR(255),
	text_es VARCHAR(255),
	created_at DATETIME(6),
	KEY idx_social_awareness_update_student (student_id, created_at)
);

CREATE TABLE IF NOT EXISTS responsible_decision_making_update (
	responsible_decision_making_update_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	standard_id BIGINT NOT NULL DEFAULT 0,
	data_set_id BIGINT NOT NULL DEFAULT 0,
	score DOUBLE NOT NULL DEFAULT 0,
	text VARCHAR(255),
	text_es VARCHAR(255),
	created_at DATETIME(6),
	KEY idx_responsible_decision_making_update_student (student_id, created_at)
);

-- One submitted social-emotional test of a student with its total score (SocioEmotionalTestResult).
CREATE TABLE IF NOT EXISTS socio_emotional_test_result (
	socio_emotional_test_result_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	score DOUBLE NOT NULL DEFAULT 0,
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	KEY idx_socio_emotional_test_result_student_id_created_at (student_id, created_at)
);

-- Kinds of activity (activity.activity_type_id): 1 time in the app, 2 mood check-in around a
-- lesson, 3 use of a screen, 4 a post viewed with moods before and after (data.sql).
CREATE TABLE IF NOT EXISTS activity_type (
	activity_type_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	activity_type_name VARCHAR(255),
	activity_type_name_es VARCHAR(255)
);

-- What students and instructors do in the program (Activity). student_id / instructor_id: who
-- (NULL: not a student / not an instructor); entity_id: what it was about (type 2 a lesson, 3 a
-- screen, 4 a post; 0 none); the times are in the server's zone. mood_update_before/after hold
-- the chosen mood's name, mood_update_id_before/after the mood update (0 none).
CREATE TABLE IF NOT EXISTS activity (
	activity_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	activity_type_id BIGINT NOT NULL DEFAULT 0,
	student_id BIGINT,
	instructor_id BIGINT,
	start_date_time DATETIME(6),
	end_date_time DATETIME(6),
	entity_id BIGINT NOT NULL DEFAULT 0,
	watch_duration BIGINT NOT NULL DEFAULT 0,
	mood_update_before VARCHAR(255),
	level_of_focus_before FLOAT NOT NULL DEFAULT 0,
	mood_update_after VARCHAR(255),
	level_of_focus_after FLOAT NOT NULL DEFAULT 0,
	mood_update_id_before BIGINT NOT NULL DEFAULT 0,
	mood_update_id_after BIGINT NOT NULL DEFAULT 0,
	created_at DATETIME(6),
	KEY idx_activity_type_start (activity_type_id, start_date_time),
	KEY idx_activity_student_id (student_id),
	KEY idx_activity_instructor_id (instructor_id)
);

-- Kinds of post (post.post_type holds post_type, a PostType name) (data.sql).
CREATE TABLE IF NOT EXISTS post_type (
	post_type_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	post_type VARCHAR(32) NOT NULL,
	post_type_name VARCHAR(255),
	post_type_name_es VARCHAR(255),
	UNIQUE KEY uk_post_type_post_type (post_type)
);

-- Posts of the resource library (PostRepositoryImpl). Durations are 0 when unknown; deleted
-- posts stay as rows with deleted = TRUE.
CREATE TABLE IF NOT EXISTS post (
	post_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	post_type VARCHAR(32) NOT NULL,
	key_words VARCHAR(1024),
	post_title VARCHAR(512),
	post_title_es VARCHAR(512),
	post_description TEXT,
	post_description_es TEXT,
	post_cover_image_url VARCHAR(1024),
	post_cover_image_url_es VARCHAR(1024),
	post_video_url VARCHAR(1024),
	post_video_url_es VARCHAR(1024),
	post_duration BIGINT NOT NULL DEFAULT 0,
	post_duration_es BIGINT NOT NULL DEFAULT 0,
	o_embed_html TEXT,
	o_embed_html_es TEXT,
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	created_at DATETIME(6),
	updated_at DATETIME(6),
	KEY idx_post_deleted_type (deleted, post_type)
);


-- Posts on the WOW wall (WallPost). type is the author ("student" or "instructor"); student_id and
-- instructor_id are 0 when not set. wall_post_type is a WallPostType name: POST a post of its own,
-- RESOURCE_LIBRARY shows post post_id, STREAK shows streak streak_id, BADGE a badge. A student's
-- post waits for review (is_active FALSE, a wall_post_request row) until approved; a deleted or
-- rejected post stays as a row with is_deleted TRUE.
CREATE TABLE IF NOT EXISTS wall_post (
	wall_post_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL DEFAULT 0,
	instructor_id BIGINT NOT NULL DEFAULT 0,
	post_id BIGINT NOT NULL DEFAULT 0,
	streak_id BIGINT NOT NULL DEFAULT 0,
	text TEXT,
	type VARCHAR(32),
	title VARCHAR(255),
	title_es VARCHAR(255),
	description TEXT,
	description_es TEXT,
	image VARCHAR(1024),
	wow_message TEXT,
	wow_message_es TEXT,
	wall_post_type VARCHAR(32) NOT NULL DEFAULT 'POST',
	is_active BOOLEAN NOT NULL DEFAULT FALSE,
	is_deleted BOOLEAN NOT NULL DEFAULT FALSE,
	likes BIGINT NOT NULL DEFAULT 0,
	views BIGINT NOT NULL DEFAULT 0,
	approved_date DATETIME(6),
	deleted_date DATETIME(6),
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	KEY idx_wall_post_student_id (student_id),
	KEY idx_wall_post_instructor_id (instructor_id),
	KEY idx_wall_post_active_created (is_active, is_deleted, created_at)
);

-- A student's wall post waiting for review by the student's instructor and parent (0: none); the
-- row goes once the post is approved or rejected.
CREATE TABLE IF NOT EXISTS wall_post_request (
	wall_post_request_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	wall_post_id BIGINT NOT NULL DEFAULT 0,
	instructor_id BIGINT NOT NULL DEFAULT 0,
	parent_id BIGINT NOT NULL DEFAULT 0,
	KEY idx_wall_post_request_wall_post_id (wall_post_id),
	KEY idx_wall_post_request_instructor_id (instructor_id)
);

-- Pictures students can attach to a wall post (url_es: the Spanish one, may be empty).
CREATE TABLE IF NOT EXISTS wall_post_image (
	wall_post_image_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	url VARCHAR(1024),
	url_es VARCHAR(1024)
);

-- The pictures of a wall post: a wall_post_image (wall_post_image_id) or a picture of its own at
-- url (wall_post_image_id 0).
CREATE TABLE IF NOT EXISTS wall_post_attachment (
	wall_post_attachment_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	wall_post_id BIGINT NOT NULL DEFAULT 0,
	wall_post_image_id BIGINT NOT NULL DEFAULT 0,
	url VARCHAR(1024),
	KEY idx_wall_post_attachment_wall_post_id (wall_post_id)
);

-- Students' reactions to wall posts (reaction: a Reaction name), at most one per student and post.
CREATE TABLE IF NOT EXISTS wall_post_reaction (
	wall_post_reaction_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL,
	wall_post_id BIGINT NOT NULL,
	reaction VARCHAR(32),
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	UNIQUE KEY uk_wall_post_reaction_student_post (student_id, wall_post_id),
	KEY idx_wall_post_reaction_wall_post_id (wall_post_id)
);

-- Students kept off the WOW wall for repeated unacceptable posts (WallPostRestrictionServiceImpl):
-- count is the unacceptable posts since the last block, blocked_until the end of the latest block.
CREATE TABLE IF NOT EXISTS wall_post_restriction (
	wall_post_restriction_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	student_id BIGINT NOT NULL,
	count INT NOT NULL DEFAULT 0,
	blocked_until DATETIME(6),
	UNIQUE KEY uk_wall_post_restriction_student_id (student_id)
);

-- Streaks a wall post of type STREAK shows (StreakRepository): texts, images, the streak type
-- (student_streak.streak_type) and the run it stands for (occurrence).
CREATE TABLE IF NOT EXISTS streak (
	streak_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	title VARCHAR(255),
	title_es VARCHAR(255),
	description TEXT,
	description_es TEXT,
	image VARCHAR(1024),
	image_es VARCHAR(1024),
	occurrence BIGINT NOT NULL DEFAULT 0,
	streak_type VARCHAR(64),
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6)
);

-- Large organizations. account_id is the district's own login account. A district without a
-- licence key runs on its free trial (free_trial rows of type LARGE_ORGANIZATION).
CREATE TABLE IF NOT EXISTS district (
	district_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	district_name VARCHAR(255),
	clever_id VARCHAR(255),
	account_id BIGINT NOT NULL DEFAULT 0,
	active BOOLEAN NOT NULL DEFAULT TRUE,
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	license_key VARCHAR(255),
	licence_key_added_date DATETIME(6),
	licence_key_expiry_date DATETIME(6),
	city VARCHAR(255),
	state VARCHAR(255),
	number_of_youth BIGINT NOT NULL DEFAULT 0,
	focus_on VARCHAR(255),
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	KEY idx_district_clever_id (clever_id),
	KEY idx_district_account_id (account_id)
);

-- Free trials of organizations without a licence key. organization_id is a school_id
-- (organization_type ORGANIZATION), district_id (LARGE_ORGANIZATION) or corporate_id (CORPORATE).
-- A trial is active while it is not deleted and trial_end_date is in the future.
CREATE TABLE IF NOT EXISTS free_trial (
	free_trial_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	organization_id BIGINT NOT NULL DEFAULT 0,
	organization_type VARCHAR(255),
	name_of_organization VARCHAR(255),
	focus_on VARCHAR(255),
	trial_end_date DATETIME(6),
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	KEY idx_free_trial_organization (organization_type, organization_id)
);

-- Paid invoices of schools and districts (organization_id). license_key only on a first purchase.
CREATE TABLE IF NOT EXISTS invoice (
	invoice_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	organization_id BIGINT NOT NULL DEFAULT 0,
	license_key VARCHAR(255),
	invoice_type VARCHAR(255),
	number_of_youth BIGINT NOT NULL DEFAULT 0
);

-- Accounts that administer a school (ORGANIZATION) or district (LARGE_ORGANIZATION) besides its own.
CREATE TABLE IF NOT EXISTS organization_admin (
	organization_admin_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	account_id BIGINT NOT NULL DEFAULT 0,
	organization_id BIGINT NOT NULL DEFAULT 0,
	organization_type VARCHAR(255),
	KEY idx_organization_admin_account (organization_type, account_id)
);


-- Genders a student can have (Gender). gender is the English text stored in student.gender and
-- what dashboard requests filter by; sort_index orders the dashboard's list.
CREATE TABLE IF NOT EXISTS gender (
	gender_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	gender VARCHAR(255) NOT NULL,
	gender_es VARCHAR(255),
	sort_index INT NOT NULL DEFAULT 0,
	UNIQUE KEY uk_gender_gender (gender)
);

-- Ethnicities a student can have (Ethnicity). ethnicity is the English text stored in
-- student.ethnicity (Clever's sync stores these texts too); sort_index orders the dashboard's list.
CREATE TABLE IF NOT EXISTS ethnicity (
	ethnicity_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	ethnicity VARCHAR(255) NOT NULL,
	ethnicity_es VARCHAR(255),
	sort_index INT NOT NULL DEFAULT 0,
	UNIQUE KEY uk_ethnicity_ethnicity (ethnicity)
);

-- Screens of the program (Screen). A use of a screen is an activity of type 3 whose entity_id is
-- the screen_id.
CREATE TABLE IF NOT EXISTS screen (
	screen_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255),
	name_es VARCHAR(255)
);

-- Video lessons (Lesson). Watching one is an activity of type 2 whose entity_id is the lesson_id;
-- guide_post_text is the title the dashboard shows.
CREATE TABLE IF NOT EXISTS lesson (
	lesson_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	guide_post_text VARCHAR(1024)
);

-- Kinds of social-emotional test question, one per strand (SocioEmotionalTestQuestionType).
CREATE TABLE IF NOT EXISTS socio_emotional_test_question_type (
	socio_emotional_test_question_type_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(255),
	name_es VARCHAR(255)
);

-- Questions of the social-emotional test (SocioEmotionalTestQuestion). An answer to a reversed
-- question scores its option's reverse_weight instead of its weight.
CREATE TABLE IF NOT EXISTS socio_emotional_test_question (
	socio_emotional_test_question_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	socio_emotional_test_question_type_id BIGINT NOT NULL DEFAULT 0,
	question VARCHAR(1024),
	question_es VARCHAR(1024),
	reversed BOOLEAN NOT NULL DEFAULT FALSE,
	KEY idx_socio_emotional_test_question_type (socio_emotional_test_question_type_id)
);

-- Answer options of the social-emotional test, shared by every question
-- (SocioEmotionalTestQuestionOption).
CREATE TABLE IF NOT EXISTS socio_emotional_test_question_option (
	socio_emotional_test_question_option_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	option_text VARCHAR(255),
	option_text_es VARCHAR(255),
	weight INT NOT NULL DEFAULT 0,
	reverse_weight INT NOT NULL DEFAULT 0
);

-- The option chosen for each question of a submitted test (SocioEmotionalTestAnswer).
CREATE TABLE IF NOT EXISTS socio_emotional_test_answer (
	socio_emotional_test_answer_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	socio_emotional_test_result_id BIGINT NOT NULL DEFAULT 0,
	socio_emotional_test_question_id BIGINT NOT NULL DEFAULT 0,
	socio_emotional_test_question_option_id BIGINT NOT NULL DEFAULT 0,
	KEY idx_socio_emotional_test_answer_result (socio_emotional_test_result_id)
);

-- Quotes; the daily task flags one as the quote of the day (is_daily_quote).
CREATE TABLE IF NOT EXISTS quote (
	quote_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	quote TEXT,
	is_daily_quote BOOLEAN NOT NULL DEFAULT FALSE
);

-- Top picks; the daily task flags one as the top pick of the day (is_daily_top_picks) and stamps
-- every one with the time of the run (update_at).
CREATE TABLE IF NOT EXISTS top_picks (
	top_picks_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	title VARCHAR(512),
	is_daily_top_picks BOOLEAN NOT NULL DEFAULT FALSE,
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	update_at DATETIME(6)
);

-- Addresses that get no more mail of one kind (unsubscribe_type: UnsubscribeType's numeric value,
-- 1 the WoW posts pending approval reminder, 2 the missing-you reminder).
CREATE TABLE IF NOT EXISTS unsubscribe (
	unsubscribe_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	email_address VARCHAR(255) NOT NULL,
	unsubscribe_type INT NOT NULL,
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	KEY idx_unsubscribe_email_type (email_address, unsubscribe_type)
);

-- Surveys for one kind of user (survey_for: YOUTH, INSTRUCTOR, ORGANIZATION = school,
-- LARGE_ORGANIZATION = district), due from start_date on.
CREATE TABLE IF NOT EXISTS survey (
	survey_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	survey_for VARCHAR(255),
	title VARCHAR(255),
	title_es VARCHAR(255),
	start_date DATE,
	KEY idx_survey_for_start_date (survey_for, start_date)
);

-- A survey assigned to one user: assignee_id is a student_id, instructor_id, school_id or
-- district_id, as the survey's survey_for says; each user has each survey once.
CREATE TABLE IF NOT EXISTS survey_choice (
	survey_choice_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	survey_id BIGINT NOT NULL,
	assignee_id BIGINT NOT NULL,
	created_at DATETIME(6) DEFAULT CURRENT_TIMESTAMP(6),
	UNIQUE KEY uk_survey_choice_survey_assignee (survey_id, assignee_id)
);
