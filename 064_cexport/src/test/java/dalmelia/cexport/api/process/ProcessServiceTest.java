/*
 * Tracks one vehicle through the certificate steps of the process API. The vehicle is first marked
 * through the malso completion step. A certificate application is then made for it, and that
 * application is resent with a new common amount. Finally the certificate is canceled, and the
 * test checks that nothing was sent to a customs broker.
 */
package dalmelia.cexport.api.process;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import dalmelia.cexport.CexportTestSupport;

import org.junit.jupiter.api.Test;

class ProcessServiceTest extends CexportTestSupport {

    @Test
    void resendTakesTheNewCommonAmountAndCancelWithoutBrokerReportsNoneSent() throws Exception {
        long shipper = newShipper("재신고화주");
        long id = newVehicle(shipper, "41가4141", "KMHGG41GGGG000041");
        // The malso completion is recorded before the certificate is applied for, and only a 2xx
        // is required here.
        mvc.perform(jsonBody(post("/api/v1/process/malso/" + id + "/complete"), "{\"malsoDate\":\"2026-02-01\"}"))
                .andExpect(status().is2xxSuccessful());
        long buyer = json(mvc.perform(jsonBody(post("/api/v1/buyers"),
                        "{\"shipperId\":%d,\"type\":\"biz\",\"name\":\"Resend Buyer\",\"country\":\"AE\"}".formatted(shipper)))
                .andExpect(status().isCreated())).asLong();
        // One template serves both the apply and the resend, with slots filled in order as vehicle
        // id, buyer id and common amount, so the two requests differ only in the amount.
        String apply = "{\"vehicleIds\":[%d],\"buyerId\":%d,\"shipType\":\"RORO\",\"exportPort\":\"INCHEON\",\"currency\":\"USD\",\"amount\":%d}";
        // The first application uses an amount of 5000 for the single vehicle.
        JsonNode applied = json(mvc.perform(jsonBody(post("/api/v1/process/cert/apply"), apply.formatted(id, buyer, 5000)))
                .andExpect(status().isOk()));
        // The resend URL needs the certificate application id, which comes from the first item of
        // the apply response.
        long certApplicationId = applied.path("items").get(0).path("certApplicationId").asLong();

        // Resent with only a new common amount: the vehicle takes it, as on the first application.
        JsonNode resent = json(mvc.perform(jsonBody(post("/api/v1/process/cert/" + certApplicationId + "/resend"),
                        apply.formatted(id, buyer, 6000))).andExpect(status().isOk()));
        // The resend returns an array, and its first entry must carry 6000 rather than the first
        // 5000.
        assertThat(resent.get(0).path("saleAmountUsd").decimalValue()).isEqualByComparingTo("6000");

        // No broker was named, so the application holds the "-" placeholder and none was sent to.
        JsonNode canceled = json(mvc.perform(auth(post("/api/v1/process/cert/" + id + "/cancel")))
                .andExpect(status().isOk()));
        assertThat(canceled.path("sentToBroker").asBoolean()).isFalse();
    }
}
