/*
 * Integration tests for the money endpoints. A ledger row is edited by PATCH, then listed,
 * exported to Excel and zipped for tax refund, and profit per shipper is derived from it. A
 * foreign-currency sale is converted once a rate is given, and expenses are filtered by date.
 * Buyer deposits are guarded against over-refund, and a custom FX rate is saved and read back. The
 * profit check picks its shipper by name because the shared context holds rows from other tests.
 */
package dalmelia.cexport;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/** Ledger, expenses, buyer deposits and FX rates. */
class MoneyGroupsTest extends CexportTestSupport {

    @Test
    void ledgerRowIsEditedAndExportedAndTaxRefundZipped() throws Exception {
        long shipper = newShipper("원장화주");
        long id = newVehicle(shipper, "33다3333", "KMHCC00CCCC000003");
        // The PATCH response is the updated row; the request sends the list as "extras" and the
        // response names it "extraItems".
        JsonNode row = json(mvc.perform(jsonBody(patch("/api/v1/ledger/vehicles/" + id), """
                        {"remark":"선적 대기","saleAmountKrw":7000000,"depositAmount":1000000,"depositPaidAt":"2026-01-12",
                         "extras":[{"name":"탁송","amount":150000,"paidAt":"2026-01-13","vatRefundable":true}]}"""))
                .andExpect(status().isOk()));
        assertThat(row.path("remark").asText()).isEqualTo("선적 대기");
        assertThat(row.path("saleAmountKrw").asLong()).isEqualTo(7000000);
        assertThat(row.path("extraItems").get(0).path("name").asText()).isEqualTo("탁송");

        // Filtering by shipperId makes this vehicle the first row, showing the deposit set by the
        // PATCH.
        mvc.perform(auth(get("/api/v1/ledger/vehicles").param("shipperId", String.valueOf(shipper))))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.content[0].id").value(id))
                .andExpect(jsonPath("$.content[0].depositAmount").value(1000000));
        // yearMonth must look like "2026-01"; a month name is refused with 400 COM001.
        mvc.perform(auth(get("/api/v1/ledger/vehicles/excel").param("yearMonth", "2026-01")))
                .andExpect(status().isOk());
        mvc.perform(auth(get("/api/v1/ledger/vehicles/excel").param("yearMonth", "January")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));

        // For one vehicle with section=waste, the zip holds exactly one entry, the sales contract
        // workbook.
        byte[] zip = mvc.perform(auth(get("/api/v1/ledger/taxrefund/zip").param("vehicleIds", String.valueOf(id))
                        .param("section", "waste"))).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();
        assertThat(entries(zip)).containsExactly("세금환급_매매계약서.xlsx");

        JsonNode profit = json(mvc.perform(auth(get("/api/v1/ledger/profit/shipper"))).andExpect(status().isOk()));
        JsonNode mine = null;
        // Profit rows cover every shipper in the shared context, so the row is chosen by name.
        for (JsonNode p : profit) if ("원장화주".equals(p.path("shipper").asText())) mine = p;
        assertThat(mine).isNotNull();
        // Purchase counts the extra cost; the VAT in the refundable extra (150,000 x 10/110) comes back.
        assertThat(mine.path("sale").asLong()).isEqualTo(7000000);
        // The 5,000,000 purchase from newVehicle plus the 150,000 extra gives 5,150,000.
        assertThat(mine.path("purchase").asLong()).isEqualTo(5150000);
        // 150,000 × 10 / 110 = 13,636.36…, asserted as 13,636, so the fraction is dropped.
        assertThat(mine.path("extraRefund").asLong()).isEqualTo(13636);
        // 7,000,000 − 5,150,000 + 13,636 = 1,863,636.
        assertThat(mine.path("profit").asLong()).isEqualTo(1863636);
    }

