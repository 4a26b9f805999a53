INSERT IGNORE INTO message (message_id,
	free_trial_expired, free_trial_expired_es,
	subscription_expired, subscription_expired_es,
	free_trial_expired_corporate, free_trial_expired_corporate_es,
	subscription_expired_corporate, subscription_expired_corporate_es,
	admin_deactivates, admin_deactivates_es,
	admin_deletes, admin_deletes_es,
	corporate_deletes, corporate_deletes_es,
	added_to_favorite, added_to_favorite_es,
	removed_from_favorite, removed_from_favorite_es,
	number_of_students_who_did_clymb, number_of_students_who_did_clymb_es,
	unable_to_onboard_more_youths, unable_to_onboard_more_youths_es,
	invoice_resend_success, invoice_resend_success_es,
	invoice_deleted, invoice_deleted_es,
	invoice_resend_failed, invoice_resend_failed_es,
	have_reached_happiness_altitude, have_reached_happiness_altitude_es,
	student_sign_up, student_sign_up_es,
	unacceptable_content_title, unacceptable_content_title_es,
	unacceptable_content_message, unacceptable_content_message_es,
	unacceptable_contents_title, unacceptable_contents_title_es,
	unacceptable_contents_message, unacceptable_contents_message_es,
	sos_alert_title, sos_alert_title_es,
	sos_alert_message, sos_alert_message_es,
	afh_pop_up_message, afh_pop_up_message_es,
	blocked_from_using_the_wow, blocked_from_using_the_wow_es)
VALUES (1,
	'The free trial of your school has ended.', 'La prueba gratuita de tu escuela ha terminado.',
	'The subscription of your school has ended.', 'La suscripción de tu escuela ha terminado.',
	'The free trial of your organization has ended.', 'La prueba gratuita de tu organización ha terminado.',
	'The subscription of your organization has ended.', 'La suscripción de tu organización ha terminado.',
	'Your account has been deactivated by the administrator.', 'El administrador ha desactivado tu cuenta.',
	'Your account has been deleted by the administrator.', 'El administrador ha eliminado tu cuenta.',
	'Your account has been deleted by your organization.', 'Tu organización ha eliminado tu cuenta.',
	'Added to favorites.', 'Añadido a favoritos.',
	'Removed from favorites.', 'Quitado de favoritos.',
	'<out_of> of <total> students checked in.', '<out_of> de <total> estudiantes se registraron.',
	'No more youths can join this organization.', 'Esta organización no puede recibir más jóvenes.',
	'The invoice was sent again.', 'La factura se envió de nuevo.',
	'The invoice was deleted.', 'La factura se eliminó.',
	'The invoice could not be sent again.', 'No se pudo enviar la factura de nuevo.',
	'Half of your youths have reached the happiness altitude today.', 'La mitad de tus jóvenes alcanzaron hoy la altitud de la felicidad.',
	'A new student has signed up.', 'Un nuevo estudiante se ha registrado.',
	'Post not accepted', 'Publicación no aceptada',
	'Your post has words that are not allowed.', 'Tu publicación tiene palabras que no están permitidas.',
	'Posts not accepted', 'Publicaciones no aceptadas',
	'Some of your posts have words that are not allowed.', 'Algunas de tus publicaciones tienen palabras que no están permitidas.',
	'SOS alert', 'Alerta SOS',
	'(<grade>) has sent an SOS alert. Please reach out to this student as soon as you can.', '(<grade>) envió una alerta SOS. Por favor comuníquese con este estudiante lo más pronto que pueda.',
	'If you need help, talk to an adult you trust.', 'Si necesitas ayuda, habla con un adulto de confianza.',
	'You cannot post on the wall until <date>.', 'No puedes publicar en el muro hasta el <date>.');

-- Grade bands, and the school years (standards) in each. Grade 1 holds the youngest years.
INSERT IGNORE INTO grade (grade_id, grade_name, grade_name_es) VALUES
	(1, 'Kindergarten to Grade 2', 'Kínder a 2.º grado'),
	(2, 'Grades 3 to 5', 'Grados 3.º a 5.º'),
	(3, 'Grades 6 to 8', 'Grados 6.º a 8.º'),
	(4, 'Grades 9 to 12', 'Grados 9.º a 12.º');

