/*
 * Keeps manually entered foreign-currency deposits and lists them together with ledger deposits
 * from the BankMovementService snapshot. Both sources go through the same DateRange check, are
 * merged and are sorted newest first. Only manual records can be created, updated or deleted, each
 * through a lookup scoped by company id.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.ForeignDepositRequest;
import dalmelia.cexport.api.expense.dto.response.ForeignDepositDto;
import dalmelia.cexport.domain.expense.ForeignDeposit;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.ForeignDepositRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 외화 입금 내역 CRUD + 통합 조회.
 *
 * <p>목록은 두 원천을 합쳐 입금일 최신순으로 돌려준다:
 *  1) {@link ForeignDeposit} — 수기 등록한 외화 입금
 *  2) BankMovementService 스냅샷의 원장 입금 거래(LedgerDeposit)
 */
@Service
@RequiredArgsConstructor
public class ForeignDepositService {

    private final ForeignDepositRepository repository;
    private final BankMovementService bankMovementService;

    @Transactional(readOnly = true)
    public List<ForeignDepositDto> list(Long companyId, String from, String to) {
        List<ForeignDepositDto> rows = new ArrayList<>();
        for (ForeignDeposit d : repository.findByCompanyIdOrderByDepositDateDescCreatedAtDesc(companyId)) {
            // The repository returns these newest first, but the final sort below sets the order
            // anyway.
            if (DateRange.contains(d.getDepositDate(), from, to)) rows.add(ForeignDepositDto.from(d));
        }
        // BankMovementService 의 원장 입금 거래
        for (BankMovementService.LedgerDeposit d : bankMovementService.snapshot(companyId).ledgerDeposits()) {
            // Ledger deposits come from the snapshot and are only listed here. No method in this
            // class edits them.
            if (DateRange.contains(d.date(), from, to)) rows.add(ForeignDepositDto.from(d));
        }
        // Sorts by deposit date, descending with nulls last. The sort is stable, so for equal
        // dates manual rows stay ahead of ledger rows.
        rows.sort(Comparator.comparing(ForeignDepositDto::depositDate,
                Comparator.nullsLast(Comparator.reverseOrder())));
        return rows;
    }

    @Transactional
    public ForeignDepositDto create(Long companyId, ForeignDepositRequest req) {
        ForeignDeposit d = ForeignDeposit.of(companyId, req.getDepositDate(), req.getBank(),
                req.getCurrency(), req.getAmount(), req.getBuyerId(), req.getBuyerName(), req.getMemo());
        return ForeignDepositDto.from(repository.save(d));
    }

    @Transactional
    public ForeignDepositDto update(Long companyId, Long id, ForeignDepositRequest req) {
        ForeignDeposit d = findOwned(companyId, id);
        // The entity is managed inside this transaction, so the new values are written at commit
        // without calling save.
        d.update(req.getDepositDate(), req.getBank(), req.getCurrency(), req.getAmount(),
                req.getBuyerId(), req.getBuyerName(), req.getMemo());
        return ForeignDepositDto.from(d);
    }

    @Transactional
    public void delete(Long companyId, Long id) {
        repository.delete(findOwned(companyId, id));
    }

    private ForeignDeposit findOwned(Long companyId, Long id) {
        // An id belonging to another company gives ENTITY_NOT_FOUND, so update and delete only
        // reach the caller's own rows.
        return repository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "외화 입금 내역을 찾을 수 없습니다."));
    }

}
