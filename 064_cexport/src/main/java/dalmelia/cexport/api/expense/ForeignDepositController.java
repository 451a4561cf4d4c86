/*
 * REST endpoints for a company's foreign-currency deposit records, each passing the principal's
 * company id to ForeignDepositService. Every handler calls ExpenseAccess.require before reaching
 * the service, and only the update and delete handlers also carry @EditGuard for the EXPENSE
 * section. Create answers 201 with the saved record, delete answers 204 with no body, and list and
 * update answer 200.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.ForeignDepositRequest;
import dalmelia.cexport.api.expense.dto.response.ForeignDepositDto;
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

/**
 * 외화 입금 기록 (외화통장 잔고에 자동 반영).
 *  - GET/POST/PUT/DELETE /api/v1/foreign-deposits
 *  - 권한 검사는 ExpenseAccess.require
 */
@Tag(name = "외화 입금", description = "달러 들어온 날 기록 (외화통장 잔고 자동 반영)")
@RestController
@RequestMapping("/api/v1/foreign-deposits")
@RequiredArgsConstructor
public class ForeignDepositController {

    private final ForeignDepositService service;

    @Operation(summary = "외화 입금 목록 조회")
    @GetMapping
    public ResponseEntity<List<ForeignDepositDto>> list(@AuthenticationPrincipal UserPrincipal principal,
                                                        @RequestParam(required = false) String from,
                                                        @RequestParam(required = false) String to) {
        // from and to are optional and passed on as raw strings. Date filtering happens in the
        // service.
        ExpenseAccess.require(principal);
        return ResponseEntity.ok(service.list(principal.getCompanyId(), from, to));
    }

    @Operation(summary = "외화 입금 등록")
    @PostMapping
    public ResponseEntity<ForeignDepositDto> create(@AuthenticationPrincipal UserPrincipal principal,
                                                    @Valid @RequestBody ForeignDepositRequest req) {
        ExpenseAccess.require(principal);
        // Answers 201 Created, with the record as saved.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(service.create(principal.getCompanyId(), req));
    }

    @Operation(summary = "외화 입금 수정")
    @PutMapping("/{id}")
    @EditGuard(EditSection.EXPENSE)
    public ResponseEntity<ForeignDepositDto> update(@AuthenticationPrincipal UserPrincipal principal,
                                                    @PathVariable Long id,
                                                    @Valid @RequestBody ForeignDepositRequest req) {
        // The id is resolved within the principal's company, so an id from another company fails
        // in the service.
        ExpenseAccess.require(principal);
        return ResponseEntity.ok(service.update(principal.getCompanyId(), id, req));
    }

    @Operation(summary = "외화 입금 삭제")
    @DeleteMapping("/{id}")
    @EditGuard(EditSection.EXPENSE)
    public ResponseEntity<Void> delete(@AuthenticationPrincipal UserPrincipal principal,
                                       @PathVariable Long id) {
        ExpenseAccess.require(principal);
        service.delete(principal.getCompanyId(), id);
        // Answers 204 with an empty body once the service delete returns.
        return ResponseEntity.noContent().build();
    }
}
