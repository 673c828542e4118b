/*
 * Three ObjectMapper beans. The primary one goes to injection points without a qualifier; the
 * other two are picked by bean name.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * JSON mappers, all built with Spring Boot's Jackson settings. withRootEnabled wraps a value in
 * its {@code @JsonRootName}, as the device's request bodies need.
 */
@Configuration
public class JacksonConfiguration {

	@Bean
	@Primary
	ObjectMapper objectMapper(Jackson2ObjectMapperBuilder builder) {
		return builder.build();
	}

	@Bean
	ObjectMapper withRootEnabled(Jackson2ObjectMapperBuilder builder) {
		// WRAP_ROOT_VALUE writes a value as an object with a single field, its root name, which
		// holds the usual JSON.
		return builder.featuresToEnable(SerializationFeature.WRAP_ROOT_VALUE).build();
	}

	@Bean
	ObjectMapper withRootDisabled(Jackson2ObjectMapperBuilder builder) {
		// Same settings as the primary mapper, for code that asks for this name.
		return builder.build();
	}

}
