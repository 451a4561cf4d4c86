/*
 * Turns the recognition profile's Textract settings into one configuration object and holds fixed
 * size limits for submitted images and documents. The constructors read only the credentials and
 * region. getConfigFromProfile reads every parameter, decrypts the stored secret key and parses
 * the feature list. The api, bucket, queue, topic, role and feature setters return this, so calls
 * can be chained; the credential and region setters return nothing. equals and hashCode cover
 * every field, with the feature array compared by content, so two configs built from the same
 * profile values compare equal.
 */
package daltetec.amazon;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import scanclient.model.index.RecognitionProfile;
import scanclient.util.EncryptUtils;
import scanclient.util.StringUtils;

import daltetec.extract.AmazonTextractApi;

import software.amazon.awssdk.services.textract.model.FeatureType;

public class AmazonEngineConfig
{

    /**
     * Evaluates to 10,485,759, one byte below 10 MiB; the product is computed as int and fits
     * easily before widening to long.
     */
    public final static long MAX_IMAGE_SIZE = 10 * 1024 * 1024 - 1; // max image size in bytes

    /**
     * 500 * 1,048,576 - 1 = 524,287,999 bytes, one byte below 500 MiB, still inside the int range
     * before widening.
     */
    public final static long MAX_PDF_SIZE = 500 * 1024 * 1024 - 1; // max document size in bytes

    public final static Dimension MAX_IMAGE_DIM = new Dimension(10_000, 10_000); // max image size in pixels

    public static final int MAX_DOCUMENT_PAGE_COUNT = 3000; // max number of pages

    private String accessKeyId;
    private String secretKey;
    private String region;
    private AmazonTextractApi api;
    private String bucket;
    private String sqsUrl;
    private String snsTopicArn;
    private String roleArn;
    /**
     * Starts as an empty array rather than null, so toString, equals and hashCode work on a config
     * whose features were never set, and getConfigFromProfile leaves it empty when the profile
     * lists none.
     */
    private FeatureType[] features = new FeatureType[0];

    public AmazonEngineConfig()
    {
    }

    /**
     * Reads only the access key id, region and encrypted secret key, decrypting the key on the way
     * in; api, bucket, queue, topic and role stay null and features stay empty.
     */
    public AmazonEngineConfig(RecognitionProfile prof)
    {
        this(prof.getParameter("amazon_access_key_id"),
                EncryptUtils.decryptString(prof.getParameter("amazon_secret_key")),
                prof.getParameter("amazon_region"));
    }

    public AmazonEngineConfig(String accessKeyId, String secretKey, String region)
    {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.region = region;
    }

