/*
 * Runs the server's timed background jobs through Spring's scheduler: a daily random pick of the
 * featured quote and top pick, reminder emails to parents and instructors, streak updates,
 * corporate notifications, survey assignment, a Clever sync and a socio-emotional reassessment
 * flag. Cron times follow the pattern second, minute, hour, day, month, weekday. Each job reads
 * and writes through the injected repositories and services and keeps no state between runs. Most
 * jobs catch and print exceptions per item, so one bad record does not stop the rest of a run.
 */
package com.fenvidor.focus.server.cronjob;

import com.fenvidor.focus.server.account.entity.Account;
import com.fenvidor.focus.server.account.repository.AccountRepository;
import com.fenvidor.focus.server.activity.entity.Activity;
import com.fenvidor.focus.server.activity.repository.ActivityRepository;
import com.fenvidor.focus.server.auth.response.ValidationResponse;
import com.fenvidor.focus.server.auth.service.AuthServiceImpl;
import com.fenvidor.focus.server.auth.service.ValidationService;
import com.fenvidor.focus.server.clever.request.SyncAllRequest;
import com.fenvidor.focus.server.client.CleverSyncClient;
import com.fenvidor.focus.server.config.AuthorizationHolder;
import com.fenvidor.focus.server.corporate.entity.Corporate;
import com.fenvidor.focus.server.corporate.service.CorporateService;
import com.fenvidor.focus.server.corporatenotification.service.CorporateNotificationService;
import com.fenvidor.focus.server.email.service.EmailSenderService;
import com.fenvidor.focus.server.instructor.entity.Instructor;
import com.fenvidor.focus.server.instructor.repository.InstructorRepository;
import com.fenvidor.focus.server.instructorsurveychoice.service.InstructorSurveyChoiceService;
import com.fenvidor.focus.server.language.Language;
import com.fenvidor.focus.server.largeorganizationsurveychoice.service.LargeOrganizationSurveyChoiceService;
import com.fenvidor.focus.server.message.service.MessageService;
import com.fenvidor.focus.server.organizationsurveychoice.service.OrganizationSurveyChoiceService;
import com.fenvidor.focus.server.parent.request.TheDailyClymbRequest;
import com.fenvidor.focus.server.parent.service.ParentService;
import com.fenvidor.focus.server.quote.entity.Quote;
import com.fenvidor.focus.server.quote.repository.QuoteRepository;
import com.fenvidor.focus.server.security.helper.JwtHelper;
import com.fenvidor.focus.server.socioemotionaltestresult.entity.SocioEmotionalTestResult;
import com.fenvidor.focus.server.socioemotionaltestresult.repository.SocioEmotionalTestResultRepository;
import com.fenvidor.focus.server.student.repository.StudentCoreRepository;
import com.fenvidor.focus.server.student.repository.StudentRepository;
import com.fenvidor.focus.server.student.view.StudentView;
import com.fenvidor.focus.server.studentstreak.service.duration.StreakDurationService;
import com.fenvidor.focus.server.template.service.TemplateService;
import com.fenvidor.focus.server.toppicks.entity.TopPicks;
import com.fenvidor.focus.server.toppicks.repository.TopPicksRepository;
import com.fenvidor.focus.server.unsubscribe.model.UnsubscribeType;
import com.fenvidor.focus.server.unsubscribe.service.UnsubscribeService;
import com.fenvidor.focus.server.utils.AppUtils;
import com.fenvidor.focus.server.utils.DateUtils;
import com.fenvidor.focus.server.wallpost.component.WallPostBadWordFilterComponent;
import com.fenvidor.focus.server.wallpost.entity.WallPost;
import com.fenvidor.focus.server.wallpost.repository.WallPostRepository;
import com.fenvidor.focus.server.wallpostrequest.entity.WallPostRequest;
import com.fenvidor.focus.server.wallpostrequest.repository.WallPostRequestRepository;
import com.fenvidor.focus.server.youthsurveychoice.service.YouthSurveyChoiceService;

import jakarta.mail.MessagingException;

import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import static com.fenvidor.focus.server.utils.AppUtils.isNullOrEmpty;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;

@Component
public class ScheduledTasks {
    private final CleverSyncClient cleverSyncClient;

