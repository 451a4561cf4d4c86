/*
 * Around advice, registered when EnableRestApiCondition holds, that guards each method annotated
 * with RequireTableauAgentEnabled. It asks whichever enablement bean is registered. It then either
 * lets the call through with its result unchanged or throws before the method body runs.
 */
package com.vallalor.loom.rest.spring.tabagent;

import com.vallalor.loom.einsteingpt.client.model.NonRetryableGPTLoomException;
import com.vallalor.loom.einsteingpt.copilot.exception.TableauAgentDisabledException;
import com.vallalor.loom.rest.spring.EnableRestApiCondition;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Conditional(EnableRestApiCondition.class)
public class RequireTableauAgentEnabledAspect {

    private final ITableauAgentEnablement tableauAgentEnablement;

    public RequireTableauAgentEnabledAspect(ITableauAgentEnablement tableauAgentEnablement) {
        this.tableauAgentEnablement = tableauAgentEnablement;
    }

    @Around("@annotation(RequireTableauAgentEnabled)")
    public Object checkTableauAgentEnabled(ProceedingJoinPoint joinPoint) throws Throwable {
        if (!tableauAgentEnablement.isEnabled()) {
            // Copilot methods get a dedicated exception; everything else gets a permission-denied error
            if (joinPoint.getSignature().getName().toLowerCase().contains("copilot")) {
                // Example: a method named getCopilotReply lowercases to contain "copilot", so it
                // throws this exception. The controller advice turns that exception into an error
                // response body.
                throw new TableauAgentDisabledException();
            }
            // Any other name, such as explainCalc, gets a non-retryable error marked as a
            // client-side permission denial.
            throw new NonRetryableGPTLoomException(new ServerStatusInfo(
                            new TableauErrorCode(-2139828523), TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED));
        }
        return joinPoint.proceed();
    }
}
