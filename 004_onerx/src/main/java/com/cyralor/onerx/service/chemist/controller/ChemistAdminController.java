/*
 * Serves the admin screens for chemists: a searchable, paged list, a detail form and a printable
 * QR page, plus an endpoint that registers a device against a chemist. Each page handler reads
 * from the injected chemist components and adds the results to a ModelAndView under the names its
 * template reads. The list and detail pages share the same parent-vendor options. The logged-in
 * user id comes from ParentController and is used only for device registration.
 */
package com.cyralor.onerx.service.chemist.controller;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistDeviceOperatorComponent;
import com.cyralor.onerx.service.chemist.component.ChemistMasterComponent;
import com.cyralor.onerx.service.chemist.component.ChemistPricingComponent;
import com.cyralor.onerx.service.chemist.component.ChemistQrCodeComponent;
import com.cyralor.onerx.service.chemist.component.ChemistWalletComponent;
import com.cyralor.onerx.service.chemist.model.ChemistDetails;
import com.cyralor.onerx.service.chemist.model.ChemistSearchRequest;
import com.cyralor.onerx.service.component.VendorComponent;
import com.cyralor.onerx.service.constant.IndianStateEnum;
import com.cyralor.onerx.service.controller.ParentController;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.repository.UserRepository;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ChemistAdminController extends ParentController {

    private static final Logger log = LogManager.getLogger(ChemistAdminController.class);

    @Resource(name = "chemistComponent")
    private ChemistComponent chemistComponent;

    @Resource(name = "chemistQrCodeComponent")
    private ChemistQrCodeComponent qrComponent;

    @Resource(name = "chemistWalletComponent")
    private ChemistWalletComponent walletComponent;

    @Resource(name = "chemistPricingComponent")
    private ChemistPricingComponent pricingComponent;

    @Resource(name = "chemistMasterComponent")
    private ChemistMasterComponent masterComponent;

    @Resource(name = "chemistConsultationComponent")
    private ChemistConsultationComponent consultationComponent;

    @Resource(name = "chemistDeviceOperatorComponent")
    private ChemistDeviceOperatorComponent deviceOperatorComponent;

    @Resource(name = "userRepository")
    private UserRepository userRepository;

    @Resource(name = "vendorComponent")
    private VendorComponent vendorComponent;

    /** All vendors, offered as parent vendor options. */
    private List<VendorDetails> parentVendorOptions() {
        // Returns every vendor with no filtering; both the list and detail pages expose it as
        // "parentVendors".
        return vendorComponent.getAllVendors();
    }

    /** Register a device for the chemist with the logged-in user's mobile and e-mail. */
    @PostMapping("/app/chemists/{chemistId}/register-device")
    @ResponseBody
    public String registerDevice(@PathVariable("chemistId") final String chemistId,
                                 @RequestParam("deviceId") final String deviceId) {
        // If no user row matches the logged-in id, user is null and the register call gets null
        // mobile and e-mail instead of the request failing.
        UserEntity user = userRepository.findById(getUserId()).orElse(null);
        deviceOperatorComponent.register(deviceId, chemistId,
                user == null ? null : user.getMobile(),
                user == null ? null : user.getEmail());
        // With @ResponseBody, the literal "ok" is written as the response body rather than
        // resolved as a view name.
        return "ok";
    }

    @GetMapping("/app/chemists")
    public ModelAndView listPage(final Model model,
                                 @RequestParam(name = "q", required = false) final String q,
                                 @RequestParam(name = "offset", defaultValue = "0") final int offset,
                                 @RequestParam(name = "limit", defaultValue = "50") final int limit) {
        // Paging is passed straight into the search request: offset 0 and limit 50 by default, so
        // offset=50&limit=50 asks for the second page of fifty; a missing q reaches setNameLike as
        // null.
        ModelAndView mav = new ModelAndView("chemist/chemist-list");
        ChemistSearchRequest req = new ChemistSearchRequest();
        req.setNameLike(q);
        req.setOffset(offset);
        req.setLimit(limit);
        java.util.List<ChemistDetails> chemists = chemistComponent.search(req);
        mav.addObject("chemists", chemists);
        // The query is echoed back so the template can show the current search term.
        mav.addObject("q", q);
        mav.addObject("parentVendors", parentVendorOptions());
        return mav;
    }

    @GetMapping("/app/chemists/{chemistId}")
    public ModelAndView detailPage(@PathVariable("chemistId") final String chemistId,
                                   final Model model) throws ResourceNotFoundException, ForbiddenAccessException {
        ModelAndView mav = new ModelAndView("chemist/chemist-form");
        // A missing chemist is not caught here, so the whole detail page fails with the
        // ResourceNotFoundException declared on the method.
        ChemistDetails chemist = chemistComponent.getChemist(chemistId);
        mav.addObject("chemist", chemist);
        mav.addObject("specializations", masterComponent.listSpecializations());
        mav.addObject("consultationTypes", masterComponent.listConsultationTypes());
        mav.addObject("parentVendors", parentVendorOptions());
        // Unlike the chemist lookup, a missing active QR or a missing wallet is tolerated: each is
        // caught and stored as null so the form still renders.
        try {
            mav.addObject("qr", qrComponent.getActiveQrDetails(chemistId));
        } catch (ResourceNotFoundException e) {
            mav.addObject("qr", null);
        }
        try {
            mav.addObject("wallet", walletComponent.getWallet(chemistId));
        } catch (ResourceNotFoundException e) {
            mav.addObject("wallet", null);
        }
        mav.addObject("pricing", pricingComponent.listByChemist(chemistId));
        mav.addObject("defaultWalletCharge", pricingComponent.getDefaultWalletCharge());
        // Only the first page of history is loaded (offset 0, limit 50) for both consultations and
        // wallet transactions.
        mav.addObject("consultations", consultationComponent.listForChemist(chemistId, 0, 50));
        mav.addObject("transactions", walletComponent.listTransactions(chemistId, 0, 50));
        mav.addObject("summary", consultationComponent.getSummary(chemistId));
        // Every state constant is passed so the form can offer the full list.
        mav.addObject("states", IndianStateEnum.values());
        return mav;
    }

    @GetMapping("/app/chemists/{chemistId}/qr/print")
    public ModelAndView qrPrintPage(@PathVariable("chemistId") final String chemistId) throws ResourceNotFoundException {
        ModelAndView mav = new ModelAndView("chemist/chemist-qr-print");
        ChemistDetails chemist = chemistComponent.getChemist(chemistId);
        mav.addObject("chemist", chemist);
        // Here a missing active QR is not caught, so the print page fails with
        // ResourceNotFoundException instead of rendering without a code.
        mav.addObject("qr", qrComponent.getActiveQrDetails(chemistId));
        return mav;
    }
}
