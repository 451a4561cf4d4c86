/* Stand-in for the discovery engine's CIM VirtualComputerSystem: a virtual machine. */
package com.fennerix.cim.system.systemelements;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

import java.util.List;

public class VirtualComputerSystem extends ManagedElement {

    public VirtualComputerSystem(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setIdentifyingDescriptions(List<String> value) {
        setProperty("IdentifyingDescriptions", value);
    }

    public void setOtherIdentifyingInfo(List<String> value) {
        setProperty("OtherIdentifyingInfo", value);
    }

    public void setOperationalStatus(List<Integer> value) {
        setProperty("OperationalStatus", value);
    }

    public AssociationClass assocAddMetricDefForMEDependent(ManagedElement other) {
        return assocAdd("MetricDefForME", other, "Dependent");
    }

    public AssociationClass assocAddSystemDevicePartComponent(ManagedElement other) {
        return assocAdd("SystemDevice", other, "PartComponent");
    }

    public AssociationClass assocAddHostedAccessPointDependent(ManagedElement other) {
        return assocAdd("HostedAccessPoint", other, "Dependent");
    }

    public AssociationClass assocAddSettingsDefineStateSettingData(ManagedElement other) {
        return assocAdd("SettingsDefineState", other, "SettingData");
    }
}