    private final QuoteRepository qouteRepository;
    private final TopPicksRepository topPicksRepository;
    private final CorporateService corporateService;
    private final CorporateNotificationService corporateNotificationService;
    private final ParentService parentService;
    private final MessageService messageService;
    private final StudentRepository studentRepository;
    private final InstructorRepository instructorRepository;
    private final ActivityRepository activityRepository;
    private final StreakDurationService streakDurationService;
    private final ValidationService validationService;
    private final EmailSenderService emailSenderService;
    private final TemplateService templateService;
    private final WallPostRepository wallPostRepository;
    private final WallPostRequestRepository wallPostRequestRepository;
    private final UnsubscribeService unsubscribeService;
    private final WallPostBadWordFilterComponent badWordFilterComponent;
    private final YouthSurveyChoiceService youthSurveyChoiceService;
    private final InstructorSurveyChoiceService instructorSurveyChoiceService;
    private final OrganizationSurveyChoiceService organizationSurveyChoiceService;
    private final LargeOrganizationSurveyChoiceService largeOrganizationSurveyChoiceService;
    private final AccountRepository accountRepository;
    private final StudentCoreRepository studentCoreRepository;
    private final SocioEmotionalTestResultRepository socioEmotionalTestResultRepository;
    /**
     * Used only by cleverSync to mint a token when no caller's token is present.
     */
    private final JwtHelper jwtHelper;

    /**
     * Constructor injection; the parameter order differs from the field order, which is harmless
     * because Spring resolves each argument by type.
     */
    public ScheduledTasks(CleverSyncClient cleverSyncClient, QuoteRepository qouteRepository,
                          TopPicksRepository topPicksRepository, ParentService parentService,
                          CorporateService corporateService, MessageService messageService,
                          CorporateNotificationService corporateNotificationService,
                          StudentRepository studentRepository,
                          StreakDurationService streakDurationService, ValidationService validationService,
                          InstructorRepository instructorRepository, ActivityRepository activityRepository,
                          EmailSenderService emailSenderService, TemplateService templateService,
                          WallPostRepository wallPostRepository, WallPostRequestRepository wallPostRequestRepository,
                          UnsubscribeService unsubscribeService, WallPostBadWordFilterComponent badWordFilterComponent,
                          YouthSurveyChoiceService youthSurveyChoiceService,
                          InstructorSurveyChoiceService instructorSurveyChoiceService,
                          OrganizationSurveyChoiceService organizationSurveyChoiceService,
                          LargeOrganizationSurveyChoiceService largeOrganizationSurveyChoiceService,
                          AccountRepository accountRepository, StudentCoreRepository studentCoreRepository,
                          SocioEmotionalTestResultRepository socioEmotionalTestResultRepository, JwtHelper jwtHelper)
    {
        this.cleverSyncClient = cleverSyncClient;
        this.qouteRepository = qouteRepository;
        this.topPicksRepository = topPicksRepository;
        this.parentService = parentService;
        this.corporateService = corporateService;
        this.messageService = messageService;
        this.corporateNotificationService = corporateNotificationService;
        this.studentRepository = studentRepository;
        this.streakDurationService = streakDurationService;
        this.validationService = validationService;
        this.instructorRepository = instructorRepository;
        this.activityRepository = activityRepository;
        this.emailSenderService = emailSenderService;
        this.templateService = templateService;
        this.wallPostRepository = wallPostRepository;
        this.wallPostRequestRepository = wallPostRequestRepository;
        this.unsubscribeService = unsubscribeService;
        this.badWordFilterComponent = badWordFilterComponent;
        this.youthSurveyChoiceService = youthSurveyChoiceService;
        this.instructorSurveyChoiceService = instructorSurveyChoiceService;
        this.organizationSurveyChoiceService = organizationSurveyChoiceService;
        this.largeOrganizationSurveyChoiceService = largeOrganizationSurveyChoiceService;
        this.accountRepository = accountRepository;
        this.studentCoreRepository = studentCoreRepository;
        this.socioEmotionalTestResultRepository = socioEmotionalTestResultRepository;
        this.jwtHelper = jwtHelper;
    }

    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, one day; a fixed rate measures from each run's start,
     * and the first run comes soon after startup, so every restart also reshuffles the picks.
     */
    @Scheduled(fixedRate = 86400000)
    public void pickDailyQuoteAndTopPicks() {
        setDailyQuoteRandamly();
        setDailyTopPicksRandamly();
    }

    /**
     * Clears the flag on every quote, saving each one separately, then flags one at random. After
     * a full run exactly one of the loaded quotes is marked; between the clearing saves and the
     * last save, none is.
     */
    private void setDailyQuoteRandamly() {
        List<Quote> quotes = qouteRepository.findAll();
        if (AppUtils.isNotNullOrEmpty(quotes)) {
            for (Quote q : quotes) {
                q.setIsDailyQuote(false);
                qouteRepository.save(q);
            }
            Random randomizer = new Random();

            // nextInt(size) yields 0 to size − 1, so five quotes give an index from 0 to 4. The
            // non-empty check above matters because nextInt throws on zero. The same quote can be
            // picked on consecutive days.
            int random_index = randomizer.nextInt(quotes.size());
            Quote random = quotes.get(random_index);
            random.setIsDailyQuote(true);
            qouteRepository.save(random);
        }
    }


