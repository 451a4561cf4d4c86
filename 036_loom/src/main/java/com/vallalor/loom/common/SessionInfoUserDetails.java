package com.vallalor.loom.common;

/** Holder for session user details. */
public record SessionInfoUserDetails(
        String domainId, String systemUserId, String siteRoleId) {}
