/*
 * Accepts one patient file for a chemist. It checks the request, the chemist's OTP session and
 * ACTIVE status, and the file's type and size, then stores the bytes in a folder named by the
 * upload session and returns the public URL with the original name. validateDocumentLinks later
 * checks that consultation URLs point into that same session folder, so both methods must build
 * the folder the same way from UPLOAD_FOLDER_PREFIX and the session id.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.model.AttachmentUploadResponse;
import com.cyralor.onerx.service.component.FileStorageComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stores patient-picked images/PDFs via {@link FileStorageComponent} in a folder
 * scoped to an upload session and returns their public URL.
 */
@Component(ChemistAttachmentComponent.BEAN_NAME)
public class ChemistAttachmentComponent {

	private static final Logger log = LogManager.getLogger(ChemistAttachmentComponent.class);

	public static final String BEAN_NAME = "chemistAttachmentComponent";

	/** /patient/chemist/{uploadSessionId}/{storedFileName} */
	public static final String UPLOAD_FOLDER_PREFIX = "/patient/chemist/";

	/**
	 * The default of 2097152 bytes is 2 MB. The error message divides by 1048576 with integer
	 * division, so a limit of 3000000 is reported as 2 MB.
	 */
	@Value("${chemist.upload.max.file.size.bytes:2097152}")
	private long maxFileSizeBytes;

	@Value("${chemist.upload.max.files:5}")
	private int maxFilesPerConsultation;

	/**
	 * SpEL splits the property on commas, and the entries are compared as they are against the
	 * lowercased extension, so they must be lowercase.
	 */
	@Value("#{'${chemist.upload.allowed.extensions:jpg,jpeg,png,heic,heif,pdf}'.split(',')}")
	private Set<String> allowedExtensions;

	/**
	 * The id must be 8 to 64 letters, digits, underscores or hyphens; with no slash or dot
	 * allowed, it stays a single folder segment under the prefix.
	 */
	private static final Pattern SESSION_ID_PATTERN = Pattern.compile("^[A-Za-z0-9_-]{8,64}$");

	@Resource(name = "chemistOtpComponent")
	private ChemistOtpComponent otpComponent;

	@Resource(name = "chemistComponent")
	private ChemistComponent chemistComponent;

	@Resource(name = "fileStorageComponent")
	private FileStorageComponent fileStorageComponent;

	public AttachmentUploadResponse upload(final String qrToken, final String otpToken, final String uploadSessionId,
			final String patientMobile, final InputStream uploadedInputStream,
			final FormDataContentDisposition fileDetail) throws UserInputException, FileUploadException {
		if (StringUtils.isAnyBlank(qrToken, otpToken, uploadSessionId, patientMobile)) {
			throw new UserInputException("qrToken, otpToken, uploadSessionId and patientMobile are required");
		}
		if (!SESSION_ID_PATTERN.matcher(uploadSessionId).matches()) {
			throw new UserInputException("Invalid uploadSessionId");
		}
		if (uploadedInputStream == null || fileDetail == null) {
			throw new UserInputException("file is required");
		}

		// The chemist comes from the OTP component, which looks it up from the OTP token, QR token
		// and patient mobile; the caller does not pass it in.
		final String chemistId = otpComponent.getSessionChemistId(otpToken, qrToken, patientMobile);
		final ChemistEntity chemist = chemistComponent.getRequired(chemistId);
		if (!"ACTIVE".equals(chemist.getStatus())) {
			throw new UserInputException("Chemist is not active");
		}

		final String originalName = StringUtils.defaultString(fileDetail.getFileName());
		// For example, "Scan.PDF" gives "pdf". A missing file name becomes "", has no extension
		// and is rejected as blank.
		final String ext = StringUtils.lowerCase(FilenameUtils.getExtension(originalName));
		if (StringUtils.isBlank(ext) || !allowedExtensions.contains(ext)) {
			throw new UserInputException(
					"Unsupported file type. Allowed: " + String.join(", ", allowedExtensions));
		}

		// The read stops just past limit plus one, so an oversized file is caught by its length
		// without buffering all of it; a file of exactly maxFileSizeBytes passes.
		final byte[] bytes = readBounded(uploadedInputStream, (int) maxFileSizeBytes + 1);
		if (bytes.length > maxFileSizeBytes) {
			throw new UserInputException("File exceeds " + (maxFileSizeBytes / (1024 * 1024)) + " MB limit");
		}

		final String uploadFolder = UPLOAD_FOLDER_PREFIX + uploadSessionId + "/";
		// The stored name is a random UUID without hyphens, 32 hex characters, plus the checked
		// extension; the client's file name is only echoed back in the response.
		final String storedBaseName = UUID.randomUUID().toString().replace("-", "");
		final ContentDisposition disposition = ContentDisposition.type("form-data")
				.fileName(storedBaseName + "." + ext).build();
		final String storedFileName = fileStorageComponent.storeFile(new ByteArrayInputStream(bytes), disposition,
				storedBaseName, uploadFolder);

		// The URL uses the name returned by storeFile, so it matches the name the storage actually
		// used.
		final String publicUrl = fileStorageComponent.getFileUrl(storedFileName, uploadFolder);

		log.info("Chemist customer upload: chemist={} session={} key={} size={}B", chemist.getId(), uploadSessionId,
				uploadFolder + storedFileName, bytes.length);

		return AttachmentUploadResponse.builder().url(publicUrl).name(originalName).build();
	}

	/**
	 * Verifies that no more than the allowed number of document URLs is given and
	 * that each one starts with the public URL of the given session's upload folder.
	 */
	public void validateDocumentLinks(final String uploadSessionId, final List<String> documentLinks)
			throws UserInputException {
		// A null or empty list means there are no attachments and is accepted without a session
		// id.
		if (documentLinks == null || documentLinks.isEmpty()) {
			return;
		}
		if (documentLinks.size() > maxFilesPerConsultation) {
			throw new UserInputException("At most " + maxFilesPerConsultation + " attachments allowed");
		}
		if (StringUtils.isBlank(uploadSessionId) || !SESSION_ID_PATTERN.matcher(uploadSessionId).matches()) {
			throw new UserInputException("uploadSessionId is required when attachments are provided");
		}
		final String expectedFolder = UPLOAD_FOLDER_PREFIX + uploadSessionId + "/";
		// The prefix is the URL that getFileUrl builds for an empty file name in the session
		// folder; a link into another session's folder fails the check.
		final String expectedUrlPrefix = fileStorageComponent.getFileUrl("", expectedFolder);
		for (final String link : documentLinks) {
			if (StringUtils.isBlank(link) || !link.startsWith(expectedUrlPrefix)) {
				throw new UserInputException("Attachment URL is not from this upload session");
			}
		}
	}

	/**
	 * Copies the stream in 8192-byte chunks and still writes the chunk that crosses maxBytes, so
	 * the result can exceed maxBytes by up to 8191 bytes. The stream is closed in every case, and
	 * read errors become FileUploadException.
	 */
	private static byte[] readBounded(final InputStream in, final int maxBytes) throws FileUploadException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			int n;
			int total = 0;
			while ((n = in.read(buf)) != -1) {
				total += n;
				if (total > maxBytes) {
					out.write(buf, 0, n);
					break;
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new FileUploadException("Failed reading upload stream");
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
