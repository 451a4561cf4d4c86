/*
 * Serves the public pages a customer reaches after scanning a chemist's QR code, plus the
 * consultation waiting page. The landing handler resolves the token twice, once as an active QR
 * entity and once as a validation result, then picks the fitness or standard landing view. For a
 * valid QR it calls openScan, which issues a 30-minute rx_chemist_scan cookie and then records the
 * scan and sends the QR-scanned webhook. It skips all of this when the browser already holds a
 * session cookie that verify accepts for that chemist. For the standard flow it narrows the master
 * lists to the entries that have pricing for that chemist. No login is involved.
 */
package com.cyralor.onerx.service.chemist.controller;

import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistMasterComponent;
import com.cyralor.onerx.service.chemist.component.ChemistPricingComponent;
import com.cyralor.onerx.service.chemist.component.ChemistQrCodeComponent;
import com.cyralor.onerx.service.chemist.component.ChemistQrScanTrackingComponent;
import com.cyralor.onerx.service.chemist.component.ChemistQrScanWebhookComponent;
import com.cyralor.onerx.service.chemist.component.ChemistScanSessionComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistConsultationTypeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistQrCodeEntity;
import com.cyralor.onerx.service.chemist.entity.ChemistSpecializationEntity;
import com.cyralor.onerx.service.chemist.model.CustomerQrValidateResponse;
import com.cyralor.onerx.service.constant.IndianStateEnum;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ChemistCustomerController {

    private static final Logger log = LogManager.getLogger(ChemistCustomerController.class);

    @Resource(name = "chemistConsultationComponent")
    private ChemistConsultationComponent consultationComponent;

    @Resource(name = "chemistQrCodeComponent")
    private ChemistQrCodeComponent qrComponent;

    @Resource(name = "chemistMasterComponent")
    private ChemistMasterComponent masterComponent;

    @Resource(name = "chemistPricingComponent")
    private ChemistPricingComponent pricingComponent;

    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    @Resource(name = "chemistScanSessionComponent")
    private ChemistScanSessionComponent scanSessionComponent;

    @Resource(name = "chemistQrScanWebhookComponent")
    private ChemistQrScanWebhookComponent qrScanWebhookComponent;

    @Resource(name = "chemistQrScanTrackingComponent")
    private ChemistQrScanTrackingComponent qrScanTrackingComponent;

    /**
     * Scan landing. A valid QR opens a scan session (HttpOnly cookie); the optional
     * device id is passed on with the recorded scan and the QR-scanned webhook.
     */
    @GetMapping("/app/chemists/c/{token}")
    public ModelAndView landing(@PathVariable("token") final String token,
                                @RequestParam(name = "d", required = false) final String deviceId,
                                @CookieValue(name = "rx_chemist_scan", required = false) final String scanToken,
                                final HttpServletResponse response) {
        // Both lookups use the same token; qr is null when no active QR matches, and only when qr
        // is non-null and info is valid does a session open or options get added.
        ChemistQrCodeEntity qr = qrComponent.findActiveByToken(token);
        CustomerQrValidateResponse info = consultationComponent.validateQr(token);
        // Fitness flow only for a valid QR
        boolean fitness = "FITNESS".equals(info.getConsultationFlow()) && info.isValid();
        // An invalid or unknown token still renders scan-landing with info and states, but no
        // cookie is issued, nothing is recorded and no options are added.
        ModelAndView mav = new ModelAndView(fitness ? "chemist/customer/fitness-landing" : "chemist/customer/scan-landing");
        mav.addObject("token", token);
        mav.addObject("info", info);
        mav.addObject("states", IndianStateEnum.values());
        if (qr != null && info.isValid() && fitness) {
            // Fitness landing needs no specialization, consultation type or pricing options.
            openScan(info.getChemistId(), deviceId, scanToken, response);
            return mav;
        } else if (qr != null && info.isValid()) {
            openScan(info.getChemistId(), deviceId, scanToken, response);
            // Only specializations / consult types that have pricing configured for this chemist.
            java.util.List<com.cyralor.onerx.service.chemist.model.PricingDetails> pricing =
                    pricingComponent.listByChemist(info.getChemistId());
            // The sets come from the chemist's pricing rows: rows (spec 1, type 2) and (spec 1,
            // type 3) give specIds {1} and typeIds {2, 3}, so a master entry with no pricing row
            // is left out.
            java.util.Set<Integer> specIds = pricing.stream()
                    .map(com.cyralor.onerx.service.chemist.model.PricingDetails::getSpecializationId)
                    .collect(java.util.stream.Collectors.toCollection(java.util.HashSet::new));
            java.util.Set<Integer> typeIds = pricing.stream()
                    .map(com.cyralor.onerx.service.chemist.model.PricingDetails::getConsultationTypeId)
                    .collect(java.util.stream.Collectors.toCollection(java.util.HashSet::new));
            // Specializations and consultation types are filtered independently, so each one shown
            // appears in some pricing row, but a given pair of them is not checked against a
            // single row.
            java.util.List<ChemistSpecializationEntity> specs = masterComponent.listSpecializations().stream()
                    .filter(s -> specIds.contains(s.getId())).collect(java.util.stream.Collectors.toList());
            java.util.List<ChemistConsultationTypeEntity> types = masterComponent.listConsultationTypes().stream()
                    .filter(t -> typeIds.contains(t.getId())).collect(java.util.stream.Collectors.toList());
            mav.addObject("specializations", specs);
            mav.addObject("consultationTypes", types);
            // Pricing in its patient-facing view.
            mav.addObject("pricing", pricing.stream()
                    .map(com.cyralor.onerx.service.chemist.model.PricingDetails::patientView)
                    .collect(java.util.stream.Collectors.toList()));
        }
        return mav;
    }

    /** Issue a scan-session cookie, record the scan and emit the QR-scanned webhook. */
    private void openScan(final String chemistId,
                          final String deviceId,
                          final String scanToken,
                          final HttpServletResponse response) {
        // A valid session cookie for this chemist means the scan was already recorded
        // on this browser, so nothing is issued or sent again.
        if (scanSessionComponent.verify(scanToken, chemistId) != null) {
            return;
        }
        // The session supplies the cookie token and the scan id and time, so the cookie, the
        // tracking record and the webhook all refer to the same scan.
        ChemistScanSessionComponent.ScanSession session = scanSessionComponent.issue(chemistId);
        // The cookie name must match the @CookieValue name read in landing, or every visit would
        // count as a new scan.
        Cookie cookie = new Cookie("rx_chemist_scan", session.getToken());
        cookie.setPath("/");
        cookie.setHttpOnly(true);
        cookie.setSecure(true);
        // setMaxAge is in seconds: 30 * 60 = 1800, so a rescan within half an hour from the same
        // browser records nothing new.
        cookie.setMaxAge(30 * 60); // 30 minutes
        // The cookie is added before the chemist lookup, so even if that lookup fails, this
        // browser keeps the session and later scans within its lifetime skip recording.
        response.addCookie(cookie);
        try {
            // Only UserInputException is caught; any other exception thrown by the lookup, the
            // tracking record or the webhook propagates and fails the landing request.
            com.cyralor.onerx.service.chemist.entity.ChemistEntity chemist = chemistComponent.getRequired(chemistId);
            // Record the scan first, then send the QR-scanned webhook.
            qrScanTrackingComponent.record(chemist, session.getScanId(), session.getScanTimeMillis(), deviceId);
            qrScanWebhookComponent.sendQrCodeScanned(chemist, session.getScanId(), session.getScanTimeMillis(), deviceId);
        } catch (com.cyralor.onerx.common.exception.model.UserInputException e) {
            // Chemist not found: log and carry on rendering the landing page.
            log.error("Chemist {} not found while announcing QR scan", chemistId, e);
        }
    }

    /** Patient waiting page for a consultation. */
    @GetMapping("/chemists/consultation/{consultationId}")
    public ModelAndView consultation(@PathVariable("consultationId") final String consultationId) {
        // Only the id from the path is passed to the view; nothing is looked up here, so any id
        // renders the waiting page.
        ModelAndView mav = new ModelAndView("chemist/customer/consultation-waiting");
        mav.addObject("consultationId", consultationId);
        return mav;
    }
}