    /**
     * Same clear-then-pick pattern as the quote job, applied to top picks.
     */
    private void setDailyTopPicksRandamly() {
        List<TopPicks> topPicksList = topPicksRepository.findAll();
        if (AppUtils.isNotNullOrEmpty(topPicksList)) {
            for (TopPicks topPicks : topPicksList) {
                topPicks.setCreatedAt(topPicks.getCreatedAt());
                // Every top pick gets a fresh update time, not only the chosen one.
                topPicks.setUpdateAt(new Date());
                topPicks.setIsDailyTopPicks(false);
                topPicksRepository.save(topPicks);
            }

            Random randomizerTopPicks = new Random();
            int random_index_topPicks = randomizerTopPicks.nextInt(topPicksList.size());
            TopPicks random_topPicks = topPicksList.get(random_index_topPicks);
            random_topPicks.setCreatedAt(random_topPicks.getCreatedAt());
            random_topPicks.setIsDailyTopPicks(true);
            random_topPicks.setUpdateAt(new Date());
            topPicksRepository.save(random_topPicks);
        }
    }

    /**
     * Runs daily at 11:00:00; it only prints the run time and hands all work to the parent
     * service.
     */
    @Scheduled(cron = "0 0 11 * * ?")
    public void cronJobSch() {
        // The formatter is built per call and prints date and time down to milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date now = new Date();
        String strDate = sdf.format(now);
        System.out.println("Java cron job expression:: " + strDate);
        parentService.sendEmailToParentDidNotAcceptChildProfile();
    }

