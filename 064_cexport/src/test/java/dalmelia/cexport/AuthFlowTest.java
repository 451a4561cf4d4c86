/*
 * Integration tests of the login path through MockMvc. They cover first-run setup and its one-time
 * guard, and the error codes for a bad login, a missing field and a missing token. They also check
 * that only access tokens open protected endpoints, while refresh tokens only renew.
 */
package dalmelia.cexport;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class AuthFlowTest extends CexportTestSupport {

    @Test
    void setupMakesTheFirstWorkspaceAndAdminWhoLogsIn() throws Exception {
        // Test order is not fixed, so token() is called to make sure setup has run before anything
        // is checked.
        token();
        JsonNode ws = json(mvc.perform(auth(get("/api/v1/workspaces"))).andExpect(status().isOk()));
        // The shared context holds exactly one workspace, the one made by setup in
        // CexportTestSupport and named after its company.
        assertThat(ws).hasSize(1);
        assertThat(ws.get(0).path("name").asText()).isEqualTo("한빛무역");

        // The wizard runs once: a second completion is refused with the code's error.
        mvc.perform(post("/api/setup/complete").contentType(MediaType.APPLICATION_JSON).content("""
                        {"licenseKey":"X","company":{"name":"B","businessNo":"999-99-99999","ceoName":"C","type":"EXPORTER"},
                         "admin":{"name":"D","email":"d@example.com","password":"password123"}}"""))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
        // The refusing licence stand-in marks the key invalid in the wizard's check.
        mvc.perform(post("/api/setup/validate-license").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"licenseKey\":\"TEST-KEY\"}"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.valid").value(false));
    }

    @Test
    void badLoginMissingFieldAndMissingTokenGetTheCodesErrors() throws Exception {
        token();
        // A wrong password gives 401 COM003, the same code the entry point uses for a missing
        // token.
        mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"email\":\"%s\",\"password\":\"wrong-password\"}".formatted(ADMIN_EMAIL)))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value("COM003"));
        // Omitting the password fails validation with 400 COM001 and the field's own message.
        mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"email\":\"%s\"}".formatted(ADMIN_EMAIL)))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"))
                .andExpect(jsonPath("$.message").value("비밀번호는 필수입니다."));
        mvc.perform(get("/api/v1/vehicles"))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.code").value("COM003"));
        // A malformed token takes the same path; only the status is checked here.
        mvc.perform(get("/api/v1/vehicles").header("Authorization", "Bearer not-a-token"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void refreshTokenRenewsButIsNoAccessToken() throws Exception {
        // Logs in directly instead of calling token(), because the refresh token from this
        // response is needed.
        JsonNode login = json(mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"email\":\"%s\",\"password\":\"%s\"}".formatted(ADMIN_EMAIL, ADMIN_PASSWORD)))
                .andExpect(status().isOk()));
        String refresh = login.path("refreshToken").asText();
        // The refresh token is refused when sent as a Bearer access token.
        mvc.perform(get("/api/v1/vehicles").header("Authorization", "Bearer " + refresh))
                .andExpect(status().isUnauthorized());
        JsonNode renewed = json(mvc.perform(post("/api/v1/auth/refresh").contentType(MediaType.APPLICATION_JSON)
                .content("{\"refreshToken\":\"%s\"}".formatted(refresh))).andExpect(status().isOk()));
        // The access token returned by /auth/refresh opens the same endpoint.
        mvc.perform(get("/api/v1/vehicles").header("Authorization", "Bearer " + renewed.path("accessToken").asText()))
                .andExpect(status().isOk());
    }
}
