package br.com.britetia.integration.barrier.hikvision.module.config;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.zalando.problem.spring.web.advice.security.SecurityProblemSupport;

@Configuration
@EnableWebSecurity
@EnableMethodSecurity(jsr250Enabled = true, prePostEnabled = true, securedEnabled = true)
@Import(SecurityProblemSupport.class)
@ConditionalOnWebApplication
public class SecurityConfiguration {

	private static final Logger log = LoggerFactory.getLogger(SecurityConfiguration.class);

	@Bean
	SecurityFilterChain filterChain(final HttpSecurity httpSecurity) throws Exception {
		log.info("Configuring security filter chain");

		final String[] AUTH_WHITELIST = { "/**" };

		 httpSecurity
		 		.cors(cors -> cors.configurationSource(corsConfigurationSource()))
		 		.csrf(csrf -> csrf.disable())
           .httpBasic(httpBasic -> httpBasic.authenticationEntryPoint(
	            new AuthenticationEntryPoint() {
	                // Called when authentication is required or fails; sendError passes a 401 with
	                // the standard reason phrase to the container's error handling.
	                @Override
	                public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
	                    response.sendError(HttpStatus.UNAUTHORIZED.value(), HttpStatus.UNAUTHORIZED.getReasonPhrase());
	                }
		 		}))
	     .sessionManagement(sessionManagement -> sessionManagement
	             .sessionCreationPolicy(SessionCreationPolicy.STATELESS)
	     )
	     .authorizeHttpRequests(authorizeHttpRequests -> authorizeHttpRequests
	             .requestMatchers(AUTH_WHITELIST)
	             .permitAll()
	    );

		return httpSecurity.build();
	}

	/**
	 * Not a bean; filterChain calls it directly, so a new source is built each time filterChain
	 * runs.
	 */
	CorsConfigurationSource corsConfigurationSource() {
		log.info("Configuration CORS");
		CorsConfiguration configuration = new CorsConfiguration();
		// Origin patterns are used because Spring rejects a literal "*" origin when credentials
		// are allowed, while the pattern echoes back the caller's actual origin.
		configuration.setAllowedOriginPatterns(Arrays.asList("*"));
		configuration.setAllowedMethods(Arrays.asList("*"));
		configuration.addAllowedHeader("*");
		configuration.setAllowCredentials(true);
		// Browsers may cache preflight results for 1800 seconds, that is 30 minutes.
		configuration.setMaxAge(1800L);
		UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
		source.registerCorsConfiguration("/**", configuration);
		return source;
	}

}
