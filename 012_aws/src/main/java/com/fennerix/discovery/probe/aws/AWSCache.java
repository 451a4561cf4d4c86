/*
 * Stores responses in memory under the id CachableRequest derives from each request, so equal
 * requests share one entry; it also holds the region that clients are built for.
 */
package com.fennerix.discovery.probe.aws;

import com.fennerix.discovery.probe.aws.cache.CachableRequest;
import com.fennerix.discovery.probe.aws.cache.CachableResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class AWSCache {
  private Map<String, CachableResponse> cache = new HashMap<>();
  private String region;

  /**
   * Synchronized with put, so threads sharing one cache never touch the HashMap at the same time.
   */
  public synchronized CachableResponse get(HttpRequest request) {
    CachableRequest cacheRequest = new CachableRequest(request);
    return cache.get(cacheRequest.getId());
  }

  public synchronized HttpResponse put(CachableResponse response, HttpRequest request) throws IOException {
    CachableRequest cacheRequest = new CachableRequest(request);
    // A request whose id is already present replaces the stored response.
    cache.put(cacheRequest.getId(), response);
    return response.toReponse(request);
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getRegion() {
    return region;
  }
}
