/*
 * Answers project lookups locally and ignores the site id: every project is named Default, and its
 * luid is the project id as a string.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.domain.content.v1.ProjectOuterClass;
import com.vallalor.loom.grpc.ProjectServiceClient;

public class MockProjectServiceClient extends ProjectServiceClient {
    public MockProjectServiceClient() {
        super(new MockGrpcClientProvider());
    }

    @Override
    public ProjectOuterClass.Project getProject(final int siteId, final int projectId) {
        return ProjectOuterClass.Project.newBuilder()
                .setName("Default")
                .setLuid(String.valueOf(projectId))
                .build();
    }
}
