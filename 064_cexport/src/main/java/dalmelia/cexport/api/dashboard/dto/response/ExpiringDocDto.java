package dalmelia.cexport.api.dashboard.dto.response;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExpiringDocDto {
    /**
     * All fields are final with no setters, so values are fixed at construction in declaration
     * order.
     */
    private final String source;       // 서류 출처
    private final Long shipperId;      // 거래처 ID
    private final String shipperName;  // 거래처명
    private final String docType;      // 서류종류명
    private final String docLabel;     // 표시 라벨
    private final LocalDate issuedAt;  // 발행일
    private final long daysLeft;       // 남은 일수
    private final String status;       // 상태
}
