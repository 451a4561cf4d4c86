/*
 * Base factory for executors that run a script read from disk. create checks that scripts are
 * enabled and that a file path and a function name are present. It then fetches the backend
 * configuration, reads the script as UTF-8 text and passes all three to the subclass's create
 * method. Each failure becomes a FileSystemScriptException that carries this factory's resource
 * bundle, the property concerned and a message id.
 */
package com.vallalor.loom.extensibility.fileSystem;

import static com.vallalor.loom.extensibility.fileSystem.FileBaseScriptConfigKeys.FILE_NAME_KEY;
import static com.vallalor.loom.extensibility.fileSystem.FileBaseScriptConfigKeys.FUNCTION_NAME_KEY;
import static com.vallalor.loom.extensibility.fileSystem.FileBaseScriptConfigKeys.UNPACKAGED_FILE_NAME_KEY;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.FUNCTION_NAME;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.NO_FUNCTION_NAME;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.NO_SCRIPT_FILE;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.SCRIPT_EXECUTION_DISABLED;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.SCRIPT_FILE_NOT_EXIST;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.SCRIPT_FILE_PATH_NOT_ALLOWED;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.SCRIPT_FILE_PATH_PROPERTY;
import static com.vallalor.loom.extensibility.fileSystem.FileBasedExceptionConstants.SERVER;

import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.extensibility.BackendConfiguration;
import com.vallalor.loom.extensibility.ConfigurationException;
import com.vallalor.loom.extensibility.ScriptExecutorFactory;
import com.vallalor.loom.extensibility.security.CredentialsConfiguration;
import com.vallalor.loom.plugin.PluginExecutionException;
import com.vallalor.loom.plugin.PluginExecutor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * TConfig ties the backend configuration to the type that subclasses receive in their create
 * method.
 */
public abstract class FileBasedExecutorFactory<TConfig extends CredentialsConfiguration> implements ScriptExecutorFactory {

	/**
	 * With the disabled-scripts configuration, every create call throws.
	 */
	private final BackendConfiguration<TConfig> backendConfiguration;
	private final String resourceBundle;

	/**
	 * Creates a new factory using the given script runner configuration.
	 *
	 * If BackendConfiguration#disabledScriptsConfig is passed that will effectively kill the plugin.
	 *
	 * @param backendConfiguration a configuration of the script executor
	 */
	protected FileBasedExecutorFactory(BackendConfiguration<TConfig> backendConfiguration, String resourceBundle) {
		this.backendConfiguration = backendConfiguration;
		this.resourceBundle = resourceBundle;
	}

	/**
	 * Subclasses build the concrete executor. The script argument holds the file's text, not its
	 * path.
	 */
	protected abstract PluginExecutor create(TConfig configuration, String script, String functionName);

	@Override
	public final PluginExecutor create(Map<String, String> setupParams, Map<String, String> executionParams) {
		// This check runs first, so a disabled backend fails before any parameter is examined or
		// any file is read.
		if (!backendConfiguration.areScriptsAllowed()) {
			throw new FileSystemScriptException(resourceBundle, SERVER, SCRIPT_EXECUTION_DISABLED);
		}
		// Validation runs before any reading, so a blank path or a blank function name reports its
		// own message instead of a file error.
		validateSetupParameters(setupParams);
		validateExecutionParameters(executionParams);

		final String filePath = getFilePath(setupParams);
		final String functionName = executionParams.get(FUNCTION_NAME_KEY);
		// Java evaluates arguments from left to right, so the configuration is fetched, and may
		// fail, before the script file is read.
		return create(getConfiguration(), loadScript(filePath), functionName);
	}

	private String getFilePath(Map<String, String> setupParams) {
		// getOrDefault only falls back when the key is absent. A present but blank scriptFilePath
		// is returned as it is, and validation then fails even if an unpackaged path exists.
		return setupParams.getOrDefault(FILE_NAME_KEY, setupParams.get(UNPACKAGED_FILE_NAME_KEY));
	}

	private void validateSetupParameters(Map<String, String> setupParams)
			throws PluginExecutionException {

		// Check that the user has specified a script to run.
		final String scriptFileName = getFilePath(setupParams);
		// isBlank treats a null, empty or whitespace-only path alike.
		if (StringUtils.isBlank(scriptFileName)) {
			throw new FileSystemScriptException(resourceBundle, SCRIPT_FILE_PATH_PROPERTY, NO_SCRIPT_FILE);
		}
	}

	private void validateExecutionParameters(Map<String, String> runParams)
			throws PluginExecutionException {

		// Check that the user specifies a function to call.
		final String functionName = runParams.get(FUNCTION_NAME_KEY);
		// A missing key and a blank value both fail the same way.
		if (StringUtils.isBlank(functionName)) {
			throw new FileSystemScriptException(resourceBundle, FUNCTION_NAME, NO_FUNCTION_NAME);
		}
	}

	private String loadScript(String filePath) {
		try {
			// The script is rejoined with single \n separators and no trailing newline, so a file
			// with the lines a and b, each terminated, yields "a\nb".
			Path path = Paths.get(filePath);
			// The location check only applies to paths that exist; a missing file skips it and
			// fails in readAllLines with an IOException.
			if (Files.exists(path) && !ConfigUtils.isInputFileLocationAllowed(path.toAbsolutePath().toString())) {
				// Only this message receives the raw path as an extra argument.
				throw new FileSystemScriptException(resourceBundle, SCRIPT_FILE_PATH_PROPERTY, SCRIPT_FILE_PATH_NOT_ALLOWED, filePath);
			}
			// Read lines and remove any stray carriage return characters
			return Files.readAllLines(path, Charset.forName("UTF-8"))
					.stream()
					.map(line -> line.replace("\r", ""))
					.collect(Collectors.joining("\n"));

		} catch (IOException e) {
			// Any IOException, such as a missing file, an unreadable one or bytes that are not
			// valid UTF-8, is reported as the script file not existing.
			throw new FileSystemScriptException(resourceBundle, SCRIPT_FILE_PATH_PROPERTY, SCRIPT_FILE_NOT_EXIST);
		}
	}

	private TConfig getConfiguration() {
		try {
			return backendConfiguration.getConfiguration();
		} catch (ConfigurationException ex) {
			// Turns a ConfigurationException into the plugin exception and keeps its property and
			// message id; any other exception from the supplier passes through unchanged.
			throw new FileSystemScriptException(resourceBundle, ex.getProperty(), ex.getMessageId());
		}
	}
}
