/*
 * Builds clients for the medicine service. MedicineServiceApi gets a base client with fixed
 * 5-second read and connect timeouts. PrescriptionExtractionApi gets a client that starts from a
 * fresh base client, raises both timeouts to the extraction setting (default 180 s) and sends the
 * extraction API key as a default header. Each accessor builds a new ApiClient, so changing one
 * client's settings never affects the other.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.medicine.service.client.ApiClient;
import com.cyralor.onerx.medicine.service.client.api.MedicineServiceApi;
import com.cyralor.onerx.medicine.service.client.api.PrescriptionExtractionApi;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MedicineServiceFactory {

  private static final Logger log = LogManager.getLogger(MedicineServiceFactory.class);

  /**
   * The header name under which extractApiKey is sent on each extraction request.
   */
  public static final String X_MYRX_API_KEY = "x-myrx-api_key";

  @Value("${medicine.service.base.path:http://localhost:8111}")
  private String basePath;

  @Value("${medicine.service.extract.api.key:EXTRACT_API_KEY_PLACEHOLDER}")
  private String extractApiKey;

  @Value("${medicine.service.extract.read.timeout.seconds:180}")
  private long extractReadTimeoutSeconds;

  private ApiClient medicineServiceApiClient() {
    ApiClient apiClient = new ApiClient().setBasePath(basePath);
    // These fixed 5-second values are not read from properties.
    apiClient.getHttpClient().setReadTimeout(5, TimeUnit.SECONDS);
    apiClient.getHttpClient().setConnectTimeout(5, TimeUnit.SECONDS);
    return apiClient;
  }

  // extraction client: longer timeouts and the api key header
  public ApiClient prescriptionExtractionApiClient() {
    // Starting from the base client picks up the base path. The 5-second timeouts it sets are then
    // overwritten below.
    ApiClient apiClient = medicineServiceApiClient();
    apiClient.getHttpClient().setReadTimeout(extractReadTimeoutSeconds, TimeUnit.SECONDS);
    // The connect timeout also uses the read-timeout property, so by default both are 180 s.
    apiClient.getHttpClient().setConnectTimeout(extractReadTimeoutSeconds, TimeUnit.SECONDS);
    apiClient.addDefaultHeader(X_MYRX_API_KEY, extractApiKey);
    return apiClient;
  }

	public MedicineServiceApi medicineServiceApi() {
		return new MedicineServiceApi(medicineServiceApiClient());
	}

	public PrescriptionExtractionApi prescriptionExtractionApi() {
		return new PrescriptionExtractionApi(prescriptionExtractionApiClient());
	}

}
