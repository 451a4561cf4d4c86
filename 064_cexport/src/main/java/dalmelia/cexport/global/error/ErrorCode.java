/*
 * Lists the errors the application reports, each fixing an HTTP status, a short code and a Korean
 * message shown to users. Each code is a prefix for its domain group followed by three digits,
 * such as COM001 or PTN004, and no two constants share a code. A new constant should take its
 * group's prefix and an unused number. The three values are set once by the constructor and only
 * read through the getters.
 */
package dalmelia.cexport.global.error;

import org.springframework.http.HttpStatus;

public enum ErrorCode {
    // COMMON
    INVALID_INPUT(HttpStatus.BAD_REQUEST, "COM001", "잘못된 입력값입니다."),
    ENTITY_NOT_FOUND(HttpStatus.NOT_FOUND, "COM002", "존재하지 않는 데이터입니다."),
    UNAUTHORIZED(HttpStatus.UNAUTHORIZED, "COM003", "인증이 필요합니다."),
    FORBIDDEN(HttpStatus.FORBIDDEN, "COM004", "접근 권한이 없습니다."),
    DUPLICATE_RESOURCE(HttpStatus.CONFLICT, "COM005", "이미 존재하는 데이터입니다."),
    /**
     * COM999 stands apart from the sequential COM numbers as the general 500 response.
     */
    INTERNAL_ERROR(HttpStatus.INTERNAL_SERVER_ERROR, "COM999", "서버 내부 오류가 발생했습니다."),

    // COMMON / LICENSE
    // 회사가 라이선스 이슈로 로그인/접근이 차단된 경우.
    LICENSE_REVOKED(HttpStatus.FORBIDDEN, "LIC001", "라이선스가 차단되어 로그인할 수 없습니다. 한빛상사에 문의해 주세요."),
    /**
     * All three license constants answer 403, so only the code string tells a client which license
     * problem applies.
     */
    LICENSE_UNVERIFIED(HttpStatus.FORBIDDEN, "LIC002", "라이선스 확인이 오랫동안 되지 않아 로그인할 수 없습니다. 인터넷 연결을 확인해 주세요."),
    LICENSE_PAYMENT_REQUIRED(HttpStatus.FORBIDDEN, "LIC003",
            "이용료 결제가 확인되지 않아 로그인할 수 없습니다. 홈페이지(portal.example) 마이페이지 '결제' 탭에서 카드를 등록하신 뒤 '등록 후 다시 확인'을 눌러 주세요. 이미 카드가 등록되어 있다면 '해제'한 뒤 다시 등록해 주세요(같은 카드도 됩니다)."),

    // COMPANY
    COMPANY_NOT_FOUND(HttpStatus.NOT_FOUND, "CMP001", "회사 정보를 찾을 수 없습니다."),
    /**
     * Returns 400, not 404: the company record is found, and the message asks the user to fill in
     * company details in settings first.
     */
    COMPANY_INFO_INCOMPLETE(HttpStatus.BAD_REQUEST, "CMP002", "회사 기본 정보가 등록되지 않았습니다. 설정에서 회사 정보를 먼저 입력해 주세요."),

    // SHIPPER (화주)
    SHIPPER_NOT_FOUND(HttpStatus.NOT_FOUND, "SHP001", "존재하지 않는 화주입니다."),
    SHIPPER_ALREADY_EXISTS(HttpStatus.CONFLICT, "SHP002", "이미 등록된 화주입니다."),

    // PARTNER
    SUPPLIER_NOT_FOUND(HttpStatus.NOT_FOUND, "PTN001", "존재하지 않는 매입처입니다."),
    BUYER_NOT_FOUND(HttpStatus.NOT_FOUND, "PTN002", "존재하지 않는 바이어입니다."),
    /**
     * PTN003 to PTN006 all answer 409, each rejecting a change that conflicts with recorded
     * deposit amounts or deposit usage.
     */
    BUYER_DEPOSIT_SHORT(HttpStatus.CONFLICT, "PTN003", "디파짓 잔액보다 많이 쓸 수 없어요."),
    BUYER_DEPOSIT_IN_USE(HttpStatus.CONFLICT, "PTN004", "디파짓을 쓴 차는 바이어·매출 통화를 바꿀 수 없어요. 먼저 디파짓 사용을 0 으로 해 주세요."),
    BUYER_HAS_DEPOSITS(HttpStatus.CONFLICT, "PTN005", "디파짓 기록이 있는 바이어는 삭제할 수 없어요."),
    BUYER_DEPOSIT_OVER_UNPAID(HttpStatus.CONFLICT, "PTN006", "미수금보다 많이 쓸 수 없어요."),

