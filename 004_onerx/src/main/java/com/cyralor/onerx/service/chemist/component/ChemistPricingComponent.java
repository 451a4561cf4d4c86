/*
 * Manages a chemist's price rows, keyed by chemist, specialization and consultation type, and
 * turns each stored row into a PricingDetails that also carries the specialization name and the
 * consultation type's code and name. Writes first check the price and wallet charge, then insert
 * or update, and a zero price forces the wallet charge to zero. Updates and deletes go by row id
 * and refuse rows whose chemistId differs from the one given. Each insert or update is stamped
 * with the acting user id from UserContext, or SYSTEM when there is none.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistPricingEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;
import com.cyralor.onerx.service.chemist.model.PricingDetails;
import com.cyralor.onerx.service.chemist.model.PricingRequest;
import com.cyralor.onerx.service.chemist.repository.ChemistPricingRepository;
import com.cyralor.onerx.service.component.UserContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * CRUD for per-chemist pricing entries plus a lookup by specialization and
 * consultation type. Exposes the default wallet charge configured in
 * {@code chemist.pricing.default.wallet.charge}.
 */
@Component(ChemistPricingComponent.BEAN_NAME)
public class ChemistPricingComponent extends UserContext {

    private static final Logger log = LogManager.getLogger(ChemistPricingComponent.class);
    public static final String BEAN_NAME = "chemistPricingComponent";

    @Resource(name = "chemistPricingRepository")
    private ChemistPricingRepository pricingRepository;

    @Resource(name = "chemistMasterComponent")
    private ChemistMasterComponent masterComponent;

    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    /**
     * Spring converts the property text to a BigDecimal, and it is 99 when the property is unset.
     * Only the getter returns it; normalizeWalletCharge and the writes never fall back to it.
     */
    @Value("${chemist.pricing.default.wallet.charge:99}")
    private BigDecimal defaultWalletCharge;

    public BigDecimal getDefaultWalletCharge() {
        return defaultWalletCharge;
    }

    /** List pricing entries for a chemist, enriched with master-data names. */
    public List<PricingDetails> listByChemist(final String chemistId) {
        // Each row costs two master-data lookups inside enrich. A chemist with no rows yields an
        // empty list.
        List<PricingDetails> out = new ArrayList<>();
        for (ChemistPricingEntity e : pricingRepository.findByChemistId(chemistId)) {
            out.add(enrich(e));
        }
        return out;
    }

    /**
     * rollbackFor covers checked exceptions too, so a UserInputException raised anywhere in the
     * method rolls back the write as well.
     */
    @Transactional(rollbackFor = Exception.class)
    public PricingDetails addPricing(final String chemistId, final PricingRequest req)
            throws UserInputException, ForbiddenAccessException {
        // The three lookups and the value check run before any pricing row is read or written.
        // Their results are not used; they matter only for the exceptions they may raise.
        chemistComponent.getRequired(chemistId);
        masterComponent.getSpecializationRequired(req.getSpecializationId());
        masterComponent.getConsultationTypeRequired(req.getConsultationTypeId());
        requirePriceWithNoFreeCharge(req.getPrice(), req.getWalletCharge());

        BigDecimal price = req.getPrice();
        // The charge is normalized once and reused by both branches. For example, price 0 with
        // wallet charge 50 stores 0, while price 150 with a null wallet charge stores null.
        BigDecimal walletCharge = normalizeWalletCharge(price, req.getWalletCharge());
        // Upsert: one row per (chemist, specialization, consultation type). A second add for the
        // same triple updates the existing price.
        ChemistPricingEntity existing = pricingRepository
                .findByChemistIdAndSpecializationIdAndConsultationTypeId(
                        chemistId, req.getSpecializationId(), req.getConsultationTypeId())
                .orElse(null);
        long now = System.currentTimeMillis();
        String actor = resolveActor();
        ChemistPricingEntity saved;
        // The insert sets only the create fields. The update branch keeps createBy and
        // createTimeMillis and sets the update fields instead.
        if (existing == null) {
            saved = pricingRepository.save(ChemistPricingEntity.builder()
                    .chemistId(chemistId)
                    .specializationId(req.getSpecializationId())
                    .consultationTypeId(req.getConsultationTypeId())
                    .price(price)
                    .walletCharge(walletCharge)
                    .createBy(actor)
                    .createTimeMillis(now)
                    .build());
        } else {
            existing.setPrice(price);
            existing.setWalletCharge(walletCharge);
            existing.setUpdateBy(actor);
            existing.setUpdateTimeMillis(now);
            saved = pricingRepository.save(existing);
        }
        return enrich(saved);
    }

