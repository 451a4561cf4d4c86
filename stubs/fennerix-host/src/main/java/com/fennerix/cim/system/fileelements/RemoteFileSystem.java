/* Stand-in for the discovery engine's CIM RemoteFileSystem: a file system reached over the network, such as a bucket. */
package com.fennerix.cim.system.fileelements;

import com.fennerix.cim.core.coreelements.ManagedElement;
import com.fennerix.model.CachingModelInstanceImpl;

public class RemoteFileSystem extends ManagedElement {

    public RemoteFileSystem(CachingModelInstanceImpl model) {
        super(model);
    }

    public void setFileSystemType(String value) {
        setProperty("FileSystemType", value);
    }
}
