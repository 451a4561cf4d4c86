/*
 * Stores uploaded files in one of three places chosen by two configuration flags: S3 when S3
 * upload is enabled, otherwise SFTP when that is enabled, otherwise the local disk under
 * uploadPath. storeFile and storeBinary both follow this order, but only storeFile derives the
 * stored name from the client's filename. The folder constants are relative paths that callers
 * pass as uploadFolder or folderPath. getFileUrl and getFilePath build a public URL and a disk
 * path by joining strings, and isStoredUrl and fileBaseNameFromUrl take such a URL apart again.
 * deleteFile only works on the local disk, and every SFTP upload opens and closes its own session.
 */
package com.cyralor.onerx.service.component;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.service.repository.S3Repository;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component("fileStorageComponent")
@Configuration
public class FileStorageComponent {

    private static final Logger log = LogManager.getLogger(FileStorageComponent.class);

    /** General static assets. */
    public static final String STATIC_ICONS = "/static/icons/";

    // Patient
    public static final String PATIENT_DOCUMENT = "/patient/documents/";
    /**
     * Folder constants begin and end with a slash, so plain joining gives, for example, uploadPath
     * + "/vendor/" + "a.pdf" with no missing or doubled separator.
     */
    public static final String VENDOR_DOCUMENTS = "/vendor/";

    // Chemist
    public static final String CHEMIST_LOGO = "/chemist/logo/";

    // Doctor
    public static final String PRESCRIPTION_SIGNATURE = "/doctor/prescription/signature/";
    public static final String PRESCRIPTION_HEADER = "/doctor/prescription/header/";
    public static final String PRESCRIPTION_FOOTER = "/doctor/prescription/footer/";
    public static final String PRESCRIPTION_TEMPLATE = "/doctor/prescription/template/";
    public static final String DOCTOR_FRAUD_CAPTURE = "/doctor/prescription/fraud-capture/";

    /** Per-user assets. */
    public static final String USER_DOCUMENTS = "/user/";

    // Common
    /** Banners. */
    public static final String BANNERS = "/banners/";

    /** File-extension → Content-Type mapping for the MIME types served from S3. */
    private static final Map<String, String> CONTENT_TYPES_BY_EXTENSION = new HashMap<>();
    static {
        // Keys are lowercase extensions without the dot; contentTypeFor lowercases before the
        // lookup, so "X.JPG" still maps to image/jpeg.
        CONTENT_TYPES_BY_EXTENSION.put("png", "image/png");
        CONTENT_TYPES_BY_EXTENSION.put("jpg", "image/jpeg");
        CONTENT_TYPES_BY_EXTENSION.put("jpeg", "image/jpeg");
        CONTENT_TYPES_BY_EXTENSION.put("gif", "image/gif");
        CONTENT_TYPES_BY_EXTENSION.put("webp", "image/webp");
        CONTENT_TYPES_BY_EXTENSION.put("svg", "image/svg+xml");
        CONTENT_TYPES_BY_EXTENSION.put("pdf", "application/pdf");
    }

    public static final String BEAN_NAME = "fileStorageComponent";

    /**
     * Local base directory; the folder constant and the file name are appended to it.
     */
    @Value("${file.upload.physical.location}")
    private String uploadPath;

    /**
     * URL prefix for getFileUrl; strings are joined with no separator added, so it relies on the
     * folder's leading slash.
     */
    @Value("${file.upload.retrieve.location}")
    private String retrievePath;

    /**
     * When both this flag and the S3 flag are true, the S3 branch is checked first and wins.
     */
    @Value("${sftp.file.upload.enabled}")
    private boolean sftpFileUploadEnabled;

    @Value("${s3.file.upload.enabled}")
    private boolean s3FileUploadEnabled;

    @Value("${sftp.file.upload.path}")
    private String sftpFileUploadPath;

    /**
     * The SFTP username and password are held encrypted and are decrypted with AesUtil each time a
     * session is built.
     */
    @Value("${sftp.username}")
    private String sftpUsername;

    @Value("${sftp.password}")
    private String sftpPassword;

    @Value("${sftp.host}")
    private String sftpHost;

    @Value("${sftp.port}")
    private int sftpPort;

    @Resource(name = "s3Repository")
    private S3Repository s3Repository;

