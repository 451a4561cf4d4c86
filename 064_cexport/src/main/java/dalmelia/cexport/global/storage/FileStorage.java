package dalmelia.cexport.global.storage;

/**
 * 파일 바이너리 저장/조회 추상화.
 *
 * <p>app.storage.type 별 구현:
 * <ul>
 *   <li>local        → {@link LocalFileStorage}</li>
 *   <li>s3 (미설정 시 기본) → {@link S3FileStorage}</li>
 * </ul></p>
 *
 * <p>계약: 저장 실패 시 예외 전파 → 호출부 트랜잭션 중단. put() 실패는 예외로 알리고,
 * 조용히 성공한 것처럼 넘어가지 않는다.</p>
 */
public interface FileStorage {

    /**
     * 바이트 저장. 저장 중 실패 시 RuntimeException 전파 (호출부 트랜잭션 settle 보존).
     * 저장소 미설정/키 없음이면 경고 로그 후 스킵한다.
     *
     * @param key         저장 키
     * @param bytes       저장할 바이너리
     * @param contentType MIME 타입 (null 가능)
     */
    void put(String key, byte[] bytes, String contentType);

    /**
     * 바이트 조회. 키 없음/저장소 미설정/조회 실패 시 null 반환.
     *
     * @param key 저장 키
     * @return 바이트 배열, 없으면 null
     */
    byte[] get(String key);

    /**
     * 객체 삭제. 삭제 실패/키 없음은 예외 없이 로그만 남긴다.
     *
     * @param key 저장 키
     */
    void delete(String key);

    /**
     * 저장소 사용 가능 여부. LocalFileStorage=base-dir 디렉토리 존재 여부,
     * S3FileStorage=bucket 설정 여부.
     *
     * @return 사용 가능 시 true
     */
    boolean isAvailable();
}
