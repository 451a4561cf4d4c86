/*
 * Keeps each chemist's wallet balance and a journal of every balance change. credit and debit
 * check for a positive amount, read the wallet through the for-update query and compute the new
 * balance. applyBalanceChange then saves the wallet and, through saveTxn, a journal row, and
 * returns that row's id. refund, manualAdjust and verifyTopUp all go through credit or debit. A
 * top-up takes two calls: initiateTopUp creates a Razorpay order, and verifyTopUp checks the
 * payment signature before crediting. The history methods page the journal newest first, and
 * txnSpec is shared by search and count so that both filter the same rows.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistWalletEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistWalletTransactionEntity;
import com.cyralor.onerx.service.chemist.mapper.ChemistWalletMapper;
import com.cyralor.onerx.service.chemist.model.WalletDetails;
import com.cyralor.onerx.service.chemist.model.WalletTopUpResponse;
import com.cyralor.onerx.service.chemist.model.WalletTransactionDetails;
import com.cyralor.onerx.service.chemist.repository.ChemistWalletRepository;
import com.cyralor.onerx.service.chemist.repository.ChemistWalletTransactionRepository;
import com.cyralor.onerx.service.chemist.util.RazorpayClient;
import com.cyralor.onerx.service.component.UserContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.criteria.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Wallet ledger operations. Credits and debits load the wallet row for update and record
 * a transaction journal entry.
 */
@Component("chemistWalletComponent")
public class ChemistWalletComponent extends UserContext {

  private static final Logger log = LogManager.getLogger(ChemistWalletComponent.class);
  public static final String BEAN_NAME = "chemistWalletComponent";

  @Resource(name = "chemistWalletRepository")
  private ChemistWalletRepository walletRepository;
  @Resource(name = "chemistWalletTransactionRepository")
  private ChemistWalletTransactionRepository txnRepository;
  @Resource(name = "chemistComponent")
  private ChemistComponent chemistComponent;
  @Resource(name = "chemistWalletMapper")
  private ChemistWalletMapper walletMapper;

  /**
   * Injected by type, not by bean name like the other dependencies.
   */
  @Resource
  private RazorpayClient razorpayClient;

  /**
   * Returns the chemist's wallet. Throws if the chemist has no wallet.
   */
  public WalletDetails getWallet(final String chemistId) throws ResourceNotFoundException {
    // A plain read with no for-update query. A missing wallet here raises
    // ResourceNotFoundException, while the ledger methods raise UserInputException for the same
    // case.
    final ChemistWalletEntity w = walletRepository.findByChemistId(chemistId)
        .orElseThrow(() -> new ResourceNotFoundException(
            "Wallet not found for chemist " + chemistId));
    return WalletDetails.builder()
        .chemistId(w.getChemistId())
        .balance(w.getBalance())
        .updateTimeMillis(w.getUpdateTimeMillis())
        .build();
  }

