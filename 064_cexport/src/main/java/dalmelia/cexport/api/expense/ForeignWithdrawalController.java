/*
 * Exposes listing, creation, update and deletion of foreign withdrawals under one REST path. Each
 * handler first calls ExpenseAccess.require on the authenticated principal and then delegates to
 * ForeignWithdrawalService. The company id always comes from the principal and never from the
 * request, so every service call is scoped to the caller's company. Only update and delete also
 * carry an EditGuard for the expense section; list and create do not.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.ForeignWithdrawalRequest;
import dalmelia.cexport.api.expense.dto.response.ForeignWithdrawalDto;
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

@Tag(name = "외화 출금", description = "환전 외 외화 지출 기록 (외화통장 잔고 자동 차감)")
@RestController
@RequestMapping("/api/v1/foreign-withdrawals")
@RequiredArgsConstructor
public class ForeignWithdrawalController {

  private final ForeignWithdrawalService service;

  @Operation(summary = "외화 출금 목록 조회")
  @GetMapping
  public ResponseEntity<List<ForeignWithdrawalDto>> list(
      @AuthenticationPrincipal UserPrincipal principal,
      @RequestParam(required = false) String from,
      @RequestParam(required = false) String to) {
    // from and to are optional and passed through as raw strings; the service does the date
    // filtering.
    ExpenseAccess.require(principal);
    return ResponseEntity.ok(service.list(principal.getCompanyId(), from, to));
  }

  @Operation(summary = "외화 출금 등록")
  @PostMapping
  public ResponseEntity<ForeignWithdrawalDto> create(
      @AuthenticationPrincipal UserPrincipal principal,
      @Valid @RequestBody ForeignWithdrawalRequest request) {
    ExpenseAccess.require(principal);
    // Returns 201 with the saved DTO; @Valid has already validated the body before this method
    // runs.
    return ResponseEntity
        .status(HttpStatus.CREATED)
        .body(service.create(principal.getCompanyId(), request));
  }

  @Operation(summary = "외화 출금 수정")
  @EditGuard(EditSection.EXPENSE)
  @PutMapping("/{id}")
  public ResponseEntity<ForeignWithdrawalDto> update(
      @AuthenticationPrincipal UserPrincipal principal,
      @PathVariable Long id,
      @Valid @RequestBody ForeignWithdrawalRequest request) {
    ExpenseAccess.require(principal);
    // An id that belongs to another company fails in the service the same way as a missing id.
    return ResponseEntity.ok(service.update(principal.getCompanyId(), id, request));
  }

  @Operation(summary = "외화 출금 삭제")
  @EditGuard(EditSection.EXPENSE)
  @DeleteMapping("/{id}")
  public ResponseEntity<Void> delete(
      @AuthenticationPrincipal UserPrincipal principal, @PathVariable Long id) {
    ExpenseAccess.require(principal);
    service.delete(principal.getCompanyId(), id);
    // Returns 204 with no body once the service's delete transaction has completed.
    return ResponseEntity.noContent().build();
  }
}