INSERT IGNORE INTO standard (standard_id, standard_name, grade_id) VALUES
	(1, 'Kindergarten', 1),
	(2, 'Grade 1', 1),
	(3, 'Grade 2', 1),
	(4, 'Grade 3', 2),
	(5, 'Grade 4', 2),
	(6, 'Grade 5', 2),
	(7, 'Grade 6', 3),
	(8, 'Grade 7', 3),
	(9, 'Grade 8', 3),
	(10, 'Grade 9', 4),
	(11, 'Grade 10', 4),
	(12, 'Grade 11', 4),
	(13, 'Grade 12', 4);

INSERT IGNORE INTO avatar (avatar_id, avatar_name, preview_url) VALUES
	(1, 'Owl', 'https://focus.example.org/avatars/owl.png'),
	(2, 'Fox', 'https://focus.example.org/avatars/fox.png'),
	(3, 'Turtle', 'https://focus.example.org/avatars/turtle.png'),
	(4, 'Rocket', 'https://focus.example.org/avatars/rocket.png'),
	(5, 'Mountain', 'https://focus.example.org/avatars/mountain.png');

-- The program's single configuration row. <name_of_student> is replaced with the student's name.
INSERT IGNORE INTO configuration (configuration_id,
	journal_bad_words_notification, journal_bad_words_notification_es,
	wow_post_title, wow_post_title_es,
	wow_post_message, wow_post_message_es,
	should_validate_license_key, base_url_corporate)
VALUES (1,
	'<name_of_student> wrote words in the journal that may need your attention.', '<name_of_student> escribió en el diario palabras que pueden necesitar tu atención.',
	'New on the WoW', 'Novedad en el Muro de las Maravillas',
	'A new post is waiting for you on the wall.', 'Una nueva publicación te espera en el muro.',
	TRUE, 'http://localhost:8383');

-- Moods, in the order students see them. weight is the score a mood update of the mood gets.
INSERT IGNORE INTO mood (mood_id, mood, mood_es, weight, sort_index, images_elementary, images_others, animated_image, happiness_altitude) VALUES
	(1, 'Happy', 'Feliz', 5, 1, 'happy.png', 'happy.png', 'happy.gif', TRUE),
	(2, 'Calm', 'Tranquilo', 4, 2, 'calm.png', 'calm.png', 'calm.gif', FALSE),
	(3, 'Tired', 'Cansado', 3, 3, 'tired.png', 'tired.png', 'tired.gif', FALSE),
	(4, 'Nervous', 'Nervioso', 2, 4, 'nervous.png', 'nervous.png', 'nervous.gif', FALSE),
	(5, 'Sad', 'Triste', 1, 5, 'sad.png', 'sad.png', 'sad.gif', FALSE),
	(6, 'Angry', 'Enfadado', 1, 6, 'angry.png', 'angry.png', 'angry.gif', FALSE);

INSERT IGNORE INTO sub_mood (sub_mood_id, sub_mood, sub_mood_es) VALUES
	(1, 'Excited', 'Emocionado'),
	(2, 'Proud', 'Orgulloso'),
	(3, 'Grateful', 'Agradecido'),
	(4, 'Relaxed', 'Relajado'),
	(5, 'Peaceful', 'En paz'),
	(6, 'Sleepy', 'Con sueño'),
	(7, 'Bored', 'Aburrido'),
	(8, 'Worried', 'Preocupado'),
	(9, 'Scared', 'Asustado'),
	(10, 'Stressed', 'Estresado'),
	(11, 'Overwhelmed', 'Abrumado'),
	(12, 'Under pressure', 'Presionado'),
	(13, 'Lonely', 'Solo'),
	(14, 'Hurt', 'Dolido'),
	(15, 'Disappointed', 'Decepcionado'),
	(16, 'Depressed', 'Deprimido'),
	(17, 'Mad', 'Furioso'),
	(18, 'Frustrated', 'Frustrado'),
	(19, 'Annoyed', 'Molesto');