    // VEHICLE
    VEHICLE_NOT_FOUND(HttpStatus.NOT_FOUND, "VHC001", "존재하지 않는 차량입니다."),
    VEHICLE_DUPLICATE_VIN(HttpStatus.CONFLICT, "VHC002", "이미 등록된 VIN 번호입니다."),
    VEHICLE_DUPLICATE_PLATE(HttpStatus.CONFLICT, "VHC003", "이미 등록된 차량 번호입니다."),
    VEHICLE_INVALID_STATUS_TRANSITION(HttpStatus.BAD_REQUEST, "VHC004", "허용되지 않는 상태 변경입니다."),

    // VEHICLE LOOKUP (외부 조회)
    VEHICLE_LOOKUP_FAILED(HttpStatus.BAD_REQUEST, "VHC005", "원부를 조회하지 못했습니다."),
    /**
     * Both vehicle lookup failures use the VHC prefix and 400, not the 502 used by
     * EXTERNAL_API_ERROR.
     */
    VEHICLE_NAME_EN_TRANSLATE_FAILED(HttpStatus.BAD_REQUEST, "VHC006",
            "번역하지 못했어요. 영문 차량명을 직접 입력해 주세요."),

    // EXPORT (신고 필증)
    CERT_NOT_FOUND(HttpStatus.NOT_FOUND, "EXP001", "존재하지 않는 신고 필증입니다."),

    // PARTS (파츠)
    PARTS_NOT_FOUND(HttpStatus.NOT_FOUND, "PRT001", "존재하지 않는 파츠입니다."),

    // INVOICE
    INVOICE_NUMBER_GENERATE_FAIL(HttpStatus.INTERNAL_SERVER_ERROR, "INV001", "채번 생성에 실패했습니다."),

    // PAPER
    DOC_EXPIRED(HttpStatus.BAD_REQUEST, "DOC001", "발급일이 90일을 초과한 서류가 있어 진행할 수 없습니다."),
    DOC_MISSING(HttpStatus.BAD_REQUEST, "DOC002", "말소 진행에 필요한 서류가 누락되었습니다."),

    // AUTH / PASSWORD
    PASSWORD_MISMATCH(HttpStatus.BAD_REQUEST, "PWD001", "비밀번호가 올바르지 않습니다."),
    /**
     * This is the only constant that answers 429 Too Many Requests.
     */
    PASSWORD_ATTEMPT_EXCEEDED(HttpStatus.TOO_MANY_REQUESTS, "PWD002", "비밀번호를 여러 번 틀렸습니다. 잠시 후 다시 시도해주세요."),

    // EDIT PASSWORD (편집 잠금)
    /** 사용자가 편집 비밀번호를 입력하지 않은 채 보호된 엔드포인트 호출. */
    EDIT_PASSWORD_REQUIRED(HttpStatus.PRECONDITION_REQUIRED, "EDT001", "수정 비밀번호를 입력해주세요."),
    /** 회사에 수정 비밀번호가 설정되지 않은 상태에서 호출. */
    EDIT_PASSWORD_NOT_SET(HttpStatus.BAD_REQUEST, "EDT002", "수정 비밀번호를 먼저 정해주세요."),
    /** 비밀번호 불일치. */
    EDIT_PASSWORD_MISMATCH(HttpStatus.BAD_REQUEST, "EDT003", "수정 비밀번호가 올바르지 않습니다."),

    // NOTICE (공지사항)
    NOTICE_NOT_FOUND(HttpStatus.NOT_FOUND, "NTC001", "존재하지 않는 공지사항입니다."),

    // EXTERNAL
    EXTERNAL_API_ERROR(HttpStatus.BAD_GATEWAY, "EXT001", "외부 API 오류가 발생했습니다.");

    /**
     * The fields are final, so each constant's status, code and message cannot change at runtime.
     */
    private final HttpStatus status;
    private final String code;
    private final String message;

    /**
     * Arguments come in status, code, message order, which every constant above follows.
     */
    ErrorCode(HttpStatus status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the user-facing Korean text. Some messages give the user steps to follow as well as
     * describing the error.
     */
    public String getMessage() {
        return message;
    }
}
