/*
 * Tests how AwsBridgeConfig fills instance settings from a stub EC2 metadata service, and how the
 * marketplace checks treat instances of another account, product or plan. One stub serves the
 * whole class. Its url is set as the AWS SDK's metadata endpoint property, and the SDK's metadata
 * cache is cleared on setup and teardown. That way each read reaches the current endpoint, and
 * later tests see none of the stub's values. The Azure test runs its own stub under the
 * AzureIdmsUtils endpoint property and clears that property afterwards.
 */
package com.valsaria.iotbridge.common.aws.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsaria.common.azure.util.AzureIdmsUtils;
import com.valsaria.common.util.exception.CirrusException;
import com.valsaria.iotbridge.snowflake.marketplace.AzureSnowflake;
import com.valsaria.iotbridge.snowflake.marketplace.EC2Snowflake;
import com.valsaria.iotbridge.util.ConfigRedactor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.regions.internal.util.EC2MetadataUtils;
import stubs.imds.InstanceMetadata;

/** The instance the bridge runs on, as its metadata describes it: settings and marketplace checks. */
class CloudInstanceTest {

    private static InstanceMetadata ec2;

    /**
     * Subclass that gives the tests both constructor paths, file and map.
     */
    static class Config extends AwsBridgeConfig {
        Config(String path) throws CirrusException {
            super(path);
        }

        Config(Map<String, Object> map) throws CirrusException {
            super(map);
        }
    }

    @BeforeAll
    static void startEc2() throws Exception {
        ec2 = new InstanceMetadata(0, List.of("ec2", "i-0abc", "eu-west-1", "m5.large", "123456789012", "prodcode1"));
        System.setProperty("aws.ec2MetadataServiceEndpoint", ec2.url());
        EC2MetadataUtils.clearCache();
    }

    @AfterAll
    static void stopEc2() {
        ec2.close();
        System.clearProperty("aws.ec2MetadataServiceEndpoint");
        EC2MetadataUtils.clearCache();
    }

    @Test
    void unsetInstanceSettingsComeFromEc2MetadataAndSetOnesWin(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("aws.properties");
        Files.writeString(file, "aws_access_key=AKIDEXAMPLE\naws_secret_key=secret\n");
        // With no ibas_ instance settings in the file, they come from the metadata: the instance
        // id i-0abc gives the name IBAS-i-0abc.
        Config config = new Config(file.toString());
        assertEquals("IBAS-i-0abc", config.getIbasInstanceName());
        assertEquals("eu-west-1", config.getIbasEc2InstanceRegion());
        assertEquals("m5.large", config.getIbasEc2InstanceSize());
        assertEquals("secret", config.getAwsSecretKey());

        // Overwriting the file drops the AWS keys, and the set values win over the metadata.
        Files.writeString(file, "ibas_instance_name=bridge-1\nibas_ec2_instance_region=us-east-2\nibas_ec2_instance_size=t3.small\n");
        config = new Config(file.toString());
        assertEquals("bridge-1", config.getIbasInstanceName());
        assertEquals("us-east-2", config.getIbasEc2InstanceRegion());
        assertEquals("t3.small", config.getIbasEc2InstanceSize());

        config = new Config(Map.of("ibas_instance_name", "from-map"));
        assertEquals("from-map", config.getIbasInstanceName());
        // The test expects the map path to leave the region null, so there the metadata is not
        // consulted.
        assertNull(config.getIbasEc2InstanceRegion());
    }

    @Test
    void theSecretKeyIsRegisteredForRedaction() {
        assertEquals(true, ConfigRedactor.isSensitive(AwsBridgeConfig.AWS_SECRET_KEY));
        assertFalse(ConfigRedactor.isSensitive(AwsBridgeConfig.AWS_ACCESS_KEY));
        assertEquals("********", ConfigRedactor.redact("secret"));
    }

    @Test
    void anUnreadableConfigFileFails(@TempDir Path dir) {
        // The missing file makes loading fail, and BridgeConfig wraps that ConfigurationException
        // in a CirrusException.
        assertThrows(CirrusException.class, () -> new Config(dir.resolve("missing.properties").toString()));
    }

    @Test
    void anEc2InstanceOfAnotherAccountAndProductIsNotVerified() {
        assertFalse(EC2Snowflake.verify());
    }

    @Test
    void anAzureVmOfAnotherPlanIsNotVerified() throws Exception {
        try (InstanceMetadata azure = new InstanceMetadata(0,
                List.of("azure", "00000000-1111-2222-3333-444444444444", "ibsnow-edge", "another-publisher"))) {
            System.setProperty(AzureIdmsUtils.ENDPOINT_PROPERTY, azure.url());
            assertEquals("00000000-1111-2222-3333-444444444444", AzureIdmsUtils.getSubscriptionId());
            assertFalse(AzureSnowflake.verify());
        } finally {
            // Cleared in finally, so a failed assertion does not leave later tests pointed at the
            // closed stub.
            System.clearProperty(AzureIdmsUtils.ENDPOINT_PROPERTY);
        }
    }
}
