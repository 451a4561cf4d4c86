package stirling.software.proprietary.policy.model;

import java.util.List;

import org.springframework.core.io.Resource;

/** Stand-in for the files one policy run takes in. */
public record PolicyInputs(List<Resource> files) {

    public static PolicyInputs of(List<Resource> files) {
        return new PolicyInputs(List.copyOf(files));
    }
}
