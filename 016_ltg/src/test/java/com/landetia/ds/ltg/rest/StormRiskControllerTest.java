/*
 * Runs the LTZ API end to end through MockMvc on a full Spring Boot context started from
 * LtzApiMain, with the management server on a random port. The storm-risk endpoint /api/v1/ltz is
 * called with a bounding box, paging and optional time and horizon filters. The tests check the
 * status, the JSON body and the Link paging header. Bad input must give a 400 carrying code and
 * message, and the last two tests cover the root redirect and the command-line version and help
 * output.
 */
package com.landetia.ds.ltg.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.landetia.ds.ltg.application.LtzApiMain;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The LTZ API on the PostGIS database of application.yaml (127.0.0.1:5432/ltz, see README), with
 * the sample storm risks it loads at start.
 */
@SpringBootTest(classes = LtzApiMain.class, properties = "management.port=0")
@AutoConfigureMockMvc
class StormRiskControllerTest {

    static {
        // The SNS client needs a region to be built, though accounting is switched off.
        System.setProperty("aws.region", "us-east-1");
    }

    /**
     * Provided by AutoConfigureMockMvc; requests pass through the servlet stack without opening a
     * network port.
     */
    @Autowired
    MockMvc mvc;

    @Test
    void returnsTheLatestStormRisksInTheBoxPagedWithLinks() throws Exception {
        // Without a time parameter the response uses the latest reference time. With size 1, page
        // 0 holds one of the two matching risks, so the Link header must name page=1 as next.
        mvc.perform(get("/api/v1/ltz").param("left", "11.7").param("bottom", "-4.5").param("right", "12.2")
                .param("top", "-4.0").param("page", "0").param("size", "1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.reqTime").value("2024-06-01T12:00:00"))
                .andExpect(jsonPath("$.totalElements").value(2))
                .andExpect(jsonPath("$.content[0].polygon.type").value("Polygon"))
                .andExpect(header().string("Link", org.hamcrest.Matchers.containsString("page=1>; rel=\"next\"")));
    }

    @Test
    void filtersByHorizonAndEarlierTime() throws Exception {
        // The 60min horizon narrows the two risks in the box down to one, storm 102.
        mvc.perform(get("/api/v1/ltz").param("left", "11.7").param("bottom", "-4.5").param("right", "12.2")
                .param("top", "-4.0").param("page", "0").param("size", "10").param("horizon", "60min"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.totalElements").value(1))
                .andExpect(jsonPath("$.content[0].stormId").value(102));
        // Given a time earlier than the latest risks, reqTime echoes that time and the first
        // risk's reference time is five minutes before it.
        mvc.perform(get("/api/v1/ltz").param("time", "2024-06-01T11:55:00Z").param("left", "11.7")
                .param("bottom", "-4.5").param("right", "12.2").param("top", "-4.0").param("page", "0").param("size", "10"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.reqTime").value("2024-06-01T11:55:00"))
                .andExpect(jsonPath("$.content[0].referenceTime").value("2024-06-01T11:50:00"));
        // The same instant written with a +02:00 offset gives the same reqTime, so times are
        // turned into UTC before use.
        mvc.perform(get("/api/v1/ltz").param("time", "2024-06-01T13:55:00+02:00").param("left", "11.7")
                .param("bottom", "-4.5").param("right", "12.2").param("top", "-4.0").param("page", "0").param("size", "10"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.reqTime").value("2024-06-01T11:55:00"));
    }

    @Test
    void rejectsBadBoxSizeAndMissingPage() throws Exception {
        // Bottom -4.0 lies above top -4.5, which makes the box invalid; the body then carries code
        // 400 and a message starting "Invalid bounding box".
        mvc.perform(get("/api/v1/ltz").param("left", "11.7").param("bottom", "-4.0").param("right", "12.2")
                .param("top", "-4.5").param("page", "0").param("size", "1"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value(400))
                .andExpect(jsonPath("$.message", org.hamcrest.Matchers.startsWith("Invalid bounding box")));
        // A page size of 5000 is refused, and the message names pageSize.
        mvc.perform(get("/api/v1/ltz").param("left", "11.7").param("bottom", "-4.5").param("right", "12.2")
                .param("top", "-4.0").param("page", "0").param("size", "5000"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message", org.hamcrest.Matchers.containsString("pageSize")));
        // No page parameter: the request fails with 400, so page is required.
        mvc.perform(get("/api/v1/ltz").param("left", "11.7").param("bottom", "-4.5").param("right", "12.2")
                .param("top", "-4.0").param("size", "1"))
                .andExpect(status().isBadRequest());
    }

    @Test
    void rootRedirectsToTheApiDocs() throws Exception {
        // The root answers 302 Found with a relative redirect to api-docs.
        mvc.perform(get("/")).andExpect(status().isFound()).andExpect(redirectedUrl("api-docs"));
    }

    @Test
    void versionAndHelpPrintFromApplicationYaml() {
        // System.out is swapped for a buffer so the printed text can be checked, and the finally
        // block puts it back even if main throws.
        final PrintStream out = System.out;
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            LtzApiMain.main(new String[]{"--version"});
            LtzApiMain.main(new String[]{"--help"});
        } finally {
            System.setOut(out);
        }
        // The version line must come first, and the help must list server.port with its default of
        // 8080.
        assertThat(buffer.toString()).startsWith("ltz-api 1.0-SNAPSHOT")
                .contains(" --server.port=<arg>").contains("(default: 8080)");
    }
}
