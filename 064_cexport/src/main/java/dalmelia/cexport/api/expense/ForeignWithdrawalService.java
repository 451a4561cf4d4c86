/*
 * Provides company-scoped create, list, update and delete for foreign withdrawal records, mapping
 * entities to ForeignWithdrawalDto on every return. Update and delete both go through findOwned,
 * which looks a record up by id and company together.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.ForeignWithdrawalRequest;
import dalmelia.cexport.api.expense.dto.response.ForeignWithdrawalDto;
import dalmelia.cexport.domain.expense.ForeignWithdrawal;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.ForeignWithdrawalRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ForeignWithdrawalService {

  private final ForeignWithdrawalRepository repository;

  @Transactional(readOnly = true)
  public List<ForeignWithdrawalDto> list(Long companyId, String from, String to) {
    // All of a company's rows are loaded, newest withdraw date first and newer creation first on
    // ties, then filtered in memory; the filter keeps that order.
    return repository.findByCompanyIdOrderByWithdrawDateDescCreatedAtDesc(companyId)
        .stream()
        .filter(x -> DateRange.contains(
            x.getWithdrawDate(), from, to))
        .map(ForeignWithdrawalDto::from)
        .toList();
  }

  @Transactional
  public ForeignWithdrawalDto create(Long companyId, ForeignWithdrawalRequest req) {
    ForeignWithdrawal saved = repository.save(ForeignWithdrawal.of(
        companyId,
        req.getWithdrawDate(),
        req.getBank(),
        req.getCurrency(),
        req.getAmount(),
        req.getPayee(),
        req.getMemo()));
    return ForeignWithdrawalDto.from(saved);
  }

  @Transactional
  public ForeignWithdrawalDto update(Long companyId, Long id, ForeignWithdrawalRequest req) {
    ForeignWithdrawal w = findOwned(companyId, id);
    // No save call follows; changes made through update on this managed entity are written when
    // the transaction commits.
    w.update(req.getWithdrawDate(), req.getBank(), req.getCurrency(),
        req.getAmount(), req.getPayee(), req.getMemo());
    return ForeignWithdrawalDto.from(w);
  }

  @Transactional
  public void delete(Long companyId, Long id) {
    repository.delete(findOwned(companyId, id));
  }

  private ForeignWithdrawal findOwned(Long companyId, Long id) {
    // Matching on both id and company means another company's record raises the same
    // ENTITY_NOT_FOUND as a missing one.
    return repository.findByIdAndCompanyId(id, companyId)
        .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "외화 출금 내역을 찾을 수 없습니다."));
  }
}
