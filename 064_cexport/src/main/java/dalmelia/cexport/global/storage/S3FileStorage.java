package dalmelia.cexport.global.storage;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import software.amazon.awssdk.services.s3.model.ServerSideEncryption;

/**
 * AWS S3 저장소 구현.
 *
 * <p>S3Client 를 FileStorage 인터페이스로 감싼다. put 실패 시 예외를 전파하는 settle 계약을 따른다.</p>
 *
 * <p>bucket 미설정 시 put() 은 경고 로그만 남기고 스킵한다.</p>
 *
 * <p>활성화: {@code app.storage.type=s3} 이거나 미설정(기본) 일 때 빈 등록
 * (matchIfMissing=true). {@code app.storage.type=local} 이면 LocalFileStorage 가 선택된다.</p>
 */
@Slf4j
@Component
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.storage.type", havingValue = "s3", matchIfMissing = true)
public class S3FileStorage implements FileStorage {

    private final S3Client s3Client;

    /** S3 버킷명 (cloud.aws.s3.bucket). 미설정 시 저장/사용 불가. */
    @Value("${cloud.aws.s3.bucket:}")
    private String bucket;

    @Override
    public void put(String key, byte[] bytes, String contentType) {
        // The bucket defaults to an empty string, so an unset property makes every put a logged
        // no-op rather than an error.
        if (!isAvailable() || !StringUtils.hasText(key)) {
            log.warn("[S3FileStorage] 저장 불가 — bucket 또는 key 미설정 (key={})", key);
            return;
        }
        // Reading bytes.length means a null array throws before any request is sent.
        PutObjectRequest request = PutObjectRequest.builder()
                .bucket(bucket)
                .key(key)
                .contentType(StringUtils.hasText(contentType) ? contentType : "application/octet-stream")
                .contentLength((long) bytes.length)
                // SSE-AES256 서버측 암호화
                .serverSideEncryption(ServerSideEncryption.AES256)
                .build();
        // 예외는 catch 하지 않고 전파 — 호출부 트랜잭션 settle 패턴 보존.
        s3Client.putObject(request, RequestBody.fromBytes(bytes));
    }

    @Override
    public byte[] get(String key) {
        if (!isAvailable() || !StringUtils.hasText(key)) return null;
        try {
            GetObjectRequest request = GetObjectRequest.builder()
                    .bucket(bucket)
                    .key(key)
                    .build();
            // The whole object is loaded into memory. A missing key raises NoSuchKeyException,
            // which the catch below turns into null.
            return s3Client.getObjectAsBytes(request).asByteArray();
        } catch (Exception e) {
            log.warn("[S3FileStorage] 다운로드 실패 key={}: {}", key, e.getMessage());
            return null;
        }
    }

    @Override
    public void delete(String key) {
        if (!isAvailable() || !StringUtils.hasText(key)) return;
        try {
            // S3 reports success for a key that does not exist, so the completion log does not
            // prove anything was removed.
            s3Client.deleteObject(DeleteObjectRequest.builder()
                    .bucket(bucket)
                    .key(key)
                    .build());
            log.info("[S3FileStorage] 삭제 완료 key={}", key);
        } catch (Exception e) {
            log.warn("[S3FileStorage] 삭제 실패 key={}: {}", key, e.getMessage());
        }
    }

    @Override
    public boolean isAvailable() {
        // Only the bucket name is checked. Credentials and region are not verified, so true does
        // not guarantee that calls will succeed.
        return StringUtils.hasText(bucket);
    }
}
