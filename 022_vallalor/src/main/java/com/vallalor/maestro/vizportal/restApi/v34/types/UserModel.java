/*
 * Builds a v34 UserType carrying only an id, here the owner id.
 */
package com.vallalor.maestro.vizportal.restApi.v34.types;

import com.vallalor.maestro.vizportal.restApi.v34.UserType;

public class UserModel
{
    static UserType toUserType(String ownerId)
    {
        UserType ret = new UserType();
        ret.setId(ownerId);
        return ret;
    }
}
