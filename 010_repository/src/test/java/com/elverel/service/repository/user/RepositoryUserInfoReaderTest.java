package com.elverel.service.repository.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.Gson;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.core.config.converter.ConverterMap;
import com.elverel.db.model.DatabaseUserKeyConfig;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.source.RepositoryUserSourceException;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class RepositoryUserInfoReaderTest {
    private static final IRepositoryUser USER = user("{\"usernameKey\":\"jdbc.username\",\"passwordKey\":\"jdbc.password\"}");

    private static IRepositoryUser user(String keyConfig) {
        return new DataDrivenRepositoryUser(new Gson().fromJson(keyConfig, DatabaseUserKeyConfig.class));
    }

    /** The config's typed reads over a map, as the application's IAppConfig does over its settings. */
    private static IAppConfig config(Map<String, String> values) {
        ConverterMap converters = new ConverterMap();
        return (IAppConfig) Proxy.newProxyInstance(IAppConfig.class.getClassLoader(), new Class<?>[] {IAppConfig.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("getProperty")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    return Optional.ofNullable(values.get((String) args[0]))
                            .map(v -> converters.findConverter((Class<?>) args[1]).convert(v));
                });
    }

    @Test
    void localRepositoryUserComesFromItsConfigKeys() {
        RepositoryUserInfoReader reader = new RepositoryUserInfoReader("app",
                config(Map.of("jdbc.username", "flows", "jdbc.password", "secret")));

        IRepositoryUserInfo info = reader.getUserInfo(USER);
        assertEquals(RepositoryFlavor.PACKAGED, reader.getCurrentFlavor());
        assertEquals("flows", info.getLogin());
        assertEquals("secret", info.getSecret());
        assertEquals(true, info.isEnabled());
    }

    @Test
    void hostedRepositoryLogsElevatedUsersInAsMasterUser() {
        RepositoryUserInfoReader reader = new RepositoryUserInfoReader("app", config(Map.of(
                "external.service.pgsql.enabled", "true",
                "external.service.pgsql.flavor", "GCP",
                "external.service.pgsql.masteruser.username", "master",
                "external.service.pgsql.masteruser.password", "masterpw",
                "jdbc.username", "flows", "jdbc.password", "secret", "flows.enabled", "false")));

        IRepositoryUser elevated = user("{\"usernameKey\":\"jdbc.username\",\"passwordKey\":\"jdbc.password\",\"needsElevatedPrivileges\":true}");
        assertEquals(RepositoryFlavor.GCP, reader.getCurrentFlavor());
        assertEquals("master", reader.getUserInfo(elevated).getUsername());
        assertEquals("masterpw", reader.getUserInfo(elevated).getSecret());
        assertEquals("flows", reader.getUserInfo(USER).getUsername());

        IRepositoryUser disabled = user("{\"usernameKey\":\"jdbc.username\",\"enabledKey\":\"flows.enabled\"}");
        assertEquals(false, reader.getUserInfo(disabled).isEnabled());
    }

    @Test
    void iamIsOnlySupportedForRds() {
        RepositoryUserInfoReader reader = new RepositoryUserInfoReader("app", config(Map.of(
                "external.service.pgsql.enabled", "true",
                "external.service.pgsql.flavor", "azure",
                "pgsql.iamEnabled", "true")));

        assertThrows(RepositoryUserSourceException.class, () -> reader.getUserInfo(USER));
    }
}
