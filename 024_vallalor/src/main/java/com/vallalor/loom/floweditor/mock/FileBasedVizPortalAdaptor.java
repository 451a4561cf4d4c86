/*
 * Answers a set of VizportalAdaptor calls from a local directory of flow files. Publishing writes
 * the document through FileDocLoader as a .tflx file named after the flow and returns a
 * flow-editor URL for it. Finding flows lists the .tflx files in that directory and turns each one
 * into FlowInfo metadata stamped with the file's last-modified time. The version and
 * project-ancestry calls return fixed local answers.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.versioning.MaestroReleasedVersions;
import com.vallalor.loom.vizportal.ConnectionAuthenticationInfo;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.webClientApi.util.FlowInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.ProjectInfo;
import com.vallalor.maestro.vizportal.webClientApi.util.PublishFlowWebInfo;
import com.vallalor.minerva.utils.Keychain;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * For flow editor local file read/write, ensure the requested project path is a directory. All the flow files within this
 * directory should follow the naming convention. Each flow file: {flow.luid}.tflx
 */
public class FileBasedVizPortalAdaptor extends VizportalAdaptor {
    /**
     * Directory that holds the flows; publishing fails through FileDocLoader's constructor if it
     * is not a directory.
     */
    private final String projectPath;

    public FileBasedVizPortalAdaptor(String projectPath) {
        this.projectPath = projectPath;
    }

    @Override
    public String getPrepConductorSoftwareVersion() throws VizportalAuthenticationException {
        // Returns the current released version string from MaestroReleasedVersions.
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
        // The name is used as both luid and name, so saveFlow's name-equals-luid check passes; for
        // example, name "sales" saves sales.tflx and yields /flow-editor/flows/sales.
        String newLuid = loader.saveFlow(new FileDocLoader.DocFromFile(name, name, doc), svgThumbnail);

        // Url of the published flow
        return new PublishFlowWebInfo(String.format("/flow-editor/flows/%s", newLuid), projectName, newLuid);
    }

    /**
     * The flows are the {luid}.tflx files under the project path, sorted by name; a "name" filter
     * keeps the flow of that name.
     */
    @Override
    public List<FlowInfo> findFlows(Map<String, String> filters) {
        File[] files = new File(projectPath).listFiles((dir, fileName) -> fileName.endsWith(".tflx"));
        // A null map, or a map with no "name" entry, keeps every file; otherwise "sales" matches
        // only sales.tflx.
        String name = filters == null ? null : filters.get("name");
        // A null listing, as when the path is missing or is not a directory, gives an empty list;
        // files then sort by File's natural path order.
        return Arrays.stream(files == null ? new File[0] : files)
                .filter(file -> name == null || name.equals(StringUtils.removeEnd(file.getName(), ".tflx")))
                .sorted()
                .map(file -> {
                    String luid = StringUtils.removeEnd(file.getName(), ".tflx");
                    Date saved = new Date(file.lastModified());
                    // The luid serves as both id and name, with the fixed default project id, and
                    // the same modified time fills both date fields.
                    return new FlowInfo(luid, luid, "tflx", null, String.valueOf(FileDocLoader.DocFromFile.DEFAULT_PROJECT_ID),
                            "Default", null, null, saved, saved, null, new String[0]);
                })
                .collect(Collectors.toList());
    }

    @Override
    public List<ProjectInfo> getProjectAncestors(String projectLuid) throws VizportalAuthenticationException {
        // Reports the given luid as the single ancestor, always named Default.
        return Collections.singletonList(new ProjectInfo(projectLuid, "Default", true, 0));
    }
}
