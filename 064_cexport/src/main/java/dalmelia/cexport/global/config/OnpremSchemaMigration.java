/*
 * Brings an on-premises database schema up to date at startup, only when the onprem profile is
 * active, by running a fixed list of SQL statements one after another and then filling in missing
 * company entity types. Each statement runs on its own through the shared JdbcTemplate. A failure
 * is logged and skipped, so later statements still run. The statements are written to be
 * repeatable, using IF NOT EXISTS guards, NOT EXISTS subqueries or WHERE filters that match only
 * unfixed rows, because the whole list runs again on every start. The entity-type backfill runs
 * last, after the column changes have been attempted.
 */
package dalmelia.cexport.global.config;

import dalmelia.cexport.domain.company.CompanyEntityType;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.core.annotation.Order;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 온프레미스 전용 스키마 보정.
 * 서버 기동 시 아래 SQL을 순서대로 실행하며, 이미 적용된 변경은 무시(IF NOT EXISTS 조건 또는 SQL 에러 무시).
 */
@Slf4j
@Component
@Profile("onprem")
@Order(0)
@RequiredArgsConstructor
public class OnpremSchemaMigration implements ApplicationRunner {

    /**
     * Injected through the Lombok-generated constructor; every migration statement and both
     * backfill queries go through this one template.
     */
    private final JdbcTemplate jdbcTemplate;

