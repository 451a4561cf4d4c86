package stirling.software.proprietary.policy.microsoft;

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
 * Turns the source options of a Microsoft drive location into a {@link MicrosoftDriveConfig}.
 *
 * <p>Uses a connected account when the options name one, a Microsoft 365 connection otherwise.
 */
@Service
@RequiredArgsConstructor
public class MicrosoftConnectionResolver {

    private final ConnectionLookup connections;

    private final ConnectedAccountAccess accountAccess;

    /**
     * @param expected the drive type declared by the source block, or {@code null} for the generic
     *     field. When declared it must agree with the connection - otherwise a OneDrive credential
     *     would silently back a SharePoint policy.
     * @param owner the owner the account or connection is loaded for
     */
    public MicrosoftDriveConfig resolve(
            Map<String, Object> options, MicrosoftDrive expected, String owner) {
        // Account options take precedence over any Microsoft 365 connection.
        if (ConnectedAccountAccess.usesAccount(options)) {
            ConnectedAccount account =
                    accountAccess.require(options, CloudProvider.MICROSOFT, owner);
            // An undeclared type defaults to ONEDRIVE. No agreement check applies here, and
            // GraphDriveClient resolves account credentials to /me/drive anyway.
            return MicrosoftDriveConfig.forAccount(
                    expected != null ? expected : MicrosoftDrive.ONEDRIVE, account.getId(), options);
        }
        MicrosoftDriveConfig config =
                MicrosoftDriveConfig.fromConnection(
                        connections.load(
                                options,
                                IntegrationType.MICROSOFT_365,
                                "Microsoft 365",
                                LocationOptions.PER_USE_KEYS,
                                owner));
        // A mismatch throws IllegalArgumentException, e.g. "a sharepoint location needs a
        // sharepoint connection, not a onedrive one".
        if (expected != null && config.drive() != expected) {
            throw new IllegalArgumentException(
                    "a "
                            + expected.sourceType()
                            + " location needs a "
                            + expected.sourceType()
                            + " connection, not a "
                            + config.drive().sourceType()
                            + " one");
        }
        return config;
    }
}
