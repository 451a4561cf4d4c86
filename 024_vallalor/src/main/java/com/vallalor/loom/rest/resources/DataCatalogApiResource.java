/*
 * Proxies GET and POST calls made under /api/dataCatalogApi to the server host reported by a
 * VizportalAdaptor, and returns the upstream body as JSON. forwardRequest strips the proxy prefix
 * from the incoming URI and puts the host in front. For GET it rebuilds a query string from the
 * bound request parameters; for POST it forwards the raw body. Two exception handlers in this
 * controller turn authentication failures into 400 and unsupported methods into 405. A fresh
 * adaptor is created for each request, so calls share no state.
 */
package com.vallalor.loom.rest.resources;

import com.vallalor.loom.rest.exceptions.UnsupportedHTTPMethodException;
import com.vallalor.loom.rest.spring.EnableDesktopEditCondition;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Resource class to support calls to data catalog REST api.
 */
@Tag(name = "dataCatalogApi", description = "Data Catalog API")
@RequestMapping(DataCatalogApiResource.PROXY_PREFIX)
@RestController
@Conditional(EnableDesktopEditCondition.class)
public class DataCatalogApiResource {

    /**
     * Used both by the class-level mapping and by removeProxyPrefix, so the route that is served
     * and the prefix that is stripped stay the same.
     */
    static final String PROXY_PREFIX = "/api/dataCatalogApi";

    private final VizportalAdaptorFactory adaptorFactory;

    public DataCatalogApiResource(VizportalAdaptorFactory adaptorFactory) {
        this.adaptorFactory = adaptorFactory;
    }

    @Operation(summary = "proxyEndpoint", operationId = "proxyEndpoint")
    @RequestMapping(value = "/**", method = {RequestMethod.GET, RequestMethod.POST})
    @Instrumented("dataCatalogApi.proxyEndpoint")
    public ResponseEntity<String> forwardRequest(HttpServletRequest request,
            @RequestBody(required = false) String body,
            @RequestParam(required = false) Map<String,String> params) throws VizportalApiException, UnsupportedHTTPMethodException {

        // The same adaptor instance supplies the server host and then sends the request.
        VizportalAdaptor vizportalAdaptor = adaptorFactory.create();
        String serverHost = vizportalAdaptor.getServerAuthInfo().getInternalServerHost();

        // Example: with host "srv" and URI "/api/dataCatalogApi/v1/items" the target becomes
        // "srv/v1/items".
        String requestUrl = removeProxyPrefix(serverHost, request.getRequestURI());

        switch(request.getMethod()) {
            case "GET" -> {
                try {
                    // Parameters come from the Map binding, which keeps only the first value of a
                    // parameter that is repeated in the query.
                    String getRequestUrl = appendQueryParams(requestUrl, params);
                    Response response = vizportalAdaptor.getRequest(getRequestUrl);

                    // The upstream status and headers are not carried over; the reply is always
                    // 200 with a JSON content type and the upstream entity read as a string.
                    return ResponseEntity.ok()
                        .contentType(MediaType.APPLICATION_JSON)
                        .body(response.readEntity(String.class));
                } catch (UnsupportedEncodingException e) {
                    // The checked encoding exception is rethrown unchecked, so it is not handled
                    // by the handlers below.
                    throw new RuntimeException(e);
                }
            }
            case "POST" -> {
                // try-with-resources closes the upstream Response once its entity has been read
                // into the returned string.
                try (Response response = vizportalAdaptor.postRequest(requestUrl, body)) {

                    return ResponseEntity.ok()
                                .contentType(MediaType.APPLICATION_JSON)
                                .body(response.readEntity(String.class));
                }
            }
            // Carries a client-sourced INVALID_ARGUMENT status and the rejected method name; the
            // handler below turns this into a 405.
            default -> throw new UnsupportedHTTPMethodException(
                new ServerStatusInfo(
                    new TableauErrorCode(-1220899694),
                    TableauErrorSource.Client,
                    TableauStatusCode.INVALID_ARGUMENT),
                request.getMethod()
                );
        }
    }

    /*
    * Specific exception mapping to return back a status code for 400
    * rather than a 500 since the vizportal Auth exception is a TableauException
    * and not a standard exception
    */
    @ExceptionHandler({VizportalAuthenticationException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<String> handleVizportalAuthenticationException(VizportalAuthenticationException ex) {
       // The body is the exception's localized message, sent as-is under a JSON content type.
       return ResponseEntity.badRequest()
            .contentType(MediaType.APPLICATION_JSON)
            .body(ex.getLocalizedMessage());
    }

    @ExceptionHandler({UnsupportedHTTPMethodException.class})
    @ResponseStatus(HttpStatus.METHOD_NOT_ALLOWED)
    public ResponseEntity<String> handleUnsupportedHTTPMethodException(UnsupportedHTTPMethodException ex) {
        // The status is set on the entity as well as through @ResponseStatus, so the reply is 405
        // either way.
        return ResponseEntity.status(HttpStatus.METHOD_NOT_ALLOWED)
            .contentType(MediaType.APPLICATION_JSON)
            .body(ex.getLocalizedMessage());
    }

    private String removeProxyPrefix(String serverHost, String requestUri) {
        // removeStart leaves the URI unchanged if it does not start with the prefix; the remainder
        // keeps its leading slash and is joined to the host directly.
        String requestUriWithoutProxyPrefix = StringUtils.removeStart(requestUri, PROXY_PREFIX);

        return serverHost + requestUriWithoutProxyPrefix;

    }

    private String appendQueryParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        // A null or empty map leaves the URL unchanged, with no trailing "?".
        if (params!=null && !params.isEmpty()) {
            sb.append("?");
            sb.append(toUrlParamString(params));
        }
        return sb.toString();
    }

    private String toUrlParamString(Map<String,String> params)
            throws UnsupportedEncodingException {

        StringJoiner sj = new StringJoiner("&");

        for(String key : params.keySet()) {

            StringBuilder sb = new StringBuilder();

            // Keys and values are form-encoded in UTF-8, so a space becomes "+" and "&" becomes
            // "%26".
            sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8.toString()));

            sb.append("=");
            sb.append(URLEncoder.encode(params.get(key), StandardCharsets.UTF_8.toString()));

            // StringJoiner puts "&" only between pairs, so {a=1, b=x y} gives "a=1&b=x+y" in the
            // map's key order.
            sj.add(sb);
        }
        return sj.toString();
    }

}
