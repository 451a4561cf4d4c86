/*
 * Looks up EC2 instance prices by region. It downloads the public price list for each region into
 * probe storage, refreshes it when it is more than seven days old, and parses it into a PriceList.
 * getEC2Price builds a cache key from all its inputs, loads the region's list through
 * getEC2PriceList, finds the product, and reads its hourly on-demand price in the requested
 * currency. Parsed lists and computed prices are memoized in per-instance maps, null results
 * included, so most failed lookups are not retried while the manager lives. Storage checks and
 * downloads are serialized across instances through one static lock.
 */
package com.fennerix.discovery.probe.aws.pricing;

import com.fennerix.discovery.ProbeStorage;
import com.fennerix.jackson.json.JsonProcessorBuilder;
import com.fennerix.jackson.json.JsonProcessorException;
import com.fennerix.logging.Logger;
import com.fennerix.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import software.amazon.awssdk.http.AbortableInputStream;
import software.amazon.awssdk.http.HttpExecuteRequest;
import software.amazon.awssdk.http.HttpExecuteResponse;
import software.amazon.awssdk.http.SdkHttpMethod;
import software.amazon.awssdk.http.SdkHttpRequest;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.ec2.model.Instance;

public class PricingManager {

    private static final Logger log = LoggerFactory.getLogger(PricingManager.class);

    /**
     * Static, so the check, download and load sequence on storage runs for one thread at a time
     * across all PricingManager instances.
     */
    private final static Object syncObject = new Object();

    private final ApacheHttpClient httpClient;
    private final ProbeStorage probeStorage;

    /**
     * Maps a region to its parsed list. A null value records a region whose list failed to load or
     * parse.
     */
    private final Map<Region, PriceList> ec2PriceLists = new HashMap<>();
    /**
     * Maps a cache key to a price. Null prices are cached too, so containsKey, not get, decides a
     * hit.
     */
    private final Map<String, Double> ec2PriceCache = new HashMap<>();

    public PricingManager(ApacheHttpClient httpClient, ProbeStorage probeStorage) {
        this.httpClient = httpClient;
        this.probeStorage = probeStorage;
    }

    /**
     * Only a successful response is written to storage. A failed one has its body closed and
     * leaves any stored file unchanged.
     */
    private void downloadEC2PriceList(Region region, String priceListFile) throws IOException {
        StringBuilder url = new StringBuilder();
        // The SDK's endpoint setting (aws.endpointUrl or AWS_ENDPOINT_URL) points the price list elsewhere too.
        String endpoint = System.getProperty("aws.endpointUrl", System.getenv("AWS_ENDPOINT_URL"));
        // The path appended next ends in the region id, giving one index.json per region under the
        // chosen base.
        url.append(endpoint != null ? endpoint : "https://pricing.us-east-1.amazonaws.com");
        url.append("/offers/v1.0/aws/AmazonEC2/current/");
        url.append(region.id()).append("/index.json");
        log.debug(new StringBuilder("Downloading price list: ").append(url.toString()).append(" to ").append(priceListFile).toString());
        HttpExecuteResponse httpResponse = httpClient
            .prepareRequest(HttpExecuteRequest.builder()
                .request(
                    SdkHttpRequest.builder()
                        .method(SdkHttpMethod.GET)
                        .uri(URI.create(url.toString()))
                        .build())
                .build())
            .call();

        if (httpResponse.httpResponse().isSuccessful()) {
            Optional<AbortableInputStream> oData = httpResponse.responseBody();
            if (oData != null && oData.isPresent()) {
                InputStream is = oData.get();
                try {
                    probeStorage.save(is, priceListFile);
                } finally {
                    is.close();
                }
            }
        } else if (httpResponse.responseBody() != null && httpResponse.responseBody().isPresent()) {
            httpResponse.responseBody().get().close();
        }
    }

