/*
 * Exposes fx rates per company, taking the company id from the authenticated principal, so a
 * caller only reads or changes its own company's data. Both reads are open to any authenticated
 * user. The three write endpoints carry EditGuard for the SETTINGS section and call requireAdmin
 * before touching FxRateService. Each write then answers with the full table from getRates, so the
 * client redraws after one round trip.
 */
package dalmelia.cexport.api.fx;

import dalmelia.cexport.api.fx.dto.request.FxAutoApplyRequest;
import dalmelia.cexport.api.fx.dto.request.FxRateUpdateRequest;
import dalmelia.cexport.api.fx.dto.response.FxRateOnResponse;
import dalmelia.cexport.api.fx.dto.response.FxRatesResponse;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 통화별 자동 환율 조회/설정. 조회는 적용할 값을 돌려주고,
 * 설정(직접 지정/해제/자동 입력)은 관리자만 할 수 있다.
 */
@Tag(name = "환율", description = "통화별 자동 환율 조회와 회사별 수정")
@RestController
@RequestMapping("/api/v1/fx-rates")
@RequiredArgsConstructor
public class FxRateController {

    /**
     * The controller keeps no state; all rate caching and fetch throttling live in FxRateService.
     */
    private final FxRateService fxRateService;

    @Operation(summary = "통화별 환율 조회", description = "수출입은행 매매기준율과 회사가 직접 정한 값, 실제 적용 값을 반환한다.")
    @GetMapping
    public ResponseEntity<FxRatesResponse> getRates(@AuthenticationPrincipal UserPrincipal principal) {
        // Returns one row per supported currency (USD, EUR, JPY, CNY) with the auto rate, the
        // company's custom rate and its auto-apply switch. The auto rate is null when the license
        // server has not answered yet or its rate date is more than ten days old.
        return ResponseEntity.ok(fxRateService.getRates(principal.getCompanyId()));
    }

    @Operation(summary = "날짜 기준 환율 조회", description = "그날(주말·공휴일이면 직전 영업일)의 수출입은행 매매기준율. "
            + "못 받았거나 이 통화 자동 입력이 꺼져 있으면(기본) rate 가 null. KRW 는 1.")
    @GetMapping("/on")
    public ResponseEntity<FxRateOnResponse> getRateOn(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam String date,
            @RequestParam String currency) {
        // The date goes through LocalDate.parse, so it must be ISO year-month-day, and a malformed
        // value throws before the service runs. In the service, KRW returns rate 1 for any date.
        // Other currencies outside the supported list get INVALID_INPUT. Future dates, or dates
        // more than three years back, come back empty.
        return ResponseEntity.ok(fxRateService.rateOn(principal.getCompanyId(), LocalDate.parse(date), currency));
    }

    @Operation(summary = "통화 환율 직접 지정 (관리자 전용)")
    @EditGuard(EditSection.SETTINGS)
    @PutMapping("/{currency}")
    public ResponseEntity<FxRatesResponse> setCustomRate(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String currency,
            @Valid @RequestBody FxRateUpdateRequest request) {
        // The admin check precedes every service call, so a non-admin gets FORBIDDEN and nothing
        // is written.
        requireAdmin(principal);
        // setCustomRate rejects currencies outside the supported list, KRW included, then updates
        // the company's existing row or inserts one.
        fxRateService.setCustomRate(principal.getCompanyId(), currency, request.getRate());
        // Re-reading after the write returns the whole table, not only the changed currency.
        return ResponseEntity.ok(fxRateService.getRates(principal.getCompanyId()));
    }

    @Operation(summary = "직접 지정 해제 (관리자 전용)", description = "직접 정한 값만 지운다(자동 입력 켜기/끄기는 그대로). 자동 입력이 켜진 통화는 자동 환율이 들어가고, 꺼진 통화(기본)는 계속 넣지 않는다.")
    @EditGuard(EditSection.SETTINGS)
    @DeleteMapping("/{currency}")
    public ResponseEntity<FxRatesResponse> clearCustomRate(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String currency) {
        requireAdmin(principal);
        // Only the company's custom row for this currency is deleted. Calling this for a currency
        // without a custom row leaves the data unchanged.
        fxRateService.clearCustomRate(principal.getCompanyId(), currency);
        return ResponseEntity.ok(fxRateService.getRates(principal.getCompanyId()));
    }

    @Operation(summary = "통화별 환율 자동 입력 켜기/끄기 (관리자 전용)", description = "켜면 매입매출에서 이 통화를 고를 때 적용 환율을 넣는다. 꺼져 있으면 넣지 않는다(직접 정한 값도). 기본은 꺼짐.")
    @EditGuard(EditSection.SETTINGS)
    @PutMapping("/{currency}/auto-apply")
    public ResponseEntity<FxRatesResponse> setAutoApply(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable String currency,
            @Valid @RequestBody FxAutoApplyRequest request) {
        requireAdmin(principal);
        // Turning off deletes the company's marker row, while turning on inserts it only when
        // absent. Repeating either call therefore leaves the same state.
        fxRateService.setAutoApply(principal.getCompanyId(), currency, request.getEnabled());
        return ResponseEntity.ok(fxRateService.getRates(principal.getCompanyId()));
    }

    /**
     * Shared by the three write endpoints. It signals refusal through BusinessException with
     * ErrorCode.FORBIDDEN rather than a return value.
     */
    private void requireAdmin(UserPrincipal principal) {
        if (!principal.isAdmin()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "관리자만 접근할 수 있습니다.");
        }
    }
}
