/*
 * Renders a logged-in chemist's own dashboard. It resolves the chemist from the vendor id supplied
 * by ParentController and falls back to a not-linked view when no chemist matches. It then adds
 * the active QR, the first fifty consultations and the summary. Wallet, pricing and the first
 * fifty transactions are added only when the role is not "9".
 */
package com.cyralor.onerx.service.chemist.controller;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistPricingComponent;
import com.cyralor.onerx.service.chemist.component.ChemistQrCodeComponent;
import com.cyralor.onerx.service.chemist.component.ChemistWalletComponent;
import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.controller.ParentController;

import java.util.Optional;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ChemistDashboardController extends ParentController {

    private static final Logger log = LogManager.getLogger(ChemistDashboardController.class);

    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    @Resource(name = "chemistWalletComponent")
    private ChemistWalletComponent walletComponent;

    @Resource(name = "chemistQrCodeComponent")
    private ChemistQrCodeComponent qrComponent;

    @Resource(name = "chemistPricingComponent")
    private ChemistPricingComponent pricingComponent;

    @Resource(name = "chemistConsultationComponent")
    private ChemistConsultationComponent consultationComponent;

    /**
     * Chemist's own dashboard, resolved from the logged-in vendor id. Wallet, pricing
     * and ledger are left out for role 9.
     */
    @GetMapping("/app/chemists/dashboard")
    public ModelAndView dashboard() throws ResourceNotFoundException {
        ModelAndView mav = new ModelAndView("chemist/dashboard");
        String vendorId = getVendorId();
        Optional<ChemistEntity> chemistOpt = chemistComponent.findByVendorId(vendorId);
        // When no chemist is linked, only the vendor id is passed to the not-linked view and
        // nothing else is loaded.
        if (!chemistOpt.isPresent()) {
            mav.setViewName("chemist/dashboard-not-linked");
            mav.addObject("vendorId", vendorId);
            return mav;
        }
        ChemistEntity chemist = chemistOpt.get();
        // The role is compared as the string "9"; any other value, including null, lets the user
        // manage.
        boolean canManage = !"9".equals(getRole());
        mav.addObject("chemist", chemist);
        mav.addObject("canManage", canManage);
        // A missing active QR is caught and stored as null, so the dashboard renders without a
        // code.
        try {
            mav.addObject("qr", qrComponent.getActiveQrDetails(chemist.getId()));
        } catch (ResourceNotFoundException e) {
            mav.addObject("qr", null);
        }
        mav.addObject("consultations", consultationComponent.listForChemist(chemist.getId(), 0, 50));
        mav.addObject("summary", consultationComponent.getSummary(chemist.getId()));
        if (canManage) {
            // A ResourceNotFoundException from getWallet is not caught here, so for a managing
            // user without a wallet the dashboard fails with the exception declared on the method.
            mav.addObject("wallet", walletComponent.getWallet(chemist.getId()));
            mav.addObject("pricing", pricingComponent.listByChemist(chemist.getId()));
            mav.addObject("transactions", walletComponent.listTransactions(chemist.getId(), 0, 50));
        }
        return mav;
    }
}
