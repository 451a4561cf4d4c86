/*
 * Turns a list of value concepts into a one-column text data file plus a datasource definition
 * file built from a bundled template, and has the adaptor publish both, returning the new
 * datasource id. The static entry point converts the concepts and builds a short-lived instance
 * holding the adaptor and datasource name. createAndPublishData creates the data file, asks
 * generateTds for the definition file, then fills the data file and publishes. The template's
 * placeholder is replaced by the data file's bare name, which is what ties the two temporary files
 * together.
 */
package com.vallalor.maestro.vizportal;

import com.google.common.io.CharStreams;
import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.maestro.vizportal.restApi.v34.types.ValueConceptModel;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates datasources for semantic service
 */
public class SemanticServiceDatasourcePublisher {
    /**
     * Used both as the header line of the data file and, by the adaptor, as the column name in the
     * DataSourceInfo it returns, so the two must stay the same.
     */
    public static final String semanticValuesColumnName = "values";

    private static final String semanticValuesTemplateFileName = "semanticValues.tds";
    private static final String semanticValuesFilePrefix = "semantic-values";
    /**
     * Every occurrence of this token in the template is replaced, because String.replace
     * substitutes all matches.
     */
    private static final String fileNameToReplace = "{filename}";

    private final String datasourceName;
    private final SemanticServiceVizportalAdaptor adaptor;

    public SemanticServiceDatasourcePublisher(SemanticServiceVizportalAdaptor adaptor, String datasourceName) {
        this.adaptor = adaptor;
        this.datasourceName = datasourceName;
    }

    /**
     * Takes a list of value concepts and publishes it to Tableau Services as a datasource
     * @return the id of the newly created datasource
     */
    public static String publishDatasource(SemanticServiceVizportalAdaptor adaptor, String datasourceName, String projectName, List<ValueConcept> vcs)
    {
        // Each resulting element becomes one line of the data file below the header.
        Object[] values = ValueConceptModel.toValueObjects(vcs);
        SemanticServiceDatasourcePublisher semanticServiceDatasourcePublisher = new SemanticServiceDatasourcePublisher(adaptor, datasourceName);
        return semanticServiceDatasourcePublisher.createAndPublishData(values, projectName);
    }

    private String createAndPublishData(Object[] values, String projectName){
        try {
            // The data file is named with the column name as its prefix and has no extension.
            Path tempData = TempFileProvider.getInstance().getTempFile(semanticValuesColumnName, "");
            // Copied into an ArrayList because Arrays.asList returns a fixed-size list and the
            // header insertion below would throw UnsupportedOperationException.
            List<String> stringValues = new ArrayList(Arrays.asList(values));
            // The definition can be written before the data because it only needs the data file's
            // name, not its contents.
            String tempTds = generateTds(tempData);
            // The first line of the data file is the column header
            stringValues.add(0, semanticValuesColumnName);
            // Each list element is written followed by a line separator, so values a and b give
            // the lines values, a, b; the default charset matches the one used for the definition
            // file.
            Files.write(tempData, stringValues, java.nio.charset.Charset.defaultCharset());
            return adaptor.publishDataSource(projectName, datasourceName, tempTds, tempData.toString(), "");
        } catch (Exception ex) {
            // Any checked or unchecked failure, including an unreadable template, reaches callers
            // as an unchecked exception carrying the original message.
            throw new RuntimeException(ex.getMessage());
        }
    }

    private String generateTds(Path dataFile) throws IOException, URISyntaxException {
        // Resolved from the root of the classpath.
        InputStream tdsTemplateStream = this.getClass().getClassLoader().getResourceAsStream(semanticValuesTemplateFileName);
        String tds;
        // Closing the reader also closes the template stream; the template is decoded with the
        // platform default charset.
        try (InputStreamReader tdsTemplateReader = new InputStreamReader(
                tdsTemplateStream)) {
            tds = CharStreams.toString(tdsTemplateReader);
        }
        // Only the file name is kept, so a data file at /tmp/values42 turns the token into
        // values42 with no directory.
        tds  = tds.replace(fileNameToReplace, dataFile.getFileName().toString());
        // A second temporary file, prefixed semantic-values with a .tds extension; its full path
        // is what the method returns.
        String tempTds = TempFileProvider.getInstance().getTempFile(semanticValuesFilePrefix, ".tds").toString();
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(tempTds.toString()), java.nio.charset.Charset.defaultCharset()))) {
            writer.write(tds);
        }
        return tempTds;
    }
}
