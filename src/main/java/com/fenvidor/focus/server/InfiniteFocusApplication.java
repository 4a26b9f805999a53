package com.fenvidor.focus.server;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Each entry is a package prefix, so the subpackages of a listed package are scanned as well; for
 * example, everything under fcm is found. The root package com.fenvidor.focus.server is not in the
 * list itself.
 */
@ComponentScan(basePackages = { "com.fenvidor.focus.server.about", "com.fenvidor.focus.server.accesscode",
		"com.fenvidor.focus.server.account", "com.fenvidor.focus.server.activity",
		"com.fenvidor.focus.server.activitytype", "com.fenvidor.focus.server.admin", "com.fenvidor.focus.server.answer",
		"com.fenvidor.focus.server.appreciation", "com.fenvidor.focus.server.askforhelp",
		"com.fenvidor.focus.server.assessment", "com.fenvidor.focus.server.assessmentcategory",
		"com.fenvidor.focus.server.assessmentpost", "com.fenvidor.focus.server.auth", "com.fenvidor.focus.server.avatar",
		"com.fenvidor.focus.server.badge", "com.fenvidor.focus.server.category", "com.fenvidor.focus.server.clever",
		"com.fenvidor.focus.server.client", "com.fenvidor.focus.server.compassdashboard", "com.fenvidor.focus.server.config",
		"com.fenvidor.focus.server.configuration", "com.fenvidor.focus.server.confirmationtoken", "com.fenvidor.focus.server.content",
		"com.fenvidor.focus.server.converter", "com.fenvidor.focus.server.corporate",
		"com.fenvidor.focus.server.corporatenotification", "com.fenvidor.focus.server.correctanswer", "com.fenvidor.focus.server.cronjob",
		"com.fenvidor.focus.server.dailyappreciation", "com.fenvidor.focus.server.dashboard", "com.fenvidor.focus.server.data",
		"com.fenvidor.focus.server.dataset", "com.fenvidor.focus.server.district", "com.fenvidor.focus.server.email",
		"com.fenvidor.focus.server.ethnicity", "com.fenvidor.focus.server.favorite", "com.fenvidor.focus.server.fcm",
		"com.fenvidor.focus.server.fcm.model", "com.fenvidor.focus.server.fcm.service", "com.fenvidor.focus.server.feelslike",
		"com.fenvidor.focus.server.freetrial", "com.fenvidor.focus.server.gender", "com.fenvidor.focus.server.grade",
		"com.fenvidor.focus.server.group", "com.fenvidor.focus.server.home", "com.fenvidor.focus.server.instructor",
		"com.fenvidor.focus.server.instructorgroup", "com.fenvidor.focus.server.instructorsurveychoice",
		"com.fenvidor.focus.server.invoice", "com.fenvidor.focus.server.journal", "com.fenvidor.focus.server.language",
		"com.fenvidor.focus.server.largeorganizationsurveychoice", "com.fenvidor.focus.server.lesson", "com.fenvidor.focus.server.lessonrecord", "com.fenvidor.focus.server.lookslike",
		"com.fenvidor.focus.server.message", "com.fenvidor.focus.server.mobile", "com.fenvidor.focus.server.mood",
		"com.fenvidor.focus.server.moodandcolor", "com.fenvidor.focus.server.moodandstandard", "com.fenvidor.focus.server.moodupdate",
		"com.fenvidor.focus.server.multiplechoiceoption", "com.fenvidor.focus.server.notification",
		"com.fenvidor.focus.server.organization", "com.fenvidor.focus.server.organizationadmin",
		"com.fenvidor.focus.server.organizationsurveychoice", "com.fenvidor.focus.server.parent", "com.fenvidor.focus.server.payment",
		"com.fenvidor.focus.server.post", "com.fenvidor.focus.server.postcategory", "com.fenvidor.focus.server.postcontent",
		"com.fenvidor.focus.server.postmood", "com.fenvidor.focus.server.poststandard", "com.fenvidor.focus.server.pvstate",
		"com.fenvidor.focus.server.question", "com.fenvidor.focus.server.quote", "com.fenvidor.focus.server.relationshipskills",
		"com.fenvidor.focus.server.responsibledecisionmaking", "com.fenvidor.focus.server.rest", "com.fenvidor.focus.server.school",
		"com.fenvidor.focus.server.screen", "com.fenvidor.focus.server.security", "com.fenvidor.focus.server.selfmanagement",
		"com.fenvidor.focus.server.setting", "com.fenvidor.focus.server.sharedyouth", "com.fenvidor.focus.server.shortenurl",
		"com.fenvidor.focus.server.socialawareness", "com.fenvidor.focus.server.socioemotionaltestanswer", "com.fenvidor.focus.server.socioemotionaltestquestion",
		"com.fenvidor.focus.server.socioemotionaltestquestionoption", "com.fenvidor.focus.server.socioemotionaltestquestionoptionpvstate",
		"com.fenvidor.focus.server.socioemotionaltestquestiontype", "com.fenvidor.focus.server.socioemotionaltestresult",
		"com.fenvidor.focus.server.sosanswer", "com.fenvidor.focus.server.sosoption", "com.fenvidor.focus.server.sosquestion",
		"com.fenvidor.focus.server.sosrequest", "com.fenvidor.focus.server.sostime", "com.fenvidor.focus.server.standard",
		"com.fenvidor.focus.server.streak", "com.fenvidor.focus.server.student", "com.fenvidor.focus.server.studentbadge",
		"com.fenvidor.focus.server.studentgroup", "com.fenvidor.focus.server.studentprofileotp",
		"com.fenvidor.focus.server.studentpushnotification", "com.fenvidor.focus.server.studentpvstate", "com.fenvidor.focus.server.studentstreak",
		"com.fenvidor.focus.server.submood", "com.fenvidor.focus.server.submoodandfeelslike", "com.fenvidor.focus.server.submoodandlookslike",
		"com.fenvidor.focus.server.submoodandstandard", "com.fenvidor.focus.server.survey", "com.fenvidor.focus.server.surveychoice",
		"com.fenvidor.focus.server.surveyquestion", "com.fenvidor.focus.server.template", "com.fenvidor.focus.server.test",
		"com.fenvidor.focus.server.testresult", "com.fenvidor.focus.server.testresultgrade", "com.fenvidor.focus.server.toppicks",
		"com.fenvidor.focus.server.twilio", "com.fenvidor.focus.server.unsubscribe", "com.fenvidor.focus.server.upcomingupdate",
		"com.fenvidor.focus.server.utils", "com.fenvidor.focus.server.vimeo", "com.fenvidor.focus.server.wallpost",
		"com.fenvidor.focus.server.wallpostattachment", "com.fenvidor.focus.server.wallpostimage", "com.fenvidor.focus.server.wallpostreaction",
		"com.fenvidor.focus.server.wallpostrequest", "com.fenvidor.focus.server.wallpostrestriction", "com.fenvidor.focus.server.websocket",
		"com.fenvidor.focus.server.youthsurveychoice", "com.fenvidor.focus.server.youtube", })
