/*
 * Exposes list, create, update and delete of currency exchanges under /api/v1/currency-exchanges.
 * Each handler first calls ExpenseAccess.require with the authenticated principal and then hands
 * the principal's company id to CurrencyExchangeService, so the company always comes from the
 * login rather than from the request. Only update and delete are marked with @EditGuard for the
 * EXPENSE section.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.CurrencyExchangeRequest;
import dalmelia.cexport.api.expense.dto.response.CurrencyExchangeDto;
import dalmelia.cexport.domain.company.EditSection;
import dalmelia.cexport.global.editlock.EditGuard;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "환전", description = "외화통장 ↔ 원화통장 환전 거래 (잔고 자동 반영)")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/currency-exchanges")
public class CurrencyExchangeController {

    private final CurrencyExchangeService service;

    @Operation(summary = "환전 목록 조회")
    @GetMapping
    public ResponseEntity<List<CurrencyExchangeDto>> list(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) {
        ExpenseAccess.require(principal);
        // from and to are optional and passed on as raw strings; parsing and filtering are left to
        // the service.
        return ResponseEntity.ok(service.list(principal.getCompanyId(), from, to));
    }

    @Operation(summary = "환전 등록")
    @PostMapping
    public ResponseEntity<CurrencyExchangeDto> create(
            @AuthenticationPrincipal UserPrincipal principal,
            @Valid @RequestBody CurrencyExchangeRequest request) {
        ExpenseAccess.require(principal);
        // Answers 201 Created with the saved exchange as the body.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(service.create(principal.getCompanyId(), request));
    }

    @Operation(summary = "환전 수정")
    @EditGuard(EditSection.EXPENSE)
    @PutMapping("/{id}")
    public ResponseEntity<CurrencyExchangeDto> update(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id,
            @Valid @RequestBody CurrencyExchangeRequest request) {
        ExpenseAccess.require(principal);
        // The id comes from the path while the company comes from the principal, and both go to
        // the service together.
        return ResponseEntity.ok(service.update(principal.getCompanyId(), id, request));
    }

    @Operation(summary = "환전 삭제")
    @EditGuard(EditSection.EXPENSE)
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(
            @AuthenticationPrincipal UserPrincipal principal,
            @PathVariable Long id) {
        ExpenseAccess.require(principal);
        service.delete(principal.getCompanyId(), id);
        // Answers 204 No Content with an empty body once the service has deleted the exchange.
        return ResponseEntity.noContent().build();
    }
}
