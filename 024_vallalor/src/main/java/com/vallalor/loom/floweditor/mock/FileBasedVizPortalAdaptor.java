package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.vizportal.ConnectionAuthenticationInfo;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.PublishFlowWebInfo;
import com.vallalor.minerva.utils.Keychain;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * For flow editor local file read/write, ensure the requested project path is a directory. All the flow files within this
 * directory should follow the naming convention. Each flow file: {flow.luid}.tflx
 */
public class FileBasedVizPortalAdaptor extends VizportalAdaptor {
    private final String projectPath;

    public FileBasedVizPortalAdaptor(String projectPath) {
        this.projectPath = projectPath;
    }

    @Override
    public String getPrepConductorSoftwareVersion() throws VizportalAuthenticationException {
        return MaestroReleasedVersions.getCurrentMaestroReleasedVersion().getVersionString();
    }

	@Override
    public PublishFlowWebInfo publishFlowWeb(
            String name,
            String description,
            MaestroDocument doc,
            String flowGraphImage,
            String svgThumbnail,
            List<Keychain> keychain,
            Map<String, ConnectionAuthenticationInfo> connectionAuthenticationInfoMap,
            String projectLuid,
            String projectName,
            boolean overwrite)
            throws VizportalApiException, FileNotFoundLoomException {
        // Persist doc under the given ${projectPath}
        FileDocLoader loader = new FileDocLoader(projectPath);
        // The name is passed as both luid and name, so the returned luid always equals the flow
        // name. A new loader per call also means a projectPath that is not a directory fails here
        // with IllegalArgumentException.
        String newLuid = loader.saveFlow(new FileDocLoader.DocFromFile(name, name, doc), svgThumbnail);

        // Url of the published flow
        return new PublishFlowWebInfo(String.format("/flow-editor/flows/%s", newLuid), projectName, newLuid);
    }

    @Override
    public List<ProjectInfo> getProjectAncestors(String projectLuid) throws VizportalAuthenticationException {
        // Every project has exactly one ancestor: itself, named "Default".
        return Collections.singletonList(new ProjectInfo(projectLuid, "Default", true, 0));
    }
}