-- Which sub moods of which mood each standard offers: one row per standard of the grade bands
-- grade_from..grade_to (grade 1: kindergarten to grade 2, 2: grades 3 to 5, 3 and 4: grades 6 to
-- 12). In grades 6 to 12 'Stressed' is a heading over 'Overwhelmed' and 'Under pressure'.
-- Ids are 1000 + standard_id * 100 + sub_mood_id, except 'Scared' at kindergarten (106) and at
-- grade 6 (540): the entries MoodUpdateServiceImpl.reviewUpdate moves the old mood 'Panic' to.
INSERT IGNORE INTO sub_mood_and_standard (sub_mood_and_standard_id, mood_id, standard_id, sub_mood_id, top_sub_mood_id)
SELECT CASE
		WHEN b.sub_mood_id = 9 AND s.standard_id = 1 THEN 106
		WHEN b.sub_mood_id = 9 AND s.standard_id = 7 THEN 540
		ELSE 1000 + s.standard_id * 100 + b.sub_mood_id
	END, b.mood_id, s.standard_id, b.sub_mood_id, b.top_sub_mood_id
FROM (
	SELECT 1 AS mood_id, 1 AS sub_mood_id, 0 AS top_sub_mood_id, 1 AS grade_from, 4 AS grade_to
	UNION ALL SELECT 1, 2, 0, 1, 4
	UNION ALL SELECT 1, 3, 0, 2, 4
	UNION ALL SELECT 2, 4, 0, 1, 4
	UNION ALL SELECT 2, 5, 0, 2, 4
	UNION ALL SELECT 3, 6, 0, 1, 4
	UNION ALL SELECT 3, 7, 0, 2, 4
	UNION ALL SELECT 4, 8, 0, 1, 4
	UNION ALL SELECT 4, 9, 0, 1, 4
	UNION ALL SELECT 4, 10, 0, 2, 4
	UNION ALL SELECT 4, 11, 10, 3, 4
	UNION ALL SELECT 4, 12, 10, 3, 4
	UNION ALL SELECT 5, 13, 0, 1, 4
	UNION ALL SELECT 5, 14, 0, 1, 2
	UNION ALL SELECT 5, 15, 0, 2, 4
	UNION ALL SELECT 5, 16, 0, 3, 4
	UNION ALL SELECT 6, 17, 0, 1, 2
	UNION ALL SELECT 6, 18, 0, 2, 4
	UNION ALL SELECT 6, 19, 0, 2, 4
) b
JOIN standard s ON s.grade_id BETWEEN b.grade_from AND b.grade_to;

-- Groups for the data sets' answers, by score: 4 strong, 3 growing, 1-2 needs support.
INSERT IGNORE INTO category (category_id, category_name, category_name_es) VALUES
	(1, 'Strong', 'Fuerte'),
	(2, 'Growing', 'En crecimiento'),
	(3, 'Needs support', 'Necesita apoyo');

