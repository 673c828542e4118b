package br.com.britetia.integration.barrier.hikvision.module.conditional;

import com.google.common.base.Strings;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * A {@link org.springframework.context.annotation.Condition} that checks whether the application configuration was received.
 * The condition matches when the property {@code application.configuration.received} is {@code "1"}.
 *
 */
public class OnApplicationConfiguredCondition implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    var value = context.getEnvironment().getProperty("application.configuration.received");
    // Only the exact string "1" matches; "true", " 1" or a missing property leave the annotated
    // type unregistered.
    return !Strings.isNullOrEmpty(value) && value.equals("1");
  }
}