    /**
     * The list runs top to bottom, so any statement that reads or fills a column or table must
     * stay below the statement that creates it. The ADMIN grant follows can_view_expense, the
     * etc_doc_key copy follows CREATE TABLE vehicle_attachment, and the EXPORT fill follows
     * trade_type. Because the list runs again on every start, the UPDATE statements repeat too.
     * For example, any vehicle whose trade_type is NULL at that moment becomes EXPORT, and ADMIN
     * users get can_view_expense again. The INSERT backfills skip keys that already have an
     * attachment row, so they add no duplicates.
     */
    private static final List<String> MIGRATIONS = List.of(
            // ── vehicle 신규 컬럼 ──
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS hs_code VARCHAR(15)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS declared_price DECIMAL(15,0)",
"ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS etc_doc_key VARCHAR(500)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS mortgage_count INT",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS seizure_count INT",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS sale_currency VARCHAR(8)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS sale_exchange_rate DECIMAL(12,4)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS tax_refund_month VARCHAR(7)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS doc_no VARCHAR(50)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS model_code VARCHAR(50)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS cylinder_count INT",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS issuer VARCHAR(100)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS issued_at DATE",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS tax_refund_amount DECIMAL(15,0)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS extra_tax_refund_amount DECIMAL(15,0)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS purchase_confirmation_file_key VARCHAR(500)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS cert_no VARCHAR(50)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS extra_vat_refund_bank VARCHAR(50)",
            // ── 취소 처리 ──
            "ALTER TABLE vehicle ALTER COLUMN stage VARCHAR(30) NOT NULL",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS canceled_at DATE",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS cancel_reason VARCHAR(500)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS bl_no VARCHAR(100)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS bl_doc_key VARCHAR(500)",
            // ── company ──
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS owner_seal_enabled BOOLEAN DEFAULT TRUE NOT NULL",
            // ── company_bank ──
            "ALTER TABLE company_bank ADD COLUMN IF NOT EXISTS initial_balance DECIMAL(15,0) DEFAULT 0",
            // initial_balance 컬럼을 DECIMAL(15,2)로 변경
            "ALTER TABLE company_bank ALTER COLUMN initial_balance DECIMAL(15,2)",
            // ── parts 신규 컬럼 ──
            "ALTER TABLE parts ADD COLUMN IF NOT EXISTS weight_kg INT",
            "ALTER TABLE parts ADD COLUMN IF NOT EXISTS tax_refund_amount DECIMAL(15,0)",
            // ── users 권한 ──
            "ALTER TABLE users ADD COLUMN IF NOT EXISTS can_view_ledger BOOLEAN DEFAULT FALSE NOT NULL",
            "ALTER TABLE users ADD COLUMN IF NOT EXISTS can_view_tax_refund BOOLEAN DEFAULT FALSE NOT NULL",
            // ── expense 권한 (ADMIN은 허용) ──
            "ALTER TABLE users ADD COLUMN IF NOT EXISTS can_view_expense BOOLEAN DEFAULT FALSE NOT NULL",
            "UPDATE users SET can_view_expense = TRUE WHERE role = 'ADMIN'",
            // ── buyer ──
            "ALTER TABLE buyer ADD COLUMN IF NOT EXISTS is_temporary BOOLEAN DEFAULT FALSE NOT NULL",
            "ALTER TABLE buyer ADD COLUMN IF NOT EXISTS buyer_name VARCHAR(100)",
            // ── cert_application ──
            "ALTER TABLE cert_application ADD COLUMN IF NOT EXISTS include_english_reg BOOLEAN DEFAULT FALSE NOT NULL",
            // ── vehicle_extra_cost / parts_extra_cost ──
            "ALTER TABLE vehicle_extra_cost ADD COLUMN IF NOT EXISTS sort_order INT DEFAULT 0 NOT NULL",
            "ALTER TABLE vehicle_extra_cost ADD COLUMN IF NOT EXISTS paid_at DATE",
            "ALTER TABLE vehicle_extra_cost ADD COLUMN IF NOT EXISTS vat_refundable BOOLEAN DEFAULT FALSE NOT NULL",
            "ALTER TABLE vehicle_extra_cost ADD COLUMN IF NOT EXISTS bank VARCHAR(50)",
            "ALTER TABLE parts_extra_cost ADD COLUMN IF NOT EXISTS sort_order INT DEFAULT 0 NOT NULL",
            "ALTER TABLE parts_extra_cost ADD COLUMN IF NOT EXISTS paid_at DATE",
            "ALTER TABLE parts_extra_cost ADD COLUMN IF NOT EXISTS vat_refundable BOOLEAN DEFAULT FALSE NOT NULL",
            "ALTER TABLE parts_extra_cost ADD COLUMN IF NOT EXISTS bank VARCHAR(50)",
            // cert_application에 연결되고 cert-docs/ 경로에 있는 'EXTRA' 첨부를 'CERT'로 변경.
            "UPDATE cert_application_attachment " +
            "SET doc_type = 'CERT' " +
            "WHERE doc_type = 'EXTRA' AND cert_application_id IS NOT NULL " +
            "AND s3key LIKE 'cert-docs/%'",
            // cert_doc_key 는 있으나 같은 키의 첨부 레코드가 없는 신고서의 신고필증을 첨부로 backfill.
            "INSERT INTO cert_application_attachment (company_id, cert_application_id, file_name, file_size, content_type, " +
            " s3key, uploaded_at, uploaded_by, doc_type) " +
            "SELECT c.company_id, c.id, '신고필증.pdf', 0, 'application/pdf', " +
            "       c.cert_doc_key, CURRENT_TIMESTAMP, 'customs-relay-backfill', 'CERT' " +
            "FROM cert_application c " +
            "WHERE c.cert_doc_key IS NOT NULL " +
            "AND NOT EXISTS (" +
            "   SELECT 1 FROM cert_application_attachment a " +
            "  WHERE a.s3key = c.cert_doc_key " +
            ")",
            // ── 신규 테이블: 검사정보 / 첨부파일 ──
            "CREATE TABLE IF NOT EXISTS vehicle_inspection (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, vehicle_id BIGINT NOT NULL, inspect_from VARCHAR(20), inspect_until VARCHAR(20), place VARCHAR(100), odometer VARCHAR(30), verified_by VARCHAR(100), inspect_type VARCHAR(30), seq INT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS vehicle_attachment (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY, company_id BIGINT NOT NULL, vehicle_id BIGINT NOT NULL, label VARCHAR(255) NOT NULL, file_name VARCHAR(255) NOT NULL, file_size BIGINT NOT NULL, content_type VARCHAR(100) NOT NULL, s3key VARCHAR(500) NOT NULL, uploaded_at TIMESTAMP NOT NULL, uploaded_by VARCHAR(200))",
            // 기존 etc_doc_key 데이터를 첨부파일로 이관 (이미 이관된 키는 건너뜀)
            "INSERT INTO vehicle_attachment (company_id, vehicle_id, label, file_name, file_size, " +
            "content_type, s3key, uploaded_at) " +
            "SELECT v.company_id, v.id, '기타서류', '기타서류.pdf', 0, 'application/pdf', " +
            "       v.etc_doc_key, CURRENT_TIMESTAMP " +
            "FROM vehicle v " +
            "WHERE v.etc_doc_key IS NOT NULL " +
            "AND NOT EXISTS (" +
            "   SELECT 1 FROM vehicle_attachment a WHERE a.s3key = v.etc_doc_key " +
            ")",
            // ── enum 컬럼 VARCHAR 확대 ──
            // vehicle.owner_type
            "ALTER TABLE vehicle ALTER COLUMN owner_type VARCHAR(40) NOT NULL",
            // notification.type
            "ALTER TABLE notification ALTER COLUMN type VARCHAR(30) NOT NULL",
            // buyer.type
            "ALTER TABLE buyer ALTER COLUMN type VARCHAR(30) NOT NULL",
            // cert_application.ship_type
            "ALTER TABLE cert_application ALTER COLUMN ship_type VARCHAR(30) NOT NULL",
            // company.plan / type
            "ALTER TABLE company ALTER COLUMN plan VARCHAR(30) NOT NULL",
            "ALTER TABLE company ALTER COLUMN type VARCHAR(30) NOT NULL",
            // parts.tax_type
            "ALTER TABLE parts ALTER COLUMN tax_type VARCHAR(30) NOT NULL",
            // shipper.type / supplier.type
            "ALTER TABLE shipper ALTER COLUMN type VARCHAR(30) NOT NULL",
            "ALTER TABLE supplier ALTER COLUMN type VARCHAR(30) NOT NULL",
            // users.role
            "ALTER TABLE users ALTER COLUMN role VARCHAR(30) NOT NULL",
            // vehicle.tax_type
            "ALTER TABLE vehicle ALTER COLUMN tax_type VARCHAR(30) NOT NULL",
            // company.entity_type
            "ALTER TABLE company ALTER COLUMN entity_type VARCHAR(30)",
            // ── 말소된 차량은 근저당/압류 건수를 0으로 ──
            "UPDATE vehicle SET mortgage_count = 0 WHERE malso_date IS NOT NULL AND mortgage_count > 0",
            "UPDATE vehicle SET seizure_count = 0 WHERE malso_date IS NOT NULL AND seizure_count > 0",
            // ── company 추가 컬럼 ──
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS directory_pushed_at TIMESTAMP",
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS owner_seal_enabled BOOLEAN DEFAULT TRUE NOT NULL",
            // ── 차량 입력 항목 추가 ──
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS spec_management_no VARCHAR(50)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS business_use_period VARCHAR(50)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS owner_birth_date DATE",
            // ── 매매계약서 / 비사업용 확인서 첨부 ──
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS maemae_contract_file_key VARCHAR(500)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS non_biz_confirmation_file_key VARCHAR(500)",
            // ── 거래 유형(trade_type): 추가 후 NOT NULL 없이 재정의 ──
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS trade_type VARCHAR(20)",
            "ALTER TABLE vehicle ALTER COLUMN trade_type VARCHAR(20)",
            // ── 선수금 회수 ──
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS advance_recovery_amount DECIMAL(15,0)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS advance_recovery_account_type VARCHAR(20)",
            "ALTER TABLE vehicle ALTER COLUMN advance_recovery_account_type VARCHAR(20)",
            // 거래 유형이 없는 기존 차량은 수출로 채움
            "UPDATE vehicle SET trade_type = 'EXPORT' WHERE trade_type IS NULL",
            // ── 담당자 ──
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS manager_name VARCHAR(100)",
            "ALTER TABLE vehicle ADD COLUMN IF NOT EXISTS manager_user_id BIGINT",
            // ── 양도 양식 유형 ──
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS transfer_form_type VARCHAR(20)",
            "ALTER TABLE company ALTER COLUMN transfer_form_type VARCHAR(20)",
            // 양식 유형이 없는 기존 회사는 'DEALER'로 채움
            "UPDATE company SET transfer_form_type = 'DEALER' WHERE transfer_form_type IS NULL",
            // 스타리아 차량에 들어간 STAREX 영문명 제거
            "UPDATE vehicle SET name_en = NULL WHERE model LIKE '%스타리아%' AND UPPER(name_en) LIKE '%STAREX%'",
            // ── 회사 수정 비밀번호 잠금 / 영문 회사명·주소 ──
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS edit_password_hash VARCHAR(100)",
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS edit_lock_sections VARCHAR(200)",
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS name_en VARCHAR(200)",
            "ALTER TABLE company ADD COLUMN IF NOT EXISTS address_en VARCHAR(300)",
            // ── 부대비용 세금계산서 발행 여부 ──
            "ALTER TABLE vehicle_extra_cost ADD COLUMN IF NOT EXISTS tax_invoice_issued BOOLEAN DEFAULT FALSE NOT NULL",
            "ALTER TABLE parts_extra_cost ADD COLUMN IF NOT EXISTS tax_invoice_issued BOOLEAN DEFAULT FALSE NOT NULL"
    );