    /**
     * Name example: client file "scan.PDF" with nameToSave "rx-42" is stored as "rx-42.PDF"; with
     * no extension on the client name it becomes "rx-42.". With an empty nameToSave, the cleaned
     * client name is used unchanged.
     */
    public String storeFile(final InputStream uploadedInputStream, final ContentDisposition fileDetail,
                            final String nameToSave, final String uploadFolder) throws FileUploadException {
        String fileName = StringUtils.cleanPath(fileDetail.getFileName());
        if (!StringUtils.isEmpty(nameToSave)) {
            fileName = nameToSave + "." + FilenameUtils.getExtension(fileName);
        }
        // The S3 branch reads the whole stream into memory and uses uploadFolder + fileName as the
        // object key; any exception is wrapped with its cause kept.
        if (s3FileUploadEnabled) {
            try {
                byte[] payload = inputStreamToByteArray(uploadedInputStream);
                s3Repository.uploadCdnFiletoS3(payload, uploadFolder + fileName, contentTypeFor(fileName));
                return fileName;
            } catch (final Exception e) {
                throw new FileUploadException("Error in uploading file:" + fileName, e);
            } finally {
                closeIO(uploadedInputStream);
            }
        } else if (sftpFileUploadEnabled) {
            try {
                // The name is checked with OneRxUtil before any transfer; a rejected name throws
                // at once, but the finally block still closes the stream.
                if (!OneRxUtil.validateStringFilenameUsingContains(fileName)) {
                    throw new FileUploadException("Invalid Filename {}" + fileName);
                }
                uploadFileUsingSftp(uploadedInputStream, uploadFolder, fileName);
            } finally {
                closeIO(uploadedInputStream);
            }
            return fileName;
        } else {
            try {
                if (OneRxUtil.validateStringFilenameUsingContains(fileName)) {
                    // The base folder is made absolute and normalized before the name is resolved;
                    // FileUtils.copyToFile creates missing parent directories and overwrites an
                    // existing file.
                    Path fileStorageLocation = Paths.get(uploadPath + uploadFolder).toAbsolutePath().normalize();
                    Path targetLocation = fileStorageLocation.resolve(fileName);
                    File targetFile = new File(targetLocation.toString());
                    FileUtils.copyToFile(uploadedInputStream, targetFile);
                } else {
                    throw new FileUploadException("Invalid Filename {}" + fileName);
                }
            } catch (IOException ex) {
                log.error("Error in uploading file", ex);
                // Only IOException is caught here and rethrown without its cause; the
                // FileUploadException for an invalid name passes through unchanged.
                throw new FileUploadException("Error in uploading file:" + fileName);
            } finally {
                // Every branch closes the input stream in finally, so callers must not read it
                // after this call.
                closeIO(uploadedInputStream);
            }
        }
        return fileName;
    }

    /**
     * Same backend order as storeFile, but fileName is used exactly as given, and the S3 call here
     * passes no content type.
     */
    public String storeBinary(final byte[] payload, final String fileName, final String uploadFolder)
            throws FileUploadException {
        if (s3FileUploadEnabled) {
            try {
                s3Repository.uploadCdnFiletoS3(payload, uploadFolder + fileName);
                return fileName;
            } catch (final Exception e) {
                throw new FileUploadException("Error in uploading file:" + fileName, e);
            }
        } else if (sftpFileUploadEnabled) {
            // The byte array is wrapped in a stream because the SFTP path takes a stream;
            // try-with-resources closes it.
            try (ByteArrayInputStream bin = new ByteArrayInputStream(payload)) {
                uploadFileUsingSftp(bin, uploadFolder, fileName);
                return fileName;
            } catch (IOException e) {
                throw new FileUploadException("Error in uploading file:" + fileName, e);
            }
        } else {
            try {
                if (!OneRxUtil.validateStringFilenameUsingContains(fileName)) {
                    throw new FileUploadException("Invalid Filename {}" + fileName);
                }
                Path fileStorageLocation = Paths.get(uploadPath + uploadFolder).toAbsolutePath().normalize();
                Path targetLocation = fileStorageLocation.resolve(fileName);
                File targetFile = new File(targetLocation.toString());
                FileUtils.writeByteArrayToFile(targetFile, payload);
                return fileName;
            } catch (IOException ex) {
                log.error("Error in uploading file", ex);
                throw new FileUploadException("Error in uploading file:" + fileName);
            }
        }
    }

    public boolean isS3UploadEnabled() {
        return s3FileUploadEnabled;
    }

    /**
     * Close failures are logged and swallowed, so a close error cannot replace the upload's own
     * result or exception.
     */
    private void closeIO(final InputStream uploadedInputStream) {
        try {
            uploadedInputStream.close();
        } catch (final IOException e) {
            log.error("Error in closing IO stream");
        }
    }

    /**
     * Only the local upload directory is touched, whichever upload flags are set; a null or empty
     * name means there is nothing to delete.
     */
    public void deleteFile(final String fileName, final String filePath) {
        if (StringUtils.isEmpty(fileName)) {
            return; // no stored file to delete
        }

        Path fileStorageLocation = Paths.get(uploadPath + filePath).toAbsolutePath().normalize();
        Path targetLocation = fileStorageLocation.resolve(fileName);
        // A missing file is logged and treated as done rather than as an error.
        if (!targetLocation.toFile().exists()) {
            // Stale reference - nothing to delete.
            log.error("File not found: {}", fileName);
            return;
        }
        File file = new File(targetLocation.toString());
        FileUtils.deleteQuietly(file);
    }

    /**
     * Example: retrievePath "base", folder "/chemist/logo/" and name "a.png" give
     * "base/chemist/logo/a.png".
     */
    public String getFileUrl(final String fileName, final String folderPath) {
        return retrievePath + folderPath + fileName;
    }

