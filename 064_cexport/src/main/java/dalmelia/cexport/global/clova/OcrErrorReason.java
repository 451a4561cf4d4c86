/*
 * Builds a user-facing failure message for a document from an OCR exception. It picks the reason
 * by checking, in order, connection, timeout, authentication, quota, any other IOException, then
 * anything else, and appends the exception's simple class name.
 */
package dalmelia.cexport.global.clova;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * OCR 예외를 사용자 친화적 사유로 변환.
 * 연결 오류·인증·할당량 등을 분류해 운영 가능한 메시지를 준다.
 */
public final class OcrErrorReason {

    private OcrErrorReason() {}

    public static String message(String docName, Throwable e) {
        String cls = e.getClass().getSimpleName();
        // Lowercasing makes the keyword checks case-insensitive. A null message becomes empty, so
        // only the instanceof checks can match it.
        String low = e.getMessage() == null ? "" : e.getMessage().toLowerCase();

        String reason;
        // The order of checks matters: a message such as "connect timed out" contains "connect"
        // and is reported as a connection failure, not a timeout.
        if (e instanceof ConnectException
                || e instanceof UnknownHostException
                || low.contains("connect")) {
            reason = "OCR 서버에 연결하지 못했습니다. 잠시 후 다시 시도해 주세요";
        } else if (e instanceof SocketTimeoutException
                || low.contains("timed out") || low.contains("timeout")) {
            reason = "OCR 서버 응답이 지연되었습니다. 잠시 후 다시 시도해 주세요";
        } else if (low.contains("401") || low.contains("403")
                || low.contains("unauthor") || low.contains("forbidden")) {
            reason = "OCR 서비스 인증에 실패했습니다. 관리자에게 문의해 주세요";
        } else if (low.contains("429") || low.contains("rate limit") || low.contains("rate-limit")
                || low.contains("rate_limit") || low.contains("ratelimit") || low.contains("quota")) {
            reason = "OCR 사용량 한도를 초과했습니다. 잠시 후 다시 시도해 주세요";
        } else if (e instanceof IOException) {
            reason = "OCR 서버 호출에 실패했습니다. 잠시 후 다시 시도하거나 관리자에게 문의해 주세요";
        } else {
            reason = "인식 중 오류가 발생했습니다. 더 선명한 사진/PDF로 다시 시도해 주세요";
        }
        return docName + " OCR 실패 — " + reason + " [" + cls + "]";
    }
}
