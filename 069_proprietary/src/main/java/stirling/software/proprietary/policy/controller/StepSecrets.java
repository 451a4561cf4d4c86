package stirling.software.proprietary.policy.controller;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import stirling.software.proprietary.policy.model.PipelineStep;
import stirling.software.proprietary.util.SecretMasker;

/**
 * Pipeline steps are opaque JSON, so the API cannot mark a password as a password there - but the
 * tool endpoints it forwards to do, as {@code format = password} in their OpenAPI. This masks those
 * values on read and restores them on write, using a mapping built from those annotations.
 *
 * <p>The mapping is discovered from the live routes rather than written down, so it tracks the
 * tools: a new tool with a password field is handled with no change here.
 */
@Component
class StepSecrets {

    private final ApplicationContext applicationContext;
    /**
     * Volatile so request threads see the mapping discovery swaps in. It is always replaced whole
     * and never changed in place. It is empty until the context refreshes.
     */
    private volatile Map<String, Set<String>> secretsByOperation = Map.of();

    StepSecrets(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** A masker over an explicit mapping; the live one is discovered. */
    static StepSecrets forSecrets(Map<String, Set<String>> secretsByOperation) {
        // A null context is acceptable only because discoverSecretParameters is the one user of
        // it, and this instance is not a bean that receives refresh events.
        StepSecrets steps = new StepSecrets(null);
        steps.secretsByOperation = Map.copyOf(secretsByOperation);
        return steps;
    }

    @EventListener(ContextRefreshedEvent.class)
    public void discoverSecretParameters() {
        Map<String, Set<String>> discovered = new HashMap<>();
        for (RequestMappingHandlerMapping mapping :
                applicationContext
                        .getBeansOfType(RequestMappingHandlerMapping.class)
                        .values()) {
            mapping.getHandlerMethods()
                    .forEach((info, handler) -> register(discovered, info, handler));
        }
        // Published only once complete, so readers never see a half-built map. A later refresh
        // rebuilds it from scratch.
        secretsByOperation = Map.copyOf(discovered);
    }

    private static void register(
            Map<String, Set<String>> target, RequestMappingInfo info, HandlerMethod handler) {
        Set<String> secrets = secretFields(handler);
        if (secrets.isEmpty()) {
            return;
        }
        // Only direct, non-pattern paths are registered, and operations are matched against them
        // verbatim. A route mapped only by a pattern gets no entry.
        for (String path : info.getDirectPaths()) {
            // Handlers sharing a path merge their secret names.
            target.computeIfAbsent(path, key -> new HashSet<>()).addAll(secrets);
        }
    }

    static Set<String> secretFields(HandlerMethod handler) {
        Set<String> names = new HashSet<>();
        for (MethodParameter parameter : handler.getMethodParameters()) {
            // Walks the superclass chain so inherited fields count. Object and interfaces are not
            // scanned, and neither are fields of nested objects.
            for (Class<?> type = parameter.getParameterType();
                    type != null && type != Object.class;
                    type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    Schema schema = field.getAnnotation(Schema.class);
                    // Secrets are known by field name, which is then looked up as a key in the
                    // step's parameters.
                    if (schema != null && "password".equals(schema.format())) {
                        names.add(field.getName());
                    }
                }
            }
        }
        return names;
    }

    /** Masks every secret that has a value, for returning rules to the client. */
    List<PipelineStep> mask(List<PipelineStep> steps) {
        // Steps with no secrets come back as the same instances. The returned list is
        // unmodifiable.
        return steps.stream().map(this::mask).toList();
    }

    private PipelineStep mask(PipelineStep step) {
        Set<String> secrets = secretsOf(step);
        if (secrets.isEmpty()) {
            return step;
        }
        // A secret can be absent or blank here; absence is not a value to mask.
        Map<String, Object> parameters = new LinkedHashMap<>(step.parameters());
        parameters.replaceAll(
                (key, value) -> secrets.contains(key) && isSet(value) ? "********" : value);
        return new PipelineStep(step.operation(), parameters, step.fileParameters());
    }

    /**
     * Puts stored secrets back into masked values. A step without a stored counterpart keeps the
     * mask, which {@link #requireUnmasked(List)} rejects.
     */
    List<PipelineStep> restore(List<PipelineStep> incoming, List<PipelineStep> stored) {
        // Steps can repeat an operation, so key them by position among that operation's steps.
        Map<String, List<PipelineStep>> storedByOperation = new HashMap<>();
        // Only stored steps that have secrets are indexed, matching the incoming steps that are
        // counted below.
        for (PipelineStep step : stored) {
            if (!secretsOf(step).isEmpty()) {
                storedByOperation.computeIfAbsent(step.operation(), key -> new ArrayList<>()).add(step);
            }
        }
        Map<String, Integer> occurrences = new HashMap<>();
        List<PipelineStep> restored = new ArrayList<>(incoming.size());
        for (PipelineStep step : incoming) {
            if (secretsOf(step).isEmpty()) {
                restored.add(step);
                continue;
            }
            // Zero-based position among this operation's secret-bearing steps: the second such
            // incoming step takes the second stored one. Reordering two steps with the same
            // operation therefore swaps their secrets.
            int occurrence = occurrences.merge(step.operation(), 1, Integer::sum) - 1;
            List<PipelineStep> counterparts = storedByOperation.getOrDefault(step.operation(), List.of());
            restored.add(
                    occurrence < counterparts.size()
                            ? restore(step, counterparts.get(occurrence))
                            : step);
        }
        return restored;
    }

    private PipelineStep restore(PipelineStep step, PipelineStep stored) {
        // Trimmed to this operation's secret keys, so only secrets are ever taken from the stored
        // step.
        Map<String, Object> storedSecrets = new HashMap<>(stored.parameters());
        storedSecrets.keySet().retainAll(secretsOf(step));
        return new PipelineStep(
                step.operation(),
                SecretMasker.restoreRedacted(step.parameters(), storedSecrets),
                step.fileParameters());
    }

    /** Rejects a rule still holding the mask, so the mask is never sent on as the secret. */
    void requireUnmasked(List<PipelineStep> steps) {
        for (int i = 0; i < steps.size(); i++) {
            PipelineStep step = steps.get(i);
            for (String secret : secretsOf(step)) {
                // Only the exact mask string is rejected. Step numbers in the message count from
                // 1.
                if ("********".equals(step.parameters().get(secret))) {
                    throw new ResponseStatusException(
                            HttpStatus.BAD_REQUEST,
                            "Step " + (i + 1) + ": enter the " + secret + " again");
                }
            }
        }
    }

    private Set<String> secretsOf(PipelineStep step) {
        // A null step or a null operation has no secrets.
        if (step == null || step.operation() == null) {
            return Set.of();
        }
        return secretsByOperation.getOrDefault(step.operation(), Set.of());
    }

    private static boolean isSet(Object value) {
        // Whitespace-only counts as unset, so it is neither masked nor treated as a value.
        return value != null && !value.toString().isBlank();
    }
}
