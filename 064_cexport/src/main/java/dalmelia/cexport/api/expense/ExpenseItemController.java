/*
 * Serves read-only expense item rows for the caller's company, either as JSON or as an XLSX
 * download. Both endpoints run the same permission check first, then fetch rows from
 * ExpenseItemService using the principal's company id; the download also passes bank and q filters
 * and hands the rows to ExpenseItemExcelService to build the file. from and to arrive as raw
 * optional strings and are passed through unparsed.
 */
package dalmelia.cexport.api.expense;

import dalmelia.cexport.api.expense.dto.response.ExpenseItemRow;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.security.UserPrincipal;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "지출관리-아이템", description = "원장에서 집계한 지출 아이템 (읽기 전용)")
@RestController
@RequestMapping("/api/v1/expenses/items")
@RequiredArgsConstructor
public class ExpenseItemController {

    private final ExpenseItemService expenseItemService;
    private final ExpenseItemExcelService expenseItemExcelService;

    // 관리자 또는 지출관리 열람권한이 있어야 한다.
    private void requireExpenseAccess(UserPrincipal p) {
        // Either flag is enough; only when the user is neither admin nor allowed to view expenses
        // is the request refused with FORBIDDEN.
        if (!p.isAdmin() && !p.isCanViewExpense()) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "지출관리 메뉴 접근 권한이 없습니다. 관리자에게 문의해주세요.");
        }
    }

    @Operation(summary = "지출 아이템 집계 조회", description = "매입·부가비용·매출을 행으로 펼쳐 반환. from/to(yyyy-MM-dd) 범위, 둘 다 없으면 전체.")
    @GetMapping
    public ResponseEntity<List<ExpenseItemRow>> getItems(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to) {
        requireExpenseAccess(principal);
        // The JSON listing filters by date range only, with no bank or search term.
        return ResponseEntity.ok(expenseItemService.getItems(principal.getCompanyId(), from, to));
    }

    @Operation(summary = "지출 아이템 엑셀 다운로드", description = "화면과 같은 필터 — 기간(from/to)·은행(bank)·검색어(q).")
    @GetMapping("/excel")
    public ResponseEntity<byte[]> downloadExcel(
            @AuthenticationPrincipal UserPrincipal principal,
            @RequestParam(required = false) String from,
            @RequestParam(required = false) String to,
            @RequestParam(required = false) String bank,
            @RequestParam(required = false) String q) throws IOException {
        requireExpenseAccess(principal);
        // The download uses the five-argument lookup so the file can match the screen's bank and
        // search filters as well as the date range.
        List<ExpenseItemRow> rows = expenseItemService.getItems(principal.getCompanyId(), from, to, bank, q);
        byte[] bytes = expenseItemExcelService.buildExcel(rows);
        // URLEncoder turns the non-ASCII file name into UTF-8 percent-escapes so the header value
        // stays ASCII; its form encoding would turn spaces into '+', but this name has none.
        String encodedFilename = URLEncoder.encode("지출-아이템.xlsx", StandardCharsets.UTF_8);

        HttpHeaders headers = new HttpHeaders();
        // This is the standard MIME type for an .xlsx workbook.
        headers.setContentType(MediaType.parseMediaType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        headers.setContentDispositionFormData("attachment", encodedFilename);
        // The workbook bytes go out as the body of a 200 response carrying these headers.
        return ResponseEntity.ok().headers(headers).body(bytes);
    }
}
