// Stand-in for the activity request tracing library's activity handle (see stubs/art/pom.xml).
package com.elverel.art;

import java.time.Instant;

/** One traced activity: started when built, then given attributes, and finished or failed. */
public interface IActivity {
    Instant getStartTime();

    void addActivityAttributes(String key, String value);

    void failException(Exception e);

    void finish();
}
