/*
 * One JAXBContext covering TsRequest and TsResponse is built when the class loads and is shared by
 * every instance, while each call creates its own marshaller or unmarshaller from it. The plain
 * and multipart senders both go through createHeaders and toResponseInfo, so every answer carries
 * the status, the raw body, the parsed body and a flattened error message. Unreadable bodies do
 * not throw here. They leave a null parsed body, which isInvalid later reports.
 */
package com.vallalor.maestro.vizportal.restApi.shared;

import com.vallalor.loom.vizportal.restApi.shared.Constants;
import com.vallalor.maestro.vizportal.restApi.v34.ErrorType;
import com.vallalor.maestro.vizportal.restApi.v34.TsRequest;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Sends requests to the server REST API: marshals the TsRequest body as XML, adds the session
 * token header and unmarshals the TsResponse. 4xx and 5xx answers surface as Spring's
 * HttpClientErrorException and HttpServerErrorException.
 */
public class VizportalRestApiHttpRequestHandler {

    /** Multipart part that carries the XML request payload of a publish. */
    public static final String REQUEST_PAYLOAD_PART = "request_payload";
    /** Multipart part that carries the published file. */
    public static final String FILE_PART = "datasource_file";

    /**
     * Built once at class load. If it fails, the IllegalStateException surfaces wrapped in the
     * class's initialization error.
     */
    private static final JAXBContext JAXB_CONTEXT = createContext();

    private final RestTemplate restTemplate;

    public VizportalRestApiHttpRequestHandler() {
        this(new RestTemplate());
    }

    public VizportalRestApiHttpRequestHandler(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    private static JAXBContext createContext() {
        try {
            return JAXBContext.newInstance(TsRequest.class, TsResponse.class);
        } catch (JAXBException e) {
            throw new IllegalStateException("Cannot create the REST API JAXB context", e);
        }
    }

    /**
     * The payload may be null, which sends no body, as the GET queries do. The Content-Type is XML
     * even when there is no body.
     */
    public VizportalRestApiResponseInfo<TsResponse> sendHttpRequest(HttpVerb httpVerb, String url, String authToken, TsRequest payload) {
        HttpHeaders headers = createHeaders(authToken);
        headers.setContentType(MediaType.APPLICATION_XML);
        String body = payload == null ? null : marshal(payload);
        // HttpVerb names map one-to-one onto Spring's HttpMethod constants.
        ResponseEntity<String> response = restTemplate.exchange(URI.create(url), HttpMethod.valueOf(httpVerb.name()),
                new HttpEntity<>(body, headers), String.class);
        return toResponseInfo(response);
    }

    /**
     * Posts a multipart/mixed request: the XML payload, then the file.
     */
    public VizportalRestApiResponseInfo<TsResponse> sendMultipartRequest(String url, String authToken, TsRequest payload, File file) {
        // The payload is marshalled first, so a payload JAXB cannot write fails with
        // IllegalArgumentException before anything is sent.
        return sendMultipartRequest(url, authToken, marshal(payload), file);
    }

    /**
     * Posts a multipart/mixed request whose payload is already written as XML (for request types
     * of other API versions).
     */
    public VizportalRestApiResponseInfo<TsResponse> sendMultipartRequest(String url, String authToken, String payloadXml, File file) {
        // The outer Content-Type is multipart/mixed, and each part gets its own type: text/xml for
        // the payload and octet-stream for the file.
        HttpHeaders headers = createHeaders(authToken);
        headers.setContentType(MediaType.MULTIPART_MIXED);
        HttpHeaders xmlHeaders = new HttpHeaders();
        xmlHeaders.setContentType(MediaType.TEXT_XML);
        HttpHeaders fileHeaders = new HttpHeaders();
        fileHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // LinkedMultiValueMap keeps insertion order, so the payload part comes before the file
        // part in the body.
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add(REQUEST_PAYLOAD_PART, new HttpEntity<>(payloadXml, xmlHeaders));
        parts.add(FILE_PART, new HttpEntity<>(new FileSystemResource(file), fileHeaders));
        ResponseEntity<String> response = restTemplate.exchange(URI.create(url), HttpMethod.POST,
                new HttpEntity<>(parts, headers), String.class);
        return toResponseInfo(response);
    }

    /**
     * Accepts both XML media types. The auth header is left out entirely when the token is null.
     */
    private static HttpHeaders createHeaders(String authToken) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_XML, MediaType.TEXT_XML));
        if (authToken != null) {
            headers.set(Constants.TABLEAU_AUTH_HEADER, authToken);
        }
        return headers;
    }

    /**
     * An error element is flattened to "code: summary detail". For example, code E1, summary
     * Denied and detail No access give "E1: Denied No access", and a null part prints as "null".
     * Any non-null message makes the response invalid.
     */
    private static VizportalRestApiResponseInfo<TsResponse> toResponseInfo(ResponseEntity<String> response) {
        String body = response.getBody();
        TsResponse tsResponse = unmarshal(body);
        String error = null;
        if (tsResponse != null && tsResponse.getError() != null) {
            ErrorType e = tsResponse.getError();
            error = e.getCode() + ": " + e.getSummary() + " " + e.getDetail();
        }
        return new VizportalRestApiResponseInfo<>(response.getStatusCode().value(), body, tsResponse, error);
    }

    /**
     * Creates a fresh marshaller for each call; JAXB marshallers are not thread-safe, while the
     * shared context is.
     */
    public static String marshal(TsRequest payload) {
        try {
            StringWriter writer = new StringWriter();
            JAXB_CONTEXT.createMarshaller().marshal(payload, writer);
            return writer.toString();
        } catch (JAXBException e) {
            throw new IllegalArgumentException("Cannot write the request payload", e);
        }
    }

    /**
     * An empty body gives an empty TsResponse; a body that is not a TsResponse gives null.
     */
    public static TsResponse unmarshal(String body) {
        // A blank body counts as empty, so a bodiless 2xx answer is valid and simply carries
        // nothing.
        if (body == null || body.isBlank()) {
            return new TsResponse();
        }
        try {
            return JAXB_CONTEXT.createUnmarshaller().unmarshal(new StreamSource(new StringReader(body)), TsResponse.class).getValue();
        } catch (JAXBException | RuntimeException e) {
            return null;
        }
    }
}
