// Stand-in for the host's recognition profile: named parameters an engine reads.
package scanclient.model.index;

import java.util.Properties;

public class RecognitionProfile
{
    private final Properties parameters;

    public RecognitionProfile(Properties parameters)
    {
        this.parameters = parameters;
    }

    /** The parameter's value, or null when the profile lacks it. */
    public String getParameter(String name)
    {
        return parameters.getProperty(name);
    }
}
