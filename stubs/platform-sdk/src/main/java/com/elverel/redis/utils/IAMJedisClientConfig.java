package com.elverel.redis.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;

import redis.clients.jedis.JedisClientConfig;

/**
 * Stand-in for the platform's Jedis client settings that sign in to a managed Redis cluster with a
 * short-lived cloud-IAM token. Cloud IAM sign-in is not rebuilt here: the client names the IAM user
 * and sends no token, so only a Redis that lets that user in without a password accepts it.
 */
public class IAMJedisClientConfig implements JedisClientConfig {
    private final RedisIAMCredentials credentials;
    private final int connectionTimeoutMillis;
    private final int socketTimeoutMillis;
    private final SSLSocketFactory sslSocketFactory;
    private final SSLParameters sslParameters;
    private final HostnameVerifier hostnameVerifier;

    public IAMJedisClientConfig(RedisIAMCredentials credentials, int connectionTimeoutMillis, int socketTimeoutMillis) {
        this(credentials, connectionTimeoutMillis, socketTimeoutMillis, null, null, null);
    }

    public IAMJedisClientConfig(RedisIAMCredentials credentials, int connectionTimeoutMillis, int socketTimeoutMillis,
            SSLSocketFactory sslSocketFactory, SSLParameters sslParameters, HostnameVerifier hostnameVerifier) {
        this.credentials = credentials;
        this.connectionTimeoutMillis = connectionTimeoutMillis;
        this.socketTimeoutMillis = socketTimeoutMillis;
        this.sslSocketFactory = sslSocketFactory;
        this.sslParameters = sslParameters;
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public String getUser() {
        return credentials.getUser();
    }

    @Override
    public int getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    @Override
    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }

    @Override
    public boolean isSsl() {
        return sslSocketFactory != null;
    }

    @Override
    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public SSLParameters getSslParameters() {
        return sslParameters;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }
}
