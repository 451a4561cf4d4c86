package com.vallalor.loom.floweditor.session;

import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.floworchestration.sos.FlowRegistryHelper;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

/**
 * With maestro.sos_temp_file_provider, the system-wide temp files live in a virtual folder of the
 * object registry (the service's own site, 0) instead of the local temp directory. The folder is
 * set up once, when the filter starts.
 */
public class TempFileProviderInitFilter implements Filter {
    private static final int SERVICE_SITE_ID = 0;

    private final FlowRegistryHelper flowRegistryHelper;

    public TempFileProviderInitFilter(FlowRegistryHelper flowRegistryHelper) {
        this.flowRegistryHelper = flowRegistryHelper;
    }

    @Override
    public void init(FilterConfig filterConfig) {
        String dataId = flowRegistryHelper.initializeVirtualFolder(SERVICE_SITE_ID, "");
        TempFileProvider.setInstance(new TempFileProvider(
            flowRegistryHelper.getVirtualFolder(SERVICE_SITE_ID, "", dataId).toPath()));
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        chain.doFilter(request, response);
    }
}
