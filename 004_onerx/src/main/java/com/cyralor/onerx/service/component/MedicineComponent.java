/*
 * Serves medicine lookups for the caller in the inherited user context: free-text suggestions,
 * details by id, drug interactions, a paged vendor medicine table search, and name suggestions
 * from ordered medicines. Suggestions for a vendor with its own search endpoint config come from
 * that vendor's endpoint. All other callers get results from the central medicine service, which
 * are mapped into suggestion objects. The caller's vendor id also decides which vendor the table
 * search is limited to.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.prescription.medicine.MedicineAutoSuggest;
import com.cyralor.onerx.model.prescription.medicine.OrderedMedicineAutoSuggest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.SearchMedicineRequest;
import com.cyralor.onerx.model.search.SearchMedicineResponse;
import com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig;
import com.cyralor.onerx.service.pojo.PageFilter;
import com.cyralor.onerx.service.pojo.dosage.BatchDosageRecommendationResponse;
import com.cyralor.onerx.service.pojo.dosage.DosageRecommendation;
import com.cyralor.onerx.service.pojo.dosage.DrugInteraction;
import com.cyralor.onerx.service.pojo.dosage.MedicineDetailResponse;
import com.cyralor.onerx.service.pojo.dosage.MedicineSearchItem;
import com.cyralor.onerx.service.pojo.dosage.MedicineSearchResponse;
import com.cyralor.onerx.service.repository.MedicineServiceRepository;
import com.cyralor.onerx.service.repository.SqlRepository;
import com.cyralor.onerx.service.repository.VendorCdssSearchRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component(MedicineComponent.BEAN_NAME)
public class MedicineComponent extends UserContext {

    public static final String BEAN_NAME = "medicineComponent";
    public static final String SLASH = "/";
    public static final String APP_MEDICINES = "/app/medicines/";

    @Value("${onerx.basepath}")
    private String basePath;

    @Resource(name = "sqlRepository")
    private SqlRepository sqlRepository;

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    @Resource(name = "vendorCdssSearchRepository")
    private VendorCdssSearchRepository vendorMedicineSearchRepository;

    @Resource(name = "medicineServiceRepository")
    private MedicineServiceRepository medicineServiceRepository;

    public List<MedicineAutoSuggest> medicineAutoSuggest(final String searchText, final String pharmacyOrderId, final PageFilter pageFilter) throws UserInputException, ForbiddenAccessException {
        // The page filter is checked before the blank-text test, so an invalid filter is rejected
        // even when the search text is empty.
        validatePageFilter(pageFilter);
        if (StringUtils.isBlank(searchText))
            return Collections.emptyList();
        // Any vendor id other than the literal "ROOT" tries the vendor endpoint first; when that
        // vendor has no endpoint config, the code falls through to the central service below.
        if (!"ROOT".equals(getVendorId())) {
            final VendorMedicineSearchEndpointConfig config = onerxCacheManager.getVendor(getVendorId()).getVendorMedicineSearchEndpointConfig();
            if (config != null) {
                final List<MedicineAutoSuggest> data = vendorMedicineSearchRepository.getVendorMedicineAutoSuggest(config, searchText, pharmacyOrderId, pageFilter.getCount());
                for (MedicineAutoSuggest ma : data) {
                    // Each vendor suggestion is returned with its value cleared.
                    ma.setValue(null);
                }
                return data;
            }
        }
        // The page filter's count caps how many items the service returns.
        final MedicineSearchResponse searchResponse = medicineServiceRepository.searchMedicines(searchText, pageFilter.getCount());
        final List<MedicineSearchItem> searchedMedicines = searchResponse.getData();
        if (searchedMedicines == null) {
            return Collections.emptyList();
        }
        final List<MedicineAutoSuggest> autoSuggestList = new ArrayList<>();
        for (MedicineSearchItem searchedItem : searchedMedicines) {
            MedicineAutoSuggest medicineAutoSuggest = new MedicineAutoSuggest();
            // Same-named properties are copied first; the following lines then fill fields whose
            // names differ. Note the crossed mapping: the suggestion's dosage takes the item's
            // dose schedule, while its frequency is derived from the item's dosage.
            BeanUtils.copyProperties(searchedItem, medicineAutoSuggest);
            medicineAutoSuggest.setType(searchedItem.getProductForm());
            medicineAutoSuggest.setDosage(searchedItem.getDoseSchedule());
            medicineAutoSuggest.setPreference(OneRxUtil.getPreferenceUnit(searchedItem.getPreference()));
            medicineAutoSuggest.setFrequency(OneRxUtil.getFrequencyUnit(searchedItem.getDosage()));
            // The null check keeps a missing id as null, since String.valueOf on a null Integer
            // would give the text "null".
            medicineAutoSuggest.setId(searchedItem.getId() == null ? null : String.valueOf(searchedItem.getId()));
            // For id 42 the URL is basePath followed by "/app/medicines/42".
            medicineAutoSuggest.setUrl(basePath + APP_MEDICINES + searchedItem.getId());
            autoSuggestList.add(medicineAutoSuggest);
        }
        return autoSuggestList;
    }

    public DosageRecommendation getMedicineById(final Integer id) throws ResourceNotFoundException {
        // Both extra lookup arguments are passed as null; a missing response or missing data
        // becomes ResourceNotFoundException instead of a null return.
        final MedicineDetailResponse response = medicineServiceRepository.getMedicineById(id, null, null);
        if (response != null && response.getData() != null) {
            return response.getData();
        }
        throw new ResourceNotFoundException("Medicine with id " + id + " not found.");
    }

    public List<DrugInteraction> getDrugInteractions(final List<String> medicineNames, final Integer age, final String gender) {
        // An interaction needs at least two medicines, so null or single-item lists return empty
        // without calling the service.
        if (medicineNames == null || medicineNames.size() < 2)
            return Collections.emptyList();
        // Only the drug interactions are read from the batch recommendation response; a null
        // response or a null interaction list yields an empty list.
        final BatchDosageRecommendationResponse response = medicineServiceRepository.getDosageRecommendation(age, gender, medicineNames, false, false, false);
        if (response == null || response.getDrugInteractions() == null) {
            return Collections.emptyList();
        }
        return response.getDrugInteractions();
    }

    public DataTableResponse<List<SearchMedicineResponse>> searchMedicine(final SearchMedicineRequest searchMedicineRequest) throws UserInputException {
        // Because && binds tighter than ||, an empty response comes back when the request is null
        // or when both name and composition are blank; either one alone is enough to search.
        if (searchMedicineRequest == null || StringUtils.isBlank(searchMedicineRequest.getMedicineName()) && StringUtils.isBlank(searchMedicineRequest.getComposition()))
            return new DataTableResponse<>();
        // Non-ROOT callers always have the vendor id overwritten with their own, so they cannot
        // search another vendor; ROOT callers must supply one or get an empty response.
        if (!"ROOT".equals(getVendorId())) {
            searchMedicineRequest.setVendorId(getVendorId());
        } else if (StringUtils.isBlank(searchMedicineRequest.getVendorId())) {
            return new DataTableResponse<>();
        }
        // Limit, offset and order-by are checked only after the early returns, so empty requests
        // skip validation.
        validateLimitOffset(searchMedicineRequest.getLimit(), searchMedicineRequest.getOffset());
        validateOrderBy(searchMedicineRequest.getOrderBy());
        return sqlRepository.searchMedicine(searchMedicineRequest);
    }

    public List<OrderedMedicineAutoSuggest> orderedMedicineAutoSuggest(final String searchText, final String vendorId, final int count) throws UserInputException, ForbiddenAccessException {
        // The count check runs before the blank-text check, so a count of 0 fails even with empty
        // text.
        if (count <= 0) {
            throw new UserInputException("Count must be greater than 0");
        }
        if (StringUtils.isBlank(searchText)) {
            return Collections.emptyList();
        }
        // The lowercased text plus "%" forms a prefix pattern, e.g. "Para" becomes "para%"; offset
        // is fixed at 0, and vendorId is used as given, not taken from the user context.
        final List<String> list = sqlRepository.findAllByOrderedMedicineSearchNameStartsWith(searchText.toLowerCase() + "%", vendorId, count, 0);
        if (list == null) {
            return Collections.emptyList();
        }
        // Blank names are dropped, and each name fills both fields of its suggestion.
        return list
                .stream()
                .filter(StringUtils::isNotBlank)
                .map(name -> new OrderedMedicineAutoSuggest(name, name))
                .collect(Collectors.toList());
    }

}
