/*
 * Names the two Microsoft drive kinds and their source-type strings.
 */
package stirling.software.proprietary.policy.microsoft;

/** Which Microsoft drive a location selects. */
public enum MicrosoftDrive {
    ONEDRIVE("onedrive"),
    SHAREPOINT("sharepoint");

    private final String sourceType;

    MicrosoftDrive(String sourceType) {
        this.sourceType = sourceType;
    }

    public String sourceType() {
        return sourceType;
    }

    public static MicrosoftDrive fromOption(String value) {
        if (value == null) {
            return null;
        }
        // Trims and lower-cases, so " OneDrive " matches "onedrive"; unknown values, like null,
        // give null rather than an exception.
        String normalized = value.trim().toLowerCase();
        for (MicrosoftDrive drive : values()) {
            if (drive.sourceType.equals(normalized)) {
                return drive;
            }
        }
        return null;
    }
}
