/*
 * Restarts the Spring application when a received module setting changes the host, port or SSL
 * flag it runs with. serverPortListener records the host property and the port the web server
 * actually bound. configuration compares an incoming setting against those values and the current
 * server.ssl.enabled; on any difference it runs the caller's task and then restart. restart pushes
 * the new values as the top property source and asks the restart endpoint to rebuild the context,
 * after which onApplicationEvent swaps in the new context and logs startup. A shared atomic flag
 * keeps concurrent configuration calls from overlapping.
 */
package br.com.britetia.integration.barrier.hikvision.module.config;

import br.com.britetia.integration.barrier.hikvision.module.HikvisionModuleApp;
import br.com.britetia.integration.barrier.hikvision.module.event.KaAppStartupEvent;
import br.com.britetia.integration.barrier.hikvision.module.service.SettingService;
import br.com.britetia.integration.barrier.hikvision.module.service.dto.SettingDTO;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.web.servlet.context.ServletWebServerInitializedEvent;
import org.springframework.cloud.context.config.ContextRefreshedWithApplicationEvent;
import org.springframework.cloud.context.restart.RestartEndpoint;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.stereotype.Component;

@Component
public class CustomContainerConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CustomContainerConfiguration.class);

    private final RestartEndpoint restartEndpoint;

    /**
     * This field is not final because each refreshed context replaces it, so later reads of the
     * environment see the restarted application.
     */
    private ConfigurableApplicationContext applicationContext;

    /**
     * The flag is true only while one configuration thread holds the check-and-restart step;
     * compareAndSet sets it and the same thread clears it.
     */
    private final AtomicBoolean restarting;

    private String host;
    private Integer port;

    public CustomContainerConfiguration(ApplicationContext applicationContext,
            RestartEndpoint restartEndpoint) {
        this.applicationContext = (ConfigurableApplicationContext) applicationContext;
        this.restarting = new AtomicBoolean(false);
        this.restartEndpoint = restartEndpoint;
    }

    @EventListener
    public void onApplicationEvent(ContextRefreshedWithApplicationEvent event) {

        this.applicationContext = event.getApplicationContext();

        // The value defaults to NONE when unset and is upper-cased, so servlet maps to SERVLET; an
        // unknown name makes valueOf throw IllegalArgumentException.
        final WebApplicationType webApplicationType = WebApplicationType
                .valueOf(StringUtils.upperCase(this.applicationContext
                        .getEnvironment()
                        .getProperty("spring.main.web-application-type", WebApplicationType.NONE.name())));

        HikvisionModuleApp.logApplicationStartup(this.applicationContext
                .getEnvironment(), webApplicationType, this.applicationContext
                        .getBean(SettingService.class));
    }

    public void restart(ConfigurableApplicationContext applicationContext, SettingDTO setting)
            throws InterruptedException, ExecutionException {

        // The work runs on a separate non-daemon thread, so the caller returns at once and the JVM
        // stays alive while the context is torn down and rebuilt.
        final Thread thread = new Thread(() -> {

            final ConfigurableEnvironment configuration = applicationContext.getEnvironment();

            final Properties properties = new Properties();

            // A port of 8443 is written; 0 or 70000 are skipped and the existing server.port stays
            // in effect. A null port would throw when unboxed here, which configuration rules out
            // before calling.
            if (setting.getModulePort() > 0 && setting.getModulePort() <= Constants.MAX_SERVER_PORT) {
                properties.put("server.port", setting.getModulePort());
            }

            final List<String> activeProfiles = Arrays.stream(configuration
                    .getActiveProfiles())
                    .filter(profile -> !Strings.isNullOrEmpty(profile))
                    .collect(Collectors.toList());

            // Splitting on commas and dropping empty pieces turns a,,b into a,b and the default
            // empty string into an empty list, so no blank profile is written back.
            final List<String> includeProfiles = Arrays.stream(configuration.getProperty("spring.profiles.include", "")
                    .split(","))
                    .filter(profile -> !Strings.isNullOrEmpty(profile))
                    .collect(Collectors.toList());

            properties.put("spring.profiles.active", activeProfiles.stream().collect(Collectors.joining(",")));
            properties.put("spring.profiles.include", includeProfiles.stream().collect(Collectors.joining(",")));
            properties.put("spring.main.web-application-type", "servlet");
            properties.put("server.ssl.enabled", Boolean.TRUE.equals(setting.getModuleSecured()));

            // A null host is stored as an empty string, the same default that serverPortListener
            // reads.
            properties.put("application.module.host", Strings.nullToEmpty(setting.getModuleHost()));

            // addFirst gives these values priority over every other source; calling it again with
            // the same name replaces the earlier initProps source instead of stacking a second
            // one.
            configuration.getPropertySources()
                    .addFirst(new PropertiesPropertySource("initProps",
                            properties));

            applicationContext.setEnvironment(configuration);

            restartEndpoint.restart();
        });

        thread.setDaemon(false);
        thread.start();
    }

    @EventListener
    public void serverPortListener(ServletWebServerInitializedEvent evt) {
        log.debug("ServletWebServerInitializedEvent");
        // These are the current values that configuration compares against; the port is the one
        // the server actually bound, not the configured property.
        this.host = this.applicationContext.getEnvironment().getProperty("application.module.host", "");
        this.port = evt.getWebServer().getPort();
    }

    public void configuration(final KaAppStartupEvent event, final Runnable runnable)
            throws InterruptedException, ExecutionException {

        log.debug("Configuration received : {}", event);

        // All four fields must be present before any thread starts, which also keeps restart from
        // unboxing a null port.
        if (event.getSetting() == null ||
                Strings.isNullOrEmpty(event.getSetting().getModuleHost()) ||
                event.getSetting().getModulePort() == null ||
                event.getSetting().getModuleSecured() == null) {

            log.warn("Configuration received but not executed : {}", event);
            return;
        }

        final Thread thread = new Thread(() -> {
            // Only the thread that flips the flag from false to true proceeds; a concurrent call
            // sees true and only logs that a restart is in progress.
            final boolean notRestarting = this.restarting.compareAndSet(false, true);
            try {

                if (notRestarting) {

                    // The incoming host is never empty here, so an unset application.module.host,
                    // read as empty, always counts as a change.
                    final boolean notSameHost = !Objects.equals(this.host, event.getSetting().getModuleHost());

                    final boolean notSamePort = !Objects.equals(this.port, event.getSetting().getModulePort());

                    final boolean sslEnabled = Boolean.parseBoolean(this.applicationContext.getEnvironment()
                            .getProperty("server.ssl.enabled", "false"));

                    final boolean notSameSSLEnabled = !Objects.equals(sslEnabled, event.getSetting().getModuleSecured());

                    log.debug(
                            "Current module configuration : host={}, moduleHost={}, notSameHost={}, port={}, modulePort={}, notSamePort={}, sslEnabled={}, moduleSecured={}, notSameSSLEnabled={}",
                            this.host, event.getSetting().getModuleHost(), notSameHost, this.port,
                            event.getSetting().getModulePort(), notSamePort, sslEnabled, event.getSetting()
                                    .getModuleSecured(),
                            notSameSSLEnabled);

                    if (notSameHost || notSamePort || notSameSSLEnabled) {
                        log.warn("Preparing to configure module and reboot application.");
                        // The task runs first and on this thread, so it completes before the
                        // restart begins; if it throws, the catch logs it and restart is not
                        // called.
                        runnable.run();
                        this.restart(this.applicationContext, event.getSetting());
                    } else {
                        log.debug("Current module configuration not changed");
                    }
                } else {
                    log.warn("Restarting in progress");
                }

            } catch (final Exception e) {
                log.error("Failed on restart application", e);

            } finally {
                // Cleared by its holder as soon as restart() has started its thread. The restart
                // itself may still be in progress.
                if (notRestarting) {
                    this.restarting.set(false);
                }
            }
        });

        thread.start();
    }

}
