/*
 * Reads this VM's Azure instance metadata (the compute section of /metadata/instance). The
 * endpoint is taken from the system property azure.imds.endpoint, else Azure's own address.
 */
package com.valsaria.common.azure.util;

import com.valsaria.common.util.exception.CirrusErrorCode;
import com.valsaria.common.util.exception.CirrusException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Fetches the metadata again on every call and caches nothing, so getSubscriptionId and
 * getVmInstancePlan each send their own HTTP request.
 */
public final class AzureIdmsUtils {

    /**
     * The instance path is appended to this value as is, so it must be a bare base URL.
     */
    public static final String ENDPOINT_PROPERTY = "azure.imds.endpoint";
    private static final String DEFAULT_ENDPOINT = "http://169.254.169.254";
    private static final String INSTANCE_PATH = "/metadata/instance?api-version=2021-02-01";
    /**
     * Used both as the connect timeout and as the timeout for the whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(2);
    private static final ObjectMapper mapper = new ObjectMapper();

    private AzureIdmsUtils() {
    }

    public static String getSubscriptionId() throws CirrusException {
        // path returns a missing node when the key is absent, and asText(null) then yields null,
        // so a missing subscription id gives null rather than an exception.
        return compute().path("subscriptionId").asText(null);
    }

    public static VmInstancePlan getVmInstancePlan() throws CirrusException {
        // If compute has no plan, both product and publisher come back null inside a
        // VmInstancePlan that is itself not null.
        JsonNode plan = compute().path("plan");
        return new VmInstancePlan(plan.path("product").asText(null), plan.path("publisher").asText(null));
    }

    private static JsonNode compute() throws CirrusException {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY, DEFAULT_ENDPOINT);
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint + INSTANCE_PATH))
                    .header("Metadata", "true").timeout(TIMEOUT).GET().build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200 is an error; redirects count too, because a default
            // HttpClient does not follow them.
            if (response.statusCode() != 200) {
                throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR,
                        "Azure instance metadata answered HTTP " + response.statusCode());
            }
            return mapper.readTree(response.body()).path("compute");
        } catch (CirrusException e) {
            // Rethrows the status error unchanged, so the generic catch below does not wrap it a
            // second time.
            throw e;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers higher up can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Interrupted reading Azure instance metadata", e);
        } catch (Exception e) {
            // Covers connection failures, timeouts, malformed JSON and a bad endpoint URI from
            // URI.create, all reported as INTERNAL_ERROR.
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Unable to read Azure instance metadata", e);
        }
    }

    /**
     * The marketplace plan the VM was deployed from.
     */
    public static final class VmInstancePlan {
        private final String product;
        private final String publisher;

        /**
         * Package-private, so code outside this package cannot create a plan and gets one only
         * from getVmInstancePlan.
         */
        VmInstancePlan(String product, String publisher) {
            this.product = product;
            this.publisher = publisher;
        }

        public String getProduct() {
            return product;
        }

        public String getPublisher() {
            return publisher;
        }
    }
}
