/*
 * A Spring component that passes a Runnable through each injected decorator in list order; each
 * decorator receives the previous result, so the last decorator's wrapper is outermost.
 */
package com.vallalor.threadutils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RunnableFactory implements IRunnableFactory {

    private List<IRunnableDecorator> m_decorators;

    @Autowired
    public RunnableFactory(List<IRunnableDecorator> decorators) {
        m_decorators = decorators;
    }

    @Override
    public Runnable wrapWithDecorators(Runnable run) {
        // With an empty decorator list, the given Runnable is returned unchanged.
        Runnable wrappedRunnable = run;
        for(IRunnableDecorator decorator : m_decorators) {
            wrappedRunnable = decorator.apply(wrappedRunnable);
        }

        return wrappedRunnable;
    }
}