    @Test
    void foreignSaleIsNotTakenAsKrwBeforeItsRateIsKnown() throws Exception {
        long id = newVehicle(newShipper("외화화주"), "73사7373", "KMHSS73SSSS000073");
        // A USD deposit amount with no rate yet leaves saleAmountKrw at zero rather than taking
        // the amount as KRW.
        JsonNode row = json(mvc.perform(jsonBody(patch("/api/v1/ledger/vehicles/" + id),
                        "{\"saleCurrency\":\"USD\",\"saleDepositAmount\":2000}")).andExpect(status().isOk()));
        assertThat(row.path("saleAmountKrw").asLong()).isZero();
        // Once the rate arrives, 2,000 × 1,300 gives 2,600,000, so the deposit amount from the
        // earlier PATCH was kept.
        row = json(mvc.perform(jsonBody(patch("/api/v1/ledger/vehicles/" + id), "{\"saleExchangeRate\":1300}"))
                .andExpect(status().isOk()));
        assertThat(row.path("saleAmountKrw").asLong()).isEqualTo(2600000);
    }

    @Test
    void expenseIsBookedAndFilteredByDate() throws Exception {
        mvc.perform(jsonBody(post("/api/v1/expenses"),
                        "{\"expenseDate\":\"2026-03-05\",\"bank\":\"국민\",\"content\":\"사무용품\",\"price\":33000,\"vatIncluded\":true}"))
                .andExpect(status().isCreated());
        // A March range includes the 5 March expense and an April range excludes it, so from and
        // to bound the expense date.
        mvc.perform(auth(get("/api/v1/expenses").param("from", "2026-03-01").param("to", "2026-03-31")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.content == '사무용품')]").exists());
        mvc.perform(auth(get("/api/v1/expenses").param("from", "2026-04-01").param("to", "2026-04-30")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[?(@.content == '사무용품')]").doesNotExist());
        // A negative price is refused with 400 COM001.
        mvc.perform(jsonBody(post("/api/v1/expenses"), "{\"expenseDate\":\"2026-03-05\",\"price\":-1}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }

    @Test
    void buyerDepositIsBookedAndCannotBeOverRefunded() throws Exception {
        long shipper = newShipper("디파짓화주");
        long buyer = json(mvc.perform(jsonBody(post("/api/v1/buyers"),
                        "{\"shipperId\":%d,\"type\":\"biz\",\"name\":\"Deposit Buyer\",\"country\":\"AE\"}".formatted(shipper)))
                .andExpect(status().isCreated())).asLong();
        mvc.perform(jsonBody(post("/api/v1/buyers/" + buyer + "/deposits"),
                        "{\"currency\":\"USD\",\"amount\":1000,\"entryDate\":\"2026-02-01\",\"fxRate\":1350}"))
                .andExpect(status().isCreated());
        // Balances are listed with their currency, so the USD deposit of 1,000 shows as the USD
        // balance.
        mvc.perform(auth(get("/api/v1/buyers/" + buyer + "/deposits")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.balances[0].currency").value("USD"))
                .andExpect(jsonPath("$.balances[0].balance").value(1000));
        // Refunding 1,500 against the 1,000 balance is refused with 409 PTN003.
        mvc.perform(jsonBody(post("/api/v1/buyers/" + buyer + "/deposits/refunds"),
                        "{\"currency\":\"USD\",\"amount\":1500,\"entryDate\":\"2026-02-02\",\"fxRate\":1350}"))
                .andExpect(status().isConflict())
                .andExpect(jsonPath("$.code").value("PTN003"));
    }

    @Test
    void customFxRateIsSavedAndShown() throws Exception {
        mvc.perform(jsonBody(put("/api/v1/fx-rates/USD"), "{\"rate\":1388.5}"))
                .andExpect(status().is2xxSuccessful());
        JsonNode rates = json(mvc.perform(auth(get("/api/v1/fx-rates"))).andExpect(status().isOk()));
        JsonNode usd = null;
        for (JsonNode r : rates.path("rates")) if ("USD".equals(r.path("currency").asText())) usd = r;
        assertThat(usd).isNotNull();
        // isEqualByComparingTo ignores BigDecimal scale, so both 1388.5 and 1388.50 pass.
        assertThat(usd.path("customRate").decimalValue()).isEqualByComparingTo("1388.5");
        // A PUT without a rate is refused with 400 COM001.
        mvc.perform(jsonBody(put("/api/v1/fx-rates/USD"), "{}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.code").value("COM001"));
    }

    /**
     * Collects entry names in stream order without reading their contents, so containsExactly
     * checks both the count and the order.
     */
    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }
}
