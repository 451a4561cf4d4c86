package com.elverel.redis.utils;

/**
 * Stand-in for the platform's description of a cloud-IAM sign-in to a managed Redis cluster: the
 * IAM user, the cluster, its region and the role assumed to sign requests.
 */
public final class RedisIAMCredentials {
    private final String user;
    private final String cluster;
    private final String region;
    private final String roleArn;

    public RedisIAMCredentials(String user, String cluster, String region, String roleArn) {
        this.user = user;
        this.cluster = cluster;
        this.region = region;
        this.roleArn = roleArn;
    }

    public String getUser() {
        return user;
    }

    public String getCluster() {
        return cluster;
    }

    public String getRegion() {
        return region;
    }

    public String getRoleArn() {
        return roleArn;
    }
}
