/*
 * Shows that a refresh token stops working once the user no longer belongs to the workspace it was
 * issued for. A staff user is created and logs in, the membership rows are then removed straight
 * through the repository, and the refresh call must be refused with 403.
 */
package dalmelia.cexport.api.auth;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import dalmelia.cexport.CexportTestSupport;
import dalmelia.cexport.repository.UserCompanyRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class AuthServiceTest extends CexportTestSupport {

    @Autowired
    UserCompanyRepository userCompanyRepository;

    @Test
    void workspaceRefreshIsRefusedOnceTheUserLeftTheWorkspace() throws Exception {
        // The staff create returns the new user's id as a bare number, and the repository lookup
        // below uses that id.
        long staffId = json(mvc.perform(jsonBody(post("/api/v1/staff"),
                        "{\"email\":\"leaver@example.com\",\"name\":\"퇴사자\",\"password\":\"leaverpass1\"}"))
                .andExpect(status().isCreated())).asLong();
        // One membership, so the login pair is bound to that workspace.
        String refresh = json(mvc.perform(post("/api/v1/auth/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"email\":\"leaver@example.com\",\"password\":\"leaverpass1\"}"))
                .andExpect(status().isOk())).path("refreshToken").asText();
        // The memberships are removed through the repository, not through any endpoint, so no
        // other state changes between login and refresh.
        userCompanyRepository.deleteAll(userCompanyRepository.findAllByUserId(staffId));

        // The refresh token from the login is sent on its own, with no access token, and a 403 is
        // expected.
        mvc.perform(post("/api/v1/auth/refresh").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"refreshToken\":\"%s\"}".formatted(refresh)))
                .andExpect(status().isForbidden());
    }
}