    /**
     * Content-Type to serve a stored file as, based on its extension. Anything unrecognised is
     * served as a generic binary download.
     */
    public static String contentTypeFor(final String fileName) {
        String extension = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ROOT);
        return CONTENT_TYPES_BY_EXTENSION.getOrDefault(extension, "application/octet-stream");
    }

    /**
     * Whether {@code url} points at a file stored under the given {@code folderPath} (built from
     * {@link #retrievePath}).
     */
    public boolean isStoredUrl(final String url, final String folderPath) {
        // The prefix is getFileUrl with an empty name, which is retrievePath + folderPath.
        return StringUtils.hasText(url) && url.startsWith(getFileUrl("", folderPath));
    }

    /**
     * Base filename (without extension) of a stored file from its URL.
     */
    public String fileBaseNameFromUrl(final String url, final String folderPath) {
        String prefix = getFileUrl("", folderPath);
        // Removes that prefix, then drops the extension: prefix + "b1.png" gives "b1". A url
        // shorter than the prefix makes substring throw, so callers check isStoredUrl first.
        return FilenameUtils.getBaseName(url.substring(prefix.length()));
    }

    /**
     * The local path is built by joining strings and is not normalized, unlike the paths used in
     * storeFile.
     */
    public String getFilePath(final String fileName, final String folderPath) {
        return uploadPath + folderPath + fileName;
    }

    /**
     * Each call connects a new session, opens an "sftp" channel, creates the target folders and
     * then puts the stream to sftpFileUploadPath + remoteDir + fileName. Any exception, including
     * the RuntimeException from getSftpSession, is logged and rethrown as FileUploadException
     * without its cause, and finally disconnects whatever was opened.
     */
    public void uploadFileUsingSftp(final InputStream fileInputStream, final String remoteDir, final String fileName)
            throws FileUploadException {
        Session sftpSession = null;
        Channel channel = null;
        try {
            sftpSession = getSftpSession();
            sftpSession.connect();
            channel = sftpSession.openChannel("sftp");
            channel.connect();
            ChannelSftp sftpChannel = (ChannelSftp) channel;
            // The folders are created first because the put fails when the remote folder does not
            // exist.
            createRemoteDirectories(sftpChannel, sftpFileUploadPath + remoteDir);
            sftpChannel.put(fileInputStream, sftpFileUploadPath + remoteDir + fileName);
            sftpChannel.exit();
            sftpSession.disconnect();
            log.info("File uploaded successfully.");
        } catch (final Exception e) {
            log.error("Error uploading file to SFTP server", e);
            throw new FileUploadException("Error in uploading file " + fileName);
        } finally {
            if (channel != null) {
                channel.disconnect();
            }
            if (sftpSession != null) {
                sftpSession.disconnect();
            }
        }
    }

    /**
     * Walks the path one segment at a time: it tries cd, and on failure runs mkdir and then cd.
     * Example: "/data/up" + "/vendor/" starts at the root, skips the empty segments, and visits
     * data, up and vendor. A relative path starts from the session's current directory.
     */
    private void createRemoteDirectories(ChannelSftp sftpChannel, String dirPath) throws SftpException {
        if (dirPath == null || dirPath.isEmpty()) {
            return;
        }
        if (dirPath.startsWith("/")) {
            sftpChannel.cd("/"); // start from root
        }
        for (String folder : dirPath.split("/")) {
            if (folder.isEmpty()) {
                continue;
            }
            try {
                sftpChannel.cd(folder);
            } catch (SftpException e) {
                try {
                    sftpChannel.mkdir(folder);
                } catch (final SftpException mkdirException) {
                    // A concurrent upload may have created it between our cd and mkdir - fall through and let cd succeed/fail.
                    log.warn("mkdir failed for {}, retrying cd (likely concurrent create)", folder);
                }
                // If the folder still does not exist, this cd throws SftpException, and the upload
                // stops.
                sftpChannel.cd(folder);
            }
        }
    }

    /**
     * Returns a configured but unconnected session, and the caller must connect it. With
     * StrictHostKeyChecking set to "yes", the host must be listed in the known_hosts file. The
     * timeout is 30000 ms, which is 30 seconds.
     */
    private Session getSftpSession() {
        try {
            JSch jsch = new JSch();
            jsch.setKnownHosts("~/.ssh/known_hosts");
            Session session = jsch.getSession(AesUtil.decrypt(sftpUsername), sftpHost, sftpPort);
            session.setPassword(AesUtil.decrypt(sftpPassword));
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setTimeout(30000);
            return session;
        } catch (final Exception e) {
            log.error("Error configuring SFTP session", e);
            throw new RuntimeException("Error configuring SFTP session");
        }
    }

    /**
     * Counts bytes by reading the stream to its end, which leaves the stream used up for any later
     * read.
     */
    private long calculateStreamSize(final InputStream inputStream) throws IOException {
        long size = 0;
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            size += bytesRead;
        }
        return size;
    }

    /**
     * Reads in 8 KiB chunks until end of stream, then closes the stream, so the whole payload is
     * held in memory at once.
     */
    private byte[] inputStreamToByteArray(final InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

}
