package com.vallalor.loom.vizportal.publishing.helper;

import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.maestro.vizportal.SafeDocumentBuilderFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Conditional(EnableFlowOrchestrationCondition.class)
@Service
public class TdsFileHandler {
  private static final Logger log = LoggerFactory.getLogger(TdsFileHandler.class);
  private static final String ERROR_FILE_NOT_FOUND = "File %s does not exist";
  private static final String LOG_TDS_FILE_PATH = "The TDS file local full path is {}";

  /**
   * Constructor to instantiate a TDS File handler instance.
   */
  public TdsFileHandler() {}

  /**
   * This helper method fetches the tds file object for the given tdsFilePath.
   *
   * @param tdsFilePath the path to the tds file on filesystem
   * @return fetched tds file
   * @throws FileNotFoundException if the file path doesn't exist
   */
  public File getTdsFile(String tdsFilePath) throws FileNotFoundException {
    // The existence check and the log both use the resolved path, not the path passed in.
    String resolvedPath = LoomFileUtils.resolveSampleTflOutputPath(tdsFilePath);

    log.info(LOG_TDS_FILE_PATH, resolvedPath);

    File tdsFile = new File(resolvedPath);

    checkFileExists(tdsFile, resolvedPath);

    return tdsFile;
  }

  /**
   * The message carries the resolved path, so it can differ from the caller's argument.
   */
  private void checkFileExists(File file, String filePath) throws FileNotFoundException {
    if (!file.exists()) {
      throw new FileNotFoundException(String.format(ERROR_FILE_NOT_FOUND, filePath));
    }
  }

  /**
   * This helper method fetches the tds file string as bytes of tds file data.
   *
   * @param tdsFile the tds file object
   * @return the tds file string
   * @throws IOException if there is any issue reading the file
   */
  public String getTdsString(File tdsFile) throws IOException {
    // Reads the whole file into memory and always decodes it as UTF-8, whatever encoding the XML
    // declaration names.
    byte[] tdsFileBytes = Files.readAllBytes(Paths.get(tdsFile.getAbsolutePath()));
    return new String(tdsFileBytes, StandardCharsets.UTF_8);
  }

  /**
   * Transforms the TDS XML string to engine-backed format using secure DOM parser. This method
   * correctly handles CDATA sections and special characters.
   *
   * @param tdsString The original TDS XML string
   * @param extractPathInZip the extract path to set as dbname on hyper connections, may be null
   * @return The transformed TDS XML string for engine backing
   */
  public String transformTdsString(String tdsString, String extractPathInZip) {
    if (tdsString == null) {
      return null;
    }

    try {
      DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
      // Parsing from a StringReader uses the string's characters as they are; the declared
      // encoding plays no part in decoding.
      Document document = builder.parse(new InputSource(new StringReader(tdsString)));

      transformTdsDocument(document, extractPathInZip);

      return documentToString(document);
    } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
      log.error("Failed to transform TDS XML using secure DOM parser", e);
      throw new RuntimeException("Failed to transform TDS XML", e);
    }
  }

  private void transformTdsDocument(Document document, String extractPathInZip) {
    // Matches every "connection" element at any depth. Only attributes change in the loop, so the
    // live list keeps its length.
    NodeList connections = document.getElementsByTagName("connection");

    for (int i = 0; i < connections.getLength(); i++) {
      Element connection = (Element) connections.item(i);
      transformConnectionElement(connection, extractPathInZip);
    }
  }

  /**
   * Only "hyper" connections get extract-engine and a new dbname. Every connection, hyper or not,
   * then has authentication, server and port blanked and access_mode removed.
   */
  private void transformConnectionElement(Element connection, String extractPathInZip) {
    String classAttribute = connection.getAttribute("class");

    if ("hyper".equals(classAttribute)) {
      connection.setAttribute("extract-engine", "true");

      // dbname is replaced only if it already exists; it is never added. A null extract path
      // leaves it unchanged.
      if (extractPathInZip != null && connection.hasAttribute("dbname")) {
        connection.setAttribute("dbname", extractPathInZip);
      }
    }

    // These attributes are kept with an empty value, unlike access_mode, which is removed
    // outright.
    removeConnectionAttribute(connection, "authentication", "");
    removeConnectionAttribute(connection, "server", "");
    removeConnectionAttribute(connection, "port", "");

    connection.removeAttribute("access_mode");
  }

  private void removeConnectionAttribute(Element connection, String attributeName,
      String defaultValue) {
    // Attributes that are absent stay absent. With an empty default, both branches write the same
    // value.
    if (connection.hasAttribute(attributeName)) {
      if (defaultValue.isEmpty()) {
        connection.setAttribute(attributeName, "");
      } else {
        connection.setAttribute(attributeName, defaultValue);
      }
    }
  }

  /**
   * Writes an XML declaration with no indenting. The declaration names UTF-8, so any bytes made
   * from this string must be UTF-8 to match it.
   */
  private String documentToString(Document document) throws TransformerException {
    TransformerFactory factory = TransformerFactory.newInstance();

    configureTransformerSecurity(factory);

    Transformer transformer = factory.newTransformer();

    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    transformer.setOutputProperty(OutputKeys.INDENT, "no");
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

    StringWriter writer = new StringWriter();
    transformer.transform(new DOMSource(document), new StreamResult(writer));

    return writer.toString();
  }

  /**
   * Configures the provided TransformerFactory to use secure XML processing features. This prevents
   * certain types of XML-based attacks, such as XXE (XML External Entity) attacks.
   */
  private void configureTransformerSecurity(TransformerFactory factory)
      throws TransformerConfigurationException {
    factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_DTD, "");
    factory.setAttribute(javax.xml.XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
  }
}
