/*
 * Configures Spring Security for the server as a stateless API: CSRF protection is off, a fixed
 * list of paths is open to everyone, and every other request must be authenticated.
 * JWTAuthorizationFilter runs ahead of Spring's username/password filter on each request and is
 * given the MVC exception resolver. Password authentication goes through a
 * DaoAuthenticationProvider that loads users with UserDetailsServiceImpl and checks passwords with
 * BCrypt. The AuthenticationManager that Spring assembles is exposed as a bean, and method-level
 * security annotations are switched on.
 */
package com.fenvidor.focus.server.security.web;

import com.fenvidor.focus.server.security.filter.JWTAuthorizationFilter;
import com.fenvidor.focus.server.security.service.UserDetailsServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.servlet.HandlerExceptionResolver;

@Configuration
@EnableWebSecurity
@EnableMethodSecurity
public class WebSecurity {

    /**
     * The qualifier selects the MVC resolver bean registered under that name, since more than one
     * HandlerExceptionResolver can exist in the context.
     */
    @Autowired
    @Qualifier("handlerExceptionResolver")
    private HandlerExceptionResolver exceptionResolver;

    /**
     * The filter is built with the MVC exception resolver so that it has a way to hand errors
     * raised inside the filter chain to the MVC exception handling.
     */
    @Bean
    public JWTAuthorizationFilter jwtAuthorizationFilter() {
        return new JWTAuthorizationFilter(exceptionResolver);
    }

    @Bean
    public UserDetailsService userDetailsService() {
        return new UserDetailsServiceImpl();
    }

    /**
     * A BCryptPasswordEncoder built with no arguments uses the library's default cost, so stored
     * hashes must be BCrypt hashes for matching to succeed.
     */
    @Bean
    public BCryptPasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    /**
     * Matchers are checked in the order they are registered and the first match decides the
     * outcome. For that reason, anyRequest must stay last; Spring Security refuses to build the
     * chain if any matcher is added after it.
     */
    @Bean
    protected SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        return http.csrf(csrf -> csrf.disable())
                .authorizeHttpRequests(auth -> {
                            auth.requestMatchers("/socket/**").permitAll();
                            auth.requestMatchers("/error").permitAll();
                            auth.requestMatchers("/images/**").permitAll();
                            auth.requestMatchers("/documents/**").permitAll();
                            auth.requestMatchers("/login").permitAll();
                            auth.requestMatchers("/refreshToken").permitAll();
                            auth.requestMatchers("/api/about/get/aboutUs").permitAll();
                            auth.requestMatchers("/api/auth/getUserAuthDetails").permitAll();
                            auth.requestMatchers("/api/auth/sign-up/student").permitAll();
                            auth.requestMatchers("/api/auth/first/sign-in/student").permitAll();
                            auth.requestMatchers("/api/auth/first/sign-in/update/student-details").permitAll();
                            auth.requestMatchers("/api/auth/sign-up/instructor").permitAll();
                            auth.requestMatchers("/api/auth/sign-up/school").permitAll();
                            auth.requestMatchers("/api/auth/sign-up/district").permitAll();
                            auth.requestMatchers("/api/auth/sign-up/corporate").permitAll();
                            auth.requestMatchers("/api/auth/sign-up/parent").permitAll();
                            auth.requestMatchers("/api/auth/forgot-password").permitAll();
                            auth.requestMatchers("/api/auth/search/district").permitAll();
                            auth.requestMatchers("/api/auth/search/corporate").permitAll();
                            auth.requestMatchers("/api/auth/check-licenses-key-status").permitAll();
                            auth.requestMatchers("/api/school/search/school").permitAll();
                            auth.requestMatchers("/api/auth/search/instructor").permitAll();
                            auth.requestMatchers("/api/auth/search/parent").permitAll();
                            auth.requestMatchers("/api/auth/refreshToken").permitAll();
                            auth.requestMatchers("/api/email/forgot-password").permitAll();
                            auth.requestMatchers("/api/clever/search/student").permitAll();
                            auth.requestMatchers("/api/clever/search/district").permitAll();
                            auth.requestMatchers("/api/clever/sign-in").permitAll();
                            auth.requestMatchers("/api/organization-admin/get-by-organization-type-and-account-id").permitAll();
                            auth.requestMatchers("/api/parent/delete/student/by/token").permitAll();
                            auth.requestMatchers("/api/unsubscribe/from").permitAll();
                            auth.requestMatchers("/api/mobile/get-configuration").permitAll();
                            // Every path not listed above, including all other /api routes,
                            // requires an authenticated principal in the security context.
                            auth.anyRequest().authenticated();
                        }
                )
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authenticationProvider(authenticationProvider())
                .addFilterBefore(jwtAuthorizationFilter(), UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    /**
     * The DAO provider looks up the user by name through userDetailsService and compares the
     * submitted password with the stored hash using passwordEncoder.
     */
    @Bean
    public AuthenticationProvider authenticationProvider() {
        DaoAuthenticationProvider daoAuthenticationProvider = new DaoAuthenticationProvider();
        daoAuthenticationProvider.setUserDetailsService(userDetailsService());
        daoAuthenticationProvider.setPasswordEncoder(passwordEncoder());
        return daoAuthenticationProvider;
    }

    /**
     * Exposes the manager that Spring builds from the registered providers, so other beans can
     * inject it and call authenticate directly.
     */
    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration config) throws Exception {
        return config.getAuthenticationManager();
    }

}
