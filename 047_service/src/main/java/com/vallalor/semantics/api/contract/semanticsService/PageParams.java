/*
 * A page size and a string token for paging through results.
 */
package com.vallalor.semantics.api.contract.semanticsService;

public class PageParams {
  public int size;
  public String token;

  public PageParams(int size, String token) {
    this.size = size;
    this.token = token;
  }
}
