/*
 * Builds one row of the buyer list response from a Buyer and the per-currency deposit balances the
 * caller computed. The static from method copies contact fields, lower-cases the type, picks a
 * flag emoji and formats the creation time, while the balances list is passed on as given.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerType;

import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 바이어 목록.
 *
 * <p>{@code type}은 소문자({@code biz | personal})로 변환해 내려준다.</p>
 */
@Getter
@AllArgsConstructor
public class BuyerDto {

    private Long id;
    private String name;
    /** 소문자: biz | personal */
    private String type;
    private String country;
    private String countryFlag;
    private String email;
    private String phone;
    private String shipper;
    private Long shipperId;
    private String registeredAt;
    /** 통화별 예치금 잔고. */
    private List<DepositBalanceDto> depositBalances;

    public static BuyerDto from(Buyer buyer, List<DepositBalanceDto> depositBalances) {
        // Same year-month-day formatting as the detail response; a null creation time gives null.
        String registeredAt = buyer.getCreatedAt() != null
                ? buyer.getCreatedAt().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                : null;
        return new BuyerDto(
                buyer.getId(),
                buyer.getName(),
                mapType(buyer.getType()),
                buyer.getCountry(),
                countryFlag(buyer.getCountry()),
                buyer.getEmail(),
                buyer.getPhone(),
                buyer.getShipper().getName(),
                buyer.getShipper().getId(),
                registeredAt,
                depositBalances
        );
    }

    private static String mapType(BuyerType type) {
        return switch (type) {
            case BIZ -> "biz";
            case PERSONAL -> "personal";
        };
    }

    /**
     * Only US, JP and DE get flags here, matched regardless of case; every other code, for example
     * KR, and a null country yield the globe, so a list row can show a globe where the detail
     * response shows a flag.
     */
    private static String countryFlag(String country) {
        if (country == null) return "🌍";
        return switch (country.toUpperCase()) {
            case "US" -> "🇺🇸";
            case "JP" -> "🇯🇵";
            case "DE" -> "🇩🇪";
            default -> "🌍";
        };
    }
}