    @Transactional(rollbackFor = Exception.class)
    public PricingDetails updatePricing(final String chemistId, final Long pricingId,
                                         final BigDecimal price, final BigDecimal walletCharge)
            throws UserInputException, ForbiddenAccessException {
        requirePriceWithNoFreeCharge(price, walletCharge);
        // The values are checked before the load, so bad values fail without a read. Unlike
        // addPricing, this method checks only the row's ownership; the chemist and master data are
        // not checked again here.
        ChemistPricingEntity e = pricingRepository.findById(pricingId)
                .orElseThrow(() -> new UserInputException("Pricing entry not found"));
        // A row id that belongs to another chemist raises a user input error, and nothing is
        // changed.
        if (!StringUtils.equals(e.getChemistId(), chemistId)) {
            throw new UserInputException("Pricing entry does not belong to this chemist");
        }
        e.setPrice(price);
        e.setWalletCharge(normalizeWalletCharge(price, walletCharge));
        e.setUpdateBy(resolveActor());
        e.setUpdateTimeMillis(System.currentTimeMillis());
        return enrich(pricingRepository.save(e));
    }

    @Transactional(rollbackFor = Exception.class)
    public void deletePricing(final String chemistId, final Long pricingId) throws UserInputException {
        ChemistPricingEntity e = pricingRepository.findById(pricingId)
                .orElseThrow(() -> new UserInputException("Pricing entry not found"));
        // This is the same ownership rule as in updatePricing, so only a row stored under the
        // given chemistId is deleted.
        if (!StringUtils.equals(e.getChemistId(), chemistId)) {
            throw new UserInputException("Pricing entry does not belong to this chemist");
        }
        pricingRepository.delete(e);
    }

    /** Looks up the price configured for a specialization + consultation type. */
    public ChemistPricingEntity lookupPricing(final String chemistId,
                                                final Integer specializationId,
                                                final Integer consultationTypeId) throws UserInputException {
        // The match must be exact on all three keys. There is no fallback to another row or to
        // defaultWalletCharge when none matches.
        return pricingRepository
                .findByChemistIdAndSpecializationIdAndConsultationTypeId(chemistId, specializationId, consultationTypeId)
                .orElseThrow(() -> new UserInputException(
                        "No price configured for this specialization + consultation type"));
    }

    /** Rejects a missing or negative price and a negative wallet charge. */
    private void requirePriceWithNoFreeCharge(final BigDecimal price, final BigDecimal walletCharge)
            throws UserInputException {
        // signum() lets zero through, so a free consultation (price 0) is valid while -1 is
        // rejected. A null wallet charge passes.
        if (price == null || price.signum() < 0) {
            throw new UserInputException("Price must be non-negative");
        }
        if (walletCharge != null && walletCharge.signum() < 0) {
            throw new UserInputException("Wallet charge must be non-negative");
        }
    }

    /** A zero price means a free consultation, so the wallet charge is zero too. */
    private BigDecimal normalizeWalletCharge(final BigDecimal price, final BigDecimal walletCharge) {
        // Only the price decides. Price 0 with wallet charge 30 returns 0, and any other price
        // returns walletCharge unchanged, null included.
        if (price != null && price.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return walletCharge;
    }

    private PricingDetails enrich(final ChemistPricingEntity e) {
        String specName = null, typeCode = null, typeName = null;
        try {
            // Both lookups share one try block. A missing specialization therefore also skips the
            // type lookup and leaves all three names null, while a missing type keeps the
            // specialization name. The row is returned either way.
            ChemistSpecializationEntity spec = masterComponent.getSpecializationRequired(e.getSpecializationId());
            specName = spec.getName();
            ChemistConsultationTypeEntity type = masterComponent.getConsultationTypeRequired(e.getConsultationTypeId());
            typeCode = type.getCode();
            typeName = type.getName();
        } catch (UserInputException ex) {
            log.warn("Pricing row references missing master data: {}", e.getId());
        }
        return PricingDetails.from(e, specName, typeCode, typeName);
    }

    private String resolveActor() {
        try {
            // getUserId comes from UserContext. A blank id maps to SYSTEM, the same as the
            // exception handled below.
            return StringUtils.defaultIfBlank(getUserId(), "SYSTEM");
        } catch (ForbiddenAccessException e) {
            // No authenticated user — record the row against SYSTEM.
            return "SYSTEM";
        }
    }
}
