/*
 * Bundles the dashboard summary into a single response object, read through Lombok-generated
 * getters and built only through all-args constructors because no setters exist. Nested static
 * classes group the monthly stats, process and recent lists, monthly exports, tax refund, customs
 * connections and finance figures. Amounts and the margin are held as strings, while counts are
 * longs.
 */
package dalmelia.cexport.api.dashboard.dto.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The generated constructor takes its parameters in field declaration order, so moving a field
 * changes every caller's argument order.
 */
@Getter
@AllArgsConstructor
public class DashboardSummaryDto {
    private DashboardStats stats;
    private List<ProcessItem> processList;
    private List<RecentItem> recentItems;
    private List<MonthlyExport> monthlyExport;
    private TaxRefundSummary taxRefund;
    private List<CustomsConnect> customsConnect;
    private FinanceSummary finance;
    /** 금액 가시성 */
    private boolean moneyVisible;
    /** 환급 가시성 */
    private boolean taxRefundVisible;

    @Getter
    @AllArgsConstructor
    public static class DashboardStats {
        private long newVehiclesThisMonth;  // 이번달 신규등록
        private long malsoWaiting;          // 말소 대기
        private long certWaiting;           // 증빙등록 대기
        private long exportDoneThisMonth;   // 이번달 수출완료
    }

    @Getter @AllArgsConstructor
    public static class ProcessItem {
        private Long id;
        /**
         * All six are strings taken in left-to-right order, so swapping two arguments still
         * compiles but fills the wrong fields.
         */
        private String plateNo, shipper, vehicle, status, statusLabel, date;
    }

    @Getter @AllArgsConstructor
    public static class RecentItem {
        private Long id;
        private String type, vin, vehicle, shipper, ownerType, ownerTypeBadge, date;
    }

    @Getter @AllArgsConstructor
    public static class MonthlyExport {
        private String month;
        private long count, vehicleCount, partsCount;
        private boolean current;
    }

    @Getter @AllArgsConstructor
    public static class TaxRefundSummary {
        private String period;
        private List<TaxRefundItem> items;
        private String total;
    }

    @Getter @AllArgsConstructor
    public static class TaxRefundItem {
        private String type;
        private long count;
        private String amount;
    }

    @Getter @AllArgsConstructor
    public static class CustomsConnect {
        private String name;
        private boolean connected;
        private String lastDate;
    }

    @Getter @AllArgsConstructor
    public static class FinanceSummary {
        /**
         * The constructor takes purchase first, then sales, then margin.
         */
        private PurchaseSales purchase, sales;
        private String margin;
    }

    @Getter @AllArgsConstructor
    public static class PurchaseSales {
        private String amount;
        private long count;
    }
}
