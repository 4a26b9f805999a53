/*
 * Serves the student wall feed. It pages wall posts from the repository and flattens each one into
 * nested ordered maps. It also records reactions, creates student posts under moderation, and
 * approves, rejects or soft-deletes posts. The three map-based feed readers share one per-row
 * mapping: a post map with localized title and description, reaction counts and the viewer's own
 * reaction, attachments resolved by getWallPostAttachmentsByWallPostId, a bad-word flag, and then
 * author, resource-post or streak maps chosen by type. Creation asks the restriction client first,
 * then the bad-word filter decides whether the post may skip review; unreviewed posts get a
 * WallPostRequest row that the approve/reject methods later consume and delete. Deletions and
 * bad-word hits feed back into the restriction client and push notifications, and streak updates
 * ride along with posting and reacting.
 */
package com.fenvidor.focus.server.wallpost.service;

import com.fenvidor.focus.server.avatar.entity.Avatar;
import com.fenvidor.focus.server.avatar.repository.AvatarRepository;
import com.fenvidor.focus.server.client.NotificationClient;
import com.fenvidor.focus.server.client.StudentClient;
import com.fenvidor.focus.server.client.StudentPushNotificationClient;
import com.fenvidor.focus.server.client.WallPostRestrictionClient;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.instructor.view.InstructorView;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.notification.request.ReviewWOWPostNotification;
import com.fenvidor.focus.server.parent.entity.Parent;
import com.fenvidor.focus.server.post.dto.PostDTO;
import com.fenvidor.focus.server.post.repository.PostRepository;
import com.fenvidor.focus.server.school.entity.School;
import com.fenvidor.focus.server.school.repository.SchoolRepository;
import com.fenvidor.focus.server.streak.dto.StreakDTO;
import com.fenvidor.focus.server.streak.repository.StreakRepository;
import com.fenvidor.focus.server.student.dto.StudentCoreDTO;
import com.fenvidor.focus.server.student.entity.Student;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.request.GetByStudentIdRequest;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotification;
import com.fenvidor.focus.server.studentpushnotification.request.WOWPostUnacceptableContentNotifications;
import com.fenvidor.focus.server.studentpushnotification.request.WOWReactionNotification;
import com.fenvidor.focus.server.studentstreak.service.wallpost.StreakWallPostService;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.wallpost.component.WallPostBadWordFilterComponent;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.model.Reaction;
import com.fenvidor.focus.server.wallpost.model.WallPostType;
import com.fenvidor.focus.server.wallpost.repository.WallPostRepository;
import com.fenvidor.focus.server.wallpost.request.RespondRequest;
import com.fenvidor.focus.server.wallpost.response.AddWallPostReactionResponse;
import com.fenvidor.focus.server.wallpost.response.CreateWallPostResponse;
import com.fenvidor.focus.server.wallpost.response.GetWallPostsWithBadWordsResponse;
import com.fenvidor.focus.server.wallpost.view.WallPostView;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostProfileWrapper;
import com.fenvidor.focus.server.wallpost.wrapper.WallPostWrapper;
import com.fenvidor.focus.server.wallpostattachment.entity.WallPostAttachment;
import com.fenvidor.focus.server.wallpostattachment.repository.WallPostAttachmentRepository;
import com.fenvidor.focus.server.wallpostimage.dto.WallPostImageDTO;
import com.fenvidor.focus.server.wallpostimage.repository.WallPostImageRepository;
import com.fenvidor.focus.server.wallpostreaction.entity.WallPostReaction;
import com.fenvidor.focus.server.wallpostreaction.repository.WallPostReactionRepository;
import com.fenvidor.focus.server.wallpostreaction.response.IsBlockedResponse;
import com.fenvidor.focus.server.wallpostreaction.view.WallPostReactionView;
import com.fenvidor.focus.server.wallpostrequest.entity.WallPostRequest;
import com.fenvidor.focus.server.wallpostrequest.repository.WallPostRequestRepository;
import com.fenvidor.focus.server.wallpostrestriction.dto.WallPostRestrictionDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Spring service bean whose collaborators are all final and constructor-injected. The class keeps
 * no mutable state of its own, so concurrent calls share data only through the repositories and
 * remote clients.
 */
@Service
public class WallPostServiceImpl implements WallPostService {


    /**
     * Repositories read and write the local tables, while the client fields reach other services
     * for restriction counts, student core data and notifications. The message and streak services
     * supply localized texts and streak awards.
     */
    private final MessageService messageService;
    private final StreakWallPostService streakWallPostService;
    private final WallPostRepository wallPostRepository;
    private final WallPostRequestRepository wallPostRequestRepository;
    private final StudentRepository studentRepository;
    private final InstructorRepository instructorRepository;
    private final WallPostAttachmentRepository wallPostAttachmentRepository;
    private final WallPostImageRepository wallPostImageRepository;
    private final WallPostReactionRepository wallPostReactionRepository;
    private final PostRepository postRepository;
    private final StreakRepository streakRepository;
    private final SchoolRepository schoolRepository;
    private final AvatarRepository avatarRepository;
    /**
     * One filter instance decides "bad words" for feed flags, post creation, the moderator
     * approval path, the bad-word report and deletions, so changing its word list changes all of
     * them at once.
     */
    private final WallPostBadWordFilterComponent badWordFilterComponent;
    private final StudentClient studentClient;
    /**
     * Used in two ways: isBlocked gates createWallPostStudent, and incrementCount is called on
     * creation with bad words and on deletion of student posts without bad words.
     */
    private final WallPostRestrictionClient wallPostRestrictionClient;
    private final NotificationClient notificationClient;
    private final StudentPushNotificationClient studentPushNotificationClient;

    /**
     * Single constructor, so Spring injects every dependency here; nothing is checked for null and
     * each argument is stored unchanged.
     */
    public WallPostServiceImpl(
            MessageService messageService,
            StreakWallPostService streakWallPostService,
            WallPostRepository wallPostRepository,
            WallPostRequestRepository wallPostRequestRepository,
            StudentRepository studentRepository,
            InstructorRepository instructorRepository,
            WallPostAttachmentRepository wallPostAttachmentRepository,
            WallPostImageRepository wallPostImageRepository,
            WallPostReactionRepository wallPostReactionRepository,
            PostRepository postRepository,
            StreakRepository streakRepository,
            SchoolRepository schoolRepository,
            AvatarRepository avatarRepository,
            WallPostBadWordFilterComponent badWordFilterComponent,
            StudentClient studentClient,
            WallPostRestrictionClient wallPostRestrictionClient,
            NotificationClient notificationClient,
            StudentPushNotificationClient studentPushNotificationClient) {
        this.messageService = messageService;
        this.streakWallPostService = streakWallPostService;
        this.wallPostRepository = wallPostRepository;
        this.wallPostRequestRepository = wallPostRequestRepository;
        this.studentRepository = studentRepository;
        this.instructorRepository = instructorRepository;
        this.wallPostAttachmentRepository = wallPostAttachmentRepository;
        this.wallPostImageRepository = wallPostImageRepository;
        this.wallPostReactionRepository = wallPostReactionRepository;
        this.postRepository = postRepository;
        this.streakRepository = streakRepository;
        this.schoolRepository = schoolRepository;
        this.avatarRepository = avatarRepository;
        this.badWordFilterComponent = badWordFilterComponent;
        this.studentClient = studentClient;
        this.wallPostRestrictionClient = wallPostRestrictionClient;
        this.notificationClient = notificationClient;
        this.studentPushNotificationClient = studentPushNotificationClient;
    }

    /**
     * Hands callers this service's own filter instance, so any text they check is judged by the
     * same rules the service applies.
     */
    @Override
    public WallPostBadWordFilterComponent getWallPostBadWordFilterComponent() {
        return badWordFilterComponent;
    }

