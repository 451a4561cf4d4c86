package dalmelia.cexport.global.relay;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClient;

/**
 * 라이선스 서버의 메시지 중계 API 를 호출하는 클라이언트.
 *
 * <p>push: multipart 업로드. 첨부파일은 byte[] 로 전달받는다.
 * pull: long-poll GET. 204 = 큐 비어있음 (Empty 반환).
 * downloadAttachment: 수신 시 첨부 바이트 다운로드.
 * ack: 처리 완료 통보.
 *
 * <p>모든 요청은 connect timeout 10s, read timeout 35s 를 사용한다
 * (read timeout 은 pull 의 long-poll 대기를 고려한 값).
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RelayClient {

    // pull 장노폴링 read timeout: 서버 hold 25s + RTT 여유 10s
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    /**
     * This read timeout applies to every call, not just pull, so a push or download that stalls
     * for 35s without data also fails. A pull-wait-seconds value near or above 35 makes each pull
     * end in a read timeout, which the poll worker treats as an error.
     */
    private static final int READ_TIMEOUT_MS    = 35_000;

    private final RelayProperties props;
    private final ObjectMapper objectMapper;

    /**
     * 메시지를 라이선스 서버의 릴레이 큐에 적재한다.
     *
     * @param toLicenseKey  수신자 라이선스 키 (peer 키)
     * @param messageType   handler 식별 키
     * @param payloadJson   handler-specific 페이로드 JSON 문자열 (null 허용)
     * @param attachments   첨부 파일 목록 (null 허용)
     * @return 적재 결과 (messageId, status)
     */
    public RelayPushResult push(String toLicenseKey, String messageType,
                                String payloadJson, List<NamedBytes> attachments) {
        requireConfigured();

        // Insertion order is kept. Each attachment added under the same "attachments" key becomes
        // its own multipart part.
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("toLicenseKey", toLicenseKey);
        body.add("messageType", messageType);
        // A null or blank payload sends no "payload" part at all, not an empty one.
        if (StringUtils.hasText(payloadJson)) {
            body.add("payload", payloadJson);
        }
        if (attachments != null) {
            for (NamedBytes nb : attachments) {
                // This runs before the try, so a failure here, such as null content, escapes as-is
                // rather than as a BusinessException.
                ByteArrayResource resource = namedResource(nb.filename(), nb.content());
                body.add("attachments", resource);
            }
        }

        try {
            String responseJson = restClient()
                    .post()
                    .uri(baseUrl() + "/api/relay/push")
                    .header("Content-Type", MediaType.MULTIPART_FORM_DATA_VALUE)
                    .header("X-License-Key", props.getLicenseKey())
                    .body(body)
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, (req, res) -> {
                        log.error("[RelayClient] push failed status={}", res.getStatusCode());
                        throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                                "relay push 실패: " + res.getStatusCode());
                    })
                    .body(String.class);

            // An empty or malformed response body fails here and is wrapped by the generic catch
            // below.
            return objectMapper.readValue(responseJson, RelayPushResult.class);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "relay push 중 오류가 발생했습니다.", e);
        }
    }

    /**
     * 수신 큐에서 메시지 1건을 long-poll 로 가져온다.
     *
     * <p>204 는 본문 없음으로 처리되어 {@code Optional.empty()} 를 반환하고,
     * 그 외 오류 상태코드는 {@link BusinessException} 으로 던진다.
     *
     * @return 메시지가 있으면 Optional&lt;RelayInboundMessage&gt;, 큐 비어있음이면 Optional.empty()
     */
    public Optional<RelayInboundMessage> pull(int waitSeconds) {
        requireConfigured();
        // 대기 시간(초)을 쿼리스트링으로 서버에 전달
        String uri = baseUrl() + "/api/relay/pull?wait=" + waitSeconds;

        try {
            String responseJson = restClient()
                    .get()
                    .uri(uri)
                    .header("X-License-Key", props.getLicenseKey())
                    .retrieve()
                    // 204(메시지 없음) 는 예외 없이 빈 본문으로 처리
                    .onStatus(status -> status.value() == 204, (req, res) -> { })
                    // 그 외 4xx/5xx 는 예외로 처리
                    .onStatus(status -> status.isError() && status.value() != 204, (req, res) -> {
                        log.warn("[RelayClient] pull error status={}", res.getStatusCode());
                        throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                                "relay pull 실패: " + res.getStatusCode());
                    })
                    .body(String.class);

            // A 204 has no body, so responseJson is null. A blank body is also treated as an empty
            // queue.
            if (!StringUtils.hasText(responseJson)) {
                return Optional.empty();
            }
            return Optional.of(objectMapper.readValue(responseJson, RelayInboundMessage.class));
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "relay pull 중 오류가 발생했습니다.", e);
        }
    }

    /**
     * 첨부 파일을 다운로드하여 바이트 배열로 반환한다.
     */
    public byte[] downloadAttachment(String messageId, String filename) {
        requireConfigured();
        try {
            return restClient()
                    .get()
                    .uri(baseUrl() + "/api/relay/attachments/{messageId}/{filename}", messageId, filename)
                    .header("X-License-Key", props.getLicenseKey())
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, (req, res) -> {
                        throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                                "relay attachment 다운로드 실패: " + res.getStatusCode());
                    })
                    .body(byte[].class);
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "relay attachment 다운로드 중 오류가 발생했습니다.", e);
        }
    }

    /**
     * 메시지 처리 완료를 서버에 통보한다.
     */
    public void ack(String messageId) {
        requireConfigured();
        try {
            restClient()
                    .post()
                    .uri(baseUrl() + "/api/relay/ack/" + messageId)
                    .header("X-License-Key", props.getLicenseKey())
                    .retrieve()
                    .onStatus(HttpStatusCode::isError, (req, res) -> {
                        log.warn("[RelayClient] ack failed messageId={}, status={}",
                                messageId, res.getStatusCode());
                        throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                                "relay ack 실패: " + res.getStatusCode());
                    })
                    .toBodilessEntity();
        } catch (BusinessException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "relay ack 중 오류가 발생했습니다.", e);
        }
    }

    // --- private helpers ---

    private void requireConfigured() {
        // This is checked on every call, not at startup. With the empty defaults, each call fails
        // here, and the poll worker retries every backoff period.
        if (!StringUtils.hasText(props.getLicenseServerUrl())) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "relay licenseServerUrl 이 설정되지 않았습니다.");
        }
        if (!StringUtils.hasText(props.getLicenseKey())) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "relay licenseKey 가 설정되지 않았습니다.");
        }
    }

    private String baseUrl() {
        String url = props.getLicenseServerUrl().trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private RestClient restClient() {
        // A new factory and client are built per call, so timeout changes only need to be made
        // here.
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT_MS);
        factory.setReadTimeout(READ_TIMEOUT_MS);
        return RestClient.builder()
                .requestFactory(factory)
                .build();
    }

    private ByteArrayResource namedResource(String filename, byte[] content) {
        // A plain ByteArrayResource reports no filename. Overriding getFilename gives each part a
        // filename so it is sent as a file part.
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return filename;
            }
        };
    }

    // --- DTO records ---

    /** push 결과 */
    public record RelayPushResult(String messageId, String status, String error) { }

    /** pull 로 수신한 메시지 메타데이터 (payload 는 raw JSON 문자열) */
    public record RelayInboundMessage(
            String messageId,
            String fromLicenseKey,
            String messageType,
            String payload,
            int attachmentCount,
            Instant createdAt
    ) { }

    /** 첨부 파일 이름 + 바이트 묶음 */
    public record NamedBytes(String filename, byte[] content, String contentType) { }
}
