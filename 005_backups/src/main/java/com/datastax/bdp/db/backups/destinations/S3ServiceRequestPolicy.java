package com.datastax.bdp.db.backups.destinations;

/**
 * Configuration for how we choose S3 API versions for blob storage requests.
 *
 * Policy descriptions:
 *
 * V1 - use only the V1 API
 * V2 - use only the V2 API
 * V2_TO_V1_FALLBACK - first use V2, then fall back to V1
 */
public enum S3ServiceRequestPolicy
{
    V1,
    V2,
    V2_TO_V1_FALLBACK;

    public static final S3ServiceRequestPolicy DEFAULT = V2_TO_V1_FALLBACK;

    /**
     * Case-insensitive; "v2_to_v1_fallback" gives V2_TO_V1_FALLBACK. Unknown names throw
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static S3ServiceRequestPolicy fromCaseInsensitiveString(String valueStr)
    {
        return S3ServiceRequestPolicy.valueOf(valueStr.toUpperCase());
    }
}