    /**
     * Returns the hourly price for the instance's type and usage operation, or null when the list,
     * product, dimension or currency price is missing. The currency is upper-cased only for the
     * price lookup, not for the cache key, so "usd" and "USD" are cached separately.
     */
    public Double getEC2Price(Region region, Terms terms, Instance instance,
        CapacityStatus capacityStatus, String currency) {
        String instanceType = instance.instanceTypeAsString();
        String usageOperation = instance.usageOperation();

        // The key joins all six inputs with dots, for example
        // "us-east-1.ON_DEMAND.m5.large.RunInstances.Used.usd".
        StringBuilder cacheKeyBuilder = new StringBuilder();
        cacheKeyBuilder.append(region.id());
        cacheKeyBuilder.append(".").append(terms);
        cacheKeyBuilder.append(".").append(instanceType);
        cacheKeyBuilder.append(".").append(usageOperation);
        cacheKeyBuilder.append(".").append(capacityStatus);
        cacheKeyBuilder.append(".").append(currency);

        String cacheKey = cacheKeyBuilder.toString();

        if (ec2PriceCache.containsKey(cacheKey)) {
            return ec2PriceCache.get(cacheKey);
        } else {
            Double price = null;

            PriceList priceList = getEC2PriceList(region);
            if (priceList != null) {
                Product product = priceList.getProduct(instanceType, usageOperation, capacityStatus);
                if (product != null) {
                    // Only ON_DEMAND is priced; the default branch throws instead of caching a
                    // null.
                    switch (terms) {
                        case ON_DEMAND: {
                            PriceDimension dimension = priceList.hourlyOnDemand(product.sku());
                            if (dimension != null) {
                                price = dimension.getPrice(currency.toUpperCase());
                                if (price == null) {
                                    log.warn(new StringBuilder("Price for sku '").append(product.sku())
                                        .append("' (").append(region).append(", ").append(terms)
                                        .append(", ").append(instanceType).append(", ")
                                        .append(usageOperation).append(", ").append(capacityStatus)
                                        .append(", ").append(currency).append(") not found").toString());
                                }
                            } else {
                                log.warn(new StringBuilder("Price dimension for sku '").append(product.sku())
                                    .append("' (").append(region).append(", ").append(terms)
                                    .append(", ").append(instanceType).append(", ")
                                    .append(usageOperation).append(", ").append(capacityStatus)
                                    .append(", ").append(currency).append(") not found").toString());
                            }
                            break;
                        }
                        default:
                            throw new RuntimeException(new StringBuilder("Unsupported terms: ").append(terms).toString());
                    }
                } else {
                    log.warn(new StringBuilder("Product for ").append(region).append(", ")
                        .append(terms).append(", ").append(instanceType).append(", ")
                        .append(usageOperation).append(", ").append(capacityStatus)
                        .append(" not found").toString());
                }
            } else {
                log.warn(new StringBuilder("Price list for ").append(region).append(" not found").toString());
            }

            // Reached on every path that does not throw, so a miss is remembered as null and not
            // looked up again.
            ec2PriceCache.put(cacheKey, price);
            return price;
        }
    }

    /**
     * Returns the cached list for a region. Otherwise it makes sure a recent enough file is in
     * storage, parses it, and caches the outcome.
     */
    private PriceList getEC2PriceList(Region region) {
        if (ec2PriceLists.containsKey(region)) {
            return ec2PriceLists.get(region);
        }
        StringBuilder priceListFileBuilder = new StringBuilder();
        priceListFileBuilder.append("ec2-").append(region.id()).append(".json");
        String priceListFile = priceListFileBuilder.toString();

        try {
            synchronized (syncObject) {
                Long lastModified = probeStorage.modifyDate(priceListFile);
                // Downloads when no stored copy exists or the copy is older than seven days; a
                // file saved eight days ago triggers a refresh.
                if (lastModified == null || System.currentTimeMillis() - lastModified > TimeUnit.DAYS.toMillis(7)) {
                    try {
                        downloadEC2PriceList(region, priceListFile);
                    } catch (IOException e) {
                        // If a refresh fails while a copy exists, the failure is logged and the
                        // old copy is used. With no copy, the error escapes to the outer handler.
                        if (lastModified == null) {
                            throw e;
                        }
                        log.warn("Failed to download EC2 pricelist for region " + region + ", using stored copy: " + e);
                    }
                } else {
                    log.debug(new StringBuilder("EC2 pricelist for region ").append(region)
                        .append(" last modified ").append(new Date(lastModified)).toString());
                }

                InputStream is = probeStorage.load(priceListFile);
                // If storage returns no stream, nothing is cached and null is returned, so the
                // next call tries again.
                if (is != null) {
                    try {
                        PriceList priceList = new JsonProcessorBuilder()
                            .jacksonProcessor()
                            .read(is, PriceList.class);

                        if (priceList != null) {
                            // optimize compacts the parsed maps before the list is kept in memory.
                            priceList.optimize();
                        }
                        ec2PriceLists.put(region, priceList);
                        return priceList;
                    } catch (JsonProcessorException e) {
                        // A parse failure caches null, so the region is not parsed again. An
                        // IOException from the close in finally goes to the outer catch.
                        ec2PriceLists.put(region, null);
                        log.error("Failed to parse EC2 pricelist for region " + region, e);
                    } finally {
                        is.close();
                    }
                }
            }
        } catch (IOException e) {
            // A storage failure, or a download failure with no stored copy, is cached as null, so this region is not tried again.
            ec2PriceLists.put(region, null);
            log.error("Failed to get EC2 pricelist for region " + region, e);
        }

        return null;
    }

    /**
     * The constant names are compared, through toString, with the product's capacitystatus
     * attribute.
     */
    public enum CapacityStatus {
        Used, UnusedCapacityReservation, AllocatedCapacityReservation
    }

    /**
     * Single constant, and the only one getEC2Price handles.
     */
    public enum Terms {
        ON_DEMAND;
    }
}