-- The answers of each skill. Texts hold no commas (relationship-skills updates join four with
-- commas). No pictures yet: image_name is null.
INSERT IGNORE INTO data_set (data_set_id, assessment_category, assessment_child_category, text_to_display, text_to_display_es, score, color, image_name, category_id) VALUES
	(1, 'SELF_MANAGEMENT', NULL, 'I took slow deep breaths', 'Respiré hondo y despacio', 4, '#2E7D32', NULL, 1),
	(2, 'SELF_MANAGEMENT', NULL, 'I made a plan and followed it', 'Hice un plan y lo seguí', 4, '#2E7D32', NULL, 1),
	(3, 'SELF_MANAGEMENT', NULL, 'I took a short break', 'Tomé un descanso corto', 3, '#F9A825', NULL, 2),
	(4, 'SELF_MANAGEMENT', NULL, 'I got distracted', 'Me distraje', 2, '#EF6C00', NULL, 3),
	(5, 'SELF_MANAGEMENT', NULL, 'I gave up', 'Me rendí', 1, '#C62828', NULL, 3),
	(6, 'SOCIAL_AWARENESS', NULL, 'I listened to a friend', 'Escuché a un amigo', 4, '#2E7D32', NULL, 1),
	(7, 'SOCIAL_AWARENESS', NULL, 'I noticed someone felt left out', 'Noté que alguien se sentía excluido', 4, '#2E7D32', NULL, 1),
	(8, 'SOCIAL_AWARENESS', NULL, 'I thanked someone', 'Le di las gracias a alguien', 3, '#F9A825', NULL, 2),
	(9, 'SOCIAL_AWARENESS', NULL, 'I was too busy to notice others', 'Estuve demasiado ocupado para fijarme en los demás', 2, '#EF6C00', NULL, 3),
	(10, 'RESPONSIBLE_DECISION_MAKING', NULL, 'I thought before I acted', 'Pensé antes de actuar', 4, '#2E7D32', NULL, 1),
	(11, 'RESPONSIBLE_DECISION_MAKING', NULL, 'I asked an adult for advice', 'Le pedí consejo a un adulto', 4, '#2E7D32', NULL, 1),
	(12, 'RESPONSIBLE_DECISION_MAKING', NULL, 'I picked the safer choice', 'Elegí la opción más segura', 3, '#F9A825', NULL, 2),
	(13, 'RESPONSIBLE_DECISION_MAKING', NULL, 'I did what others did', 'Hice lo que hacían los demás', 2, '#EF6C00', NULL, 3),
	(14, 'RESPONSIBLE_DECISION_MAKING', NULL, 'I acted without thinking', 'Actué sin pensar', 1, '#C62828', NULL, 3),
	(15, 'RELATIONSHIP_SKILLS', 'COMMUNICATION', 'I shared my ideas clearly', 'Compartí mis ideas con claridad', 4, '#2E7D32', NULL, 1),
	(16, 'RELATIONSHIP_SKILLS', 'COMMUNICATION', 'I spoke up a little', 'Hablé un poco', 3, '#F9A825', NULL, 2),
	(17, 'RELATIONSHIP_SKILLS', 'COMMUNICATION', 'I kept my thoughts to myself', 'Me guardé lo que pensaba', 1, '#C62828', NULL, 3),
	(18, 'RELATIONSHIP_SKILLS', 'WORKING_TOGETHER', 'I did my part in the group', 'Hice mi parte en el grupo', 4, '#2E7D32', NULL, 1),
	(19, 'RELATIONSHIP_SKILLS', 'WORKING_TOGETHER', 'I helped the group now and then', 'Ayudé al grupo de vez en cuando', 3, '#F9A825', NULL, 2),
	(20, 'RELATIONSHIP_SKILLS', 'WORKING_TOGETHER', 'I worked on my own', 'Trabajé por mi cuenta', 2, '#EF6C00', NULL, 3),
	(21, 'RELATIONSHIP_SKILLS', 'ASK_FOR_HELP', 'I asked for help when I needed it', 'Pedí ayuda cuando la necesité', 4, '#2E7D32', NULL, 1),
	(22, 'RELATIONSHIP_SKILLS', 'ASK_FOR_HELP', 'I waited a long time to ask', 'Esperé mucho antes de pedir ayuda', 3, '#F9A825', NULL, 2),
	(23, 'RELATIONSHIP_SKILLS', 'ASK_FOR_HELP', 'I did not ask for help', 'No pedí ayuda', 1, '#C62828', NULL, 3),
	(24, 'RELATIONSHIP_SKILLS', 'PEER_PRESSURE', 'I said no to something unkind', 'Dije que no a algo poco amable', 4, '#2E7D32', NULL, 1),
	(25, 'RELATIONSHIP_SKILLS', 'PEER_PRESSURE', 'I was not sure what to do', 'No estaba seguro de qué hacer', 2, '#EF6C00', NULL, 3),
	(26, 'RELATIONSHIP_SKILLS', 'PEER_PRESSURE', 'I went along with the group', 'Me dejé llevar por el grupo', 1, '#C62828', NULL, 3);

-- Kinds of activity. The code asks for them by id: 1 for logins and time spent, 2 for mood
-- check-ins, 3 for screens, 4 for posts.
INSERT IGNORE INTO activity_type (activity_type_id, activity_type_name, activity_type_name_es) VALUES
	(1, 'Time in the app', 'Tiempo en la aplicación'),
	(2, 'Mood check-in around a lesson', 'Registro de ánimo en una lección'),
	(3, 'Screen visited', 'Pantalla visitada'),
	(4, 'Post viewed', 'Publicación vista');

-- Kinds of post; post_type is the PostType name stored in post.post_type.
INSERT IGNORE INTO post_type (post_type_id, post_type, post_type_name, post_type_name_es) VALUES
	(1, 'VIDEO', 'Video', 'Video'),
	(2, 'ARTICLE', 'Article', 'Artículo');


