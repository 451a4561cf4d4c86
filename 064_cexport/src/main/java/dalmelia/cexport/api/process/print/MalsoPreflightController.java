/*
 * Handles GET /api/v1/print/malso/preflight by passing the ids query parameter and the
 * authenticated user's company id to MalsoPreflightService.check and returning its response
 * unchanged.
 */
package dalmelia.cexport.api.process.print;

import dalmelia.cexport.api.process.print.dto.MalsoPreflightResponse;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "말소 서류 Preflight")
@RestController
@RequestMapping("/api/v1/print/malso")
@RequiredArgsConstructor
public class MalsoPreflightController {

    private final MalsoPreflightService malsoPreflightService;

    @Operation(
            summary = "말소 서류 Preflight",
            description = "선택 차량들에 대해 화주/회사 type별 필요 서류 준비 상태를 확인합니다."
    )
    @GetMapping("/preflight")
    public MalsoPreflightResponse preflight(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam("ids") List<Long> ids
    ) {
        // The company id comes from the principal, not from the request, so vehicles are looked up
        // only within the caller's own company. The id list is forwarded as received, duplicates
        // included.
        return malsoPreflightService.check(ids, principal.getCompanyId());
    }
}