    /**
     * Two independent passes over the valid instructors. The first emails those with WoW posts
     * waiting more than a week; the second emails those whose last logged activity of type 1 is
     * two or more business days old. An instructor can receive both emails in one run.
     */
    @Scheduled(cron = "0 30 11 * * ?")
    public void sendRemindersToInstructorsAboutWOWAfterNotBeingApprovedAfterOneWeekAndInstructorsWhoDoNotLoginAfterTwoDays() {
        Set<Instructor> instructors = instructorRepository
                .findAllOrderByInstructorIdASC()
                .stream()
                .filter(instructor1 -> {
                    try {
                        // An exception from validation counts as invalid, so that instructor is
                        // dropped instead of aborting the whole job.
                        return instructor1.getAccount() != null && validationService.isValidInstructor(instructor1.getInstructor_id()).isValid();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return false;
                    }
                }).collect(toSet());

        // Loads every wall post request into memory; it is reused below for both the id set and
        // each instructor's requests.
        List<WallPostRequest> wallPostRequests = wallPostRequestRepository.findAll();

        // Collecting to a set means each instructor is handled at most once, however many requests
        // they have.
        Set<Long> instructorIds = wallPostRequests.stream().map(WallPostRequest::getInstructor_id).collect(toSet());

        for (long instructorId : instructorIds) {
            try {
                // Looks the id up among the validated instructors only; ids of invalid or
                // account-less instructors give null and are skipped.
                Instructor instructor = instructors
                        .stream()
                        .filter(item -> item.getInstructor_id() == instructorId)
                        .findFirst()
                        .orElse(null);

                // The account username is used as the email address both for the unsubscribe
                // lookup and as the recipient; any unsubscribe record of this type suppresses the
                // email.
                if (instructor != null &&
                        instructor.getAccount() != null &&
                        !isNullOrEmpty(instructor.getAccount().getUsername()) &&
                        unsubscribeService.getByEmailAddressAndUnsubscribeType(instructor.getAccount().getUsername(), UnsubscribeType.WOW_AFTER_NOT_BEING_APPROVED_AFTER_ONE_WEEK.getNumericValue()) == null
                )
                {
                    List<WallPostRequest> wallPostRequestsByInstructor = wallPostRequests
                            .stream()
                            .filter(wallPostRequest1 -> wallPostRequest1.getInstructor_id() == instructor.getInstructor_id())
                            .collect(toList());

                    // Counts only posts that still exist, contain no filtered word, and are old
                    // enough that the weeks count exceeds 1; a count of exactly 1 is not enough.
                    long count = 0;
                    for (WallPostRequest wallPostRequest : wallPostRequestsByInstructor) {
                        WallPost wallPost  = wallPostRepository.findByWallPostId(wallPostRequest.getWall_post_id());
                        if (wallPost != null && !badWordFilterComponent.isThereAnyBadWordInText(wallPost.getText())) {
                            long weeksCount = DateUtils.getWeeksCountBetweenFromDateAndToDate(wallPost.getCreatedAt(), new Date());
                            if (weeksCount > 1) {
                                count++;
                            }
                        }
                    }

                    System.out.println("Details of Instructor: " + instructor.getInstructor_id() + " " + instructor.getFirst_name() + "  Post Count: " + count);

                    // With count 1 the subject reads "1 WoW Post Pending Approval!", with count 3
                    // "3 WoW Posts Pending Approval!"; Spanish-language instructors get the
                    // Publicación/Publicaciones wording instead.
                    if (count > 0) {
                        try {
                            emailSenderService.sendHtmlMail(
                                    instructor.getAccount().getUsername(),
                                    count + " WoW " + (count == 1 ? (Language.isSpanish(instructor.getLanguage()) ? "Publicación" : "Post") : (Language.isSpanish(instructor.getLanguage()) ? "Publicaciones" : "Posts")) + (Language.isSpanish(instructor.getLanguage()) ? " Pendiente de aprobación." : " Pending Approval!"),
                                    templateService.getWoWPostOrPostsPendingApproval(
                                            instructor.getAccount().getUsername(),
                                            instructor.getFirst_name(),
                                            count,
                                            instructor.getLanguage()
                                    )
                            );
                        } catch (MessagingException e) {
                            // A mail failure is printed only; the loop moves on to the next
                            // instructor.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches anything else for this instructor, such as a repository error, so the
                // remaining instructors are still processed.
                e.printStackTrace();
            }

        }

        // Second pass over all validated instructors, whether or not they have wall post requests;
        // it checks its own unsubscribe type.
        for (Instructor instructor : instructors) {
            try {
                if (instructor != null &&
                        instructor.getAccount() != null &&
                        !isNullOrEmpty(instructor.getAccount().getUsername()) &&
                        unsubscribeService.getByEmailAddressAndUnsubscribeType(instructor.getAccount().getUsername(), UnsubscribeType.DID_NOT_LOGIN_AFTER_TWO_DAYS.getNumericValue()) == null
                )
                {
                    // Fetches the most recent activity of type id 1 for the instructor; an
                    // instructor with none is skipped and gets no email.
                    Activity activity = activityRepository.findLastByActivityTypeIdAndInstructorIdOrderByStartDateTimeDESC(1L, instructor.getInstructor_id());
                    if (activity != null) {
                        // Counts business days from that activity to now. Nothing here records
                        // that a reminder was sent, so it goes out again on every daily run while
                        // the gap stays at two or more.
                        long countBusinessDaysAfterLastLogin = DateUtils.countBusinessDaysBetween(activity.getStart_date_time(), new Date());

                        System.out.println(DateUtils.setTimeToFromDate(activity.getStart_date_time()) + " " + DateUtils.setTimeToToDate(new Date()) + " Count: " + countBusinessDaysAfterLastLogin);

                        if (countBusinessDaysAfterLastLogin >= 2) {
                            try {
                                emailSenderService.sendHtmlMail(
                                        instructor.getAccount().getUsername(),
                                        Language.isSpanish(instructor.getLanguage()) ? "¡Te echo de menos en Clymb!" : "Missing you on Clymb!",
                                        templateService.getMissingYouOnClymb(instructor.getAccount().getUsername(), instructor.getFirst_name(), instructor.getLanguage())
                                );
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Daily at 11:30, the same time as two other jobs. It loads every student and, for each one
     * that passes validation and has an account with a creation time, applies the day, week and
     * month streak updates in that order.
     */
    @Scheduled(cron = "0 30 11 * * ?")
    public void cronJobSchStreakDuration(){
        List<StudentView> students = studentRepository.findAllOrderByIdAsc();
        // A null or empty list ends the run at once.
        if(AppUtils.isNullOrEmpty(students)) return;

        try{
            for (StudentView student : students) {
                try{
                    // Validation and the streak calls sit inside a per-student try, so an
                    // exception skips only that student.
                    ValidationResponse validationResponse = validationService.isValidStudent(student.getStudent_id());

                    if(validationResponse.isValid())
                    {
                        Account account = accountRepository.findByAccountId(student.getAccount_id());
                        // Students whose account is missing or has no creation time are left
                        // untouched.
                        if(account != null && account.getCreatedAt() != null) {

                            streakDurationService.addStreakDays(student);
                            streakDurationService.addStreakWeek(student);
                            streakDurationService.addStreakMonth(student);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Daily at 09:00. It evaluates each corporate for the current moment and sends one batch
     * notification, in English and Spanish, to those where half the members reached happiness
     * altitude.
     */
    @Scheduled(cron = "0 0 9 * * ?")
    public void cronJobCorporateNotification() {

        TheDailyClymbRequest theDailyClymbRequest = new TheDailyClymbRequest();
        // The evaluation time is the current time in the server's default zone, set once so every
        // corporate is judged against the same instant.
        theDailyClymbRequest.setToday(ZonedDateTime.now());

        // Keyed by corporate id, so a repeated id would keep only the last account id.
        Map<Long, Long> corporate_ids_and_account_ids = new HashMap<>();
        for (Corporate corporate : corporateService.getCorporates()) {
            // This loop has no try; an exception for any corporate ends the run before the batch
            // call, so no notification goes out for that run.
            if (corporateService.theDailyClymb(corporate, theDailyClymbRequest).isHalfOfTheClymbersHaveReachedHappinessAltitude())
                corporate_ids_and_account_ids.put(corporate.getCorporate_id(), corporate.getAccount_id());
        }
        // Skips the service call entirely when no corporate qualifies.
        if (!corporate_ids_and_account_ids.isEmpty())
            corporateNotificationService.addNotificationByCorporateId(corporate_ids_and_account_ids, messageService.getMessage().getHave_reached_happiness_altitude(), messageService.getMessage().getHave_reached_happiness_altitude_es());
    }

    /**
     * Four assignment steps, each in its own try so a failure in one still lets the later ones
     * run. Each step gets its own new Date, so their timestamps can differ slightly.
     */
    @Scheduled(cron = "0 30 11 * * ?")
    public void assignSurvey()
    {
        try {
            youthSurveyChoiceService.assignSurveyToYouth(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            instructorSurveyChoiceService.assignSurveyToInstructor(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            organizationSurveyChoiceService.assignSurveyToOrganization(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            largeOrganizationSurveyChoiceService.assignSurveyToLargeOrganization(new Date());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Daily at 05:00; sends an empty builder request, and any exception from the client is not
     * caught here. Outside a request there is no caller's token: the sync is asked for as the first
     * administrator.
     */
    @Scheduled(cron = "0 0 5 * * ?")
    public void cleverSync() {
        // Keeps whatever token is already in the holder so the finally block can put it back.
        String caller = AuthorizationHolder.get();
        if (caller == null) {
            // The first account with the admin role supplies the username for the minted token. If
            // none is found, this line throws before the try, leaving the holder unchanged.
            AuthorizationHolder.set(jwtHelper.generateToken(accountRepository.findFirstByRoleInOrganization(AuthServiceImpl.ADMIN).getUsername()));
        }
        try {
            cleverSyncClient.syncAll(SyncAllRequest.builder().build());
        } finally {
            // Restores the previous value, null in the scheduled case, so the minted admin token
            // does not stay in the holder for later work that reads it.
            AuthorizationHolder.set(caller);
        }
    }

    /**
     * Daily at 04:00. For eligible students whose last submitted socio-emotional test is at least
     * 30 days old, it sets both assessment flags to true in one batch update.
     */
    @Scheduled(cron = "0 0 4 * * ?")
    public void is30DaysPassedToLastSocioEmotionalTest() {
        Date today = new Date();
        List<Long> student_ids = studentCoreRepository.findAllWhoCanGiveSocioEmotionalTest();
        if(!isNullOrEmpty(student_ids))
        {
            // Students with no submitted test give null and are dropped, so this job never flags
            // them. A last test 29 days old by DateUtils' count is kept out; one 30 days old is
            // included.
            List<Long> ids = student_ids.stream()
                    .map(socioEmotionalTestResultRepository::getLastSubmitedSocioEmotionalTestByStudentId)
                    .filter(Objects::nonNull)
                    .filter(s -> DateUtils.countDaysBetweenFromDateAndToDate(s.getCreatedAt(), today) >= 30)
                    .map(SocioEmotionalTestResult::getStudent_id)
                    .collect(Collectors.toList());

            if(!isNullOrEmpty(ids))
            {
                // The ids come from the test results' student ids. Nothing here clears the flags,
                // and the update only runs when at least one student qualifies.
                studentCoreRepository.setShouldAutoShowAssessmentAndShouldForceSocioEmotionalAssessment(ids, true, true);
            }
        }
    }
}
