package stirling.software.proprietary.policy.input;

import java.io.IOException;
import java.util.List;

import stirling.software.proprietary.policy.model.InputSpec;
import stirling.software.proprietary.policy.source.Source;

/** Stand-in for the host's contract of a policy input source, which plug-ins implement. */
public interface InputSource {

    String type();

    boolean supports(InputSpec spec);

    /** Throws IllegalArgumentException for options the source cannot work with. */
    void validate(InputSpec spec);

    List<ResolvedInput> resolve(Source source, ResolveContext ctx, String policyOwner)
            throws IOException;

    List<ResolvedInput> resolve(InputSpec spec, ResolveContext ctx) throws IOException;
}
