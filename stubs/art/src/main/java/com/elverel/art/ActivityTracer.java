// Stand-in for the activity request tracing library's entry point (see stubs/art/pom.xml).
package com.elverel.art;

/** Hands out activity builders; configure() decides whether activities are logged. */
public final class ActivityTracer {
    /** Settings of the tracer; set the fields in a subclass's initializer. */
    public static class Configuration {
        public boolean logActivities = false;
    }

    private static volatile ActivityTracer instance = new ActivityTracer(new Configuration());

    private final boolean logActivities;

    private ActivityTracer(Configuration configuration) {
        this.logActivities = configuration.logActivities;
    }

    public static void configure(Configuration configuration) {
        instance = new ActivityTracer(configuration);
    }

    public static ActivityTracer instance() {
        return instance;
    }

    public ActivityBuilder getActivityBuilder(String activityName) {
        return new ActivityBuilder(activityName, logActivities);
    }
}
