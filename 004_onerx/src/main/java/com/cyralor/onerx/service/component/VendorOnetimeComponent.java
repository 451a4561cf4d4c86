/*
 * Looks up a vendor's one-time property entries for a named property and returns them as model
 * objects ordered by sequence. The property name is checked against VendorOnetimeEnum before any
 * repository query.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.model.VendorOneTime;
import com.cyralor.onerx.service.constant.VendorOnetimeEnum;
import com.cyralor.onerx.service.entity.VendorOneTimeEntity;
import com.cyralor.onerx.service.repository.VendorOneTimeRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component(value = VendorOnetimeComponent.BEAN_NAME)
public class VendorOnetimeComponent extends UserContext{

    public static final String BEAN_NAME = "vendorOnetimeComponent";

    @Resource(name = "vendorOneTimeRepository")
    private VendorOneTimeRepository vendorOneTimeRepository;

    public VendorOnetimeComponent() {
    }

    public List<VendorOneTime> getOnetimes(String vendorId, String property) throws ResourceNotFoundException {
        // Unknown names map to null and are reported as not found, so only codes known to the enum
        // reach the repository.
        VendorOnetimeEnum onetimeEnum=VendorOnetimeEnum.fromCode(property);
        if(onetimeEnum==null){
            throw new ResourceNotFoundException("onetime details not found for name " +property);
        }
        // Queries with the enum's own code rather than the raw input string, sorted by the
        // sequence column.
        List<VendorOneTimeEntity> entities =vendorOneTimeRepository.findAllByVendorIdAndPropertyCodeOrderBySequence(vendorId, onetimeEnum.getCode());
        // Starts as an empty list so a null or empty query result returns an empty list, never
        // null.
        List<VendorOneTime> oneTimes=new ArrayList<>();
        if(!CollectionUtils.isEmpty(entities)){
            oneTimes =entities.stream().map(it->new VendorOneTime(it.getVendorId(),it.getPropertyName(),
                    it.getPropertyValue(),it.getSequence())).collect(Collectors.toList());
        }
        return oneTimes;
    }

}