@EnableScheduling
@SpringBootApplication
@EnableAsync
@EnableFeignClients
public class InfiniteFocusApplication implements WebMvcConfigurer {

	// run builds and refreshes the context from this class. This class is a configuration bean
	// created during that refresh, so init has already run by the time run returns.
	public static void main(String[] args) {
		// Scanning is limited to the packages listed in @ComponentScan. A component in a new
		// package under com.fenvidor.focus.server is not picked up until that package is added to
		// the list.
		SpringApplication.run(InfiniteFocusApplication.class, args);
	}

	// Runs once, after Spring constructs this configuration bean.
	@PostConstruct
	public void init() {
		// From here on, java.util.Date formatting, Calendar and any other zone-less conversion use
		// UTC. Code that read the default zone before this bean was initialised saw the host's
		// zone instead.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	// One encoder is shared by every component that injects BCryptPasswordEncoder.
	@Bean
	public BCryptPasswordEncoder bCryptPasswordEncoder() {
		// Each encode call uses a fresh random salt, so hashing the same password twice gives
		// different strings. Stored hashes must be checked with matches, not compared as strings.
		return new BCryptPasswordEncoder();
	}

	// This overrides the WebMvcConfigurer default, which registers no handlers.
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// For example, /resources/img/logo.png is served from classpath:/statics/img/logo.png with
		// "Cache-Control: max-age=7200, public", since 2 hours is 7200 seconds. Public means
		// shared caches and proxies may also store the file.
		registry.addResourceHandler("/resources/**").addResourceLocations("classpath:/statics/")
				.setCacheControl(CacheControl.maxAge(2, TimeUnit.HOURS).cachePublic());
	}

	// The method name makes the bean name messageSource, which is the name the application context
	// looks up for message resolution.
	@Bean
	public ResourceBundleMessageSource messageSource() {
		// By default, a code that is not found in any bundle throws NoSuchMessageException rather
		// than returning the code.
		ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
		// Resolves messages.properties and its locale variants, such as messages_fr.properties,
		// from the classpath root.
		messageSource.setBasename("messages");
		return messageSource;
	}

	// Because of the explicit name, injection points must ask for appRestClient when another
	// RestTemplate bean is also present.
	@Bean(name = "appRestClient")
	public RestTemplate getRestClient() {
		// The buffering wrapper keeps each response body in memory so it can be read more than
		// once, for example by an interceptor and then by the message converters. The wrapped
		// factory sends requests over the JDK's HttpURLConnection.
		RestTemplate restClient = new RestTemplate(
				new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()));
		restClient.setInterceptors(
				Collections.singletonList((request, body, execution) -> execution.execute(request, body)));

		// Replaces the interceptor above; every request asks for JSON
		restClient.setInterceptors(Collections.singletonList(new ClientHttpRequestInterceptor() {
			@Override
			public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
					throws IOException {
				// These are the live headers of the outgoing request, so changes made here are
				// what is sent.
				HttpHeaders headers = request.getHeaders();
				// setAccept replaces any Accept value already present, including the one
				// RestTemplate builds from its converters for the expected response type. A call
				// made for text or XML therefore still sends Accept: application/json.
				headers.setAccept(List.of(MediaType.APPLICATION_JSON));
				// Hands the request on unchanged to the next interceptor or to the actual HTTP
				// call.
				return execution.execute(request, body);
			}
		}));
		return restClient;
	}
}
