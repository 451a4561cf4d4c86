package stirling.software.proprietary.security.model.exception;

/** Stand-in for the host's refusal to add a user beyond the allowed number. */
public class UserLimitExceededException extends RuntimeException {

    public UserLimitExceededException(String message) {
        super(message);
    }
}
