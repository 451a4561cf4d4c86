package com.vallalor.loom.rest.resources;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.vallalor.loom.common.security.EmptyAppContext;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.nativeApi.INativeApi;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.enums.LicenseState;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.LicenseStateInfoPresModel;
import com.vallalor.loom.rest.impl.LicensingService;
import com.vallalor.loom.rest.spring.LicensingConfig;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotatedBeanDefinitionReader;
import org.springframework.core.env.MapPropertySource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The desktop licensing route with a licence state set among the tests (the data service's own
 * answer, no licence, is checked through the whole app in rest.spring.DesktopAppTest): a grace
 * period counts as licensed.
 */
class LicensingRoutesTest {

    @EnableWebMvc
    static class WebConfig {
    }

    private GenericWebApplicationContext context;

    private MockMvc desktopAppWithLicenceState(LicenseState state) {
        GetLicenseStateResultPresModel answer = new GetLicenseStateResultPresModel();
        answer.licenseStateInfo = new LicenseStateInfoPresModel();
        answer.licenseStateInfo.licenseState = state;
        NativeApiSingleton.setInstance((INativeApi) Proxy.newProxyInstance(INativeApi.class.getClassLoader(),
                new Class<?>[] {INativeApi.class},
                (proxy, method, args) -> method.getName().equals("getLicenseState") ? answer : null));
        context = new GenericWebApplicationContext(new MockServletContext());
        context.getEnvironment().getPropertySources()
                .addFirst(new MapPropertySource("test", Map.of("maestro.desktop.app.enabled", "true")));
        new AnnotatedBeanDefinitionReader(context).register(WebConfig.class, LicensingConfig.class,
                LicensingService.class, LicenseResource.class);
        context.registerBean(PrepAppContext.class, () -> EmptyAppContext.setInstance("", "en_US"));
        context.refresh();
        return MockMvcBuilders.webAppContextSetup(context).build();
    }

    @AfterEach
    void close() {
        if (context != null) {
            context.close();
        }
        NativeApiSingleton.resetInstanceForTesting();
    }

    @Test
    void aGracePeriodCountsAsLicensed() throws Exception {
        desktopAppWithLicenceState(LicenseState.graceActive).perform(get("/api/licensing/licenses/licenseState"))
                .andExpect(jsonPath("$.extendedLicenseStateInfo.isProductLicensed").value(true));
    }
}
