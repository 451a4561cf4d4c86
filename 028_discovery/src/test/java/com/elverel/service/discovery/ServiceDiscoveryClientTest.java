/*
 * Drives ServiceDiscoveryClient over a file-backed registry and a fixed JSON registry. It rewrites
 * the file between refreshes to check the rebuilt view, the instance-watcher call, and that a
 * failed refresh keeps the last view.
 */
package com.elverel.service.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistryInfoFile;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceDiscoveryClientTest {

    @Test
    void refreshRereadsTheRegistryFileAndTellsWatchers(@TempDir Path dir) throws Exception {
        Path file = dir.resolve(ServiceRegistryInfoFile.FILE_NAME);
        Files.writeString(file, "[{\"service\":\"search\",\"id\":\"n1:0\",\"host\":\"n1\",\"ports\":{\"primary\":80}}]");
        // ServiceRegistryInfoFile reads this property in its constructor, so it must be set first.
        // It is cleared in finally so other tests do not see it.
        System.setProperty(ServiceRegistryInfoFile.DIRECTORY_PROPERTY, dir.toString());
        try (ServiceDiscoveryClient client = new ServiceDiscoveryClient()) {
            client.register(new PassthroughServiceRegistry(new ServiceRegistryInfoFile(), null), null);
            // This entry has no service field, so it only gets a name through "pgsql".
            client.register(new JsonServiceRegistry("[{\"id\":\"db:0\",\"host\":\"db\",\"ports\":{\"primary\":5432}}]"), "pgsql");
            // Builds the first view without notifying anyone; no watcher is registered yet anyway.
            client.refresh(false);
            assertEquals(Set.of(new ServiceInfo("search"), new ServiceInfo("pgsql")), client.findServices());
            assertEquals(5432, client.findInstances("pgsql").get(0).getPort("primary"));

            List<List<ServiceInstanceInfo>> told = new ArrayList<>();
            // The two-argument lambda is taken as an instance watcher for "search".
            client.register((service, instances) -> told.add(instances), "search");
            Files.writeString(file, "[{\"service\":\"search\",\"id\":\"n2:0\",\"host\":\"n2\",\"ports\":{\"primary\":81}}]");
            client.refresh(true);
            assertEquals("n2", client.findInstances("search").get(0).getHost());
            // One call: the "search" list changed from n1 to n2, while "pgsql" stayed the same.
            assertEquals(1, told.size());
            assertTrue(client.findInstances("nosuch").isEmpty());

            Files.writeString(file, "{not json");
            // The parse error propagates out of refresh before the new view is published.
            assertThrows(IllegalArgumentException.class, () -> client.refresh(true));
            assertEquals("n2", client.findInstances("search").get(0).getHost());
        } finally {
            System.clearProperty(ServiceRegistryInfoFile.DIRECTORY_PROPERTY);
        }
    }
}
