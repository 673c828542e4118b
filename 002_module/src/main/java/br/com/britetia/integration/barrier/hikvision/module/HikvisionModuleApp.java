/*
 * Starts the Spring Boot module with no embedded web server, user-details auto-configuration left
 * out, and the two property classes bound. It also offers a static helper that writes a startup
 * banner to the log. The banner reads server, broker and build keys from the Environment, and adds
 * the local, external and callback URL lines only when the caller passes SERVLET as the web type.
 */
package br.com.britetia.integration.barrier.hikvision.module;

import br.com.britetia.integration.barrier.hikvision.module.config.ApplicationProperties;
import br.com.britetia.integration.barrier.hikvision.module.config.Constants;
import br.com.britetia.integration.barrier.hikvision.module.config.DefaultProfileUtil;
import br.com.britetia.integration.barrier.hikvision.module.config.SSLProperties;
import br.com.britetia.integration.barrier.hikvision.module.service.SettingService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.env.Environment;

@SpringBootApplication(exclude = UserDetailsServiceAutoConfiguration.class)
@EnableConfigurationProperties({ApplicationProperties.class, SSLProperties.class})
public class HikvisionModuleApp {

  private static final Logger log = LoggerFactory.getLogger(HikvisionModuleApp.class);

  public static void main(String[] args) {
    var app = new SpringApplication(HikvisionModuleApp.class);
    // NONE starts no embedded web server, whatever web libraries are on the classpath.
    app.setWebApplicationType(WebApplicationType.NONE);
    // Runs before app.run, so anything it sets on the SpringApplication is in place when run
    // prepares the environment.
    DefaultProfileUtil.addDefaultProfile(app);
    app.run(args);
  }

  public static void logApplicationStartup(
      Environment env,
      WebApplicationType webApplicationType,
      SettingService settingService) {
    // parseBoolean is true only for a case-insensitive "true", so an unset key (default "false")
    // or any other text gives HTTP.
    var isSSLEnabled = Boolean.parseBoolean(env.getProperty("server.ssl.enabled", "false"));
    String protocol = isSSLEnabled ? Constants.HTTPS_SCHEME.toLowerCase() : Constants.HTTP_SCHEME.toLowerCase();
    String serverPort = env.getProperty("server.port");
    String contextPath = env.getProperty("server.servlet.context-path");
    if (StringUtils.isBlank(contextPath)) {
      contextPath = "/";
    }
    String hostAddress = "localhost";
    // If the local address cannot be resolved, the warning is logged and the "localhost" set above
    // is kept, so the banner still prints.
    try {
      hostAddress = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      log.warn("The host name could not be determined, using `localhost` as fallback");
    }
    // Used only for the Callback line; it falls back to "localhost" when application.module.host
    // is unset.
    String callbackAddress = env.getProperty("application.module.host",  "localhost");

    // String.format prints a missing key such as info.build.version as the text "null" rather than
    // failing.
    var msg = String.format(
      "\n----------------------------------------------------------\n\tApplication '%s v%s' is running! Access URLs:\n\tBroker MQTT: %s:%s\n\t",
      env.getProperty("spring.application.name"),
      env.getProperty("info.build.version"),
      env.getProperty("application.broker.host"),
      env.getProperty("application.broker.port")
    );

    // The three lines share protocol, port and context path and differ only in host: literal
    // localhost, the resolved local address, and the configured callback host.
    if (WebApplicationType.SERVLET.equals(webApplicationType)) {
      msg = msg.concat(String.format(
        "Local: %s://localhost:%s%s\n\tExternal: %s://%s:%s%s\n\tCallback: %s://%s:%s%s\n\t",
        protocol, serverPort, contextPath,
        protocol, hostAddress, serverPort, contextPath,
        protocol, callbackAddress, serverPort, contextPath
      ));
    }
    // With no active profiles, getActiveProfiles is empty and joining yields an empty string after
    // "Profile(s): ".
    msg = msg.concat(String.format(
      "Profile(s): %s\n----------------------------------------------------------",
      Arrays.stream(env.getActiveProfiles()).collect(Collectors.joining(","))
    ));
    log.info(msg);
  }
}
