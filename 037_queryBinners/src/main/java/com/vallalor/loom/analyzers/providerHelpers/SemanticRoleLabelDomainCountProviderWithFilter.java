package com.vallalor.loom.analyzers.providerHelpers;

import com.vallalor.loom.adp.labelling.SemanticValueLabeler;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import java.util.HashMap;
import java.util.Map;

/**
 * A domain whose values are also labelled, by the semantics service, as valid or not for a
 * semantic role. Bin iterators ask for the labels of the values they will show
 * ({@link #doLabelling}) and put them on the bins.
 *
 * @param <P> the provider type
 */
public class SemanticRoleLabelDomainCountProviderWithFilter<P extends DomainCountProvider> extends DomainCountProviderContainer<P> {
    private final SemanticValueLabeler labeler;
    private final SemanticRole semanticRole;
    private final String dataType;
    private final Map<Object, Boolean> semanticRoleLabels = new HashMap<>();

    public SemanticRoleLabelDomainCountProviderWithFilter(P domainCountProvider, SemanticValueLabeler labeler,
                                                          SemanticRole semanticRole, String dataType) {
        super(domainCountProvider);
        this.labeler = labeler;
        this.semanticRole = semanticRole;
        this.dataType = dataType;
    }

    /**
     * Labels the given domain values (failures of the service are thrown) and keeps the labels.
     *
     * @return the labels by value, of all values labelled so far
     */
    public Map<Object, Boolean> doLabelling(Object[] domains) {
        semanticRoleLabels.putAll(labeler.label(semanticRole, domains, dataType));
        return new HashMap<>(semanticRoleLabels);
    }

    public Map<Object, Boolean> getSemanticRoleLabels() {
        return semanticRoleLabels;
    }
}