    public String getAccessKeyId()
    {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId)
    {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public AmazonTextractApi getApi()
    {
        return api;
    }

    /**
     * Returns this so the builder-style setters can be chained after construction.
     */
    public AmazonEngineConfig setApi(AmazonTextractApi api)
    {
        this.api = api;
        return this;
    }

    public String getBucket()
    {
        return bucket;
    }

    public AmazonEngineConfig setBucket(String bucket)
    {
        this.bucket = bucket;
        return this;
    }

    public String getSqsUrl()
    {
        return sqsUrl;
    }

    public AmazonEngineConfig setSqsUrl(String sqsUrl)
    {
        this.sqsUrl = sqsUrl;
        return this;
    }

    public String getSnsTopicArn()
    {
        return snsTopicArn;
    }

    public AmazonEngineConfig setSnsTopicArn(String snsTopicArn)
    {
        this.snsTopicArn = snsTopicArn;
        return this;
    }

    public String getRoleArn()
    {
        return roleArn;
    }

    public AmazonEngineConfig setRoleArn(String roleArn)
    {
        this.roleArn = roleArn;
        return this;
    }

    public FeatureType[] getFeatures() {
        return features;
    }

    public AmazonEngineConfig setFeatures(FeatureType[] features) {
        this.features = features;
        return this;
    }

    /**
     * Lists every field except secretKey, so a printed config does not show the decrypted secret;
     * features are printed element by element through Arrays.toString.
     */
    @Override
    public String toString()
    {
        return "AmazonEngineConfig{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", region='" + region + '\'' +
                ", api='" + api + '\'' +
                ", bucket='" + bucket + '\'' +
                ", sqsUrl='" + sqsUrl + '\'' +
                ", snsTopicArn='" + snsTopicArn + '\'' +
                ", roleArn='" + roleArn + '\'' +
                ", features=" + Arrays.toString(features) +
                '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof AmazonEngineConfig))
        {
            return false;
        }

        AmazonEngineConfig config = (AmazonEngineConfig) o;

        // Each field is compared null-safely: two nulls match, and a null against a value does
        // not.
        if (accessKeyId != null ? !accessKeyId.equals(config.accessKeyId) : config.accessKeyId != null)
        {
            return false;
        }
        if (secretKey != null ? !secretKey.equals(config.secretKey) : config.secretKey != null)
        {
            return false;
        }
        if (region != null ? !region.equals(config.region) : config.region != null)
        {
            return false;
        }
        if (api != null ? !api.equals(config.api) : config.api != null)
        {
            return false;
        }
        if (bucket != null ? !bucket.equals(config.bucket) : config.bucket != null)
        {
            return false;
        }
        if (sqsUrl != null ? !sqsUrl.equals(config.sqsUrl) : config.sqsUrl != null)
        {
            return false;
        }
        if (snsTopicArn != null ? !snsTopicArn.equals(config.snsTopicArn) : config.snsTopicArn != null)
        {
            return false;
        }
        if (roleArn != null ? !roleArn.equals(config.roleArn) : config.roleArn != null)
        {
            return false;
        }
        // Compares the arrays element by element, so two distinct arrays holding the same features
        // are equal.
        return Arrays.equals(features, config.features);
    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals with the usual multiplier 31, so equal configs always
        // hash alike; a null field contributes 0.
        int result = accessKeyId != null ? accessKeyId.hashCode() : 0;
        result = 31 * result + (secretKey != null ? secretKey.hashCode() : 0);
        result = 31 * result + (region != null ? region.hashCode() : 0);
        result = 31 * result + (api != null ? api.hashCode() : 0);
        result = 31 * result + (bucket != null ? bucket.hashCode() : 0);
        result = 31 * result + (sqsUrl != null ? sqsUrl.hashCode() : 0);
        result = 31 * result + (snsTopicArn != null ? snsTopicArn.hashCode() : 0);
        result = 31 * result + (roleArn != null ? roleArn.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(features);
        return result;
    }

    /**
     * Builds a complete config from the profile's amazon_* parameters; any parameter that is
     * absent leaves its field null, except api, which defaults to TEXT.
     */
    public static AmazonEngineConfig getConfigFromProfile(RecognitionProfile prof)
    {
        String api = prof.getParameter("amazon_textract_api");
        String region = prof.getParameter("amazon_region");
        String accessKeyId = prof.getParameter("amazon_access_key_id");
        String secretKey = prof.getParameter("amazon_secret_key");
        String bucket = prof.getParameter("amazon_s3_bucket");
        String sqsUrl = prof.getParameter("amazon_sqs_url");
        String snsTopicArn = prof.getParameter("amazon_sns_topic_arn");
        String roleArn = prof.getParameter("amazon_role_arn");

        AmazonEngineConfig sett = new AmazonEngineConfig();
        // A missing or empty value means TEXT; otherwise the text must match an enum constant name
        // exactly, because valueOf throws IllegalArgumentException for anything else, such as a
        // lowercase name.
        sett.setApi(StringUtils.nullOrEmpty(api) ? AmazonTextractApi.TEXT : AmazonTextractApi.valueOf(api));
        sett.setRegion(region);
        sett.setAccessKeyId(accessKeyId);
        // Only a non-empty stored value is decrypted; null or empty is kept as it is rather than
        // being passed to decryptString.
        sett.setSecretKey(secretKey != null && !secretKey.isEmpty() ? EncryptUtils.decryptString(secretKey) : secretKey);
        sett.setBucket(bucket);
        sett.setSqsUrl(sqsUrl);
        sett.setSnsTopicArn(snsTopicArn);
        sett.setRoleArn(roleArn);

        // The value is comma separated, e.g. "TABLES,FORMS" yields two features; items are passed
        // to FeatureType.fromValue exactly as split, without trimming.
        if (!StringUtils.nullOrEmpty(prof.getParameter("amazon_features"))) {
            List<FeatureType> collect = Arrays.stream(prof.getParameter("amazon_features").split(","))
                    .map(FeatureType::fromValue)
                    .collect(Collectors.toList());

            // Passing a zero-length array lets toArray allocate one of the right size.
            FeatureType[] features = collect.toArray(new FeatureType[0]);
            sett.setFeatures(features);
        }

        return sett;
    }
}