    /**
     * Feed of all active posts. The optional viewer student drives three per-row values: whether
     * the stored view count is bumped, which reaction is reported as the viewer's own, and the
     * auto_approve_wall_posts flag taken from the viewer's school. The returned PageImpl reuses
     * the repository page's pageable and total, so paging metadata matches the query even though
     * the content becomes maps. The instructor argument is not read by this method.
     */
    @Override
    public Page<Object> getWallPosts(Student student, Instructor instructor, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // pageNo - it is first page (0 based)
        // pageSize = set many records we want
        // sortBy = sort on certain columnName
        // orderBy = asc, desc
        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
        // The repository query receives the sort column from sortBy as given, so the column name
        // must be one the query can sort by.
        Page<WallPostView> pagedResult = wallPostRepository.findAllActive(paging);

        // Does not have any impact on page object - kind of orignal data but what u want to show from api for the filtered purpose.
        return new PageImpl(
                pagedResult.stream()
                        .map(wallPostView -> {

                            //************************** Map of Objects (maps) Start******************************
                            LinkedHashMap<String, Object> wrapper = new LinkedHashMap<>();
                            // Three levels are built for each row: wrapper holds "wallPost" →
                            // wrapperWallPost, which holds "wallPost" → the field map plus
                            // attachments and flags. Author, post and streak maps are then added
                            // beside it. LinkedHashMap keeps insertion order, so serialized keys
                            // appear in the order they are put.
                            LinkedHashMap<String, Object> wrapperWallPost = new LinkedHashMap<>();
                            //************************** WallPostWrapper ********************************
                            LinkedHashMap<String, Object> wallPost = new LinkedHashMap<>();
                            // Plain copies of the view's columns; ids that do not apply to the
                            // post's kind are copied as the view returns them.
                            wallPost.put("wall_post_id", wallPostView.getWall_post_id());
                            wallPost.put("student_id", wallPostView.getStudent_id());
                            wallPost.put("instructor_id", wallPostView.getInstructor_id());
                            wallPost.put("post_id", wallPostView.getPost_id());
                            wallPost.put("streak_id", wallPostView.getStreak_id());
                            wallPost.put("text", wallPostView.getText());
                            wallPost.put("type", wallPostView.getType());
                            // Spanish requests get title_es only when it is non-empty. For
                            // example, title "Great day" with title_es "" stays "Great day", while
                            // title_es "Gran día" replaces it. Description follows the same rule
                            // below.
                            String title = wallPostView.getTitle();
                            if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostView.getTitle_es())) {
                                title = wallPostView.getTitle_es();
                            }
                            wallPost.put("title", title);
                            String description = wallPostView.getDescription();
                            if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostView.getDescription_es())) {
                                description = wallPostView.getDescription_es();
                            }
                            wallPost.put("description", description);
                            wallPost.put("image", wallPostView.getImage());
                            // Both message variants are passed through raw rather than localized,
                            // so the client chooses between them.
                            wallPost.put("wow_message", wallPostView.getWow_message());
                            wallPost.put("wow_message_es", wallPostView.getWow_message_es());
                            wallPost.put("wall_post_type", wallPostView.getWall_post_type());
                            wallPost.put("isActive", wallPostView.getIsActive());
                            wallPost.put("likes", wallPostView.getLikes());
                            // The stored view count is raised only when a student is viewing
                            // someone else's post. For example, views 41 becomes 42, which is both
                            // written with updateView and returned. Authors viewing their own
                            // posts, and calls with no student, report the stored value unchanged.
                            // The write happens once per rendered row on every page load.
                            if (student != null && student.getStudent_id() != wallPostView.getStudent_id()) {
                                long views = wallPostView.getViews() + 1;
                                wallPostRepository.updateView(views, wallPostView.getWall_post_id());
                                wallPost.put("views", views);
                            } else {
                                wallPost.put("views", wallPostView.getViews());
                            }
                            if (wallPostView.getWall_post_type().equals(WallPostType.BADGE.name())) {
                            }
                            // The deletion fields are copied even though the feed query is named
                            // for active posts, so clients receive whatever the view holds.
                            wallPost.put("isDeleted", wallPostView.getIsDeleted());
                            wallPost.put("approved_date", wallPostView.getApproved_date());
                            wallPost.put("deleted_date", wallPostView.getDeleted_date());

                            // One reaction query runs per row. Its results feed two entries: a
                            // count per reaction, where two rows of reaction A and one of B give
                            // {A=2, B=1}, and the viewer's own reaction, which is the first row
                            // whose student id matches the viewer and is null when there is none
                            // or no student is viewing.
                            Set<WallPostReactionView> wallPostReactionViews = wallPostReactionRepository.
                                    findWallPostReactionViewByWallPostId(wallPostView.getWall_post_id());
                            // wallPostReactions
                            wallPost.put("wallPostReactions", wallPostReactionViews.
                                    stream().
                                    collect(Collectors.groupingBy(WallPostReactionView::getReaction, Collectors.counting())));

                            // reaction
                            wallPost.put("reaction", wallPostReactionViews.stream().
                                    filter(wallPostReactionView -> student != null && wallPostReactionView.getStudent_id() == student.getStudent_id()).
                                    findFirst().
                                    map(WallPostReactionView::getReaction).
                                    orElse(null));
                            // createdAt is added last in the field map, after the reaction
                            // entries.
                            wallPost.put("createdAt", wallPostView.getCreated_at());
                            wrapperWallPost.put("wallPost", wallPost);

                            //************************** WallPostAttachment ********************************
                            List<WallPostAttachment> wallPostAttachments = getWallPostAttachmentsByWallPostId(wallPostView.getWall_post_id());
                            // The attachments list comes back with image URLs already resolved and
                            // localized by getWallPostAttachmentsByWallPostId.
                            wrapperWallPost.put("attachments", wallPostAttachments);

                            // The flag is computed from the current text on every read, so
                            // changing the filter's word list changes the flag for old posts too.
                            wrapperWallPost.put("hasBadWords", badWordFilterComponent.isThereAnyBadWordInText(wallPostView.getText()));


                            // This reflects the viewing student's school, not the post author's.
                            // It stays false when there is no viewer or the school id finds no
                            // school, and the same lookup repeats for every row.
                            boolean auto_approve_wall_posts = false;
                            if (student != null) {
                                School school = schoolRepository.findBySchoolId(student.getSchool_id());
                                if (school != null) {
                                    auto_approve_wall_posts = school.isAuto_approve_wall_posts();
                                }
                            }
                            // Only the school-level setting is reported here;
                            // createWallPostStudent additionally requires the instructor's flag
                            // before it actually skips review.
                            wrapperWallPost.put("auto_approve_wall_posts", auto_approve_wall_posts);

                            //**************************Map WallPostWrapper Object************************************
                            wrapper.put("wallPost", wrapperWallPost);

                            //************************** Set ParentId, studentId, type ********************************
                            System.out.println("Type was " + wallPostView.getType());

                            // Type is compared lowercased and trimmed, so " Student " matches. A
                            // null type would throw here. Student and instructor branches are
                            // exclusive, and any other type adds no author map.
                            if (wallPostView.getType().toLowerCase().trim().equals("student")) {
                                //************************** StudentWrapper ********************************
                                LinkedHashMap<String, Object> wrapperStudent = new LinkedHashMap<>();
                                // This assumes the author's student view exists; a null result
                                // would throw on the next line and fail the whole page.
                                StudentView studentView = studentRepository.findStudentViewByStudentId(wallPostView.getStudent_id());
                                wrapperStudent.put("student_id", studentView.getStudent_id());
                                wrapperStudent.put("account_id", studentView.getAccount_id());
                                wrapperStudent.put("instructor_id", studentView.getInstructor_id());
                                wrapperStudent.put("parent_id", studentView.getParent_id());
                                wrapperStudent.put("first_name", studentView.getFirst_name());
                                wrapperStudent.put("last_name", studentView.getLast_name());
                                wrapperStudent.put("avatar_id", studentView.getAvatar_id());
                                // avatar_name is added only when the avatar is found; otherwise
                                // just avatar_url is put, with a null value.
                                Avatar avatar = avatarRepository.findByAvatarId(studentView.getAvatar_id());
                                if (avatar != null) {
                                    wrapperStudent.put("avatar_name", avatar.getAvatar_name());
                                    wrapperStudent.put("avatar_url", avatar.getPreview_url());
                                } else {
                                    wrapperStudent.put("avatar_url", null);
                                }

                                //**************************Map StudentWrapper Object************************************
                                wrapper.put("student", wrapperStudent);
                            }

