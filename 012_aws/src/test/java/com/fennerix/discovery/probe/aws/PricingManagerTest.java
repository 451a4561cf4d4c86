package com.fennerix.discovery.probe.aws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennerix.discovery.ProbeStorage;
import com.fennerix.discovery.probe.aws.pricing.PricingManager;
import com.fennerix.discovery.probe.aws.pricing.PricingManager.CapacityStatus;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.ec2.model.Instance;

import stubs.awscloud.AwsCloud;

class PricingManagerTest {

    @TempDir
    Path storage;

    @AfterEach
    void clearEndpoint() {
        System.clearProperty("aws.endpointUrl");
    }

    private Double price(String type, CapacityStatus status) {
        Instance instance = Instance.builder().instanceType(type).usageOperation("RunInstances").build();
        return new PricingManager(ClientBuilder.httpClient(), new ProbeStorage(storage))
                .getEC2Price(Region.EU_WEST_1, PricingManager.Terms.ON_DEMAND, instance, status, "usd");
    }

    @Test
    void fillsAndReusesThePriceListCache() throws Exception {
        try (AwsCloud cloud = AwsCloud.start(0, null)) {
            System.setProperty("aws.endpointUrl", cloud.url());
            assertEquals(0.0228, price("t3.small", CapacityStatus.Used));
            assertNull(price("t3.small", CapacityStatus.UnusedCapacityReservation));
            assertNull(price("m5.large", CapacityStatus.Used));
        }
        Path file = storage.resolve("ec2-eu-west-1.json");
        assertTrue(Files.isRegularFile(file));

        // Endpoints gone: a fresh file is read from storage.
        assertEquals(0.0114, price("t3.micro", CapacityStatus.Used));

        // A file older than 7 days is downloaded again; with no endpoint that fails and the stored copy is used.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        assertEquals(0.0114, price("t3.micro", CapacityStatus.Used));
    }
}
