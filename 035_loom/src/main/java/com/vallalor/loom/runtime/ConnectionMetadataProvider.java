/*
 * Declares operations on data-source connections reached by id or name: establishing and cloning
 * them, checking whether they are connected, reading field, column, separator and table metadata,
 * and collecting attribute maps. Most methods take a FlowEditSession and a ParameterScope
 * alongside the connection or load description. Most also report failures through checked
 * exceptions that callers must catch or declare. Connect results appear as
 * ConnectToServerResultPresModel values, both in the map from getConnectResults and as the return
 * of getConnectToServerResult and cloneConnection.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.CharParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.exceptions.ConnectionErrorException;
import com.vallalor.loom.exceptions.DataSourceColumnException;
import com.vallalor.loom.exceptions.GetTextFileMetadataException;
import com.vallalor.loom.exceptions.InvalidConnectionReferenceException;
import com.vallalor.loom.exceptions.MetadataFailureException;
import com.vallalor.loom.exceptions.TableNotFoundException;
import com.vallalor.loom.exceptions.UnsupportedConnectionClassException;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;
import com.vallalor.loom.exceptions.frontend.PublishedDataSourceHasUserReferenceException;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.minerva.utils.ColumnMetadata;
import com.vallalor.minerva.utils.Table;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public interface ConnectionMetadataProvider {
    Map<String, ConnectToServerResultPresModel> getConnectResults();

    /**
     * Returns both results in one Pair: the left side is the FieldParameter list and the right
     * side maps string keys to NodeProperty values.
     */
    Pair<List<FieldParameter>, Map<String, NodeProperty>> getFieldsAndKeys(
            InputNode inputNode, ParameterScope parameterScope, FlowEditSession flowEditSession)
            throws GetTextFileMetadataException, MaestroDocumentException, InvalidConnectionReferenceException,
            ConnectionErrorException, MetadataFailureException, UnsupportedConnectionClassException,
            VizportalApiException, PublishedDataSourceHasUserReferenceException, TableNotFoundException,
            InvalidPrepParameterException;

    /**
     * Takes a LoadCsv directly with explicit StringParameter bindings instead of an InputNode. It
     * returns only the field list and declares the same exceptions as getFieldsAndKeys.
     */
    List<FieldParameter> getFields(
            LoadCsv builderLoadInput,
            Map<StringParameter, StringParameter> parameterBindings,
            FlowEditSession flowEditSession,
            ParameterScope parameterScope)
            throws GetTextFileMetadataException, MaestroDocumentException, InvalidConnectionReferenceException,
            ConnectionErrorException, MetadataFailureException, UnsupportedConnectionClassException,
            VizportalApiException, PublishedDataSourceHasUserReferenceException, TableNotFoundException,
            InvalidPrepParameterException;

    /**
     * A column is addressed by connection name and column name, with the expected FieldType passed
     * in. This method adds DataSourceColumnException to the usual connection failures.
     */
    ColumnMetadata getColumnMetadata(
            String connectionName,
            String columnName,
            FieldType fieldType,
            FlowEditSession flowEditSession,
            ParameterScope parameterScope) throws
            InvalidConnectionReferenceException, ConnectionErrorException, DataSourceColumnException,
            UnsupportedConnectionClassException, VizportalApiException, InvalidPrepParameterException;

    /**
     * Declares only document and connection-reference failures, not connection errors.
     */
    CharParameter getDetectedSeparator(
            LoadCsv info, FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws MaestroDocumentException, InvalidConnectionReferenceException;

    /**
     * Gets the tables for the given load input.
     */
    List<Table> getListTables(LoadInputUnion loadExcelInput, FlowEditSession flowEditSession, ParameterScope parameterScope)
            throws MaestroDocumentException, InvalidConnectionReferenceException;

    /**
     * bindings here is a plain string map, unlike the StringParameter map getFields takes.
     */
    ConnectToServerResultPresModel getConnectToServerResult(
            LoadExcelInputUnion loadInput,
            Map<String, String> bindings,
            FlowEditSession flowEditSession,
            ParameterScope parameterScope) throws MaestroDocumentException, InvalidConnectionReferenceException,
            ConnectionErrorException, UnsupportedConnectionClassException, VizportalApiException, InvalidPrepParameterException;

    /**
     * Declares no checked exception, so an unknown connection name cannot be reported through it
     * as an InvalidConnectionReferenceException.
     */
    boolean isConnected(String connectionName, FlowEditSession flowEditSession);

    /** Returns a map of the attributes found in the connection
     */
    Map<String, String> getAttributesFromConnection(String connectionName) throws InvalidConnectionReferenceException;

    /** Returns a map of the attributes reported by minerva
     */
    Map<String, String> getAttributesFromMinerva(FlowEditSession flowEditSession, String connectionName, String schema, String catalog, String tableName);

    /** Aggregates the attribute from the connection with the node and parameter scope */
    Map<String, String> combineAndPreferAttributesFromConnection(
            InputNode inputNode,
            ParameterScope parameterScope) throws InvalidConnectionReferenceException;

    /**
     * Establishes a connection
     */
    void establishConnection(String id, FlowEditSession flowEditSession, ParameterScope parameterScope) throws
            InvalidConnectionReferenceException, ConnectionErrorException, UnsupportedConnectionClassException, VizportalApiException, InvalidPrepParameterException;

    /**
     * Same as the overload above, but it also receives an InputNode.
     */
    void establishConnection(String id, InputNode inputNode, FlowEditSession flowEditSession, ParameterScope parameterScope) throws
            InvalidConnectionReferenceException, ConnectionErrorException, UnsupportedConnectionClassException, VizportalApiException, InvalidPrepParameterException;

    /**
     * Takes no ParameterScope. Unlike the two establishConnection overloads, it declares neither
     * VizportalApiException nor InvalidPrepParameterException.
     */
    void establishConnectionWithAttributes(
            String connectionId,
            Map<String, String> attributes,
            FlowEditSession flowEditSession) throws InvalidConnectionReferenceException, ConnectionErrorException, UnsupportedConnectionClassException;

    /**
     * Returns a ConnectToServerResultPresModel, the same type held in getConnectResults, and
     * declares the same exceptions as establishConnection.
     */
    ConnectToServerResultPresModel cloneConnection(String id, FlowEditSession flowEditSession, ParameterScope parameterScope) throws
            InvalidConnectionReferenceException, ConnectionErrorException, UnsupportedConnectionClassException, VizportalApiException, InvalidPrepParameterException;

}
