/*
 * Holds one data connection together with the parameter scope to read it under. The hash code XORs
 * the hash codes of the two parts, so both must be non-null.
 */
package com.vallalor.loom.doc.maestrodocument.connectionpackager;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

public class ConnectionParamScopePair {
    private final DataConnection connection;
    private final ParameterScope parameterScope;

    public ConnectionParamScopePair(DataConnection connection, ParameterScope parameterScope) {
        // These asserts only run when the JVM has assertions enabled with -ea. Without them, a
        // null is stored as given and hashCode then throws NullPointerException.
        assert(connection != null);
        assert(parameterScope != null);

        this.connection = connection;
        this.parameterScope = parameterScope;
    }

    public DataConnection getDataConnection() {
        return connection;
    }

    public ParameterScope getParameterScope() {
        return parameterScope;
    }

    @Override
    public int hashCode() {
        return this.connection.hashCode() ^ this.parameterScope.hashCode();
    }
}
