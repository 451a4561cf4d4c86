/*
 * Posts a document's bytes as multipart form data straight to Upstage's document-digitization
 * endpoint and returns the raw response body. It is registered when app.ocr.mode is "direct" or
 * absent. Both isConfigured and parseDocument read the API key from OcrProperties on each call.
 * One RestTemplate with fixed timeouts is built per bean and reused for every request.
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
@ConditionalOnProperty(name = "app.ocr.mode", havingValue = "direct", matchIfMissing = true)
public class DirectUpstageClient implements UpstageClient {

    private final OcrProperties ocrProperties;
    /**
     * This runs before the constructor assigns ocrProperties, which works only because
     * buildRestTemplate reads no instance field.
     */
    private final RestTemplate restTemplate = buildRestTemplate();

    @Override
    public boolean isConfigured() {
        return StringUtils.hasText(ocrProperties.getUpstage().getApiKey());
    }

    @Override
    public String parseDocument(byte[] bytes, String filename) throws IOException {
        // A missing or blank key fails before any request is built, with the same checked
        // exception type a bad response raises.
        if (!isConfigured()) {
            throw new IOException("Upstage API key not configured");
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.setBearerAuth(ocrProperties.getUpstage().getApiKey());
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));

        ByteArrayResource fileResource =
                new ByteArrayResource(bytes) {
                    @Override
                    public String getFilename() {
                        // ByteArrayResource has no filename of its own, so without this override
                        // the multipart part would have none; a null or blank name becomes
                        // "document".
                        return StringUtils.hasText(filename) ? filename : "document";
                    }
                };

        HttpHeaders fileHeaders = new HttpHeaders();
        fileHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);

        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("model", "document-parse");
        body.add("ocr", "auto");
        // Both formats travel in one form field whose value is a JSON array string, not as
        // repeated fields.
        body.add("output_formats", "[\"html\", \"markdown\"]");
        body.add("coordinates", "true");
        body.add("document", new HttpEntity<>(fileResource, fileHeaders));

        String baseUrl = ocrProperties.getUpstage().getBaseUrl();
        // At most one trailing slash is dropped, so a base of host/v1/ or host/v1 both give
        // host/v1/document-digitization.
        String url = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        url = url + "/document-digitization";

        ResponseEntity<String> response =
                restTemplate.exchange(url, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);

        // RestTemplate's default error handler already throws on 4xx and 5xx, so this check mainly
        // rejects a success status with a blank body.
        if (response.getStatusCode().is2xxSuccessful() && StringUtils.hasText(response.getBody())) {
            return response.getBody();
        }
        throw new IOException(
                "Upstage API returned non-2xx or empty body: status=" + response.getStatusCode());
    }

    private RestTemplate buildRestTemplate() {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Connect timeout is 10 s and read timeout is 60 s.
        factory.setConnectTimeout(10_000);
        factory.setReadTimeout(60_000);
        return new RestTemplate(factory);
    }
}