                            // Instructor-authored posts get an "instructor" map only when the view
                            // is found; a missing instructor simply leaves the key out instead of
                            // failing.
                            if (wallPostView.getType().toLowerCase().trim().equals("instructor")) {
                                //************************** InstructorWrapper ********************************
                                InstructorView instructorView = instructorRepository.findInstructorViewByInstructorId(wallPostView.getInstructor_id());
                                if (instructorView != null) {
                                    LinkedHashMap<String, Object> wrapperInstructor = new LinkedHashMap<>();
                                    wrapperInstructor.put("instructor_id", instructorView.getInstructor_id());
                                    wrapperInstructor.put("account_id", instructorView.getAccount_id());
                                    wrapperInstructor.put("registration_code", instructorView.getRegistration_code());
                                    wrapperInstructor.put("first_name", instructorView.getFirst_name());
                                    wrapperInstructor.put("last_name", instructorView.getLast_name());
                                    //**************************Map InstructorWrapper Object************************************
                                    wrapper.put("instructor", wrapperInstructor);
                                }
                            }
                            // The post kind is matched against the enum constant's name, so the
                            // stored string must equal it exactly. A missing post leaves out the
                            // "post" key.
                            if (wallPostView.getWall_post_type().equals(WallPostType.RESOURCE_LIBRARY.name())) {
                                //************************** PostWrapper ********************************
                                PostDTO postView = postRepository.findById(wallPostView.getPost_id());
                                // Unlike the wall post title, both language variants of every post
                                // field are passed through for the client to choose from.
                                if (postView != null) {
                                    LinkedHashMap<String, Object> wrapperPost = new LinkedHashMap<>();
                                    wrapperPost.put("post_id", postView.getPost_id());
                                    wrapperPost.put("post_title", postView.getPost_title());
                                    wrapperPost.put("post_title_es", postView.getPost_title_es());
                                    wrapperPost.put("post_description", postView.getPost_description());
                                    wrapperPost.put("post_description_es", postView.getPost_description_es());
                                    wrapperPost.put("post_cover_image_url", postView.getPost_cover_image_url());
                                    wrapperPost.put("post_cover_image_url_es", postView.getPost_cover_image_url_es());
                                    wrapperPost.put("post_duration", postView.getPost_duration());
                                    wrapperPost.put("post_duration_es", postView.getPost_duration_es());
                                    wrapperPost.put("post_video_url", postView.getPost_video_url());
                                    wrapperPost.put("post_video_url_es", postView.getPost_video_url_es());
                                    wrapperPost.put("oEmbed_html", postView.getoEmbed_html());
                                    wrapperPost.put("oEmbed_html_es", postView.getoEmbed_html_es());
                                    wrapperPost.put("post_type", postView.getPost_type());
                                    wrapperPost.put("createdAt", postView.getCreatedAt());
                                    wrapperPost.put("updatedAt", postView.getUpdatedAt());
                                    //**************************Map PostWrapper Object************************************
                                    wrapper.put("post", wrapperPost);
                                }
                            }
                            // Streak posts assume the streak row exists; streakView is read
                            // without a null check, so a missing streak would throw for the whole
                            // page.
                            if (wallPostView.getWall_post_type().equals(WallPostType.STREAK.name())) {
                                //************************** StreakWrapper ********************************
                                StreakDTO streakView = streakRepository.findByStreakId(wallPostView.getStreak_id());
                                LinkedHashMap<String, Object> wrapperStreak = new LinkedHashMap<>();
                                wrapperStreak.put("streak_id", streakView.getStreak_id());
                                wrapperStreak.put("image", streakView.getImage());
                                wrapperStreak.put("image_es", streakView.getImage_es());
                                wrapperStreak.put("title", streakView.getTitle());
                                wrapperStreak.put("title_es", streakView.getTitle_es());
                                wrapperStreak.put("description", streakView.getDescription());
                                wrapperStreak.put("description_es", streakView.getDescription_es());
                                wrapperStreak.put("occurrence", streakView.getOccurrence());
                                wrapperStreak.put("streak_type", streakView.getStreak_type());
                                wrapperStreak.put("createdAt", streakView.getCreatedAt());
                                //**************************Map StreakWrapper Object************************************
                                wrapper.put("streak", wrapperStreak);
                            }
                            //**************************Map Array Object End************************************
                            return wrapper;
                        })
                        .collect(Collectors.toList()),
                pagedResult.getPageable(),
                pagedResult.getTotalElements()
        );
    }


    /**
     * Feed limited to the parent's children. The local student is never assigned, so for every row
     * views are reported without being incremented, the reaction entry is null and
     * auto_approve_wall_posts is false. Otherwise each row is built the same way as in
     * getWallPosts.
     */
    @Override
    public Page<Object> getMyChildPosts(Parent parent, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // pageNo - it is first page (0 based)
        // pageSize = set many records we want
        // sortBy = sort on certain columnName
        // orderBy = asc, desc
        Student student = null;
        // Same direction rule as the other feeds: only an exact "desc" sorts descending.
        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
        // Child ids are collected into a set, so duplicates collapse. A parent with no students
        // passes an empty set to the repository query.
        Page<WallPostView> pagedResult = wallPostRepository.findAllActiveByStudentIds(parent.getStudents().stream().map(Student::getStudent_id).collect(Collectors.toSet()), paging);

        // Does not have any impact on page object - kind of orignal data but what u want to show from api for the filtered purpose.
        return new PageImpl(
                pagedResult.stream()
                        .map(wallPostView -> {

                            //************************** Map of Objects (maps) Start******************************
                            LinkedHashMap<String, Object> wrapper = new LinkedHashMap<>();
                            // Field map, localization, reaction counts, attachments and
                            // type-specific maps below mirror getWallPosts row by row.
                            LinkedHashMap<String, Object> wrapperWallPost = new LinkedHashMap<>();
                            //************************** WallPostWrapper ********************************
                            LinkedHashMap<String, Object> wallPost = new LinkedHashMap<>();
                            wallPost.put("wall_post_id", wallPostView.getWall_post_id());
                            wallPost.put("student_id", wallPostView.getStudent_id());
                            wallPost.put("instructor_id", wallPostView.getInstructor_id());
                            wallPost.put("post_id", wallPostView.getPost_id());
                            wallPost.put("streak_id", wallPostView.getStreak_id());
                            wallPost.put("text", wallPostView.getText());
                            wallPost.put("type", wallPostView.getType());
                            // Spanish fallback as elsewhere: title_es replaces title only when it
                            // is non-empty.
                            String title = wallPostView.getTitle();
                            if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostView.getTitle_es())) {
                                title = wallPostView.getTitle_es();
                            }
                            wallPost.put("title", title);
                            String description = wallPostView.getDescription();
                            if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostView.getDescription_es())) {
                                description = wallPostView.getDescription_es();
                            }
                            wallPost.put("description", description);
                            wallPost.put("image", wallPostView.getImage());
                            wallPost.put("wow_message", wallPostView.getWow_message());
                            wallPost.put("wow_message_es", wallPostView.getWow_message_es());
                            wallPost.put("wall_post_type", wallPostView.getWall_post_type());
                            wallPost.put("isActive", wallPostView.getIsActive());
                            wallPost.put("likes", wallPostView.getLikes());
                            if (student != null && student.getStudent_id() != wallPostView.getStudent_id()) {
                                long views = wallPostView.getViews() + 1;
                                wallPostRepository.updateView(views, wallPostView.getWall_post_id());
                                wallPost.put("views", views);
                            } else {
                                wallPost.put("views", wallPostView.getViews());
                            }
                            if (wallPostView.getWall_post_type().equals(WallPostType.BADGE.name())) {
                            }
                            wallPost.put("isDeleted", wallPostView.getIsDeleted());
                            wallPost.put("approved_date", wallPostView.getApproved_date());
                            wallPost.put("deleted_date", wallPostView.getDeleted_date());

                            // Reaction counts are grouped per reaction value; with no student the
                            // viewer-reaction filter matches nothing.
                            Set<WallPostReactionView> wallPostReactionViews = wallPostReactionRepository.
                                    findWallPostReactionViewByWallPostId(wallPostView.getWall_post_id());
                            // wallPostReactions
                            wallPost.put("wallPostReactions", wallPostReactionViews.
                                    stream().
                                    collect(Collectors.groupingBy(WallPostReactionView::getReaction, Collectors.counting())));

                            // reaction
                            wallPost.put("reaction", wallPostReactionViews.stream().
                                    filter(wallPostReactionView -> student != null && wallPostReactionView.getStudent_id() == student.getStudent_id()).
                                    findFirst().
                                    map(WallPostReactionView::getReaction).
                                    orElse(null));
                            wallPost.put("createdAt", wallPostView.getCreated_at());
                            wrapperWallPost.put("wallPost", wallPost);

                            //************************** WallPostAttachment ********************************
                            List<WallPostAttachment> wallPostAttachments = getWallPostAttachmentsByWallPostId(wallPostView.getWall_post_id());
                            wrapperWallPost.put("attachments", wallPostAttachments);
                            // Bad-word flag computed live from the post text, like the other
                            // feeds.
                            wrapperWallPost.put("hasBadWords", badWordFilterComponent.isThereAnyBadWordInText(wallPostView.getText()));


                            boolean auto_approve_wall_posts = false;
                            if (student != null) {
                                School school = schoolRepository.findBySchoolId(student.getSchool_id());
                                if (school != null) {
                                    auto_approve_wall_posts = school.isAuto_approve_wall_posts();
                                }
                            }
                            wrapperWallPost.put("auto_approve_wall_posts", auto_approve_wall_posts);

                            //**************************Map WallPostWrapper Object************************************
                            wrapper.put("wallPost", wrapperWallPost);

                            //************************** Set ParentId, studentId, type ********************************
                            System.out.println("Type was " + wallPostView.getType());

                            // Author map chosen by the lowercased, trimmed type; a missing student
                            // view would throw, as in getWallPosts.
                            if (wallPostView.getType().toLowerCase().trim().equals("student")) {
                                //************************** StudentWrapper ********************************
                                LinkedHashMap<String, Object> wrapperStudent = new LinkedHashMap<>();
                                StudentView studentView = studentRepository.findStudentViewByStudentId(wallPostView.getStudent_id());
                                wrapperStudent.put("student_id", studentView.getStudent_id());
                                wrapperStudent.put("account_id", studentView.getAccount_id());
                                wrapperStudent.put("instructor_id", studentView.getInstructor_id());
                                wrapperStudent.put("parent_id", studentView.getParent_id());
                                wrapperStudent.put("first_name", studentView.getFirst_name());
                                wrapperStudent.put("last_name", studentView.getLast_name());
                                wrapperStudent.put("avatar_id", studentView.getAvatar_id());
                                Avatar avatar = avatarRepository.findByAvatarId(studentView.getAvatar_id());
                                if (avatar != null) {
                                    wrapperStudent.put("avatar_name", avatar.getAvatar_name());
                                    wrapperStudent.put("avatar_url", avatar.getPreview_url());
                                } else {
                                    wrapperStudent.put("avatar_url", null);
                                }

                                //**************************Map StudentWrapper Object************************************
                                wrapper.put("student", wrapperStudent);
                            }

                            // The instructor map is left out when the view is not found.
                            if (wallPostView.getType().toLowerCase().trim().equals("instructor")) {
                                //************************** InstructorWrapper ********************************
                                InstructorView instructorView = instructorRepository.findInstructorViewByInstructorId(wallPostView.getInstructor_id());
                                if (instructorView != null) {
                                    LinkedHashMap<String, Object> wrapperInstructor = new LinkedHashMap<>();
                                    wrapperInstructor.put("instructor_id", instructorView.getInstructor_id());
                                    wrapperInstructor.put("account_id", instructorView.getAccount_id());
                                    wrapperInstructor.put("registration_code", instructorView.getRegistration_code());
                                    wrapperInstructor.put("first_name", instructorView.getFirst_name());
                                    wrapperInstructor.put("last_name", instructorView.getLast_name());
                                    //**************************Map InstructorWrapper Object************************************
                                    wrapper.put("instructor", wrapperInstructor);
                                }
                            }
                            // The resource-post map is added only for RESOURCE_LIBRARY posts whose
                            // post row exists.
                            if (wallPostView.getWall_post_type().equals(WallPostType.RESOURCE_LIBRARY.name())) {
                                //************************** PostWrapper ********************************
                                PostDTO postView = postRepository.findById(wallPostView.getPost_id());
                                if (postView != null) {
                                    LinkedHashMap<String, Object> wrapperPost = new LinkedHashMap<>();
                                    wrapperPost.put("post_id", postView.getPost_id());
                                    wrapperPost.put("post_title", postView.getPost_title());
                                    wrapperPost.put("post_title_es", postView.getPost_title_es());
                                    wrapperPost.put("post_description", postView.getPost_description());
                                    wrapperPost.put("post_description_es", postView.getPost_description_es());
                                    wrapperPost.put("post_cover_image_url", postView.getPost_cover_image_url());
                                    wrapperPost.put("post_cover_image_url_es", postView.getPost_cover_image_url_es());
                                    wrapperPost.put("post_duration", postView.getPost_duration());
                                    wrapperPost.put("post_duration_es", postView.getPost_duration_es());
                                    wrapperPost.put("post_video_url", postView.getPost_video_url());
                                    wrapperPost.put("post_video_url_es", postView.getPost_video_url_es());
                                    wrapperPost.put("oEmbed_html", postView.getoEmbed_html());
                                    wrapperPost.put("oEmbed_html_es", postView.getoEmbed_html_es());
                                    wrapperPost.put("post_type", postView.getPost_type());
                                    wrapperPost.put("createdAt", postView.getCreatedAt());
                                    wrapperPost.put("updatedAt", postView.getUpdatedAt());
                                    //**************************Map PostWrapper Object************************************
                                    wrapper.put("post", wrapperPost);
                                }
                            }
                            if (wallPostView.getWall_post_type().equals(WallPostType.STREAK.name())) {
                                //************************** StreakWrapper ********************************
                                StreakDTO streakView = streakRepository.findByStreakId(wallPostView.getStreak_id());
                                LinkedHashMap<String, Object> wrapperStreak = new LinkedHashMap<>();
                                wrapperStreak.put("streak_id", streakView.getStreak_id());
                                wrapperStreak.put("image", streakView.getImage());
                                wrapperStreak.put("image_es", streakView.getImage_es());
                                wrapperStreak.put("title", streakView.getTitle());
                                wrapperStreak.put("title_es", streakView.getTitle_es());
                                wrapperStreak.put("description", streakView.getDescription());
                                wrapperStreak.put("description_es", streakView.getDescription_es());
                                wrapperStreak.put("occurrence", streakView.getOccurrence());
                                wrapperStreak.put("streak_type", streakView.getStreak_type());
                                wrapperStreak.put("createdAt", streakView.getCreatedAt());
                                //**************************Map StreakWrapper Object************************************
                                wrapper.put("streak", wrapperStreak);
                            }
                            //**************************Map Array Object End************************************
                            return wrapper;
                        })
                        .collect(Collectors.toList()),
                pagedResult.getPageable(),
                pagedResult.getTotalElements()
        );
    }

    /**
     * Feed of one student's active posts, with the same student acting as viewer. Unlike the other
     * feeds, student must be non-null, since its id and school are read without checks. Views rise
     * only for rows whose author id differs from the student's.
     */
    @Override
    public Page<Object> getWallPostsByStudent(Student student, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // pageNo - it is first page (0 based)
        // pageSize = set many records we want
        // sortBy = sort on certain columnName
        // orderBy = asc, desc

        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
        // Filters by the student's id; paging and sorting apply within that student's posts only.
        Page<WallPostView> pagedResult = wallPostRepository.findAllActiveByStudentId(student.getStudent_id(), paging);

        // Does not have any impact on page object - kind of orignal data but what u want to show from api for the filtered purpose.
        return new PageImpl(
                pagedResult.stream()
                        .map(wallPostView -> {

                            //************************** Map of Objects (maps) Start******************************
                            LinkedHashMap<String, Object> wrapper = new LinkedHashMap<>();
                            LinkedHashMap<String, Object> wrapperWallPost = new LinkedHashMap<>();
                            //************************** WallPostWrapper ********************************
                            LinkedHashMap<String, Object> wallPost = new LinkedHashMap<>();
                            wallPost.put("wall_post_id", wallPostView.getWall_post_id());
                            wallPost.put("student_id", wallPostView.getStudent_id());
                            wallPost.put("instructor_id", wallPostView.getInstructor_id());
                            wallPost.put("post_id", wallPostView.getPost_id());
                            wallPost.put("streak_id", wallPostView.getStreak_id());
                            wallPost.put("text", wallPostView.getText());
                            wallPost.put("type", wallPostView.getType());
                            String title = wallPostView.getTitle();
                            if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostView.getTitle_es())) {
                                title = wallPostView.getTitle_es();
                            }
                            wallPost.put("title", title);
                            String description = wallPostView.getDescription();
                            if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostView.getDescription_es())) {
                                description = wallPostView.getDescription_es();
                            }
                            wallPost.put("description", description);
                            wallPost.put("image", wallPostView.getImage());
                            wallPost.put("wow_message", wallPostView.getWow_message());
                            wallPost.put("wow_message_es", wallPostView.getWow_message_es());
                            wallPost.put("wall_post_type", wallPostView.getWall_post_type());
                            wallPost.put("isActive", wallPostView.getIsActive());
                            wallPost.put("likes", wallPostView.getLikes());
                            // No null guard is needed here because this method requires a student;
                            // a matching author id leaves the count as stored.
                            if (student.getStudent_id() != wallPostView.getStudent_id()) {
                                long views = wallPostView.getViews() + 1;
                                wallPostRepository.updateView(views, wallPostView.getWall_post_id());
                                wallPost.put("views", views);
                            } else {
                                wallPost.put("views", wallPostView.getViews());
                            }
                            if (wallPostView.getWall_post_type().equals(WallPostType.BADGE.name())) {
                            }
                            wallPost.put("isDeleted", wallPostView.getIsDeleted());
                            wallPost.put("approved_date", wallPostView.getApproved_date());
                            wallPost.put("deleted_date", wallPostView.getDeleted_date());

                            // Per-row reaction query; the viewer reaction is the first row whose
                            // student id equals this student's.
                            Set<WallPostReactionView> wallPostReactionViews = wallPostReactionRepository.
                                    findWallPostReactionViewByWallPostId(wallPostView.getWall_post_id());
                            // wallPostReactions
                            wallPost.put("wallPostReactions", wallPostReactionViews.
                                    stream().
                                    collect(Collectors.groupingBy(WallPostReactionView::getReaction, Collectors.counting())));

                            // reaction
                            wallPost.put("reaction", wallPostReactionViews.stream().
                                    filter(wallPostReactionView -> wallPostReactionView.getStudent_id() == student.getStudent_id()).
                                    findFirst().
                                    map(WallPostReactionView::getReaction).
                                    orElse(null));
                            wallPost.put("createdAt", wallPostView.getCreated_at());
                            wrapperWallPost.put("wallPost", wallPost);

                            //************************** WallPostAttachment ********************************
                            List<WallPostAttachment> wallPostAttachments = getWallPostAttachmentsByWallPostId(wallPostView.getWall_post_id());
                            wrapperWallPost.put("attachments", wallPostAttachments);
                            wrapperWallPost.put("hasBadWords", badWordFilterComponent.isThereAnyBadWordInText(wallPostView.getText()));


                            boolean auto_approve_wall_posts = false;
                            // The school lookup does not depend on the row, so every row repeats
                            // the same query and gets the same flag. A missing school gives false.
                            School school = schoolRepository.findBySchoolId(student.getSchool_id());
                            if (school != null) {
                                auto_approve_wall_posts = school.isAuto_approve_wall_posts();
                            }
                            wrapperWallPost.put("auto_approve_wall_posts", auto_approve_wall_posts);

                            //**************************Map WallPostWrapper Object************************************
                            wrapper.put("wallPost", wrapperWallPost);

                            //************************** Set ParentId, studentId, type ********************************
                            System.out.println("Type was " + wallPostView.getType());
                            // Type dispatch as in the other feeds: trimmed, lowercased, one author
                            // map at most.
                            if (wallPostView.getType().toLowerCase().trim().equals("student")) {
                                //************************** StudentWrapper ********************************
                                LinkedHashMap<String, Object> wrapperStudent = new LinkedHashMap<>();
                                StudentView studentView = studentRepository.findStudentViewByStudentId(wallPostView.getStudent_id());
                                wrapperStudent.put("student_id", studentView.getStudent_id());
                                wrapperStudent.put("account_id", studentView.getAccount_id());
                                wrapperStudent.put("instructor_id", studentView.getInstructor_id());
                                wrapperStudent.put("parent_id", studentView.getParent_id());
                                wrapperStudent.put("first_name", studentView.getFirst_name());
                                wrapperStudent.put("last_name", studentView.getLast_name());
                                wrapperStudent.put("avatar_id", studentView.getAvatar_id());
                                Avatar avatar = avatarRepository.findByAvatarId(studentView.getAvatar_id());
                                if (avatar != null) {
                                    wrapperStudent.put("avatar_name", avatar.getAvatar_name());
                                    wrapperStudent.put("avatar_url", avatar.getPreview_url());
                                } else {
                                    wrapperStudent.put("avatar_url", null);
                                }

                                //**************************Map StudentWrapper Object************************************
                                wrapper.put("student", wrapperStudent);
                            }

                            if (wallPostView.getType().toLowerCase().trim().equals("instructor")) {
                                //************************** InstructorWrapper ********************************
                                InstructorView instructorView = instructorRepository.findInstructorViewByInstructorId(wallPostView.getInstructor_id());
                                if (instructorView != null) {
                                    LinkedHashMap<String, Object> wrapperInstructor = new LinkedHashMap<>();
                                    wrapperInstructor.put("instructor_id", instructorView.getInstructor_id());
                                    wrapperInstructor.put("account_id", instructorView.getAccount_id());
                                    wrapperInstructor.put("registration_code", instructorView.getRegistration_code());
                                    wrapperInstructor.put("first_name", instructorView.getFirst_name());
                                    wrapperInstructor.put("last_name", instructorView.getLast_name());
                                    //**************************Map InstructorWrapper Object************************************
                                    wrapper.put("instructor", wrapperInstructor);
                                }
                            }
                            // Resource posts add a "post" map only when the post is found.
                            if (wallPostView.getWall_post_type().equals(WallPostType.RESOURCE_LIBRARY.name())) {
                                //************************** PostWrapper ********************************
                                PostDTO postView = postRepository.findById(wallPostView.getPost_id());
                                if (postView != null) {
                                    LinkedHashMap<String, Object> wrapperPost = new LinkedHashMap<>();
                                    wrapperPost.put("post_id", postView.getPost_id());
                                    wrapperPost.put("post_title", postView.getPost_title());
                                    wrapperPost.put("post_title_es", postView.getPost_title_es());
                                    wrapperPost.put("post_description", postView.getPost_description());
                                    wrapperPost.put("post_description_es", postView.getPost_description_es());
                                    wrapperPost.put("post_cover_image_url", postView.getPost_cover_image_url());
                                    wrapperPost.put("post_cover_image_url_es", postView.getPost_cover_image_url_es());
                                    wrapperPost.put("post_duration", postView.getPost_duration());
                                    wrapperPost.put("post_duration_es", postView.getPost_duration_es());
                                    wrapperPost.put("post_video_url", postView.getPost_video_url());
                                    wrapperPost.put("post_video_url_es", postView.getPost_video_url_es());
                                    wrapperPost.put("oEmbed_html", postView.getoEmbed_html());
                                    wrapperPost.put("oEmbed_html_es", postView.getoEmbed_html_es());
                                    wrapperPost.put("post_type", postView.getPost_type());
                                    wrapperPost.put("createdAt", postView.getCreatedAt());
                                    wrapperPost.put("updatedAt", postView.getUpdatedAt());
                                    //**************************Map PostWrapper Object************************************
                                    wrapper.put("post", wrapperPost);
                                }
                            }
                            // Streak posts require their streak row to exist.
                            if (wallPostView.getWall_post_type().equals(WallPostType.STREAK.name())) {
                                //************************** StreakWrapper ********************************
                                StreakDTO streakView = streakRepository.findByStreakId(wallPostView.getStreak_id());
                                LinkedHashMap<String, Object> wrapperStreak = new LinkedHashMap<>();
                                wrapperStreak.put("streak_id", streakView.getStreak_id());
                                wrapperStreak.put("image", streakView.getImage());
                                wrapperStreak.put("image_es", streakView.getImage_es());
                                wrapperStreak.put("title", streakView.getTitle());
                                wrapperStreak.put("title_es", streakView.getTitle_es());
                                wrapperStreak.put("description", streakView.getDescription());
                                wrapperStreak.put("description_es", streakView.getDescription_es());
                                wrapperStreak.put("occurrence", streakView.getOccurrence());
                                wrapperStreak.put("streak_type", streakView.getStreak_type());
                                wrapperStreak.put("createdAt", streakView.getCreatedAt());
                                //**************************Map StreakWrapper Object************************************
                                wrapper.put("streak", wrapperStreak);
                            }
                            //**************************Map Array Object End************************************
                            return wrapper;
                        })
                        .collect(Collectors.toList()),
                pagedResult.getPageable(),
                pagedResult.getTotalElements()
        );
    }

    /**
     * Loads a post's attachments and fills in each one's URL from its image row. An image id of 0
     * marks an attachment with no image and is skipped, as is an id whose image is not found;
     * those keep whatever URL they had. Spanish requests use url_es when it is non-empty. The URL
     * is set on the loaded objects, and nothing is saved back here.
     */
    @Override
    public List<WallPostAttachment> getWallPostAttachmentsByWallPostId(Long wall_post_id) {
        List<WallPostAttachment> wallPostAttachments = wallPostAttachmentRepository.findByWallPost(wall_post_id);
        for (WallPostAttachment attachment : wallPostAttachments) {
            if (attachment.getWall_post_image_id() != 0) {
                WallPostImageDTO wallPostImage = wallPostImageRepository.findById(attachment.getWall_post_image_id());
                if (wallPostImage != null) {
                    String attachmentUrl = wallPostImage.getUrl();
                    // For example, url "a.png" with url_es "" stays "a.png"; a non-empty url_es
                    // replaces it only in Spanish.
                    if (Language.isSpanish() && !AppUtils.isNullOrEmpty(wallPostImage.getUrl_es())) {
                        attachmentUrl = wallPostImage.getUrl_es();
                    }
                    attachment.setUrl(attachmentUrl);
                }
            }
        }
        return wallPostAttachments;
    }

    /**
     * Instructor profile feed. Unlike the map-based feeds, it returns typed wrappers holding the
     * entities themselves, with attachments resolved the same way. It does no view counting,
     * reaction lookup or bad-word flagging. The raw PageImpl keeps the repository's pageable and
     * total.
     */
    @Override
    public Page<WallPostProfileWrapper> getWallPostsByInstructorId(long instructor_id, Integer pageNo, Integer pageSize, String sortBy, String orderBy) {
        // Exact "desc" sorts descending; anything else sorts ascending.
        Pageable paging = PageRequest.of(pageNo, pageSize, orderBy.equals("desc") ? Sort.by(sortBy).descending() : Sort.by(sortBy).ascending());
        Page<WallPost> pagedResult = wallPostRepository.findAllActiveByInstructorId(instructor_id, paging);
        // Does not have any impact on page object - kind of orignal data but what u want to show from api for the filtered purpose.
        return new PageImpl(
                pagedResult.stream()
                        .map(w -> {
                            WallPostProfileWrapper wr = new WallPostProfileWrapper();
                            WallPostWrapper wpr = new WallPostWrapper();
                            wpr.setWallPost(w);
                            wpr.setAttachments(getWallPostAttachmentsByWallPostId(w.getWall_post_id()));
                            wr.setWallPost(wpr);
                            // Author lookup uses the same trimmed, lowercased type test. Other
                            // types leave both the student and instructor unset.
                            if (w.getType().toLowerCase().trim().equals("student")) {
                                wr.setStudent(studentRepository.findByStudentId(w.getStudent_id()));
                            }
                            if (w.getType().toLowerCase().trim().equals("instructor")) {
                                wr.setInstructor(instructorRepository.findByInstructorId(w.getInstructor_id()));
                            }
                            return wr;
                        })
                        .collect(Collectors.toList()),
                pagedResult.getPageable(),
                pagedResult.getTotalElements()
        );
    }

    /**
     * Sets, changes or clears one student's reaction on a post, then notifies the author and
     * updates the reactor's streak. An existing row with an empty reaction is deleted, and with a
     * value it is updated. With no row, a non-empty reaction inserts one. Reaction.valueOf
     * requires the exact enum constant name, so an unknown string throws IllegalArgumentException
     * before anything is saved.
     */
    @Override
    public AddWallPostReactionResponse addWallPostReaction(long student_id, String first_name, String last_name, long wall_post_id, String reaction) {
        WallPostReaction wallPostReaction = wallPostReactionRepository.findByStudentIdAndWallPostId(student_id, wall_post_id);
        if (wallPostReaction != null) {
            if (AppUtils.isNullOrEmpty(reaction)) {
                wallPostReactionRepository.delete(wallPostReaction);
            } else {
                wallPostReaction.setReaction(Reaction.valueOf(reaction));
                wallPostReactionRepository.save(wallPostReaction);
            }
        } else {
            // An empty reaction with no existing row changes nothing, but the streak below still
            // runs.
            if (!AppUtils.isNullOrEmpty(reaction)) {
                // A new reaction links the loaded student and post entities; the lookups are not
                // checked for null before saving.
                wallPostReaction = new WallPostReaction();
                Student student = studentRepository.findByStudentId(student_id);
                wallPostReaction.setStudent(student);
                WallPost wallPost = wallPostRepository.findByWallPostId(wall_post_id);
                wallPostReaction.setWallPost(wallPost);
                wallPostReaction.setReaction(Reaction.valueOf(reaction));
                wallPostReactionRepository.save(wallPostReaction);
            }
        }
        // The post is reloaded after the reaction change, and getStudent_id is read from it, so
        // the post id must exist or this throws.
        WallPost wallPost = wallPostRepository.findByWallPostId(wall_post_id);
        wallPost.setReaction(student_id);

        // Reacting to your own post, or removing a reaction, sends no push notification. The post
        // author is fetched through the student client so the notice uses that author's account and
        // language.
        if (student_id != wallPost.getStudent_id() && !AppUtils.isNullOrEmpty(reaction)) {
            // The author's core data is fetched remotely; first_name and last_name must be
            // non-null because they are trimmed into the notice text, e.g. " Ana " and "Lee "
            // become "Ana Lee".
            StudentCoreDTO studentCoreDTO = studentClient.getByStudentId(
                    GetByStudentIdRequest.builder().
                            student_id(wallPost.getStudent_id()).
                            build());
            WOWReactionNotification wowReactionNotification = WOWReactionNotification.builder().
                    student_id(studentCoreDTO.getStudent_id()).
                    account_id(studentCoreDTO.getAccount_id()).
                    demo(studentCoreDTO.isDemo()).
                    reaction(reaction).
                    text(wallPost.getText()).
                    format_text(first_name.trim() + " " + last_name.trim()).
                    language(studentCoreDTO.getLanguage()).
                    build();
            studentPushNotificationClient.wowReaction(wowReactionNotification);
        }
        // The response carries the reloaded post, plus the streak returned for the reacting
        // student.
        AddWallPostReactionResponse addWallPostReactionResponse = new AddWallPostReactionResponse();
        addWallPostReactionResponse.setWall_post(wallPost);
        // Streak
        StreakDTO streak = streakWallPostService.addStreakWallPostReaction(student_id);
        addWallPostReactionResponse.setStreak(streak);
        return addWallPostReactionResponse;
    }

    /**
     * Runs on Spring's async executor when called through the bean proxy, so the caller gets no
     * result or exception. It re-points every pending review request for the student's posts to
     * the given instructor and parent.
     */
    @Async
    @Override
    public void syncWallPostRequests(long student_id, long instructor_id, long parent_id) {
        List<Long> wall_post_ids = wallPostRepository.findWallPostIdsByStudentId(student_id);
        // An empty or null id list skips the bulk update, so the repository never receives an
        // empty IN list.
        if (!AppUtils.isNullOrEmpty(wall_post_ids)) {
            wallPostRequestRepository.updateInstructorIdAndParentIdByWallPostIds(instructor_id, parent_id, wall_post_ids);
        }
    }

    /**
     * Consumes a pending review request. Either response deletes the request row first, then
     * approval marks the post active with today's approval date, while rejection soft-deletes it
     * with a deletion date. A missing request or post is reported as 409 CONFLICT before anything
     * changes. This path does not consult the bad-word filter.
     */
    @Override
    public WallPost approveRejectWallPost(RespondRequest respondRequest) {
        WallPostRequest w = wallPostRequestRepository.findByWallPostRequestId(respondRequest.getWall_post_request_id());
        if (w == null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT);
        }
        WallPost p = wallPostRepository.findByWallPostId(w.getWall_post_id());
        if (p == null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT);
        }
        // approving post
        if (respondRequest.getResponse()) {
            // Updating student active wall post
            wallPostRequestRepository.delete(w);
            p.setIsActive(true);
            p.setApproved_date(new Date());
            return wallPostRepository.save(p);
        }
        // rejecting wall post
        wallPostRequestRepository.delete(w);
        p.setIsDeleted(true);
        p.setDeleted_date(new Date());
        return wallPostRepository.save(p);
    }

    /**
     * Same flow as approveRejectWallPost, but a post whose current text contains a bad word is
     * refused with 409 before either branch. Such a post can therefore be neither approved nor
     * rejected here, and its request row stays in place.
     */
    @Override
    public WallPost approveRejectWallPostByWallPostId(RespondRequest respondRequest) {
        WallPostRequest w = wallPostRequestRepository.findByWallPostRequestId(respondRequest.getWall_post_request_id());
        if (w == null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT);
        }
        WallPost p = wallPostRepository.findByWallPostId(w.getWall_post_id());
        if (p == null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT);
        }

        // The check uses the stored text at decision time, not the text as it was at creation.
        if (badWordFilterComponent.isThereAnyBadWordInText(p.getText())) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "Post contains bad word.");
        }

        // approving post
        if (respondRequest.getResponse()) {
            // Updating student active wall post
            wallPostRequestRepository.delete(w);
            p.setIsActive(true);
            p.setApproved_date(new Date());
            return wallPostRepository.save(p);
        }
        // rejecting wall post
        wallPostRequestRepository.delete(w);
        p.setIsDeleted(true);
        p.setDeleted_date(new Date());
        return wallPostRepository.save(p);
    }

    @Override
    public WallPost getByWallPostId(long wall_post_id) {
        return wallPostRepository.findByWallPostId(wall_post_id);
    }

    /**
     * Scans active posts from fromDate onward and keeps those whose non-empty text trips the
     * filter. The count is simply the list size, so it always matches the list, and it is 0 for an
     * empty result.
     */
    @Override
    public GetWallPostsWithBadWordsResponse getWallPostsWithBadWords(Date fromDate) {

        List<WallPostView> wallPostViewsActiveAndBadWords = new ArrayList<>();

        // All matching posts load into memory and are filtered one by one, so cost grows with the
        // date range.
        List<WallPostView> allActivePosts = wallPostRepository.findAllActive(fromDate);
        for (WallPostView wallPostView : allActivePosts) {
            if (!AppUtils.isNullOrEmpty(wallPostView.getText())) {
                if (badWordFilterComponent.isThereAnyBadWordInText(wallPostView.getText())) {
                    wallPostViewsActiveAndBadWords.add(wallPostView);
                }
            }
        }

        return GetWallPostsWithBadWordsResponse.builder().
                count_of_active_wall_post_with_bad_words(wallPostViewsActiveAndBadWords.size()).
                active_wall_post_with_bad_words(wallPostViewsActiveAndBadWords).
                build();
    }

    /**
     * Creates a student post. It first refuses blocked students, then loads the author and decides
     * auto-approval. A bad-word hit notifies the student, raises the restriction count and forces
     * review. The post and its attachments are saved unless the student is a demo student, a
     * review request is created when needed, and streaks are awarded. Only reviewed posts send the
     * moderator notification.
     */
    @Override
    public CreateWallPostResponse createWallPostStudent(WallPostWrapper wallPostWrapper) {
        // **************************  Chk wall post blocked ***************************** //
        IsBlockedResponse isBlocked = wallPostRestrictionClient.isBlocked(WallPostRestrictionDTO.builder().
                student_id(wallPostWrapper.getWallPost().getStudent_id()).
                count(0).
                build());
        if (isBlocked.isBlocked()) {
            // The blocked message replaces the literal "<date>" placeholder with the block end
            // date, formatted in the request language's daily format. It is returned as the 409
            // reason.
            String messageTemplate = Language.isSpanish() ? messageService.getMessage().getBlocked_from_using_the_wow_es() : messageService.getMessage().getBlocked_from_using_the_wow();
            String formattedDate = Language.isSpanish() ? DateUtils.dailyDateFormat_es.format(isBlocked.getWallPostRestrictionDTO().getBlocked_until()) : DateUtils.dailyDateFormat.format(isBlocked.getWallPostRestrictionDTO().getBlocked_until());
            String message = messageTemplate.replace("<date>", formattedDate);
            throw new ResponseStatusException(HttpStatus.CONFLICT, message);
        }
        // **************************  x ***************************** //

        // **************************  Get Student ***************************** //
        Student student = studentRepository.findByStudentId(wallPostWrapper.getWallPost().getStudent_id());
        // Missing students fail with 409 before anything is saved or notified.
        if (student == null) {
            throw new ResponseStatusException(HttpStatus.CONFLICT);
        }
        // **************************  x ***************************** //

        boolean auto_approve_wall_posts = false;

        // check school is auto approve all wall posts

        if (student.getSchool() != null) {
            // Auto-approval needs both the school flag and the student's instructor flag. For
            // example, a school with true and no instructor gives false, and school true with
            // instructor true gives true.
            if (student.getSchool().isAuto_approve_wall_posts()) {
                auto_approve_wall_posts = student.getInstructor() != null && student.getInstructor().isAuto_approve_wall_posts();
            }
        }

        // A bad-word hit overrides auto-approval even when both flags are true. The notice and
        // restriction increment are sent before the post is saved, so they happen even if saving
        // later fails.
        if (badWordFilterComponent.isThereAnyBadWordInText(wallPostWrapper.getWallPost().getText())) {
            auto_approve_wall_posts = false;
            // push notification
            WOWPostUnacceptableContentNotification wowPostUnacceptableContentNotification = WOWPostUnacceptableContentNotification.builder().
                    student_id(student.getStudent_id()).
                    account_id(student.getAccount_id()).
                    demo(student.isDemo()).
                    language(student.getLanguage()).
                    build();
            studentPushNotificationClient.wowPostUnacceptableContent(wowPostUnacceptableContentNotification);
            // Update restriction count
            wallPostRestrictionClient.incrementCount(WallPostRestrictionDTO.builder().
                    student_id(student.getStudent_id()).
                    count(0).
                    build());
        }


        // **************************  Wall Post save & Re-WallPost mapping ***************************** //
        wallPostWrapper.getWallPost().setType("student");
        // Unapproved posts start inactive with no approval date; auto-approved ones go live
        // immediately with today's date.
        if (auto_approve_wall_posts == false) {
            wallPostWrapper.getWallPost().setIsActive(false);
        } else {
            wallPostWrapper.getWallPost().setIsActive(true);
            wallPostWrapper.getWallPost().setApproved_date(new Date());
        }
        // Type and deletion state are forced here, overriding whatever the caller sent.
        wallPostWrapper.getWallPost().setIsDeleted(false);
        WallPost wallPost;
        // Demo students get an in-memory post with the next id after the last record and a fresh
        // createdAt, but nothing is written. For example, a last id of 120 gives 121, and that id
        // may later be used by a real post.
        if (student.isDemo()) {
            long id = wallPostRepository.getLastRecordId() + 1;
            wallPostWrapper.getWallPost().setWall_post_id(id);
            wallPostWrapper.getWallPost().setCreatedAt(new Date());
            wallPost = wallPostWrapper.getWallPost();
        } else {
            wallPost = wallPostRepository.save(wallPostWrapper.getWallPost());
        }
        // Attachments are pointed at the new post id in every case, but saved only for real
        // students; getAttachments must be non-null or the loop throws.
        for (WallPostAttachment w : wallPostWrapper.getAttachments()) {
            w.setWall_post_id(wallPost.getWall_post_id());
            if (!student.isDemo()) {
                wallPostAttachmentRepository.save(w);
            }
        }
        // Mapping to instructor and parent
        if (auto_approve_wall_posts == false) {
            // Review requests use 0 for a missing instructor or parent. syncWallPostRequests can
            // later overwrite both ids for the student's posts.
            WallPostRequest wallPostRequest = new WallPostRequest();
            wallPostRequest.setInstructor_id(student.getInstructor() != null ? student.getInstructor().getInstructor_id() : 0);
            wallPostRequest.setParent_id(student.getParent() != null ? student.getParent().getParent_id() : 0);
            wallPostRequest.setWall_post_id(wallPost.getWall_post_id());
            if (!student.isDemo()) {
                wallPostRequestRepository.save(wallPostRequest);
            }
        }
        // **************************  x ***************************** //

        CreateWallPostResponse createWallPostResponse = new CreateWallPostResponse();
        createWallPostResponse.setWall_post(wallPost);

        // **************************  Add streak correct ***************************** //
        StreakDTO streakWallPost = streakWallPostService.addStreakWallPost(student.getStudent_id());
        if (streakWallPost != null) {
            createWallPostResponse.setStreak(streakWallPost);
        }
        StreakDTO streakWallPostPicture = streakWallPostService.addStreakWallPostPicture(student.getStudent_id());
        if (streakWallPostPicture != null) {
            createWallPostResponse.setStreak(streakWallPostPicture);
        }
        // **************************  x ***************************** //

        // auto approve all wall posts
        if (auto_approve_wall_posts) {
            return createWallPostResponse;
        }

        // **************************  Review notification ***************************** //
        ReviewWOWPostNotification reviewWOWPostNotification = ReviewWOWPostNotification.builder().
                student_id(student.getStudent_id()).
                text(wallPost.getText()).
                build();
        // Sent for every post that needs review, including demo-student posts whose request row
        // was not saved.
        notificationClient.reviewWOWPost(reviewWOWPostNotification);
        // **************************  x ***************************** //
        return createWallPostResponse;
    }

    /**
     * Soft-deletes one post and returns the saved entity, or answers 404 with the localized
     * "the.post.is.not.found" message. For student posts with an author id above 0, a bad-word
     * text sends the author an unacceptable-content notice, while text without bad words raises
     * the author's restriction count instead. Instructor posts trigger neither.
     */
    @Override
    public WallPost deleteWallPost(long wall_post_id) {
        WallPost wp = wallPostRepository.findByWallPostId(wall_post_id);
        if (wp == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("the.post.is.not.found"));
        } else {
            wp.setIsDeleted(true);
            wp.setDeleted_date(new Date());
            WallPost wallPost = wallPostRepository.save(wp);
            // equalsIgnoreCase on a null type would throw after the save has already happened.
            if (wallPost.getType().equalsIgnoreCase("student")) {
                if (wallPost.getStudent_id() > 0) {
                    // Empty text skips the notice. It still counts as having no bad word below, so
                    // it raises the restriction count.
                    if (!AppUtils.isNullOrEmpty(wallPost.getText())) {
                        if (badWordFilterComponent.isThereAnyBadWordInText(wallPost.getText())) {
                            // Author data comes from the student client, so the notice uses the
                            // author's current account, demo status and language.
                            StudentCoreDTO studentCoreDTO = studentClient.getByStudentId(
                                    GetByStudentIdRequest.builder().
                                            student_id(wallPost.getStudent_id()).
                                            build());
                            WOWPostUnacceptableContentNotification wowPostUnacceptableContentNotification = WOWPostUnacceptableContentNotification.builder().
                                    student_id(studentCoreDTO.getStudent_id()).
                                    account_id(studentCoreDTO.getAccount_id()).
                                    demo(studentCoreDTO.isDemo()).
                                    language(studentCoreDTO.getLanguage()).
                                    build();
                            studentPushNotificationClient.wowPostUnacceptableContent(wowPostUnacceptableContentNotification);
                        }
                    }
                }
            }

            if (wallPost.getType().equalsIgnoreCase("student")) {
                if (wallPost.getStudent_id() > 0) {
                    if (!badWordFilterComponent.isThereAnyBadWordInText(wallPost.getText())) {
                        wallPostRestrictionClient.incrementCount(WallPostRestrictionDTO.builder().
                                student_id(wallPost.getStudent_id()).
                                count(0).
                                build());
                    }
                }
            }
            return wallPost;
        }
    }

    /**
     * Bulk soft-delete with the same per-post rule as deleteWallPost. A null or empty id set
     * answers 404 with "require.wall.post.ids", and ids that match nothing return quietly.
     * Restriction increments go out one by one during the loop, but all flagged authors share one
     * notification after the save.
     */
    @Override
    public void deleteWallPosts(Set<Long> wall_post_ids) {
        if (AppUtils.isNullOrEmpty(wall_post_ids)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, messageService.getMessage("require.wall.post.ids"));
        }

        // The set is copied to a list for the repository query; unknown ids are simply absent from
        // the result.
        List<WallPost> wallPosts = wallPostRepository.findAllWallPostIds(new ArrayList<>(wall_post_ids));

        if (AppUtils.isNullOrEmpty(wallPosts)) {
            return; // No valid posts found, exit early
        }

        // A set, so a student with several flagged posts is notified once; for example, posts from
        // students 7, 7 and 9 give {7, 9}.
        Set<Long> studentIds = new HashSet<>(); // Stores student IDs with bad words

        for (WallPost wallPost : wallPosts) {
            wallPost.setIsDeleted(true);
            wallPost.setDeleted_date(new Date());

            // The constant-first equalsIgnoreCase keeps a null type from throwing; such posts are
            // deleted without notice or count.
            if ("student".equalsIgnoreCase(wallPost.getType()) && wallPost.getStudent_id() > 0) {
                if (badWordFilterComponent.isThereAnyBadWordInText(wallPost.getText())) {
                    studentIds.add(wallPost.getStudent_id());
                } else {
                    wallPostRestrictionClient.incrementCount(WallPostRestrictionDTO.builder()
                            .student_id(wallPost.getStudent_id())
                            .count(0)
                            .build());
                }
            }
        }

        // The posts are saved only after the loop, so restriction counts already sent are not
        // undone if this save fails.
        wallPostRepository.saveAll(wallPosts); // Bulk save all changes

        // Send a single push notification for students with bad word posts
        if (!studentIds.isEmpty()) {
            WOWPostUnacceptableContentNotifications notifications = WOWPostUnacceptableContentNotifications.builder()
                    .student_ids(studentIds)
                    .build();
            // One batched call covers every flagged author, instead of one request per post.
            studentPushNotificationClient.wowPostUnacceptableContents(notifications);
        }
    }

    /**
     * Passes straight to the repository; what counts as most recent, and the result when there is
     * none, are defined by its query.
     */
    @Override
    public WallPost findMostRecentDeletedPostByStudentId(long student_id) {
        return wallPostRepository.findMostRecentDeletedPostByStudentId(student_id);
    }

    /**
     * Direct repository lookup of the student's last post; any null result is returned to the
     * caller unchanged.
     */
    @Override
    public WallPost getLastWallPostByStudentId(long student_id) {
        return wallPostRepository.findLastWallPostByStudentId(student_id);
    }


}
