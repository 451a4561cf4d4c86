package stirling.software.common.model.job;

import lombok.Builder;
import lombok.Value;

/** Stand-in for the host's description of one file a job produced. */
@Value
@Builder
public class ResultFile {
    String fileId;
    String fileName;
    String contentType;
    long fileSize;
}