-- Genders and ethnicities offered by the dashboard. The English texts are those stored on students
-- (Clever's sync stores Male, Female and the ethnicity texts below).
INSERT IGNORE INTO gender (gender_id, gender, gender_es, sort_index) VALUES
	(1, 'Male', 'Masculino', 1),
	(2, 'Female', 'Femenino', 2),
	(3, 'Other', 'Otro', 3);

INSERT IGNORE INTO ethnicity (ethnicity_id, ethnicity, ethnicity_es, sort_index) VALUES
	(1, 'White European', 'Europeo blanco', 1),
	(2, 'Black or African American', 'Negro o afroamericano', 2),
	(3, 'Hispanic, Latino, or Spanish origin', 'Hispano, latino o de origen español', 3),
	(4, 'Asian', 'Asiático', 4),
	(5, 'Native Americans/Alaska Natives', 'Nativo americano o nativo de Alaska', 5),
	(6, 'Hawaiian or Other Pacific Islander', 'Hawaiano o de otra isla del Pacífico', 6),
	(7, 'Two or More Races', 'Dos o más razas', 7),
	(8, 'Other', 'Otro', 8);

-- Screens of the program (activity type 3 names one by its id).
INSERT IGNORE INTO screen (screen_id, name, name_es) VALUES
	(1, 'Home', 'Inicio'),
	(2, 'Mood check-in', 'Registro del ánimo'),
	(3, 'Lessons', 'Lecciones'),
	(4, 'Journal', 'Diario'),
	(5, 'Wall of Wonders', 'Muro de las Maravillas'),
	(6, 'Resource library', 'Biblioteca de recursos'),
	(7, 'Profile', 'Perfil');

-- Video lessons (activity type 2 names one by its id).
INSERT IGNORE INTO lesson (lesson_id, guide_post_text) VALUES
	(1, 'Slow breaths to calm down'),
	(2, 'Giving your feelings a name'),
	(3, 'How to be a good friend'),
	(4, 'Making a plan and sticking to it');

-- The social-emotional test: one kind of question per strand, the options every question shares
-- (weight on a plain question, reverse_weight on a reversed one) and a few questions.
INSERT IGNORE INTO socio_emotional_test_question_type (socio_emotional_test_question_type_id, name, name_es) VALUES
	(1, 'Self-awareness', 'Autoconciencia'),
	(2, 'Self-management', 'Autocontrol'),
	(3, 'Social awareness', 'Conciencia social'),
	(4, 'Relationship skills', 'Habilidades para relacionarse'),
	(5, 'Responsible decision-making', 'Toma de decisiones responsable');

INSERT IGNORE INTO socio_emotional_test_question_option (socio_emotional_test_question_option_id, option_text, option_text_es, weight, reverse_weight) VALUES
	(1, 'Never', 'Nunca', 1, 4),
	(2, 'Sometimes', 'A veces', 2, 3),
	(3, 'Often', 'A menudo', 3, 2),
	(4, 'Always', 'Siempre', 4, 1);

INSERT IGNORE INTO socio_emotional_test_question (socio_emotional_test_question_id, socio_emotional_test_question_type_id, question, question_es, reversed) VALUES
	(1, 1, 'I can tell how I am feeling.', 'Puedo decir cómo me siento.', FALSE),
	(2, 1, 'I do not know why I feel the way I do.', 'No sé por qué me siento como me siento.', TRUE),
	(3, 2, 'I can calm myself down when I am upset.', 'Puedo calmarme cuando estoy molesto.', FALSE),
	(4, 2, 'I give up when something is hard.', 'Me rindo cuando algo es difícil.', TRUE),
	(5, 3, 'I notice when someone feels left out.', 'Me doy cuenta cuando alguien se siente excluido.', FALSE),
	(6, 4, 'I work well with others in a group.', 'Trabajo bien con otros en un grupo.', FALSE),
	(7, 4, 'I find it hard to ask for help.', 'Me cuesta pedir ayuda.', TRUE),
	(8, 5, 'I think about what could happen before I choose.', 'Pienso en lo que podría pasar antes de elegir.', FALSE);
