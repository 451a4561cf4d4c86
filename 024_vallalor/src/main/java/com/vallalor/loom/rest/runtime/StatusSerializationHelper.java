package com.vallalor.loom.rest.runtime;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.vallalor.loom.common.TempFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to serialize and deserialize status objects to and from strings intended to be used for the key-value
 * data storage instances
 */
public class StatusSerializationHelper {

	private static Logger logger = LoggerFactory.getLogger(StatusSerializationHelper.class);
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes. Only files strictly larger than this are logged.
	 */
	private static final int LOG_SIZES_GREATER_THAN = 20 * 1024 * 1024;  // Log file sizes above 20 MB

	/**
	 * Return JSON string representing the given model instance
	 *
	 * @param model - object to be serialized
	 * @return JSON string for the serialized model.
	 * @throws RuntimeException if serializing the model fails for any reason
	 */
	public static <T> String serializeModel(final ObjectMapper objectMapper, final T model) {
		// The file starts as null so the finally block can still run when temp file creation
		// itself throws. deleteQuietly accepts null.
		File tempModelFile = null;
		try {
			// The JSON result of the serialization is written to a temp file first
			tempModelFile = TempFileProvider.getInstance().getTempFile("temp-", ".model").toFile();
			// Write failures are logged and wrapped here. The outer catch wraps failures from
			// creating or reading the temp file.
			try (FileOutputStream fileOutputStream = new FileOutputStream(tempModelFile.getAbsolutePath())) {
				objectMapper.writeValue(fileOutputStream, model);
			} catch (IOException e) {
				logger.error("Unable to write model to temp file.", e);
				throw new RuntimeException("Unable to write model to temp file.", e);
			}

			// Log file sizes above a certain threshold
			if (tempModelFile.length() > LOG_SIZES_GREATER_THAN) {
				logger.info("Generated model temp file size: {} bytes", tempModelFile.length());
			}

			// The file is read as UTF-8, which matches the encoding Jackson uses when writing to
			// an OutputStream.
			return FileUtils.readFileToString(tempModelFile, Charsets.UTF_8);
		} catch (IOException jsonProcessingException) {
			throw new RuntimeException("Failed to serialize model!", jsonProcessingException);
		} finally {
			// The temp file is removed on success and on every failure path.
			FileUtils.deleteQuietly(tempModelFile);
		}
	}

	/**
	 * Generates an instance of class {@code T} object by deserializing the given JSON string.
	 *
	 * @param model      - JSON string representing the model to deserialize
	 * @param modelClass - model class type
	 * @param <T>        model type
	 * @return instance of model object
	 * @throws RuntimeException if deserializing the model fails for any reason
	 */
	public static <T> T deserializeModel(final ObjectMapper objectMapper, final String model,
			                             final Class<T> modelClass) {
		try {
			// Malformed JSON and every other IOException surface as an unchecked RuntimeException.
			return objectMapper.readValue(model, modelClass);
		} catch (IOException ioException) {
			throw new RuntimeException("Failed to deserialize model!", ioException);
		}
	}
}
