/*
 * Writes one batch of JSON lines as a single newline-delimited object in the configured S3 bucket,
 * keyed by dataset, dt partition and object name; a second put to the same key rewrites it.
 */
package com.cyralor.onerx.service.component.lake;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;

@Log4j2
@Component(ReportingLakeWriter.BEAN_NAME)
public class ReportingLakeWriter {

	public static final String BEAN_NAME = "reportingLakeWriter";

	public static final String CONTENT_TYPE = "application/x-ndjson";

	@Autowired
	private S3Client s3Client;

	@Getter
	@Value("${reporting.lake.bucket}")
	private String bucket;

	public static String key(String dataset, String dt, String objectName) {
		// Slashes at either end of the dataset are stripped, e.g. key("/ds/", "day", "id-0-500")
		// gives "ds/dt=day/id-0-500.jsonl"; a blank part fails before any upload.
		String base = StringUtils.strip(dataset, "/");
		if (StringUtils.isBlank(base) || StringUtils.isBlank(dt) || StringUtils.isBlank(objectName))
			throw new IllegalArgumentException("dataset, dt and objectName are all required");
		return base + "/dt=" + dt + "/" + objectName + ".jsonl";
	}

	public String put(String dataset, String dt, String objectName, List<String> lines) {
		String key = key(dataset, dt, objectName);
		// Every line, the last included, ends with a newline; an empty list still yields a body of
		// one newline.
		String body = String.join("\n", lines) + "\n";
		s3Client.putObject(
			PutObjectRequest.builder() //
				.bucket(bucket) //
				.key(key) //
				.contentType(CONTENT_TYPE).build(), //
			RequestBody.fromString(body, StandardCharsets.UTF_8));

		log.info("Lake put s3://{}/{} ({} records)", bucket, key, lines.size());
		return key;
	}

}
