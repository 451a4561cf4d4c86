/*
 * Chooses how a Google Drive location is authenticated from its options and returns a
 * GoogleDriveConfig built from that credential. Options that name a connected account use that
 * account. All other options fall back to a stored Google Workspace integration connection.
 */
package stirling.software.proprietary.policy.google;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import stirling.software.proprietary.connectedaccount.CloudProvider;
import stirling.software.proprietary.connectedaccount.ConnectedAccount;
import stirling.software.proprietary.connectedaccount.ConnectedAccountAccess;
import stirling.software.proprietary.integration.model.IntegrationType;
import stirling.software.proprietary.integration.service.ConnectionLookup;
import stirling.software.proprietary.policy.remote.LocationOptions;

/**
 * Turns a drive source or sink into a resolved location, using whichever credentials it holds:
 * a connected account, or a stored Google Workspace connection.
 */
@Service
@RequiredArgsConstructor
public class GoogleConnectionResolver {

    private final ConnectionLookup connections;
    private final ConnectedAccountAccess accountAccess;

    public GoogleDriveConfig resolve(Map<String, Object> options, String owner) {
        // When the options point at a connected account, the account must be a Google one
        // available to the owner. The config then keeps only the account id together with the
        // options.
        if (ConnectedAccountAccess.usesAccount(options)) {
            ConnectedAccount account = accountAccess.require(options, CloudProvider.GOOGLE, owner);
            return GoogleDriveConfig.forAccount(account.getId(), options);
        }

        // Otherwise a stored Google Workspace connection is loaded for the owner. The label is
        // passed along, and so are the per-use keys that the location options may supply.
        return GoogleDriveConfig.fromConnection(
                connections.load(
                        options,
                        IntegrationType.GOOGLE_WORKSPACE,
                        "Google Workspace",
                        LocationOptions.PER_USE_KEYS,
                        owner));
    }
}
