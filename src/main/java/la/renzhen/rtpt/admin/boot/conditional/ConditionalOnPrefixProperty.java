/*
 * Annotation that lets a class or bean method load only when the environment holds properties
 * under a given prefix. The nested condition reads the annotation's value and asks Spring's Binder
 * to bind everything under that prefix as a string map. If nothing binds, the condition does not
 * match.
 */
package la.renzhen.rtpt.admin.boot.conditional;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 配置中存在以value为前缀的属性时生效
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Conditional(ConditionalOnPrefixProperty.OnPrefixPropertyCondition.class)
public @interface ConditionalOnPrefixProperty {
    String value();

    class OnPrefixPropertyCondition implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            String prefix = (String) metadata.getAnnotationAttributes(ConditionalOnPrefixProperty.class.getName()).get("value");
            // For example, with value rtpt.admin.redis the condition holds as soon as
            // rtpt.admin.redis.url or any other key below that prefix is set.
            return Binder.get(context.getEnvironment()).bind(prefix, Bindable.mapOf(String.class, String.class)).isBound();
        }
    }
}
