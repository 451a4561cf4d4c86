/*
 * Sends the same multipart document-parse request as the direct client, but to a configured proxy
 * under /ocr/upstage/document-digitization, and returns the response body unchanged. It
 * authenticates with an X-License-Key header instead of a bearer token. The bean is registered
 * only when app.ocr.mode is exactly "proxy". isConfigured delegates to the proxy settings, and
 * parseDocument repeats that check before building anything.
 */
package dalmelia.cexport.global.upstage;

import dalmelia.cexport.global.config.OcrProperties;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Component
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.ocr.mode", havingValue = "proxy")
public class ProxyUpstageClient implements UpstageClient {

    private final OcrProperties ocrProperties;
    private final RestTemplate restTemplate = buildRestTemplate();

    @Override
    public boolean isConfigured() {
        return ocrProperties.getProxy().isConfigured();
    }

    @Override
    public String parseDocument(byte[] bytes, String filename) throws IOException {
        // The proxy settings are read once here, so the check, the header and the URL all come
        // from the same object.
        OcrProperties.Proxy proxy = ocrProperties.getProxy();
        if (!proxy.isConfigured()) {
            throw new IOException(
                    "Upstage proxy not configured (app.ocr.proxy.base-url / license-key)");
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The license key replaces bearer authentication.
        headers.set("X-License-Key", proxy.getLicenseKey());
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));

        ByteArrayResource fileResource =
                new ByteArrayResource(bytes) {
                    @Override
                    public String getFilename() {
                        // ByteArrayResource has no filename of its own, so a null or blank name
                        // becomes "document" to give the multipart part a filename.
                        return StringUtils.hasText(filename) ? filename : "document";
                    }
                };

        HttpHeaders fileHeaders = new HttpHeaders();
        fileHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);

        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("model", "document-parse");
        body.add("ocr", "auto");
        // One form field carries a JSON array string naming both formats.
        body.add("output_formats", "[\"html\", \"markdown\"]");
        body.add("coordinates", "true");
        body.add("document", new HttpEntity<>(fileResource, fileHeaders));

        String baseUrl = proxy.getBaseUrl();
        // At most one trailing slash is dropped, so a base of proxy/ or proxy both give
        // proxy/ocr/upstage/document-digitization.
        String url = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        url = url + "/ocr/upstage/document-digitization";

        ResponseEntity<String> response =
                restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);

        // RestTemplate's default error handler already throws on 4xx and 5xx, so this check mainly
        // rejects a success status with a blank body.
        if (response.getStatusCode().is2xxSuccessful() && StringUtils.hasText(response.getBody())) {
            return response.getBody();
        }
        throw new IOException(
                "Upstage proxy returned non-2xx or empty body: status=" + response.getStatusCode());
    }

    private RestTemplate buildRestTemplate() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Connect timeout is 10 s and read timeout is 60 s.
        factory.setConnectTimeout(10_000);
        factory.setReadTimeout(60_000);
        return new RestTemplate(factory);
    }
}
