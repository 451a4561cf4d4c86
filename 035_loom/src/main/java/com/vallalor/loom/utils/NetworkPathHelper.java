package com.vallalor.loom.utils;

import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.FileParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.WriteToCsv;
import com.vallalor.loom.doc.fileformat.v1.WriteToHyper;
import com.vallalor.loom.doc.fileformat.v1.WriteToJson;
import com.vallalor.loom.doc.fileformat.v1.WriteToTde;
import com.vallalor.loom.doc.fileformat.v2021_1_1.WriteToExcel;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

@Slf4j
public class NetworkPathHelper {

  /**
   * Apply the network path translation logic to all keys that relate to network paths, in an
   * HashMap. If not a Linux system, simply return the Hash as is.
   *
   * @param connectionAttrs the hash of connection attributes to be translated
   * @return The new Hashmap object, with network path values translated
   */
  public static HashMap<String, String> translateLinuxNetworkPaths(
      Map<String, String> connectionAttrs) {
    HashMap<String, String> translatedAttrs = new HashMap<>(connectionAttrs);

    // Translate the network paths for Linux only
    if (!SystemUtils.IS_OS_LINUX) {
      log.info("Not a Linux system, skipping translation");
      return translatedAttrs;
    }

    // Try with filename first
    String filename = translatedAttrs.getOrDefault("filename", "");
    if (StringUtils.isNotEmpty(filename)) {
      var translatedFilename = ConfigUtils.translateIfLinuxAndUNCPath(filename);
      if (!filename.equals(translatedFilename)) {
        translatedAttrs.put("filename", translatedFilename);
        log.info("Filename {} translated to {}.", filename, translatedFilename);
      }
    }

    // Now try with directory
    String directory = translatedAttrs.getOrDefault("directory", "");
    if (StringUtils.isNotEmpty(directory)) {
      var translatedDirectory = ConfigUtils.translateIfLinuxAndUNCPath(directory);
      if (!directory.equals(translatedDirectory)) {
        translatedAttrs.put("directory", translatedDirectory);
        log.info("Directory {} translated to {}.", directory, translatedDirectory);
      }
    }

    // And now try with DB, if applicable
    String dbname = translatedAttrs.getOrDefault("dbname", "");
    if (StringUtils.isNotEmpty(dbname)) {
      var translatedDBName = ConfigUtils.translateIfLinuxAndUNCPath(dbname);
      if (!dbname.equals(translatedDBName)) {
        translatedAttrs.put("dbname", translatedDBName);
        log.info("DBName {} translated to {}.", dbname, translatedDBName);
      }
    }

    return translatedAttrs;
  }

  /**
   * Apply the network path translation logic to the output path parameters in the save
   * specification section of a flow.
   *
   * @param outputNode The save specification output node, which may be an OutputNode type.
   * @param parameterScope The parameter scope under which the values are being evaluated.
   */
  public static void translateLinuxOutputNetworkPaths(
      com.vallalor.loom.doc.fileformat.Node outputNode, ParameterScope parameterScope) {
    if (!SystemUtils.IS_OS_LINUX) {
      log.info("Not a Linux system, skipping translation");
      return;
    }

    // Return if node info is null
    if (outputNode == null) {
      return;
    }

    // If HyperOutput, translate the hyper path and TDS path
    // skip the logic if no change after translation
    if (outputNode instanceof WriteToHyper) {
      String filePath =
          ((WriteToHyper) outputNode).getHyperOutputFile().getValue(parameterScope).getPath();
      String translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
      if (!filePath.equals(translatedPath)) {
        ((WriteToHyper) outputNode).setHyperOutputFile(new FileParameter(translatedPath));
      }

      if (((WriteToHyper) outputNode).getTdsOutput() != null) {
        filePath = ((WriteToHyper) outputNode).getTdsOutput().getValue(parameterScope).getPath();
        translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
        if (!filePath.equals(translatedPath)) {
          ((WriteToHyper) outputNode).setTdsOutput(new FileParameter(translatedPath));
        }
      }
    } else if (outputNode instanceof WriteToTde) {
      // If TDEOutput, translate the TDE path and TDS path
      String filePath =
          ((WriteToTde) outputNode).getTdeOutput().getValue(parameterScope).getPath();
      String translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
      if (!filePath.equals(translatedPath)) {
        ((WriteToTde) outputNode).setTdeOutput(new FileParameter(translatedPath));
      }

      filePath = ((WriteToTde) outputNode).getTdsOutput().getValue(parameterScope).getPath();
      translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
      if (!filePath.equals(translatedPath)) {
        ((WriteToTde) outputNode).setTdsOutput(new FileParameter(translatedPath));
      }
    } else if (outputNode instanceof WriteToExcel) {
      // If ExcelOutput, translate the Excel path
      String filePath =
          ((WriteToExcel) outputNode).getExcelOutputFile().getValue(parameterScope).getPath();
      String translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
      if (!filePath.equals(translatedPath)) {
        ((WriteToExcel) outputNode).setExcelOutputFile(new FileParameter(translatedPath));
      }
    } else if (outputNode instanceof WriteToCsv) {
      // If CSV Output, translate the CSV path
      String filePath =
          ((WriteToCsv) outputNode).getCsvOutputFile().getValue(parameterScope).getPath();
      String translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
      if (!filePath.equals(translatedPath)) {
        ((WriteToCsv) outputNode).setCsvOutputFile(new FileParameter(translatedPath));
      }
    } else if (outputNode instanceof WriteToJson) {
      // If JSON Output, translate the JSON path
      String filePath =
          ((WriteToJson) outputNode).getJsonOutputFile().getValue(parameterScope).getPath();
      String translatedPath = ConfigUtils.translateIfLinuxAndUNCPath(filePath);
      if (!filePath.equals(translatedPath)) {
        ((WriteToJson) outputNode).setJsonOutputFile(new FileParameter(translatedPath));
      }
    }
  }
}
