package com.vallalor.loom.runtime;

import com.vallalor.loom.exceptions.FlowInterruptedException;
import com.vallalor.loom.flowEvaluation.api.EndpointEvaluationResult;
import com.vallalor.loom.flowEvaluation.api.FlowEvaluationListener;
import com.vallalor.loom.lang.api.exceptions.LangSystemException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for managing the asynchronous evaluation of the entire flow.
 * Per the Future interface, get() will block until evaluation is complete.
 */
public class FlowEvaluationJobCompletion implements Future<List<? extends EndpointEvaluationResult>> {
    private final EvaluationInstance evaluationInstance;
    private final FlowEvaluationListener callback;

    private static Logger logger = LoggerFactory.getLogger(FlowEvaluationJobCompletion.class);

    public FlowEvaluationJobCompletion (EvaluationInstance evaluationInstance, FlowEvaluationListener callback) {
        this.evaluationInstance = evaluationInstance;
        this.callback = callback;
    }

    /**
     * Cancels the evaluation instance.
     * @param mayInterruptIfRunning - unused
     * @return - always true
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The mayInterruptIfRunning flag is ignored, and true is returned even if evaluation has
        // already finished.
        evaluationInstance.cancel();
        return true;
    }

    @Override
    public boolean isCancelled() {
        // Reflects the instance's canceling state rather than a completed cancel.
        return evaluationInstance.isCanceling();
    }

    /**
     * Unimplemented as this behavior is not desired.
     * @return NA
     */
    @Override
    public boolean isDone() {
        throw new UnsupportedOperationException("This is not supported.  If you need please implement");
    }

    /**
     * Waits for the flow to finish, reports the outcome to the listener if there is one,
     * and always closes the evaluation instance.
     */
    @Override
    public List<? extends EndpointEvaluationResult> get() throws InterruptedException, ExecutionException {

        // Each path sends the listener at most one of planEnded, planCancelled or planFailed, and
        // each listener call is skipped when no listener was given.
        try {
            List<? extends EndpointEvaluationResult> result = evaluationInstance.waitForFlow();
            if (callback != null) {
                callback.planEnded();
            }
            return result;
        } catch (FlowInterruptedException e) {
            logger.warn("FlowInterruptedException caught", e);
            if (callback != null) {
                callback.planCancelled();
            }
            // The new InterruptedException carries no cause, so the original exception's details
            // appear only in the warning logged above.
            throw new InterruptedException();
        } catch (LangSystemException e) {
            logger.warn("LangSystemException caught", e);
            if (callback != null) {
                callback.planFailed(e);
            }
            throw new ExecutionException(e);
        } catch (LangUserException e) {
            logger.warn("LangUserException caught", e);
            if (callback != null) {
                callback.planFailed(e);
            }
            throw new ExecutionException(e);
        } catch (Exception e) {
            logger.warn("Non-LangSystemException caught", e);
            if (callback != null) {
                // Any other exception is wrapped in a LangSystemException with a fixed error code,
                // System source and UNKNOWN status, so the listener only ever receives Lang
                // exceptions.
                callback.planFailed(new LangSystemException(new ServerStatusInfo(new TableauErrorCode(1207480277), TableauErrorSource.System, TableauStatusCode.UNKNOWN), e));
            }
            throw new ExecutionException(e);
        } finally {
            // Runs after success and after every failure, so the instance is closed whenever get
            // returns or throws.
            evaluationInstance.close();
        }
    }

    /**
     * Unimplemented as this behavior is not desired.
     *
     * @param timeout unused
     * @param unit unused
     * @return NA
     */
    @Override
    public List<EndpointEvaluationResult> get(long timeout, TimeUnit unit) {
        // The timed variant always throws; callers must use get() with no arguments.
        throw new UnsupportedOperationException();
    }
}
