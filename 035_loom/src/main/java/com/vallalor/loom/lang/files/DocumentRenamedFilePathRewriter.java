/*
 * Rewrites, in place, the file references held in connection attribute maps, input nodes and
 * extensibility nodes after a referenced file has been given a new name. Two static tables, built
 * once when the class loads, map a connection class string to an ordered list of rewriter
 * functions. rewriteConnection and rewriteInputNode look up the class and run each listed function
 * in turn, and classes missing from a table are left untouched. Most rewriters change a value only
 * when one is already present, so absent attributes are not added.
 */
package com.vallalor.loom.lang.files;

import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadSql;
import com.vallalor.loom.doc.fileformat.v1.Relation;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion;
import com.vallalor.loom.exceptions.frontend.InvalidPrepParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Rewrites the file paths in a document whose referenced files have been renamed.
 */
public class DocumentRenamedFilePathRewriter {

  /**
   * Rewrites one attribute of a connection's attribute map in place so that it names the renamed
   * file.
   */
  private interface ConnectionAttributeRewriter {
    void accept(@Nonnull Map<String, String> connectionAttrs, @Nonnull String renamedFilename);
  }

  /**
   * Rewrites part of an input node; originalFilename lets the union rewriters pick out only the
   * generated inputs that still refer to the old file.
   */
  private interface InputNodeAttributeRewriter {
    void accept(@Nonnull InputNode inputNode, @Nonnull String originalFilename, @Nonnull String renamedFilename,
                ParameterScope parameterScope) throws InvalidPrepParameterException;
  }

  /**
   * Keyed by the connection's class attribute; each key here maps to exactly one rewriter:
   * filename for the six file-based classes, dbname for hyper.
   */
  private static final Map<String, List<ConnectionAttributeRewriter>> connectionAttributeRewriters =
      initializeConnectionAttributeRewriters();

  /**
   * Unlike the connection table, stat-direct maps to two rewriters run in list order (filename,
   * then relation), and ogrdirect rewrites only the relation, not the filename.
   */
  private static final Map<String, List<InputNodeAttributeRewriter>> inputNodeAttributeRewriters =
      initializeInputNodeAttributeRewriters();

  /**
   * Static utility holder, so instances are never created.
   */
  private DocumentRenamedFilePathRewriter() {
  }

  private static Map<String, List<ConnectionAttributeRewriter>> initializeConnectionAttributeRewriters() {
    Map<String, List<ConnectionAttributeRewriter>> map = new HashMap<>();

    String[] resolveFilenameOnlyClasses = new String[]{"excel-direct", "msaccess", "pdf", "textscan", "stat-direct", "ogrdirect"};
    for (String key : resolveFilenameOnlyClasses) {
      // computeIfAbsent appends to any existing list, so a key listed twice would run its rewriter
      // twice.
      map.computeIfAbsent(key, k -> new ArrayList<>()).add(
          DocumentRenamedFilePathRewriter::resolveFilenameAttr);
    }

    map.computeIfAbsent("hyper", k -> new ArrayList<>()).add(
        DocumentRenamedFilePathRewriter::resolveDbnameAttr);

    return map;
  }

  private static Map<String, List<InputNodeAttributeRewriter>> initializeInputNodeAttributeRewriters() {
    Map<String, List<InputNodeAttributeRewriter>> map = new HashMap<>();

    String[] resolveFilenameOnlyClasses = new String[]{"excel-direct", "msaccess", "pdf", "textscan"};
    for (String key : resolveFilenameOnlyClasses) {
      map.computeIfAbsent(key, k -> new ArrayList<>()).add(
          DocumentRenamedFilePathRewriter::resolveNodeFilenameAttr);
    }

    // stat-direct rewrites both the filename and the relation table
    map.computeIfAbsent("stat-direct", k -> new ArrayList<>()).addAll(Arrays.asList(
        DocumentRenamedFilePathRewriter::resolveNodeFilenameAttr,
        DocumentRenamedFilePathRewriter::resolveNodeRelationAttr));

    map.computeIfAbsent("ogrdirect", k -> new ArrayList<>()).add(
        DocumentRenamedFilePathRewriter::resolveNodeRelationAttr);

    map.computeIfAbsent("hyper", k -> new ArrayList<>()).add(
        DocumentRenamedFilePathRewriter::resolveNodeDbnameAttr);

    return map;
  }

  public static void rewriteConnection(@Nonnull Map<String, String> connectionAttrs, @Nonnull String renamedFilename) {
    // A connection with no class attribute yields a null key; HashMap.get(null) finds nothing
    // here, so such connections are skipped.
    List<ConnectionAttributeRewriter> classRewriters = connectionAttributeRewriters.get(connectionAttrs.get("class"));
    if (classRewriters != null) {
      for (ConnectionAttributeRewriter rewriterFn : classRewriters) {
        rewriterFn.accept(connectionAttrs, renamedFilename);
      }
    }
  }

