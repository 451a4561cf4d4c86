package com.vallalor.minerva.protobuf;

import com.google.protobuf.MessageOrBuilder;

/**
 * Capability flags that a connector reports. There are no has-methods, so an unset flag cannot be
 * told apart from false, and callers must treat false as "not supported". Fields 1 to 3 are
 * deprecated but still generated and readable. LogicalQuery support is reported in two ways: the
 * per-version flags v246, v248 and v250, and the int logical_query_version. Field numbers are wire
 * tags and must not be renumbered.
 */
public interface CapabilitiesOrBuilder extends
        // @@protoc_insertion_point(interface_extends:minerva.Capabilities)
    MessageOrBuilder {

    /**
     * <pre>
     * deprecated
     * </pre>
     *
     * <code>bool logical_query_proto_tuples = 1;</code>
     * @return The logicalQueryProtoTuples.
     */
    @Deprecated
    boolean getLogicalQueryProtoTuples();

    /**
     * <pre>
     * deprecated
     * </pre>
     *
     * <code>bool logical_query_stored_proc = 2;</code>
     * @return The logicalQueryStoredProc.
     */
    @Deprecated
    boolean getLogicalQueryStoredProc();

    /**
     * <pre>
     * deprecated
     * </pre>
     *
     * <code>bool logical_query_proto_format = 3;</code>
     * @return The logicalQueryProtoFormat.
     */
    @Deprecated
    boolean getLogicalQueryProtoFormat();

    /**
     * <pre>
     * If true then connect method will expect that we use an open connection in connection attr
     * </pre>
     *
     * <code>bool use_existing_connection = 4;</code>
     * @return The useExistingConnection.
     */
    boolean getUseExistingConnection();

    /**
     * <pre>
     * Connector supports bridge resolution.
     * </pre>
     *
     * <code>bool support_bridge_resolution = 5;</code>
     * @return The supportBridgeResolution.
     */
    boolean getSupportBridgeResolution();

    /**
     * <pre>
     * Connector supports oauth credential resolution.
     * </pre>
     *
     * <code>bool support_oauth_resolution = 6;</code>
     * @return The supportOauthResolution.
     */
    boolean getSupportOauthResolution();

    /**
     * <code>bool extended_connection = 7;</code>
     * @return The extendedConnection.
     */
    boolean getExtendedConnection();

    /**
     * <pre>
     * Connector supports vconn credential resolution.
     * </pre>
     *
     * <code>bool support_vconn_resolution = 8;</code>
     * @return The supportVconnResolution.
     */
    boolean getSupportVconnResolution();

    /**
     * <pre>
     * Connector supports streaming RunQuery responses
     * </pre>
     *
     * <code>bool support_streaming = 9;</code>
     * @return The supportStreaming.
     */
    boolean getSupportStreaming();

    /**
     * <pre>
     * Connector supports legacy QueryExecute requests
     * </pre>
     *
     * <code>bool support_sql = 10;</code>
     * @return The supportSql.
     */
    boolean getSupportSql();

    /**
     * <pre>
     * Connector supports LogicalQuery v246 and earlier.
     * </pre>
     *
     * <code>bool logical_query_v246 = 11;</code>
     * @return The logicalQueryV246.
     */
    boolean getLogicalQueryV246();

    /**
     * <pre>
     * Connector supports LogicalQuery v248.
     * </pre>
     *
     * <code>bool logical_query_v248 = 12;</code>
     * @return The logicalQueryV248.
     */
    boolean getLogicalQueryV248();

    /**
     * <pre>
     * Connector supports LogicalQuery v250.
     * </pre>
     *
     * <code>bool logical_query_v250 = 13;</code>
     * @return The logicalQueryV250.
     */
    boolean getLogicalQueryV250();

    /**
     * <pre>
     * Connector supports LogicalQuery API protocol specific version.
     * </pre>
     *
     * <code>int32 logical_query_version = 14;</code>
     * @return The logicalQueryVersion.
     */
    int getLogicalQueryVersion();

    /**
     * <pre>
     * Connector supports return of arrow data.
     * </pre>
     *
     * <code>bool support_arrow = 15;</code>
     * @return The supportArrow.
     */
    boolean getSupportArrow();

    /**
     * <pre>
     * Connector supports returning fragments to a minerva node for client assembly.
     * </pre>
     *
     * <code>bool support_fragment_assembler = 16;</code>
     * @return The supportFragmentAssembler.
     */
    boolean getSupportFragmentAssembler();

    /**
     * <pre>
     * Connector supports using connection variables
     * </pre>
     *
     * <code>bool support_connection_variables = 17;</code>
     * @return The supportConnectionVariables.
     */
    boolean getSupportConnectionVariables();
}
