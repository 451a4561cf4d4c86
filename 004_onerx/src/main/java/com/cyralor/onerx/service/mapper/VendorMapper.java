/*
 * Maps vendors between entities, detail views and add/update requests. On the way out, flat entity
 * columns are expanded: the comma-separated IP whitelist becomes a list. The two search endpoint
 * configs, stored as JSON text, are parsed with the injected Jackson ObjectMapper; a parse failure
 * is logged and leaves that config unset. On the way in, each copy names the fields it must not
 * overwrite, so values such as the API key, role and creation time are set here rather than taken
 * from the caller.
 */
package com.cyralor.onerx.service.mapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.model.vendor.AddVendorRequest;
import com.cyralor.onerx.model.vendor.UpdateVendorRequest;
import com.cyralor.onerx.model.vendor.VendorDetails;
import com.cyralor.onerx.model.vendor.VendorMedicineSearchEndpointConfig;
import com.cyralor.onerx.model.vendor.VendorProcedureSearchEndpointConfig;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.entity.VendorPropertiesEntity;
import com.cyralor.onerx.service.pojo.VendorAuthServerConfig;
import com.cyralor.onerx.service.pojo.VendorProperties;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(VendorMapper.BEAN_NAME)
public class VendorMapper {

    private static final Logger log = LogManager.getLogger(VendorMapper.class);

    public static final String BEAN_NAME = "vendorMapper";

    @Autowired
    public ObjectMapper objectMapper;

    public VendorDetails toVendorDetails(final VendorEntity vendorEntity) {
        VendorDetails vendor = new VendorDetails();
        // Both excluded properties are held as strings on the entity and are converted below
        // instead of copied.
        BeanUtils.copyProperties(vendorEntity, vendor, new String[]{"whitelistIpAddresses", "medicineSearchEndPointConfig"});
        VendorAuthServerConfig interfaceConfig = null;
        if (vendorEntity.getVendorAuthServerConfig() != null) {
            interfaceConfig = new VendorAuthServerConfig();
            // The auth server config is copied into a separate object without its vendor
            // back-reference, and is given the vendor's id instead.
            BeanUtils.copyProperties(vendorEntity.getVendorAuthServerConfig(), interfaceConfig, new String[]{"vendor"});
            interfaceConfig.setVendorId(vendor.getId());
        }
        vendor.setVendorAuthServerConfig(interfaceConfig);
        if (StringUtils.isNotEmpty(vendorEntity.getWhitelistIpAddresses())) {
            // Empty and blank pieces are skipped, but the rest are kept untrimmed. For example,
            // "a,,b" gives two entries, and "a, b" keeps " b" with its leading space.
            String[] ipAddresses = vendorEntity.getWhitelistIpAddresses().split(",");
            for (String ipAddresse : ipAddresses) {
                if (StringUtils.isNotBlank(ipAddresse)) {
                    vendor.getWhitelistIpAddresses().add(ipAddresse);
                }
            }
        }
        if (StringUtils.isNotEmpty(vendorEntity.getMedicineSearchEndPointConfig())) {
            // Malformed JSON is logged with the vendor id and does not stop the rest of the
            // mapping.
            try {
                VendorMedicineSearchEndpointConfig endpointConfig =
                        objectMapper.readValue(vendorEntity.getMedicineSearchEndPointConfig(), VendorMedicineSearchEndpointConfig.class);
                vendor.setVendorMedicineSearchEndpointConfig(endpointConfig);
            } catch(Exception ex){
                log.error("Error while parsing medicine search config details for vendor {}", vendorEntity.getId(), ex);
            }
        }

        if (StringUtils.isNotEmpty(vendorEntity.getProcedureSearchEndPointConfig())) {
            try {
                VendorProcedureSearchEndpointConfig endpointConfig =
                        objectMapper.readValue(vendorEntity.getProcedureSearchEndPointConfig(), VendorProcedureSearchEndpointConfig.class);
                vendor.setVendorProcedureSearchEndpointConfig(endpointConfig);
            } catch(Exception ex){
                log.error("Error while parsing procedure search config details for vendor {}", vendorEntity.getId(), ex);
            }
        }
        return vendor;
    }


    public void vendorAddRequestToVendorEntity(final AddVendorRequest details, final VendorEntity vendorEntity) {
        BeanUtils.copyProperties(details, vendorEntity, new String[]{"createdTimeMillis", "roleName"});
        // Creation time and role are set here, never taken from the request.
        vendorEntity.setCreatedTimeMillis(System.currentTimeMillis());
        vendorEntity.setRoleName("ONE_RX_CLIENT");
        // The key is the entity's id as it stands after the copy, then an underscore, then a
        // random UUID.
        vendorEntity.setOnerxApiKey(vendorEntity.getId() + "_" + UUID.randomUUID());
    }

    public void vendorUpdateRequestToVendorEntity(final UpdateVendorRequest details, final VendorEntity vendorEntity) {
        // Through an update, the key, creation time, role, partner flag, medicine search config
        // and auth server config keep their stored values.
        BeanUtils.copyProperties(details, vendorEntity, new String[]{
                "onerxApiKey", "medicineSearchEndPointConfig", "createdTimeMillis", "roleName", "vendorsOwnCallingPartnerEnabled",
                "vendorAuthServerConfig"
        });
    }

    public VendorProperties propertiesEntityToVO(final VendorPropertiesEntity propertiesEntity) {
        VendorProperties property = new VendorProperties();
        BeanUtils.copyProperties(propertiesEntity, property);
        return property;
    }

    public void referenceVendorDetailsToNewVendor(final VendorEntity referenceVendor, final VendorEntity newVendor) {
        // Copies the shared settings from a reference vendor. The new vendor keeps its own id,
        // name, logos, background image, key, creation time, whitelist, medicine search config and
        // auth config.
        BeanUtils.copyProperties(referenceVendor, newVendor, new String[]{
                "id", "name", "logo", "logoPrescription", "vcBackgroundImage", "onerxApiKey",
                "createdTimeMillis", "whitelistIpAddresses", "medicineSearchEndPointConfig", "vendorAuthServerConfig"
        });
    }

}
