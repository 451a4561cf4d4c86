/*
 * Builds a TableauServerInfo for the desktop app by querying one adaptor in a fixed order: session
 * info, software version, projects, then datasources. If session info is missing, it tries an
 * automatic login once per instance, using tokens from the connection service, and then reads
 * session info again. Any step that reports failure makes the whole call return null rather than a
 * partly filled object. The only mutable state is the auto-login flag.
 */
package com.vallalor.loom.rest.api.configuration;

import com.google.common.base.Strings;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.doc.MaestroDocumentVersioner;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.vallalor.loom.vizportal.DatasourceInfo;
import com.vallalor.loom.vizportal.ProcessCredentialsParams;
import com.vallalor.loom.vizportal.ProjectInfo;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.webClientApi.entities.Server;
import com.vallalor.maestro.vizportal.webClientApi.entities.SessionInfoResult;
import com.vallalor.maestro.vizportal.webClientApi.entities.Site;
import com.vallalor.maestro.vizportal.webClientApi.entities.User;
import com.vallalor.minerva.utils.AutoLoginToTableauServerResponse;

import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Conditional(DesktopCondition.class)
/**
 * Service for retrieving info about the currently connected tableau server.
 *
 */
public class DesktopTableauServerInfoProvider implements TableauServerInfoProvider {
    private final PrepAppContext appContext;
    private final VizportalAdaptorFactory vizportalAdaptorFactory;
    private final ConnectionService connectionService;
    private static final Logger logger = LoggerFactory.getLogger(DesktopTableauServerInfoProvider.class);
    /**
     * Set in the finally block of attemptAutoLogin. Once an attempt has run, even one that threw
     * or had incomplete tokens, getTableauServerInfo never tries again on this instance.
     */
    private boolean alreadyAttemptedAutoLogin = false;

    @Autowired
    public DesktopTableauServerInfoProvider(PrepAppContext appContext, VizportalAdaptorFactory vizportalAdaptorFactory,
                                            @Lazy @Nonnull ConnectionService connectionService) {
        this.appContext = appContext;
        this.vizportalAdaptorFactory = vizportalAdaptorFactory;
        this.connectionService = connectionService;
    }


    /*
     * Retrieve the access and refresh tokens via the connection service
     * and authorize via processCredentials.
     */
    private void attemptAutoLogin(VizportalAdaptor vizportalAdaptor) {
        // This call sits outside the try. If it throws, the flag stays false and the next
        // getTableauServerInfo call tries again.
        AutoLoginToTableauServerResponse autoLoginResult = connectionService.attemptAutoLoginToTableauServer(appContext.getFlowEditSession());
        try {
            // Credentials are processed only when server, access token and refresh token are all
            // non-null and non-empty. Otherwise nothing is sent, but the attempt still counts as
            // made.
            if(!Strings.isNullOrEmpty(autoLoginResult.getServer()) && !Strings.isNullOrEmpty(autoLoginResult.getAccessToken()) && !Strings.isNullOrEmpty(autoLoginResult.getRefreshToken())){
                final String xsrfToken = "12345";
                // The same server value is used for both the internal and the external host, and
                // the access token is passed as the workgroup session id with token management
                // enabled.
                vizportalAdaptor.processCredentials(ProcessCredentialsParams.builder().serverInternalHost(autoLoginResult.getServer()).serverExternalHost(autoLoginResult.getServer()).workgroupSessionId(autoLoginResult.getAccessToken()).refreshToken(autoLoginResult.getRefreshToken()).xsrfToken(xsrfToken).isTokenManagerEnabled(true).build());
            }
        }
        finally {
            alreadyAttemptedAutoLogin = true;
        }
    }

    @Override
    public TableauServerInfo getTableauServerInfo() throws VizportalApiException {
        TableauServerInfo info = new TableauServerInfo();
        VizportalAdaptor vizportalApi = vizportalAdaptorFactory.create();
        // Example: if the first call finds no session, it runs one auto-login and reads session
        // info a second time, returning null if that read is also null. Later calls skip the login
        // but still read session info twice before giving up.
        if (!addSessionInfo(info, vizportalApi)) {
            // Auto login is attempted only once per provider instance
            if (!alreadyAttemptedAutoLogin) {
                attemptAutoLogin(vizportalApi);
            }
            if (!addSessionInfo(info, vizportalApi)) {
                return null;
            }
        }
        // Only an authentication failure stops here; an unreadable version leaves the version null
        // and processing goes on to projects.
        if (!addPrepConductorSoftwareVersion(info, vizportalApi)) {
            return null;
        }
        if (!addProjects(info, vizportalApi)) {
            return null;
        }

        if (!addDatasources(info, vizportalApi)) {
            return null;
        }
        return info;
    }

