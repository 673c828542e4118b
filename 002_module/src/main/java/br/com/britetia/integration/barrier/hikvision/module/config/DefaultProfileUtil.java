/*
 * Call before SpringApplication.run. Default properties are the lowest-priority source, so a
 * spring.profiles.default from the environment or the arguments overrides this one.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import java.util.Map;

import org.springframework.boot.SpringApplication;

/**
 * Utility class to load a Spring profile to be used as default when there is no
 * {@code spring.profiles.active} set in the environment or as command line argument.
 */
public final class DefaultProfileUtil {

    private static final String SPRING_PROFILE_DEFAULT = "spring.profiles.default";

    private DefaultProfileUtil() {
    }

    /**
     * Set a default to use when no profile is configured.
     *
     * @param app the Spring application.
     */
    public static void addDefaultProfile(SpringApplication app) {
        // setDefaultProperties replaces any default map set before, and Map.of makes it immutable.
        app.setDefaultProperties(Map.of(SPRING_PROFILE_DEFAULT, Constants.SPRING_PROFILE_DEVELOPMENT));
    }
}