  public static void rewriteExtensibilityNode(@Nonnull ExtensibilityNode node, @Nonnull String renamedFilename) {
    // Only rewrite the path when it is already set
    if (node.getSetupParameters().get("scriptTempRelativePath") != null) {
      // The stored path is the node id and the new name joined by a slash, e.g. id n7 and name
      // data.csv give n7/data.csv.
      node.getSetupParameters().put("scriptTempRelativePath", node.getId() + "/" + renamedFilename);
    }
  }

  /**
   * The new name arrives as truncatedFilename and is handed to each rewriter as its
   * renamedFilename; the class is taken from connectionClass, not read from the node.
   */
  public static void rewriteInputNode(String connectionClass, InputNode inputNode, String originalFilename, String truncatedFilename, ParameterScope parameterScope) throws InvalidPrepParameterException {
    List<InputNodeAttributeRewriter> classRewriters = inputNodeAttributeRewriters.get(connectionClass);
    if (classRewriters != null) {
      for (InputNodeAttributeRewriter rewriterFn : classRewriters) {
        rewriterFn.accept(inputNode, originalFilename, truncatedFilename, parameterScope);
      }
    }
  }

  /**
   * A key mapped to null counts as absent and is not overwritten.
   */
  private static void resolveFilenameAttr(@Nonnull Map<String, String> connectionAttrs, @Nonnull String renamedFilename) {
    if (connectionAttrs.get("filename") != null) {
      connectionAttrs.put("filename", renamedFilename);
    }
  }

  private static void resolveNodeFilenameAttr(InputNode inputNode, String originalFilename, String renamedFilename,
                                              ParameterScope parameterScope) throws InvalidPrepParameterException {
    // The node's own filename is rewritten without comparing it to originalFilename; only the
    // generated inputs of a union are filtered.
    resolveFilenameAttr(inputNode.getConnectionAttributes(parameterScope), renamedFilename);
    if (inputNode instanceof LoadInputUnion) {
      for (InputUnionInput inputUnionInput : ((LoadInputUnion<?>) inputNode).getGeneratedInputs()) {
        Map<String, String> connectionAttrs = inputUnionInput.inputNode.getConnectionAttributes(parameterScope);
        // only generated inputs that point at the original file are renamed
        if (connectionAttrs.get("filename").equals(originalFilename)) {
          resolveFilenameAttr(connectionAttrs, renamedFilename);
        }
      }
    }
  }

  /**
   * Same null-means-absent rule as resolveFilenameAttr, applied to the dbname key.
   */
  private static void resolveDbnameAttr(@Nonnull Map<String, String> connectionAttrs, @Nonnull String renamedFilename) {
    if (connectionAttrs.get("dbname") != null) {
      connectionAttrs.put("dbname", renamedFilename);
    }
  }

  /**
   * Ignores originalFilename and union inputs; only the node's own dbname is rewritten.
   */
  private static void resolveNodeDbnameAttr(InputNode inputNode, String originalFilename, String renamedFilename,
                                             ParameterScope parameterScope) {
    resolveDbnameAttr(inputNode.getConnectionAttributes(parameterScope), renamedFilename);
  }

  private static void resolveRelationAttr(Relation relation, String renamedName) {
    // The table is written as a bracketed name
    if (relation.getTable() != null) {
      // E.g. the new name sales.sav becomes the table [sales.sav], stored as a literal
      // StringParameter that replaces whatever parameter was there.
      relation.setTable(new StringParameter(String.format("[%s]", renamedName)));
    }
  }

  private static void resolveNodeRelationAttr(InputNode inputNode, String originalFilename, String renamedFilename,
                                              ParameterScope parameterScope) {
    // Node types other than LoadSql and LoadStatInputUnion are left unchanged.
    if (inputNode instanceof LoadSql) {
      resolveRelationAttr(((LoadSql) inputNode).getRelation(), renamedFilename);
    }
    // a stat union also rewrites the relations of its generated inputs that point at the original file
    else if (inputNode instanceof LoadStatInputUnion) {
      resolveRelationAttr(((LoadStatInputUnion) inputNode).getRelation(), renamedFilename);

      // Only generated inputs that are LoadSql nodes have a relation to compare.
      for (InputUnionInput generatedInputUnionInput : ((LoadStatInputUnion) inputNode).getGeneratedInputs()) {
        if (generatedInputUnionInput.inputNode instanceof LoadSql) {
          Relation relation = ((LoadSql) generatedInputUnionInput.inputNode).getRelation();
          // The table's resolved value is compared with the bracketed original name, the same form
          // resolveRelationAttr writes, so original old.sav matches only the exact string
          // [old.sav].
          if (relation.getTable().getValue(parameterScope).equals(String.format("[%s]", originalFilename))) {
            resolveRelationAttr(relation, renamedFilename);
          }
        }
      }
    }
  }

  // Clears the file pattern and marks it inclusive so that all files are included.
  public static void setNodeFilePatternAttrIncludeAll(InputNode inputNode) {
    // Any other node type is ignored.
    if (inputNode instanceof LoadFileInputUnion) {
      ((LoadFileInputUnion) inputNode).setFilePattern("");
      ((LoadFileInputUnion) inputNode).setInclusiveFilePattern(BoolParameter.TRUE);
    }
  }
}
