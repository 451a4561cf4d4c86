/* Stand-in for the discovery engine's CIM Account: a user account. */
package com.fennerix.cim.user.account;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class Account extends ManagedElement {

    public Account(CachingModelInstanceImpl model) {
        super(model);
    }
}