  /**
   * Debit the chemist wallet. Throws if balance would go negative.
   *
   * @return wallet transaction id
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public Long debit(final String chemistId, final BigDecimal amount, final String reference,
                    final String description) throws UserInputException {
    // Null, zero and negative amounts are rejected before the wallet lookup, so a bad amount is
    // reported even when no wallet exists.
    if (amount == null || amount.signum() <= 0) {
      throw new UserInputException("Debit amount must be positive");
    }
    // The balance check and the subtraction below both use this row, read inside the method's
    // transaction.
    final ChemistWalletEntity wallet = walletRepository.findByChemistIdForUpdate(chemistId)
        .orElseThrow(() -> new UserInputException("Wallet not found: " + chemistId));
    // A debit equal to the balance is allowed: balance 100, amount 100 gives compareTo 0, so the
    // new balance is 0.
    if (wallet.getBalance().compareTo(amount) < 0) {
      throw new UserInputException("Insufficient wallet balance");
    }
    final BigDecimal newBalance = wallet.getBalance().subtract(amount);
    return applyBalanceChange(wallet, newBalance, "DEBIT", amount, reference, description);
  }

  /**
   * Credit the chemist wallet.
   *
   * @return wallet transaction id
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public Long credit(final String chemistId, final BigDecimal amount, final String type,
                     final String reference, final String description) throws UserInputException {
    if (amount == null || amount.signum() <= 0) {
      throw new UserInputException("Credit amount must be positive");
    }
    final ChemistWalletEntity wallet = walletRepository.findByChemistIdForUpdate(chemistId)
        .orElseThrow(() -> new UserInputException("Wallet not found: " + chemistId));
    final BigDecimal newBalance = wallet.getBalance().add(amount);
    // A null or blank type, such as " ", is written as CREDIT; any other text is stored unchanged.
    String typeToWrite = StringUtils.defaultIfBlank(type, "CREDIT");
    return applyBalanceChange(wallet, newBalance, typeToWrite, amount, reference, description);
  }

  /**
   * Refund convenience wrapper.
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public Long refund(final String chemistId, final BigDecimal amount, final String reference,
                    final String description) throws UserInputException {
    // Writes the journal type REFUND; the amount rules are those of credit.
    return credit(chemistId, amount, "REFUND", reference, description);
  }

  /**
   * Manual admin adjustment. Type must be CREDIT or DEBIT.
   */
  @Transactional(rollbackFor = Exception.class)
  public Long manualAdjust(final String chemistId, final String type, final BigDecimal amount,
                           final String reference, final String description)
      throws UserInputException {
    // Delegate — uses the ledger mechanics above
    if (StringUtils.equalsIgnoreCase(type, "CREDIT")) {
      // The type match ignores case. A credit is journalled as MANUAL, while a debit is journalled
      // as DEBIT because debit takes no type argument.
      return credit(chemistId, amount, "MANUAL", reference, description);
    } else if (StringUtils.equalsIgnoreCase(type, "DEBIT")) {
      return debit(chemistId, amount, reference, description);
    }
    // Reached for null or for any type other than CREDIT or DEBIT.
    throw new UserInputException("Invalid adjust type: " + type);
  }

  // --- Top-up via Razorpay ---

  public WalletTopUpResponse initiateTopUp(final String chemistId, final BigDecimal amount)
      throws UserInputException, SystemException, ForbiddenAccessException {
    // Validate chemist exists
    chemistComponent.getRequired(chemistId);
    // The chemist lookup runs first, so a failure there is raised before the amount is checked.
    if (amount == null || amount.signum() <= 0) {
      throw new UserInputException("Amount must be positive");
    }
    // The receipt joins the chemist id with epoch seconds, so two calls for the same chemist in
    // the same second give the same receipt.
    final String receipt = "che_" + chemistId + "_" + Instant.now().getEpochSecond();
    // No wallet or journal row changes here; the balance changes only in verifyTopUp.
    final String rzpOrderId = razorpayClient.createOrder(amount, receipt);
    return WalletTopUpResponse.builder()
        .razorpayOrderId(rzpOrderId)
        .razorpayKeyId(razorpayClient.getKeyId())
        .amount(amount)
        .currency("INR")
        .chemistId(chemistId)
        .build();
  }

  /**
   * The credit happens only after the signature check passes. The journal reference is the payment
   * id, the type is TOPUP, and the amount credited is the one passed in.
   */
  @Transactional(rollbackFor = Exception.class)
  public Long verifyTopUp(final String chemistId, final String razorpayOrderId,
                          final String razorpayPaymentId, final String razorpaySignature,
                          final BigDecimal amount) throws UserInputException {
    if (!razorpayClient.verifySignature(razorpayOrderId, razorpayPaymentId, razorpaySignature)) {
      throw new UserInputException("Razorpay signature mismatch");
    }
    // Credit wallet, referencing the Razorpay payment id.
    return credit(chemistId, amount, "TOPUP", razorpayPaymentId, "Razorpay top-up");
  }

  // --- History ---

  public List<WalletTransactionDetails> listTransactions(final String chemistId, final int offset,
                                                         final int limit) {
    // The limit is clamped to 1..500. The page is offset / safeLimit with integer division, so
    // offset 45 and limit 20 give page 2, which covers rows 40–59. A negative offset of at least
    // safeLimit in size gives a negative page, which PageRequest.of rejects.
    final int safeLimit = Math.min(Math.max(limit, 1), 500);
    final int page = offset / safeLimit;
    final List<WalletTransactionDetails> out = new ArrayList<>();
    // The newest-first order comes from the derived query name, so the PageRequest carries no
    // Sort.
    for (ChemistWalletTransactionEntity e : txnRepository
        .findByChemistIdOrderByCreateTimeMillisDesc(chemistId, PageRequest.of(page, safeLimit))) {
      out.add(walletMapper.toWalletTransactionDetails(e));
    }
    return out;
  }

