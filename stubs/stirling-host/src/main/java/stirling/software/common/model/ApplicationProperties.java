package stirling.software.common.model;

import java.util.Set;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Stand-in for the host's settings: only the sections the plug-in reads, bound from the top level
 * of the host's configuration (premium.*, security.*, system.*).
 */
@Data
@ConfigurationProperties(prefix = "")
public class ApplicationProperties {

    private Premium premium = new Premium();
    private Security security = new Security();
    private System system = new System();

    @Data
    public static class Premium {
        private ProFeatures proFeatures = new ProFeatures();

        @Data
        public static class ProFeatures {
            private GoogleDrive googleDrive = new GoogleDrive();
            private Microsoft microsoft = new Microsoft();

            @Data
            public static class GoogleDrive {
                private static final Set<String> SCOPES = Set.of("drive", "drive.file", "drive.readonly");

                private boolean enabled;
                private String clientId;
                private String clientSecret;
                private String accountScope = "drive.file";

                /** Users may connect their own Google accounts: enabled, with client credentials. */
                public boolean accountConnectionsReady() {
                    return enabled && !blank(clientId) && !blank(clientSecret);
                }

                /** The configured account scope when it is one of the supported ones, else null. */
                public String validAccountScope() {
                    String scope = accountScope == null ? null : accountScope.trim();
                    return SCOPES.contains(scope) ? scope : null;
                }
            }

            @Data
            public static class Microsoft {
                private boolean enabled;
                private String clientId;
                private String clientSecret;
                private String tenant;
                private boolean allowEditorSaves;

                /** Users may connect their own Microsoft accounts: enabled, with client credentials. */
                public boolean accountConnectionsReady() {
                    return enabled && !blank(clientId) && !blank(clientSecret);
                }
            }
        }
    }

    @Data
    public static class Security {
        private String scimToken;
        private boolean scimDeleteRemovesUser;
        private Saml2 saml2 = new Saml2();

        @Data
        public static class Saml2 {
            private Boolean enabled = false;
        }
    }

    @Data
    public static class System {
        private String frontendUrl;
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
