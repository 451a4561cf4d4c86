/*
 * Supplies a fixed, in-memory session info response instead of querying a server. One response is
 * built when the class loads, and every overload returns that same instance, ignoring its
 * arguments. Because the instance is static and shared, a change one caller makes to it is visible
 * to all callers.
 */
package com.vallalor.loom.rest.api.configuration;

import com.vallalor.loom.common.authentication.AuthenticationInfo;
import com.vallalor.loom.vizportal.webClientApi.entities.SessionInfoResponse;
import com.vallalor.maestro.vizportal.webClientApi.entities.Server;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.entities.Site;
import com.vallalor.maestro.vizportal.webClientApi.entities.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class MockSessionInfoProvider implements SessionInfoProvider {
    private static SessionInfoResponse testSessionInfoResponse;

    public MockSessionInfoProvider() {
    }

    static {
        testSessionInfoResponse = new SessionInfoResponse();
        SessionInfoResult testSessionInfoResult = new SessionInfoResult();
        // The server gets empty, mutable lists for its allow lists and OAuth settings rather than
        // leaving them unset.
        Server server = new Server();
        server.setFlowInputNodeAllowList(new ArrayList<>());
        server.setFlowInputNodeAllowList(new ArrayList<>());
        server.setFlowOutputNodeAllowList(new ArrayList<>());
        server.setOAuthSettings(new ArrayList<>());
        testSessionInfoResult.setServer(server);

        Site testSite = new Site();
        testSite.setName("testSite");
        testSite.setFlowsOnSiteEnabled(true);
        // A random LUID is generated once per class load, so the site identifier is never null but
        // differs between JVM runs.
        testSite.setLuid(UUID.randomUUID().toString());
        testSessionInfoResult.setSite(testSite);

        // Only the listed user fields are set; every other field keeps whatever default the User
        // entity gives it.
        User user = new User();
        user.setLanguage("en_US");
        user.setCanWebEditFlow(true);
        user.setDomainId("0");
        user.setSystemUserId("1");
        user.setSiteRoleId("2");
        testSessionInfoResult.setUser(user);

        testSessionInfoResponse.setSessionInfo(testSessionInfoResult);
        testSessionInfoResponse.setExternalUrl("*");
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse() {
        return testSessionInfoResponse;
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse(Locale browserRequestLocale) {
        return testSessionInfoResponse;
    }

    @Override
    public SessionInfoResponse getSessionInfoResponse(AuthenticationInfo info, Locale browserRequestLocale) {
        return testSessionInfoResponse;
    }
}