    /**
     * Returns false on authentication or query failures so that the caller returns null; any other
     * exception propagates to the caller.
     */
    private boolean addProjects(TableauServerInfo info, VizportalAdaptor vizportalApi) {
        try {
            Map<String, ProjectInfo> projects = vizportalApi.getProjects();
            info.setProjects(projects);
        } catch (VizportalAuthenticationException | VizportalQueryException e) {
            // Do not override projects if it fails to retrieve from Vizportal
            return false;
        }
        return true;
    }

    private boolean addDatasources(TableauServerInfo info, VizportalAdaptor vizportalApi) {
        try {
            Map<String, DatasourceInfo> datasources = vizportalApi.getDatasourcesForAPIVersion();
            info.setDatasources(datasources);
        } catch (VizportalAuthenticationException | VizportalQueryException e) {
            // Do not override datasources if it fails to retrieve from Vizportal
            return false;
        }
        return true;
    }

    private boolean addSessionInfo(TableauServerInfo info, VizportalAdaptor vizportalApi) {
        // A null result means no usable session, which drives the auto-login path. A non-null
        // result must carry a site, a server and a user, because all three are dereferenced
        // without checks.
        SessionInfoResult sessionInfo = vizportalApi.getSessionInfo();
        if (sessionInfo == null) {
            return false;
        }
        Site site = sessionInfo.getSite();
        Server server = sessionInfo.getServer();
        User user = sessionInfo.getUser();


        info.setSiteName(site.getName());
        info.setSiteUrlName(site.getUrlName());
        info.setUserId(user.getUserId());
        info.setDomainName(user.getDomainName());
        info.setDomainId(user.getDomainId());
        info.setUserDisplayName(user.getDisplayName());
        info.setUserImageUrl(user.getUserImageUrl());
        info.setServerHost(vizportalApi.getExternalServerHost());
        info.setUserName(user.getUserName());
        info.setCanEmbedCredentials(server.getEmbeddedCredentialsEnabled());
        info.setPrepServerAvailable(site.getFlowsOnSiteEnabled());
        // The external host is fetched a second time here to decide whether the server is on
        // premises.
        info.setOnPrem(vizportalApi.isServerOnPrem(vizportalApi.getExternalServerHost()));
        info.setCanConnectToDatasources(vizportalApi.canConnectToDatasources(site.getRole()));
        info.setOAuthGoogleEnabled(server.getOAuthGoogleEnabled());
        info.setOAuthSalesforceEnabled(server.getOAuthSalesforceEnabled());
        info.setSavedCredentialsEnabled(server.getSavedCredentialsEnabled());
        // Site settings may be null. In that case the three flow parameter flags and the
        // federation strategy flag keep whatever values info already holds.
        if (site.getSettings() != null) {
            info.setFlowParametersEnabled(site.getSettings().getFlowParametersEnabled());
            info.setFlowParametersAnyTypeEnabled(site.getSettings().getFlowParametersAnyTypeEnabled());
            info.setFlowParametersSystemTypeEnabled(site.getSettings().getFlowParametersSystemTypeEnabled());
        }
        info.setDataManagementEnabled(site.isDataManagementEnabled());
        info.setPrepConductorAwarenessEnabled(user.getShowPrepConductorAwareness());
        // True when the user may use the agent; otherwise it falls back to the site's generative
        // AI setting, and a null value counts as false. Example: a null user flag with a TRUE site
        // setting gives true, and a FALSE user flag with null settings gives false.
        boolean tableauAgentEnabled = Boolean.TRUE.equals(user.getCanUsePrepAgent()) ? true
                : site.getSettings() != null && Boolean.TRUE.equals(site.getSettings().getGenerativeAiPrep());
        info.setTableauAgentEnabled(tableauAgentEnabled);
        if (site.getSettings() != null) {
            info.setFlowFederationStrategySelectedConnectionEnabled(site.getSettings().getFlowFederationStrategySelectedConnectionEnabled());
        }

        return true;
    }

    private boolean addPrepConductorSoftwareVersion(TableauServerInfo info, VizportalAdaptor vizportalApi) {
        try {
            String prepConductorSoftwareVersion = vizportalApi.getPrepConductorSoftwareVersion();
            // MaestroDocumentVersioner converts the version string to a software version. Apart
            // from an authentication failure, an exception from either the fetch or the conversion
            // is handled by the general catch below.
            info.setMaestroSoftwareVersion(MaestroDocumentVersioner.getMaestroSoftwareVersionByVersionString(prepConductorSoftwareVersion));
        } catch (VizportalAuthenticationException e) {
            // Do not go on to projects or datasources if authentication fails
            return false;
        } catch (Exception e) {
            // If the version is indeterminate then set it to null.
            info.setMaestroSoftwareVersion(null);
        }
        return true;
    }
}