    @Override
    public void run(ApplicationArguments args) {
        // Counts statements that finished without an exception; an IF NOT EXISTS statement that
        // changed nothing still counts as applied.
        int ok = 0;
        // Iterates in list order, which the dependencies between statements rely on.
        for (String sql : MIGRATIONS) {
            try {
                // The SQL string runs exactly as written, with no parameters; the row counts of
                // UPDATE and INSERT statements are not collected.
                jdbcTemplate.execute(sql);
                ok++;
            } catch (Exception e) {
                // Catching every exception per statement stops one rejected statement from
                // blocking the rest; the full SQL and the database message go to the warn log.
                log.warn("[OnpremSchemaMigration] 스킵/실패: {} — {}", sql, e.getMessage());
            }
        }
        // As a worked example, with 100 statements of which 4 throw, this line logs (96/100 적용).
        log.info("[OnpremSchemaMigration] 온프렘 스키마 보정 완료 ({}/{} 적용)", ok, MIGRATIONS.size());
        // Runs after the loop whether or not any statement failed, so the change to
        // company.entity_type has already been attempted; this method handles its own errors.
        backfillEntityType();
    }

    /**
     * entity_type이 비어 있는 회사에 CompanyEntityType.fromBusinessNo로 추정한 값을 채운다.
     * 이미 값이 있는 회사나 추정할 수 없는 사업자번호는 건드리지 않는다. enum name()을 저장한다.
     */
    void backfillEntityType() {
        // One try block covers the whole method, so a failed query or update only logs a warning
        // and startup continues. An exception on one row also ends the loop for the rows after it.
        try {
            // Reads only companies that still have no type, so companies filled on an earlier
            // start are not visited again.
            List<Map<String, Object>> rows =
                    jdbcTemplate.queryForList("SELECT id, business_no FROM company WHERE entity_type IS NULL");
            // Sum of the rows actually updated; it can be lower than rows.size() when a business
            // number yields no guess.
            int filled = 0;
            for (Map<String, Object> row : rows) {
                // business_no is cast straight to String; a null result from fromBusinessNo means
                // no guess could be made.
                CompanyEntityType guessed = CompanyEntityType.fromBusinessNo((String) row.get("business_no"));
                if (guessed == null) continue;      // 추정 불가 → null 유지
                // Repeating the entity_type IS NULL check keeps any value written between the
                // SELECT and this UPDATE from being overwritten. The affected-row count is added
                // to filled, and the enum's name() is what gets stored.
                filled += jdbcTemplate.update(
                        "UPDATE company SET entity_type = ? WHERE id = ? AND entity_type IS NULL",
                        guessed.name(), row.get("id"));
            }
            // Logs only when there was work to do; for example, 5 empty companies where 2 business
            // numbers give no guess logs 5 and 3.
            if (!rows.isEmpty()) {
                log.info("[OnpremSchemaMigration] 사업자 형태 빈 회사 {}곳 중 {}곳을 사업자번호로 채움", rows.size(), filled);
            }
        } catch (Exception e) {
            // Only the exception message is logged, and startup is not interrupted.
            log.warn("[OnpremSchemaMigration] 사업자 형태 채우기 실패 — {}", e.getMessage());
        }
    }
}
