/*
 * Builds user views and new user entities. The detail view copies every entity property except the
 * password and adds the vendor's name from the cache manager. Each of the three entity builders
 * stamps creation and password-change times and stores a hashed password. They differ in where the
 * contact data and role come from: a create request, a doctor record, or a staff request under a
 * doctor.
 */
package com.cyralor.onerx.service.mapper;

import com.cyralor.onerx.model.doctor.DoctorDetails;
import com.cyralor.onerx.model.doctor.staff.CreateStaffRequest;
import com.cyralor.onerx.model.user.CreateUserRequest;
import com.cyralor.onerx.model.user.UserDetails;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.entity.UserEntity;
import com.cyralor.onerx.service.util.AesUtil;
import com.cyralor.onerx.service.util.OneRxUtil;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component(UserMapper.BEAN_NAME)
public class UserMapper {

    private static final Logger log = LogManager.getLogger(UserMapper.class);

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    public static final String BEAN_NAME = "userMapper";

    public UserDetails toUserDetails(final UserEntity userEntity) {
        UserDetails userDetails = new UserDetails();
        // The password property is excluded so the stored hash never reaches the detail object.
        BeanUtils.copyProperties(userEntity, userDetails, "password");
        // Users of the "ROOT" vendor, in any letter case, get no vendor name. For others, a failed
        // lookup is only logged and the name stays unset, so this mapping does not fail because of
        // the cache.
        if (!"ROOT".equalsIgnoreCase(userEntity.getVendorId())) {
            try {
                String name = onerxCacheManager.getVendor(userEntity.getVendorId()).getName();
                userDetails.setVendorName(name);
            } catch (Exception e){
                log.error("Errpr while getting vendor details", e);
            }
        }
        return userDetails;
    }

    public UserEntity toUserEntity(final CreateUserRequest createUserRequest) {
        UserEntity userEntity = new UserEntity();
        userEntity.setCreatedTimeMillis(System.currentTimeMillis());
        userEntity.setPassword(AesUtil.hashPassword(createUserRequest.getPassword()));
        userEntity.setLastPasswordChangeTimeMillis(System.currentTimeMillis());
        userEntity.setMobile(createUserRequest.getMobile());
        userEntity.setName(createUserRequest.getName());
        userEntity.setRoleName(createUserRequest.getRoleName());
        userEntity.setEmail(createUserRequest.getEmail());
        userEntity.setVendorId(createUserRequest.getVendorId());
        // Multi-factor login is on unless the request explicitly says false; null and true both
        // give true.
        userEntity.setMfaEnabled(!Boolean.FALSE.equals(createUserRequest.getMfaEnabled()));
        return userEntity;
    }

    public UserEntity toUserEntityFromDoctor(final DoctorDetails doctorDetails) {
        UserEntity userEntity = new UserEntity();
        userEntity.setCreatedTimeMillis(System.currentTimeMillis());
        // A doctor account's initial password is a hashed value from generateOtp, not one supplied
        // by a caller.
        userEntity.setPassword(AesUtil.hashPassword(OneRxUtil.generateOtp()));
        userEntity.setLastPasswordChangeTimeMillis(System.currentTimeMillis());
        userEntity.setMobile(doctorDetails.getPhone());
        userEntity.setName(doctorDetails.getFullName());
        userEntity.setRoleName("ONE_RX_DOCTOR");
        userEntity.setEmail(doctorDetails.getEmail());
        // The doctor's remote id is stored as the vendor uid, and the doctor's own id as the
        // assigned doctor.
        userEntity.setVendorUid(doctorDetails.getRemoteDoctorId());
        userEntity.setAssignedDoctor(doctorDetails.getDoctorId());
        return userEntity;
    }

    public UserEntity toUserEntityFromDoctorStaff(final DoctorDetails doctorDetails, final CreateStaffRequest createRequest) {
        UserEntity userEntity = new UserEntity();
        userEntity.setCreatedTimeMillis(System.currentTimeMillis());
        userEntity.setPassword(AesUtil.hashPassword(OneRxUtil.generateOtp()));
        userEntity.setLastPasswordChangeTimeMillis(System.currentTimeMillis());
        userEntity.setMobile(createRequest.getPhone());
        // Only the staff member's first name is stored as the user name.
        userEntity.setName(createRequest.getFirstName());
        userEntity.setRoleName("ONE_RX_ASSISTANT");
        userEntity.setEmail(createRequest.getEmail());
        // The staff request's reference id becomes the vendor uid. The owning doctor's id becomes
        // the assigned doctor, which ties the assistant to that doctor.
        userEntity.setVendorUid(createRequest.getRefStaffId());
        userEntity.setAssignedDoctor(doctorDetails.getDoctorId());
        return userEntity;
    }


}
