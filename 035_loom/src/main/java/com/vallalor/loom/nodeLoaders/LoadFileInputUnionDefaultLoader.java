package com.vallalor.loom.nodeLoaders;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.NodeProperty;
import com.vallalor.loom.doc.fileformat.parameters.BoolParameter;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_2_1.InputUnionInputPresModel;
import com.vallalor.loom.exceptions.frontend.NoFileMatchedException;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.nodeCache.InputNodeCacheService;
import com.vallalor.loom.unionFilter.FileFilterUtils;
import com.vallalor.loom.utils.TableNameUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Loads an input union of files: finds the files under the connection's directory whose names match the union's
 * pattern (and, for the newer format, pass its file filters), loads each file as an input node of its own (the
 * subclass's fillOutDefaultsImpl), and sets the union's fields to the union of the inputs' fields plus the file path
 * field. Loaded unions are kept in the input node cache.
 */
public abstract class LoadFileInputUnionDefaultLoader extends LoadInputUnionDefaultLoader {

  /** The file extensions (lower case, without the dot) this union reads. */
  protected abstract Set<String> getFileExtensions();

  /** Loads the matched files into the union's generated inputs and fields. */
  protected abstract LoadInputUnion fillOutDefaultsImpl(LoadInputUnion inputUnionNode, ParameterScope parameterScope,
                                                        Map<String, String> connectionAttributes,
                                                        FlowEditSession flowEditSession) throws LoomException;

  /** Checks the node is one this loader loads. */
  protected void checkNode(LoadInputUnion inputUnionNode) {
  }

  /** Forgets what an earlier load found, so a refresh searches and loads the files again. */
  protected void cleanNode(LoadInputUnion inputUnionNode) {
    inputUnionNode.setGeneratedInputs(new ArrayList<>());
    if (inputUnionNode instanceof LoadFileInputUnion) {
      ((LoadFileInputUnion<?>) inputUnionNode).setErrorOnLoadFiles(new LinkedHashMap<>());
    }
  }

  @Override
  public Pair<Node, Map<String, NodeProperty>> fillOutDefaults(Node inputUnionNode, ParameterScope parameters,
                                                               FlowEditSession editSession,
                                                               Map<String, String> origConnectionAttrs)
      throws LoomException {
    LoadInputUnion<?> inputUnion = (LoadInputUnion<?>) inputUnionNode;
    checkNode(inputUnion);
    return Pair.of(fillOutDefaultsImpl(inputUnion, parameters, origConnectionAttrs, editSession), ImmutableMap.of());
  }

  @Override
  public Node refresh(Node inputUnionNode, ParameterScope parameterScope, FlowEditSession editSession,
                      Map<String, String> origConnectionAttrs) throws LoomException {
    cleanNode((LoadInputUnion<?>) inputUnionNode);
    return load(inputUnionNode, parameterScope, editSession, origConnectionAttrs);
  }

  /**
   * Calls the union node's public method of that name with the given arguments, whatever the node's format version:
   * the versions name their matched files, separators and filters alike but declare them on different classes. A
   * method the node doesn't have gives null.
   */
  public static Object invokeInputUnionMethod(LoadFileInputUnion inputUnion, String methodName, Object... args) {
    Object[] arguments = args == null ? new Object[] {null} : args;
    for (Method method : inputUnion.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.getParameterCount() == arguments.length) {
        try {
          return method.invoke(inputUnion, arguments);
        } catch (IllegalAccessException | IllegalArgumentException e) {
          throw new IllegalStateException("Cannot call " + methodName + " on " + inputUnion.getClass(), e);
        } catch (InvocationTargetException e) {
          throw new IllegalStateException("Failed calling " + methodName + " on " + inputUnion.getClass(),
              e.getCause());
        }
      }
    }
    return null;
  }

  /** The directory the union's files are found in: the connection's directory. */
  protected String getSourceDirectory(ParameterScope parameterScope, Map<String, String> connectionAttributes)
      throws LangUserException {
    return DefaultLoaderUtils.getSourceDirectoryAbsolutePathStringFromAttrs(connectionAttributes);
  }

  /** The file name pattern; no pattern matches every name. */
  protected String getMatchingPattern(String pattern, BoolParameter inclusivePattern) {
    return StringUtils.isEmpty(pattern) ? "*" : pattern;
  }

  /** Whether matching names are kept (true, also when unset) or left out. */
  protected boolean isInclusivePattern(BoolParameter inclusivePattern) {
    return inclusivePattern == null || !Boolean.FALSE.equals(inclusivePattern.getValue(ParameterScope.EMPTY));
  }

  /** Whether files in subdirectories are searched too (false when unset). */
  protected boolean isSubDirectoryIncluded(BoolParameter includeSubDirectory) {
    return includeSubDirectory != null && Boolean.TRUE.equals(includeSubDirectory.getValue(ParameterScope.EMPTY));
  }

  /** How many loader threads read the matched files: one a file, up to the processors, at least one. */
  public int getNumOfThreads(int numOfFiles) {
    return Math.max(1, Math.min(numOfFiles, Runtime.getRuntime().availableProcessors()));
  }

  private boolean hasFileExtension(Path file) {
    String name = file.getFileName().toString();
    int dot = name.lastIndexOf('.');
    return dot >= 0 && getFileExtensions().contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
  }

  private List<Path> listFiles(String rootDirectory, boolean includeSubDirectory) throws LangUserException {
    Path root = Paths.get(rootDirectory);
    try (Stream<Path> files = includeSubDirectory ? Files.walk(root) : Files.list(root)) {
      return files.filter(Files::isRegularFile).filter(this::hasFileExtension).sorted()
          .collect(Collectors.toList());
    } catch (IOException e) {
      throw new NoFileMatchedException(noMatch(), new File(rootDirectory), "*");
    }
  }

  private static ServerStatusInfo noMatch() {
    return new ServerStatusInfo(new TableauErrorCode(-1508624347), TableauErrorSource.Content,
        TableauStatusCode.NOT_FOUND);
  }

  /**
   * The absolute paths of the files under rootDirectory with this union's extensions whose names match (or, not
   * inclusive, don't match) the pattern. None throws NoFileMatchedException.
   */
  protected List<String> enumerateMatchedFiles(String rootDirectory, String filePattern, boolean isInclusivePattern,
                                               boolean includeSubDirectory) throws LangUserException {
    Pattern pattern = PatternUtils.buildCaseInsensitivePattern(filePattern);
    List<String> matched = new ArrayList<>();
    for (Path file : listFiles(rootDirectory, includeSubDirectory)) {
      boolean matches = pattern.matcher(file.getFileName().toString()).matches();
      if (matches == isInclusivePattern) {
        matched.add(file.toAbsolutePath().toString());
      }
    }
    if (matched.isEmpty()) {
      throw new NoFileMatchedException(noMatch(), new File(rootDirectory), filePattern);
    }
    return matched;
  }

  /** The files a union of the first format matches, by its file pattern. */
  protected List<String> enumerateMatchedFiles(LoadFileInputUnion inputUnion, ParameterScope parameterScope,
                                               Map<String, String> connectionAttributes) throws LangUserException {
    return enumerateMatchedFiles(getSourceDirectory(parameterScope, connectionAttributes),
        getMatchingPattern(inputUnion.getFilePattern(), inputUnion.getInclusiveFilePattern()),
        isInclusivePattern(inputUnion.getInclusiveFilePattern()),
        isSubDirectoryIncluded(inputUnion.getIncludeSubDirectory()));
  }

  /**
   * The files a union of the newer format matches: its pattern as above, then its file filters over each file's
   * name, size and dates. Absolute file names.
   */
  @SuppressWarnings("unchecked")
  protected List<InputUnionInputPresModel> enumerateMatchedInputFiles(LoadFileInputUnion inputUnion,
                                                                      ParameterScope parameterScope,
                                                                      Map<String, String> connectionAttributes)
      throws LangUserException {
    String rootDirectory = getSourceDirectory(parameterScope, connectionAttributes);
    List<InputUnionInputPresModel> inputs = new ArrayList<>();
    for (String file : enumerateMatchedFiles(inputUnion, parameterScope, connectionAttributes)) {
      inputs.add(describeFile(file));
    }
    List<com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter> filters =
        (List<com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter>)
            invokeInputUnionMethod(inputUnion, "getInputFileFilters");
    FileFilterUtils.filterInputs(inputs, filters);
    if (inputs.isEmpty()) {
      throw new NoFileMatchedException(noMatch(), new File(rootDirectory), filters);
    }
    return inputs;
  }

  private static InputUnionInputPresModel describeFile(String file) {
    InputUnionInputPresModel input = new InputUnionInputPresModel().setFileName(file);
    try {
      BasicFileAttributes attributes = Files.readAttributes(Paths.get(file), BasicFileAttributes.class);
      input.setSize(attributes.size())
          .setDateCreated(attributes.creationTime().toMillis())
          .setDateModified(attributes.lastModifiedTime().toMillis())
          .setDateAccessed(attributes.lastAccessTime().toMillis());
    } catch (IOException e) {
      // A file gone since it was listed keeps only its name.
    }
    return input;
  }

  /**
   * Refreshes the creation dates of the union's matched inputs from their files; true when one changed.
   */
  @SuppressWarnings("unchecked")
  protected boolean updateFileCreationTimeForInputUnion(LoadFileInputUnion inputUnion, LoadFileInputUnion cached) {
    List<InputUnionInputPresModel> inputs =
        (List<InputUnionInputPresModel>) invokeInputUnionMethod(inputUnion, "getMatchedInputs");
    if (inputs == null) {
      return false;
    }
    boolean updated = false;
    for (InputUnionInputPresModel input : inputs) {
      File file = new File(input.getFileName());
      if (!file.isAbsolute()) {
        continue;
      }
      Long created = describeFile(file.getPath()).getDateCreated();
      if (created != null && !created.equals(input.getDateCreated())) {
        input.setDateCreated(created);
        updated = true;
      }
    }
    return updated;
  }

  /**
   * Records a union of the newer format's load: the inputs used, their fields, the generated inputs, the files that
   * failed to load, and the table name and path fields.
   */
  protected void resetInputUnion(LoadFileInputUnion inputUnion, List<InputUnionInputPresModel> usedInputs,
                                 List<InputUnionInput> unionInputs, Map<String, String> errorOnLoadFiles,
                                 ParameterScope parameterScope) throws LangUserException, MaestroDocumentException {
    List<FieldParameter> reservedFields = inputUnion.getFields();
    invokeInputUnionMethod(inputUnion, "setMatchedInputs", usedInputs);
    inputUnion.setFields(buildInputUnionFields(unionInputs));
    inputUnion.setGeneratedInputs(unionInputs);
    inputUnion.setErrorOnLoadFiles(errorOnLoadFiles);
    DefaultLoaderUtils.reserveChangedFields(inputUnion, parameterScope, reservedFields);
    addTableNameAndPathFields(inputUnion);
  }

  /** Keeps the loaded union in the input node cache. */
  protected void cacheLoadInputUnion(LoadInputUnion inputUnion, ParameterScope parameterScope,
                                     Map<String, String> connectionAttributes, FlowEditSession flowEditSession)
      throws MaestroDocumentException {
    InputNodeCacheService.putLoadedInputNode(inputUnion, connectionAttributes, inputUnion, flowEditSession,
        parameterScope);
  }

  /**
   * The union's fields: each name of the inputs' fields once, in the order first seen; a name whose type differs
   * between inputs is a string.
   */
  public static List<FieldParameter> buildInputUnionFields(List<InputUnionInput> unionInputs) {
    Map<String, FieldParameter> fields = new LinkedHashMap<>();
    for (InputUnionInput unionInput : unionInputs) {
      List<FieldParameter> inputFields = unionInput.inputNode.getFields();
      if (inputFields == null) {
        continue;
      }
      for (FieldParameter field : inputFields) {
        String name = field.getName().getValue(ParameterScope.EMPTY);
        FieldParameter existing = fields.get(name);
        if (existing == null) {
          fields.put(name, new FieldParameter(field.getName(), field.getType(), field.getCollation(),
              field.getCaption(), new IntParameter(fields.size()), field.getIsGenerated()));
        } else if (!StringUtils.equals(type(existing), type(field))) {
          existing.setType(new StringParameter("string"));
        }
      }
    }
    return new ArrayList<>(fields.values());
  }

  private static String type(FieldParameter field) {
    return field.getType() == null ? null : field.getType().getValue(ParameterScope.EMPTY);
  }

  private static Set<String> fieldNames(LoadInputUnion<?> inputUnion) {
    Set<String> names = new HashSet<>();
    if (inputUnion.getFields() != null) {
      for (FieldParameter field : inputUnion.getFields()) {
        names.add(field.getName().getValue(ParameterScope.EMPTY));
      }
    }
    return names;
  }

  private static void addStringField(LoadInputUnion<?> inputUnion, String name) {
    List<FieldParameter> fields = inputUnion.getFields() != null ? new ArrayList<>(inputUnion.getFields())
        : new ArrayList<>();
    fields.add(new FieldParameter(new StringParameter(name), new StringParameter("string"), null, null,
        new IntParameter(fields.size()), true));
    inputUnion.setFields(fields);
  }

  /** Adds the field naming each row's table (input) to the union; returns its name. */
  protected String addTableNameField(LoadInputUnion inputUnion) {
    String name = TableNameUtils.generateTableNameFieldName(fieldNames(inputUnion));
    addStringField(inputUnion, name);
    return name;
  }

  /** Adds the fields a union's rows carry about their source: see addTableNameAndPathFieldsImpl. */
  protected void addTableNameAndPathFields(LoadInputUnion inputUnion)
      throws LangUserException, MaestroDocumentException {
    addTableNameAndPathFieldsImpl(inputUnion);
  }

  /** Adds the field with each row's file path and records its name on the union. */
  protected void addTableNameAndPathFieldsImpl(LoadInputUnion inputUnion)
      throws LangUserException, MaestroDocumentException {
    String name = TableNameUtils.generatePathFieldName(fieldNames(inputUnion));
    addStringField(inputUnion, name);
    if (inputUnion instanceof LoadFileInputUnion) {
      ((LoadFileInputUnion<?>) inputUnion).setPathNameField(name);
    }
  }
}
