package stirling.software.proprietary.policy.output;

import java.io.IOException;
import java.util.List;

import org.springframework.core.io.Resource;

import stirling.software.common.model.job.ResultFile;
import stirling.software.proprietary.policy.model.OutputSpec;

/** Where a policy run's outputs go: one implementation for each output type. */
public interface PolicyOutputSink {

    /** The primary output type served. */
    String type();

    boolean supports(OutputSpec spec);

    /** Throws IllegalArgumentException for options the sink cannot work with. */
    void validate(OutputSpec spec);

    /** Delivers the outputs, returning one result for each delivered file. */
    List<ResultFile> deliver(OutputDelivery delivery, List<Resource> outputs, OutputSpec spec)
            throws IOException;
}
