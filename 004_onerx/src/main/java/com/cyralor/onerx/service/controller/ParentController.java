/*
 * Base for the page controllers: it holds shared view names and model keys. Its getters read the
 * current doctor, user, vendor and role ids from AuthInterceptor's user context on every call,
 * without caching them.
 */
package com.cyralor.onerx.service.controller;

import com.cyralor.onerx.service.interceptors.AuthInterceptor;

public abstract class ParentController {

  protected static final String ERROR_PAGE_400 = "400";
  protected static final String ERROR_MESSAGE = "errorMessage";
  protected static final String ERROR_PAGE_500 = "500";
  protected static final String ERROR_PAGE_403 = "403";
  protected static final String SHOW_LEFT_MENU = "showLeftMenu";

  public String getDoctorId() {
    return AuthInterceptor.getUserContext().getDoctorId();
  }

  public String getUserId() {
    return AuthInterceptor.getUserContext().getUserId();
  }

  public String getVendorId() {
    return AuthInterceptor.getUserContext().getVendorId();
  }

  public String getRole() {
    return AuthInterceptor.getUserContext().getRoleId();
  }
}
