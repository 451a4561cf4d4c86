/*
 * Desktop-only REST controller that stores and reads extension credentials per script type. Both
 * endpoints lower-case the path's scriptType and look it up in the map injected under the
 * "EXTENSIONS_STORES" qualifier. POST splits the request into regular and sensitive parts and
 * writes each to its own store of the matched CredentialStore. GET returns only the regular
 * store's contents, so sensitive values are never sent back. An unknown script type is handled
 * differently by the two endpoints: POST answers with a localized error inside the response
 * object, while GET answers with empty data.
 */
package com.vallalor.loom.rest.desktop.resources;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.extensibility.security.CredentialStore;
import com.vallalor.loom.rest.api.ErrorInfoCreator;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.api.extensibility.CredentialsData;
import com.vallalor.loom.rest.api.extensibility.UpdateCredentialsDataRequest;
import com.vallalor.loom.rest.api.extensibility.UpdateCredentialsDataResponse;
import com.vallalor.loom.rest.spring.DesktopCondition;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Conditional;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "extensibility", description = "Extensibility API")
@RequestMapping("/api/extensibility")
@RestController("DesktopExtensibilityResource")
@Conditional(DesktopCondition.class)
public class ExtensibilityResource {
    /**
     * Lookups use the lower-cased script type, so a key containing upper-case letters can never be
     * found.
     */
    private final Map<String, CredentialStore> credentialStores;
    private final ErrorSanitizer errorSanitizer;
    /**
     * Used as a key into the "loomRestResourceBundle" resource bundle, not as the message text
     * itself.
     */
    private static final String CredentialStoreNotFoundErrorMessage = "CredentialStoreNotFoundErrorMessage";


    @Autowired
    public ExtensibilityResource(@Qualifier("EXTENSIONS_STORES") Map<String, CredentialStore> credentialStores,
            ErrorSanitizer errorSanitizer) {
        this.credentialStores = credentialStores;
        this.errorSanitizer = errorSanitizer;
    }

    @Operation(summary = "updateCredentials",
      operationId = "updateCredentials")
    @RequestMapping(value = "/credentials/{scriptType}", method = RequestMethod.POST)
    @Instrumented("credentials.updateCredentials")
    public UpdateCredentialsDataResponse updateCredentials(@PathVariable(value = "scriptType") String scriptType,
            @Parameter(description = "credentials") @RequestBody UpdateCredentialsDataRequest credentials, HttpServletRequest request) {
        // Example: a request to /credentials/Python looks up the key "python".
        CredentialStore store = credentialStores.get(scriptType.toLowerCase());
        if (store == null) {
            // The original, un-lowered scriptType is passed as the message argument, so the error
            // shows what the caller sent. The text is localized with the request locale and passed
            // through errorSanitizer.
            ErrorMessage errorMessage = new ErrorMessage(new I18nString("loomRestResourceBundle",
                    CredentialStoreNotFoundErrorMessage), new Object[]{scriptType});
            return new UpdateCredentialsDataResponse(ErrorInfoCreator.errorFromErrorMessage(errorMessage,
                    request.getLocale(), errorSanitizer));
        }
        // Regular values are written first, then sensitive ones. An empty
        // UpdateCredentialsDataResponse signals success.
        store.getRegularStore().put(credentials.getRegular());
        store.getSecureStore().put(credentials.getSensitive());
        return new UpdateCredentialsDataResponse();
    }

    @Operation(summary = "getCredentials",
      operationId = "getCredentials")
    @RequestMapping(value = "/credentials/{scriptType}", method = RequestMethod.GET)
    @Instrumented("credentials.getCredentials")
    public CredentialsData getCredentials(@PathVariable(value = "scriptType") String scriptType) {
        CredentialStore store = credentialStores.get(scriptType.toLowerCase());
        if (store == null) {
            // An unknown type yields an empty map rather than an error, so callers cannot tell it
            // apart from a store with no values.
            return new CredentialsData(ImmutableMap.of());
        }
        return new CredentialsData(store.getRegularStore().get());
    }
}
