/*
 * Stores and serves one company's currency exchange records, covering listing, creating, updating
 * and deleting, each inside a Spring transaction. Every query is keyed by the caller's company id.
 * Update and delete go through findOwned, so a record can only be changed by the company it was
 * saved under.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.request.CurrencyExchangeRequest;
import dalmelia.cexport.api.expense.dto.response.CurrencyExchangeDto;
import dalmelia.cexport.domain.expense.CurrencyExchange;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CurrencyExchangeRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 환전 내역 CRUD 서비스.
 */
@Service
@RequiredArgsConstructor
public class CurrencyExchangeService {

    private final CurrencyExchangeRepository repository;

    @Transactional(readOnly = true)
    public List<CurrencyExchangeDto> list(Long companyId, String from, String to) {
        // All of the company's rows are loaded, then the from/to range is applied in memory
        // through DateRange.contains. Filtering keeps the order the repository returned.
        return repository.findByCompanyIdOrderByExchangeDateDescCreatedAtDesc(companyId).stream()
                .filter(x -> DateRange.contains(x.getExchangeDate(), from, to))
                .map(CurrencyExchangeDto::from)
                .toList();
    }

    @Transactional
    public CurrencyExchangeDto create(Long companyId, CurrencyExchangeRequest req) {
        CurrencyExchange saved = repository.save(CurrencyExchange.of(
                companyId, req.getExchangeDate(),
                req.getFromBank(), req.getFromCurrency(), req.getFromAmount(),
                req.getToBank(), req.getToCurrency(), req.getToAmount(),
                req.getRate(), req.getMemo()));
        return CurrencyExchangeDto.from(saved);
    }

    @Transactional
    public CurrencyExchangeDto update(Long companyId, Long id, CurrencyExchangeRequest req) {
        CurrencyExchange x = findOwned(companyId, id);
        // The loaded entity is changed in place inside the write transaction with no save call,
        // and the returned DTO is built from that same object.
        x.update(req.getExchangeDate(), req.getFromBank(), req.getFromCurrency(), req.getFromAmount(),
                req.getToBank(), req.getToCurrency(), req.getToAmount(), req.getRate(), req.getMemo());
        return CurrencyExchangeDto.from(x);
    }

    @Transactional
    public void delete(Long companyId, Long id) {
        repository.delete(findOwned(companyId, id));
    }

    private CurrencyExchange findOwned(Long companyId, Long id) {
        // Matching on both id and companyId means an id owned by another company raises the same
        // ENTITY_NOT_FOUND error as an id that does not exist.
        return repository.findByIdAndCompanyId(id, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "환전 내역을 찾을 수 없습니다."));
    }
}
