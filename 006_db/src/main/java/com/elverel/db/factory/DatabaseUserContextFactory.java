package com.elverel.db.factory;

import com.google.gson.Gson;
import com.vallalor.core.config.IAppConfig;
import com.elverel.db.model.DatabaseUserContext;
import com.elverel.db.model.DatabaseUserContextConfig;
import com.elverel.db.model.DatabaseUserKeyConfig;
import com.elverel.service.repository.user.DataDrivenRepositoryUser;

/**
 * Builds a service's database user context. The user is described by a key config (JSON, as in
 * {@link DatabaseUserKeyConfig}) read from pgsql.dbuser.&lt;dbUserIdentifier&gt;.keyconfig; without
 * one, the user is the one configured as jdbc.username / jdbc.password.
 */
public final class DatabaseUserContextFactory {
    static final String KEY_CONFIG_PROPERTY = "pgsql.dbuser.%s.keyconfig";
    static final String DEFAULT_KEY_CONFIG = "{\"usernameKey\":\"jdbc.username\",\"passwordKey\":\"jdbc.password\"}";

    private DatabaseUserContextFactory() {
    }

    public static DatabaseUserContext createDatabaseUserContext(IAppConfig appConfig, DatabaseUserContextConfig config) {
        String keyConfig = appConfig.getProperty(String.format(KEY_CONFIG_PROPERTY, config.getDbUserIdentifier()), String.class)
            .orElse(DEFAULT_KEY_CONFIG);
        DatabaseUserKeyConfig userKeyConfig = new Gson().fromJson(keyConfig, DatabaseUserKeyConfig.class);
        return new DatabaseUserContext(config.getServiceIdentifier(), new DataDrivenRepositoryUser(userKeyConfig));
    }
}
