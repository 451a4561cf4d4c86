/*
 * Gets the calling vendor through UserContext and limits center access to that vendor's group.
 * listCenters builds one summary for each center whose parentVendorId is the caller, combining
 * consultation counts with the wallet balance. requireCenterInGroup returns a center only to its
 * parent vendor or to ROOT.
 */
package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.chemist.model.CenterSummary;
import com.cyralor.onerx.service.chemist.model.ConsultationSummary;
import com.cyralor.onerx.service.chemist.model.WalletDetails;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;
import com.cyralor.onerx.service.component.UserContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Lists the centers grouped under the calling parent vendor and checks that a
 * center belongs to the caller's group.
 */
@Component(ChemistGroupComponent.BEAN_NAME)
public class ChemistGroupComponent extends UserContext {

	private static final Logger log = LogManager.getLogger(ChemistGroupComponent.class);

	public static final String BEAN_NAME = "chemistGroupComponent";

	@Resource(name = "chemistRepository")
	private ChemistRepository chemistRepository;

	@Resource(name = "chemistConsultationComponent")
	private ChemistConsultationComponent consultationComponent;

	@Resource(name = "chemistWalletComponent")
	private ChemistWalletComponent walletComponent;

	public boolean hasCenters(final String parentVendorId) {
		if (StringUtils.isBlank(parentVendorId)) {
			return false;
		}
		// A blank id returns false without a query; otherwise the result is true when at least one
		// chemist row has this parent vendor id.
		return chemistRepository.countByParentVendorId(parentVendorId) > 0L;
	}

	public List<CenterSummary> listCenters() {
		final List<CenterSummary> out = new ArrayList<>();
		// Each center costs one consultation summary call and one wallet lookup.
		for (final ChemistEntity c : centersOfCaller()) {
			final ConsultationSummary summary = consultationComponent.getSummary(c.getId());
			out.add(CenterSummary.builder().chemistId(c.getId()).name(c.getName()).city(c.getCity())
					.status(c.getStatus()).ownerPhone(c.getOwnerPhone()).todayCount(summary.getTodayCount())
					.weekCount(summary.getWeekCount()).monthCount(summary.getMonthCount())
					.walletBalance(walletBalanceOrNull(c.getId())).build());
		}
		return out;
	}

	/**
	 * Returns the center if it belongs to the caller's company. ROOT can reach any
	 * center; every other vendor is pinned to its own {@code parentVendorId}.
	 */
	public ChemistEntity requireCenterInGroup(final String chemistId)
			throws UserInputException, ForbiddenAccessException {
		// A missing chemist fails with UserInputException before the caller's vendor is checked.
		final ChemistEntity center = chemistRepository.findById(chemistId)
				.orElseThrow(() -> new UserInputException("Chemist not found: " + chemistId));
		final String callerVendorId = getVendorId();
		if (isRoot(callerVendorId)) {
			return center;
		}
		// A blank caller vendor id is always refused, even when the center itself has no parent
		// vendor.
		if (StringUtils.isBlank(callerVendorId)
				|| !StringUtils.equals(center.getParentVendorId(), callerVendorId)) {
			log.warn("Blocked cross-tenant center access: vendor={} attempted chemistId={}", callerVendorId,
					chemistId);
			throw new ForbiddenAccessException("Center does not belong to your company");
		}
		return center;
	}

	private List<ChemistEntity> centersOfCaller() {
		final String callerVendorId = getVendorId();
		// ROOT and blank callers get an empty list here, although requireCenterInGroup lets ROOT
		// reach any single center.
		if (StringUtils.isBlank(callerVendorId) || isRoot(callerVendorId)) {
			return new ArrayList<>();
		}
		return chemistRepository.findByParentVendorIdOrderByNameAsc(callerVendorId);
	}

	private boolean isRoot(final String vendorId) {
		// This is an exact, case-sensitive match on "ROOT".
		return StringUtils.equals(vendorId, "ROOT");
	}

	private BigDecimal walletBalanceOrNull(final String chemistId) {
		try {
			final WalletDetails w = walletComponent.getWallet(chemistId);
			return w == null ? null : w.getBalance();
		} catch (ResourceNotFoundException e) {
			log.debug("No wallet row for center {}", chemistId);
			return null;
		}
	}
}
