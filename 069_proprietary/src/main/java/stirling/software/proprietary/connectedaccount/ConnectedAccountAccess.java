package stirling.software.proprietary.connectedaccount;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import stirling.software.proprietary.integration.service.ConnectionLookup;
import stirling.software.proprietary.security.model.User;

/**
 * Resolves a {@code accountId} option in an automation to the caller's own connected account.
 *
 * <p>An account is the caller's own OAuth grant, so selecting one needs the deployment to permit
 * user-owned connections and needs an acting user.
 */
@Service
@RequiredArgsConstructor
public class ConnectedAccountAccess {

    public static final String ACCOUNT_OPTION = "accountId";

    private final ConnectedAccountService service;
    private final ConnectionLookup connections;

    /** Whether an operation names a user-owned account rather than an organisation connection. */
    public static boolean usesAccount(Map<String, Object> options) {
        Object value = options.get(ACCOUNT_OPTION);
        // Whitespace-only counts as no account, so the operation keeps using an organisation
        // connection.
        return value != null && !value.toString().isBlank();
    }

    /**
     * Resolve the named account for the provider the operation targets.
     *
     * @throws IllegalArgumentException when the reference is malformed, the deployment does not
     *     permit user-owned connections, there is no acting user, the account does not exist, or it
     *     belongs to someone else / a different provider.
     */
    public ConnectedAccount require(
            Map<String, Object> options, CloudProvider provider, String owner) {
        long id;
        try {
            // Precondition: usesAccount(options) is true; with the option absent this throws
            // NullPointerException, not the IllegalArgumentException below. Surrounding spaces are
            // allowed, e.g. " 42 " gives 42.
            id = Long.parseLong(options.get(ACCOUNT_OPTION).toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    "'" + ACCOUNT_OPTION + "' is not a valid account reference");
        }
        // These checks run before any lookup, so a disabled provider or ownerless pipeline fails
        // the same way whatever id is given.
        if (!service.isAvailable(provider)) {
            throw new IllegalArgumentException(
                    "connecting your own "
                            + provider.id()
                            + " account is turned off on this server; use an organisation"
                            + " connection");
        }
        User actingUser = connections.actingUser(owner);
        if (actingUser == null) {
            throw new IllegalArgumentException(
                    "a connected " + provider.id() + " account can only be used by a pipeline with a known owner");
        }
        // A wrong provider, another user's account and an unknown id all give one message, so the
        // error never reveals that someone else's account exists.
        return service
                .find(id)
                .filter(account -> account.getProvider().equals(provider.id()))
                .filter(account -> account.getOwnerUserId().equals(actingUser.getId()))
                .orElseThrow(
                        () ->
                                new IllegalArgumentException(
                                        "choose one of your own connected " + provider.id() + " accounts"));
    }
}