  /**
   * Time-range filtered wallet history.
   *
   * @param fromMs inclusive lower bound on createTimeMillis, may be null
   * @param toMs   inclusive upper bound on createTimeMillis, may be null
   */
  public List<WalletTransactionDetails> searchTransactions(final String chemistId,
                                                           final Long fromMs,
                                                           final Long toMs,
                                                           final int offset, final int limit) {
    final int safeLimit = Math.min(Math.max(limit, 1), 500);
    final int page = offset / safeLimit;
    // Here the order must be given explicitly, because findAll with a Specification has no
    // ordering of its own.
    final PageRequest pageable = PageRequest.of(page, safeLimit,
        Sort.by(Sort.Direction.DESC, "createTimeMillis"));

    final List<WalletTransactionDetails> out = new ArrayList<>();
    // Filtering by chemist and time range is done by the shared txnSpec.
    for (ChemistWalletTransactionEntity e : txnRepository.findAll(
        txnSpec(chemistId, fromMs, toMs), pageable)) {
      out.add(walletMapper.toWalletTransactionDetails(e));
    }
    return out;
  }

  public long countTransactions(final String chemistId, final Long fromMs,
                                final Long toMs) {
    // Counts with the same Specification and no paging, so the total matches the rows
    // searchTransactions can page through for the same bounds.
    return txnRepository.count(txnSpec(chemistId, fromMs, toMs));
  }

  private static Specification<ChemistWalletTransactionEntity> txnSpec(
      final String chemistId, final Long fromMs, final Long toMs) {
    // The intersection cast makes the lambda Serializable as well as a Specification.
    return (Specification<ChemistWalletTransactionEntity> & Serializable) (root, query, cb) -> {
      final List<Predicate> ps = new ArrayList<>();
      // The chemist filter is always applied; each time bound is added only when it is non-null.
      ps.add(cb.equal(root.get("chemistId"), chemistId));
      if (fromMs != null) {
        // Both bounds are inclusive: with fromMs 1000 and toMs 2000, rows created at exactly 1000
        // and at exactly 2000 are returned.
        ps.add(cb.greaterThanOrEqualTo(root.get("createTimeMillis"), fromMs));
      }
      if (toMs != null) {
        ps.add(cb.lessThanOrEqualTo(root.get("createTimeMillis"), toMs));
      }
      // When both bounds are null, only the chemist predicate is combined.
      return cb.and(ps.toArray(new Predicate[0]));
    };
  }

  // --- Helpers ---

  private Long applyBalanceChange(final ChemistWalletEntity wallet, final BigDecimal newBalance,
                                  final String txnType, final BigDecimal amount,
                                  final String reference, final String description) {
    // One timestamp is used for both the wallet's update time and the journal row's create time.
    final long now = System.currentTimeMillis();
    wallet.setBalance(newBalance);
    wallet.setUpdateTimeMillis(now);
    // The wallet is saved before the journal row. Under the callers' rollbackFor Exception
    // transactions, a failure in saveTxn also rolls back this balance change.
    walletRepository.save(wallet);

    String actor;
    try {
      // A blank user id from the context is recorded as SYSTEM.
      actor = StringUtils.defaultIfBlank(getUserId(), "SYSTEM");
    } catch (ForbiddenAccessException e) {
      // Without access to a user context, the change is still journalled, with SYSTEM as the
      // actor.
      actor = "SYSTEM";
      return saveTxn(wallet, newBalance, txnType, amount, reference, description, actor, now);
    }
    return saveTxn(wallet, newBalance, txnType, amount, reference, description, actor, now);
  }

  private Long saveTxn(final ChemistWalletEntity wallet, final BigDecimal newBalance,
                       final String txnType, final BigDecimal amount, final String reference,
                       final String description, final String actor, final long now) {
    // balanceAfter stores the running balance, so each journal row shows the wallet balance right
    // after that change.
    final ChemistWalletTransactionEntity txn = ChemistWalletTransactionEntity.builder()
        .chemistId(wallet.getChemistId())
        .type(txnType)
        .amount(amount)
        .reference(reference)
        .description(description)
        .balanceAfter(newBalance)
        .createBy(actor)
        .createTimeMillis(now)
        .build();
    final ChemistWalletTransactionEntity saved = txnRepository.save(txn);
    // The returned id is assigned by the save, and it is the value returned by credit, debit and
    // their wrappers.
    return saved.getId();
  }
}
