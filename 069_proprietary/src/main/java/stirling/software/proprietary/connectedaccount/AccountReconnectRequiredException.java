package stirling.software.proprietary.connectedaccount;

import java.io.IOException;

/**
 * Thrown when a provider has refused a stored connection's refresh token outright, so the account
 * has to be connected again.
 */
public class AccountReconnectRequiredException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends IOException so existing IOException handlers still catch it; catch this subtype
     * first when a refused grant must be told apart from a transient failure.
     */
    public AccountReconnectRequiredException(String message) {
        super(message);
    }
}
