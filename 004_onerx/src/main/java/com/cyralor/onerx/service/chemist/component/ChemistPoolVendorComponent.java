package com.cyralor.onerx.service.chemist.component;

import com.cyralor.onerx.service.chemist.entity.ChemistEntity;
import com.cyralor.onerx.service.fitness.component.FitnessStateRoutingComponent;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Decides which pool vendorId a chemist's consult lands under.
 *
 * Routing by chemist:
 *   1. {@code routeToParentVendor=true} + parentVendorId set → owner vendor.
 *   2. {@code consultationFlow=FITNESS} → state-based pool.
 *   3. Default → FFC pool.
 */
@Component(ChemistPoolVendorComponent.BEAN_NAME)
public class ChemistPoolVendorComponent {

    public static final String BEAN_NAME = "chemistPoolVendorComponent";

    @Value("${onerx.ffc.pool.vendor.id:onerx-ffc}")
    private String ffcPoolVendorId;

    @Value("${onerx.fitness.pool.vendor.id:onerx-fitness}")
    private String fitnessPoolVendorId;

    @Resource(name = "fitnessStateRoutingComponent")
    private FitnessStateRoutingComponent stateRoutingComponent;

    /** Resolve the pool vendorId patients should be added to for a given chemist. */
    public String forChemist(final ChemistEntity chemist) {
        // No work state is passed, so a FITNESS chemist's routing gets null as the state.
        return forChemist(chemist, null);
    }

    /**
     * State-aware overload — when the chemist is in FITNESS flow, the state
     * determines which state-pool the patient lands in. When state routing
     * yields no vendor, a FITNESS chemist falls back to the
     * static {@code onerx.fitness.pool.vendor.id}. Other chemists are unaffected.
     */
    public String forChemist(final ChemistEntity chemist, final String workState) {
        // Parent routing wins over FITNESS flow. A blank parentVendorId drops through to the next
        // rule.
        if (chemist != null && chemist.isRouteToParentVendor()
                && StringUtils.isNotBlank(chemist.getParentVendorId())) {
            return chemist.getParentVendorId();
        }
        // The flow name is matched case-sensitively.
        if (chemist != null && "FITNESS".equals(chemist.getConsultationFlow())) {
            // An empty result from state routing falls back to the static fitness pool.
            return stateRoutingComponent.vendorFor(chemist.getId(), workState).orElse(fitnessPoolVendorId);
        }
        // A null chemist also lands in the FFC pool.
        return ffcPoolVendorId;
    }

    public boolean isPoolVendor(final String vendorId) {
        // Recognises both static pools and any state-routed pool. Parent vendors returned by
        // forChemist are not counted.
        return StringUtils.equals(ffcPoolVendorId, vendorId)
                || StringUtils.equals(fitnessPoolVendorId, vendorId)
                || stateRoutingComponent.isRoutedPoolVendor(vendorId);
    }

    public String getFfcPoolVendorId() {
        return ffcPoolVendorId;
    }

    public String getFitnessPoolVendorId() {
        return fitnessPoolVendorId;
    }
}
