/*
 * JPA entity recording metadata for one stored file by its storage key, scoped to a company and
 * optionally linked to a certification application. Rows come from two factories: of copies name,
 * size and type from an uploaded MultipartFile and starts as EXTRA, while ofExternal stores given
 * pointer values and starts as CERT. The application link may stay null until
 * assignToCertApplication sets it, and markCertDoc turns an EXTRA row into CERT.
 */
package dalmelia.cexport.domain.process;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.springframework.web.multipart.MultipartFile;

/**
 * 인증신청서에 첨부된 자료파일 메타데이터.
 * certApplicationId 는 비어 있을 수 있으며, 나중에 신청서에 연결한다.
 *
 * docType:
 *   - CERT  : 인증신청서 첨부파일로 쓰이는 파일.
 *   - EXTRA : 그 외 추가 참고자료.
 */
@Entity
@Table(name = "cert_application_attachment", indexes = {
		@Index(name = "idx_cert_attachment_company_owner", columnList = "company_id, cert_application_id") })
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class CertApplicationAttachment {

	// Database identity column, so this stays null until the entity is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	// Nullable: an attachment uploaded before its application exists keeps null here.
	@Column(name = "cert_application_id")
	private Long certApplicationId;

	@Column(nullable = false, length = 255)
	private String fileName;

	@Column(nullable = false)
	private Long fileSize;

	@Column(nullable = false, length = 100)
	private String contentType;

	// Only the storage key is kept; the file bytes live elsewhere.
	@Column(nullable = false, length = 500)
	private String s3Key;

	// Set once by the factories from the server clock; no method changes it.
	@Column(nullable = false)
	private LocalDateTime uploadedAt;

	@Column(length = 200)
	private String uploadedBy;

	/** CERT=인증신청서 첨부파일, EXTRA=그 외 추가자료. */
	@Column(name = "doc_type", nullable = false, length = 20)
	private String docType = "EXTRA";

	public boolean isCertDoc() {
		// Comparing from the literal side avoids a NullPointerException, and any value other than
		// "CERT" counts as extra material.
		return "CERT".equals(docType);
	}

	public void markCertDoc() {
		this.docType = "CERT";
	}

	public static CertApplicationAttachment of(Long companyId, Long certApplicationId,
			MultipartFile file, String s3Key, String uploadedBy) {
		CertApplicationAttachment a = new CertApplicationAttachment();
		a.companyId = companyId;
		a.certApplicationId = certApplicationId;
		a.fileName = file.getOriginalFilename();
		a.fileSize = file.getSize();
		// Only a null type falls back to octet-stream here; unlike ofExternal, a blank type is
		// stored as given.
		a.contentType = file.getContentType() != null ? file.getContentType() : "application/octet-stream";
		a.s3Key = s3Key;
		a.uploadedAt = LocalDateTime.now();
		a.uploadedBy = uploadedBy;
		// Explicit even though the field initializer is already EXTRA.
		a.docType = "EXTRA";
		return a;
	}

	/** 인증신청서에 연결. */
	public void assignToCertApplication(Long certApplicationId) {
		// Overwrites any earlier link; passing null unlinks the attachment.
		this.certApplicationId = certApplicationId;
	}

	/** 원본 파일명. */
	public String getOriginalName() {
		return fileName;
	}

	/**
	 * 이미 업로드된 외부 첨부를 등록한다 — 파일 바이트 없이 포인터(fileName·fileSize·contentType·s3Key)만
	 * 기록한다. 파일명·콘텐츠 타입이 비면 기본값을 쓰고, docType 은 항상 CERT 이다.
	 */
	public static CertApplicationAttachment ofExternal(Long companyId, Long certApplicationId,
			String fileName, long fileSize, String contentType, String s3Key, String uploadedBy) {
		CertApplicationAttachment a = new CertApplicationAttachment();
		a.companyId = companyId;
		a.certApplicationId = certApplicationId;
		// A null or blank name such as "  " becomes "attachment", keeping the non-null column
		// satisfied.
		a.fileName = fileName != null && !fileName.isBlank() ? fileName : "attachment";
		a.fileSize = fileSize;
		a.contentType = contentType != null && !contentType.isBlank() ? contentType : "application/octet-stream";
		a.s3Key = s3Key;
		a.uploadedAt = LocalDateTime.now();
		a.uploadedBy = uploadedBy;
		// External attachments are always treated as certification documents.
		a.docType = "CERT";
		return a;
	}
}
