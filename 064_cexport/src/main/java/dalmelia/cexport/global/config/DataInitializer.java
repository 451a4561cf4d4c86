/*
 * Seeds sample data at application startup, but only under the dev profile, by running as a
 * CommandLineRunner. It builds two tenants, an exporter and an agency. Each gets a company, users
 * linked through UserCompany rows, and shippers, with suppliers and buyers attached to those
 * shippers. It also gets vehicles put into different states, and completed cert applications; only
 * the exporter also gets parts. Objects are created parent-first, because later builders need
 * earlier saved entities or the company id. Each tenant is guarded by a lookup on its business
 * number, so restarting against a populated database does not duplicate rows.
 */
package dalmelia.cexport.global.config;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyPlan;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.partner.BuyerType;
import dalmelia.cexport.domain.partner.Supplier;
import dalmelia.cexport.domain.partner.SupplierType;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.ShipType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;
import dalmelia.cexport.domain.user.User;
import dalmelia.cexport.domain.user.UserCompany;
import dalmelia.cexport.domain.user.UserRole;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.TaxType;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleOwnerType;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.SupplierRepository;
import dalmelia.cexport.repository.UserCompanyRepository;
import dalmelia.cexport.repository.UserRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 개발환경 샘플 데이터 초기화 (dev 전용)
 *
 * EXPORTER admin  : admin@exporter.com  / dalmelia1234
 * AGENCY  admin   : admin@agency.com    / dalmelia1234
 */
@Slf4j
@Component
@Profile("dev")
@RequiredArgsConstructor
public class DataInitializer implements CommandLineRunner {

    /**
     * Final fields are filled by the Lombok-generated constructor. Each seeding step writes only
     * through these repositories, so every seeded row goes through the normal persistence path.
     */
    private final CompanyRepository companyRepository;
    private final UserRepository userRepository;
    private final UserCompanyRepository userCompanyRepository;
    private final ShipperRepository shipperRepository;
    private final SupplierRepository supplierRepository;
    private final BuyerRepository buyerRepository;
    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    private final CertApplicationRepository certApplicationRepository;
    /**
     * Used only by enc(), so every seeded user stores an encoded password rather than the raw
     * constant.
     */
    private final PasswordEncoder passwordEncoder;

    /**
     * The two business numbers are the idempotency keys. Each seed method returns early when a
     * company with its number already exists. The exporter's second branch company uses a
     * different number and is not checked on its own.
     */
    private static final String EXPORTER_BIZ_NO = "123-45-67890";
    private static final String AGENCY_BIZ_NO   = "987-65-43210";
    /**
     * Shared by all four seeded users. It is also echoed in the final log line of each seed
     * method, so the login credentials appear in the dev log.
     */
    private static final String TEST_PASSWORD   = "dalmelia1234";

    /**
     * The whole run is one transaction, and the seed methods are private calls inside it. An
     * exception anywhere in either seed rolls back both tenants, not just the one that failed.
     */
    @Override
    @Transactional
    public void run(String... args) {
        // The two seeds do not depend on each other. Because each has its own guard, one tenant
        // can be skipped as existing while the other is still created on the same run.
        seedExporter();
        seedAgency();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // EXPORTER
    // ═══════════════════════════════════════════════════════════════════════
    private void seedExporter() {
        // Only the primary exporter company is looked up. If it exists, nothing below runs,
        // including the branch company, users, partners, stock and certs.
        if (companyRepository.findByBusinessNo(EXPORTER_BIZ_NO).isPresent()) {
            log.info("[Seed] EXPORTER already exists, skipping.");
            return;
        }
        // From here the order matters. The company must be saved first, because every later
        // builder reads company.getId(), which is only set after save.
        log.info("[Seed] Creating EXPORTER sample data...");

        // ── 1. 법인 ────────────────────────────────────────────────────────
        var company = companyRepository.save(Company.builder()
                .name("동아오토수출(주)").businessNo(EXPORTER_BIZ_NO).ceoName("박성준")
                .type(CompanyType.EXPORTER).plan(CompanyPlan.PRO)
                .build());

        // ── 2. 유저 ────────────────────────────────────────────────────────
        var admin = userRepository.save(User.create("박성준(관리자)", "admin@exporter.com", enc(), UserRole.ADMIN));
        // Users are created without a company; membership exists only through these UserCompany
        // link rows. Each user must therefore be saved before its link is built.
        userCompanyRepository.save(UserCompany.of(admin, company));

        // The staff user gets a single link, to the main company, so only the admin can switch
        // between the two exporter companies.
        var staff = userRepository.save(User.create("김민지", "staff@exporter.com", enc(), UserRole.STAFF));
        userCompanyRepository.save(UserCompany.of(staff, company));

        // 멀티사업자 예시 — admin을 2번째 법인으로 전환 가능
        var company2 = companyRepository.save(Company.builder()
                .name("동아오토수출 부산지점").businessNo("123-45-67891").ceoName("박성준")
                .type(CompanyType.EXPORTER).plan(CompanyPlan.PRO)
                .build());
        // This second link gives the admin two memberships. The branch company has no shippers,
        // partners or stock, so switching to it shows an empty tenant.
        userCompanyRepository.save(UserCompany.of(admin, company2));

        // ── 3. 수출대행자 (Shipper) ─────────────────────────────────────────
        var s1 = shipperRepository.save(Shipper.builder()
                .companyId(company.getId())
                .type(ShipperType.CORP)
                .name("한국자동차수출(주)")
                .businessNo("111-22-33333")
                .ceoName("김대표")
                .address("서울시 강남구 테헤란로 123")
                .phone("02-1234-5678")
                .email("korea-auto@example.com")
                .fax("02-1234-5679")
                .build());
        // The three exporter shippers are one corporate (s1), one sole (s2) and one personal (s3).
        // Every supplier, buyer, vehicle and part below is attached to one of them.
        var s2 = shipperRepository.save(Shipper.builder()
                .companyId(company.getId())
                .type(ShipperType.SOLE)
                .name("부산수출상사")
                .businessNo("222-33-44444")
                .ceoName("이사장")
                .address("부산시 남구 수출로 456")
                .phone("051-234-5678")
                .email("busan-export@example.com")
                .fax("051-234-5679")
                .build());
        // The personal shipper is saved with a null business number and a null fax, unlike the
        // corporate and sole ones.
        var s3 = shipperRepository.save(Shipper.builder()
                .companyId(company.getId())
                .type(ShipperType.PERSONAL)
                .name("박개인")
                .businessNo(null)
                .ceoName("박개인")
                .address("인천시 중구 항동 789")
                .phone("032-345-6789")
                .email("park@example.com")
                .fax(null)
                .build());

        // ── 4. 수출요청자 (Supplier) ────────────────────────────────────────
        var sup1 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(s1)
                .type(SupplierType.CORP)
                .name("현대경매장")
                .businessNo("333-44-55555")
                .ceoName("최경매")
                .address("경기도 고양시 경매로 10")
                .phone("031-111-2222")
                .email("hyundai-auction@example.com")
                .fax("031-111-2223")
                .build());
        // Suppliers are paired per shipper: sup1 and sup2 belong to s1, sup3 and sup4 to s2, and
        // sup5 and sup6 to s3. The vehicles below keep each supplier with its own shipper.
        var sup2 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(s1)
                .type(SupplierType.SOLE)
                .name("서울중고차")
                .businessNo("444-55-66666")
                .ceoName("정딜러")
                .address("서울시 도봉구 도봉로 20")
                .phone("02-222-3333")
                .email("seoul-used@example.com")
                .fax("02-222-3334")
                .build());
        var sup3 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(s2)
                .type(SupplierType.CORP)
                .name("부산경매장")
                .businessNo("555-66-77777")
                .ceoName("윤경매")
                .address("부산시 해운대구 경매로 30")
                .phone("051-333-4444")
                .email("busan-auction@example.com")
                .fax("051-333-4445")
                .build());
        // The personal supplier, like the personal shipper, has no business number or fax.
        var sup4 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(s2)
                .type(SupplierType.PERSONAL)
                .name("강개인딜러")
                .businessNo(null)
                .ceoName("강딜러")
                .address("부산시 사상구 딜러로 40")
                .phone("051-444-5555")
                .email("kang@example.com")
                .fax(null)
                .build());
        var sup5 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(s3)
                .type(SupplierType.CORP)
                .name("인천경매장")
                .businessNo("666-77-88888")
                .ceoName("임경매")
                .address("인천시 남동구 경매로 50")
                .phone("032-555-6666")
                .email("incheon-auction@example.com")
                .fax("032-555-6667")
                .build());
        var sup6 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(s3)
                .type(SupplierType.SOLE)
                .name("경기중고차")
                .businessNo("777-88-99999")
                .ceoName("오딜러")
                .address("경기도 수원시 중고차로 60")
                .phone("031-666-7777")
                .email("gyeonggi-used@example.com")
                .fax("031-666-7778")
                .build());

        // ── 4. 수입자 (Buyer) ──────────────────────────────────────────────
        var b1 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(s1)
                .type(BuyerType.BIZ)
                .name("US Auto Import LLC")
                .country("US")
                .address("123 Main St, Los Angeles, CA 90001")
                .taxId("12-3456789")
                .phone("+1-213-123-4567")
                .fax("+1-213-123-4568")
                .email("us-auto@example.com")
                .build());
        // Buyers follow the same two-per-shipper pattern. b1 and b2 belong to s1, b3 and b4 to s2,
        // and b5 and b6 to s3.
        var b2 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(s1)
                .type(BuyerType.BIZ)
                .name("Japan Motors Co.")
                .country("JP")
                .address("1-1-1 Shinjuku, Tokyo 160-0022")
                .taxId("JP123456789")
                .phone("+81-3-1234-5678")
                .fax("+81-3-1234-5679")
                .email("japan-motors@example.com")
                .build());
        var b3 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(s2)
                .type(BuyerType.BIZ)
                .name("Pacific Auto Trading")
                .country("AU")
                .address("100 Trade St, Sydney NSW 2000")
                .taxId("AU99887766")
                .phone("+61-2-9876-5432")
                .fax("+61-2-9876-5433")
                .email("pacific-auto@example.com")
                .build());
        // The only personal exporter buyer; its tax id and fax are null.
        var b4 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(s2)
                .type(BuyerType.PERSONAL)
                .name("Ahmad Al-Rashid")
                .country("AE")
                .address("Dubai, UAE")
                .taxId(null)
                .phone("+971-50-123-4567")
                .fax(null)
                .email("ahmad@example.com")
                .build());
        var b5 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(s3)
                .type(BuyerType.BIZ)
                .name("German Auto Handel GmbH")
                .country("DE")
                .address("Frankfurter Str. 10, 60311 Frankfurt")
                .taxId("DE123456789")
                .phone("+49-69-1234-5678")
                .fax("+49-69-1234-5679")
                .email("german-auto@example.com")
                .build());
        var b6 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(s3)
                .type(BuyerType.BIZ)
                .name("Canada Cars Inc.")
                .country("CA")
                .address("200 Bay St, Toronto ON M5J 2T3")
                .taxId("CA987654321")
                .phone("+1-416-123-4567")
                .fax("+1-416-123-4568")
                .email("canada-cars@example.com")
                .build());

        // ── 5. 차량 재고 ────────────────────────────────────────────────────
        // v1: 말소완료 + CERT
        var v1 = vehicleRepository.save(vehicle(company, s1, sup1, "12가1234", "KMHD04L2XLU284751",
                "현대", "아반떼", 2020, "흰색", 1600, "가솔린",
                VehicleOwnerType.PERSONAL, "홍재민", TaxType.INVOICE, 60,
                "8000000", "1000000", "3500000"));
        // The vehicle is first saved in its initial state, then moved through completeMalso with a
        // date 25 days before the run date, then applyCert with b1. The second save writes the
        // changed state. The same save, transition, save pattern repeats for v3, v7, v8 and v10.
        v1.completeMalso(LocalDate.now().minusDays(25));
        v1.applyCert(b1);
        // b1 here must be the same buyer that certComplete later receives for v1, so the vehicle
        // and its cert application point at one buyer.
        vehicleRepository.save(v1);

        // v2: 말소대기 (CERT 미신청) - s1 범위
        vehicleRepository.save(vehicle(company, s1, sup2, "34나5678", "KNAGA4AC8M5183024",
                "기아", "K5", 2021, "검정", 2000, "가솔린",
                VehicleOwnerType.SOLE_GENERAL_INVOICE, "김성진", TaxType.INVOICE, 45,
                "12000000", "2000000", null));

        // v3: 말소 출력 처리
        var v3 = vehicleRepository.save(vehicle(company, s1, sup1, "56다9012", "KNADM4A17K6271983",
                "기아", "소렌토", 2019, "은색", 2200, "디젤",
                VehicleOwnerType.CORP_PROFIT, "(주)한국정밀", TaxType.INVOICE, 90,
                "15000000", "3000000", "6000000"));
        // markMalsoPrinted is applied without completeMalso, giving a vehicle in a different stage
        // from v1.
        v3.markMalsoPrinted();
        vehicleRepository.save(v3);

        // v4: CERT 이력 없음
        vehicleRepository.save(vehicle(company, s2, sup3, "78라3456", "KMHG44JE4JA124857",
                "현대", "그랜저", 2018, "흰색", 3000, "가솔린",
                VehicleOwnerType.PERSONAL, "박재호", TaxType.WASTE, 120,
                "10000000", null, null));

        // v5: 면세 차량
        vehicleRepository.save(vehicle(company, s2, sup4, "90마7890", "VF1RJA00XL1834721",
                "삼성", "SM6", 2020, "파랑", 1600, "가솔린",
                VehicleOwnerType.SOLE_EXEMPT, "최승훈", TaxType.EXEMPT, 30,
                "7000000", "1500000", null));

        // v6: 말소대기 + 대금 높음
        vehicleRepository.save(vehicle(company, s2, sup3, "11바2345", "KMHJ341C4NU048372",
                "현대", "투싼", 2022, "빨강", 1600, "가솔린",
                VehicleOwnerType.PERSONAL, "강민석", TaxType.INVOICE, 15,
                "20000000", "3000000", "9000000"));

        // v7: CERT_DONE - s3
        var v7 = vehicleRepository.save(vehicle(company, s3, sup5, "22사6789", "KPTEM8F91HG033218",
                "쌍용", "렉스턴", 2017, "검정", 2700, "디젤",
                VehicleOwnerType.SOLE_SIMPLIFIED, "정태희", TaxType.SIMPLIFIED, 150,
                "9000000", "1500000", null));
        // With a purchase 150 days back and the malso completed 80 days back, the completion date
        // falls after the purchase date. The other vehicles follow the same ordering.
        v7.completeMalso(LocalDate.now().minusDays(80));
        v7.applyCert(b5);
        vehicleRepository.save(v7);

        // v8: CERT - Canada Cars
        var v8 = vehicleRepository.save(vehicle(company, s3, sup6, "33아0123", "KNDPM3AC4M7392847",
                "기아", "스포티지", 2021, "은색", 2000, "가솔린",
                VehicleOwnerType.PERSONAL, "임성호", TaxType.INVOICE, 200,
                "14000000", "2000000", "6000000"));
        // v8 is paired with b6. Both belong to shipper s3, matching the vehicle's own shipper.
        v8.completeMalso(LocalDate.now().minusDays(10));
        v8.applyCert(b6);
        vehicleRepository.save(v8);

        // v9: 말소대기 (예비매입)
        vehicleRepository.save(vehicle(company, s1, sup2, "44자4567", "KMHK3812XNU193847",
                "현대", "코나", 2022, "흰색", 1600, "가솔린",
                VehicleOwnerType.PERSONAL, "송현우", TaxType.INVOICE, 10,
                "22000000", "3000000", null));

        // v10: CERT_DONE + B/L 정보 있음
        var v10 = vehicleRepository.save(vehicle(company, s2, sup3, "55차8901", "KNDMA5C16L6183927",
                "기아", "카니발", 2020, "검정", 2200, "디젤",
                VehicleOwnerType.CORP_PROFIT, "(주)부산모터스", TaxType.INVOICE, 250,
                "16000000", "2500000", "6500000"));
        // v10 later gets a CONTAINER cert, so it is the exporter vehicle that carries container,
        // seal and B/L numbers.
        v10.completeMalso(LocalDate.now().minusDays(55));
        v10.applyCert(b3);
        vehicleRepository.save(v10);

        // ── 6. 기계부품 ─────────────────────────────────────────────────────
        partsRepository.save(parts(company, s1, sup1, "Engine Parts", "Hyundai Sonata Engine Assembly", 1,
                "8407.34", TaxType.INVOICE, 20, "3000000"));
        // Parts take a free-text item type, a quantity and an HS code string. For this line that
        // is quantity 2 and a purchase 25 days back, priced at 2,500,000.
        partsRepository.save(parts(company, s1, sup2, "Transmission", "Kia K5 Automatic Transmission", 2,
                "8708.40", TaxType.INVOICE, 25, "2500000"));
        partsRepository.save(parts(company, s2, sup3, "Tires", "195/65R15 All Season Tires x4", 4,
                "4011.10", TaxType.INVOICE, 30, "600000"));
        // The one exempt-taxed part. Its tax type is stored as given; no amount here is adjusted
        // for tax.
        partsRepository.save(parts(company, s2, sup4, "Body Parts", "Hyundai Tucson Front Bumper Assembly", 3,
                "8708.10", TaxType.EXEMPT, 40, "450000"));
        partsRepository.save(parts(company, s3, sup5, "Electronic Parts", "Various ECU and Sensors", 10,
                "8543.70", TaxType.INVOICE, 10, "1200000"));

        // ── 7. CERT (수출신고필증 신청/완료) ────────────────────────────────
        certComplete(company, v1, b1,
                "서울관세사무소", ShipType.RORO, "인천항", 30, "HANJIN BUSAN", "HJB-2026-012",
                null, null, null,
                "EXP-2026-0001","6500.00","8900000","200000","100000");

        // Each certComplete call builds a cert application for a vehicle that already went through
        // applyCert. It passes the same buyer, and stores the application already completed.
        certComplete(company, v7, b5,
                "한국관세사무소", ShipType.RORO, "부산항", 90, "EVERGREEN LIBERTY", "EGL-2025-001",
                null, null, null,
                "EXP-2026-0002","7200.00","9800000","180000","80000");

        // For CONTAINER shipments, vessel and voyage are null and the container, seal and B/L
        // numbers are filled. The RORO calls do the reverse.
        certComplete(company, v8, b6,
                "부산관세사무소", ShipType.CONTAINER, "인천항", 15, null, null,
                "MSCU1234567", "KR123456", "BL-2025-1234",
                "EXP-2026-0003","10000.00","13800000","280000","120000");

        certComplete(company, v10, b3,
                "부산관세사무소", ShipType.CONTAINER, "부산항", 60, null, null,
                "COSCO9876543", "KR654321", "BL-2026-0056",
                "EXP-2026-0004","11000.00","15200000","350000","150000");

        // Reached only when the exporter was actually created; the skip path returns before this
        // log line.
        log.info("[Seed] EXPORTER sample data created. login: admin@exporter.com / {}", TEST_PASSWORD);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // AGENCY (한성수출서류대행)
    // ═══════════════════════════════════════════════════════════════════════
    private void seedAgency() {
        // Same guard as the exporter, keyed on the agency's business number.
        if (companyRepository.findByBusinessNo(AGENCY_BIZ_NO).isPresent()) {
            log.info("[Seed] AGENCY already exists, skipping.");
            return;
        }
        log.info("[Seed] Creating AGENCY sample data...");

        // The agency company is also saved first, because every shipper, partner and vehicle below
        // copies its id.
        var company = companyRepository.save(Company.builder()
                .name("한성수출서류대행(주)").businessNo(AGENCY_BIZ_NO).ceoName("최준호")
                .type(CompanyType.AGENCY).plan(CompanyPlan.PRO)
                .build());

        // Agency users get one membership each; no multi-company example is seeded for this
        // tenant.
        var admin = userRepository.save(User.create("최준호(관리자)", "admin@agency.com", enc(), UserRole.ADMIN));
        userCompanyRepository.save(UserCompany.of(admin, company));

        var staff = userRepository.save(User.create("이수연", "staff@agency.com", enc(), UserRole.STAFF));
        userCompanyRepository.save(UserCompany.of(staff, company));

        // ── Shipper ────────────────────────────────────────────────────────
        var sa1 = shipperRepository.save(Shipper.builder()
                .companyId(company.getId())
                .type(ShipperType.CORP)
                .name("글로벌모터스(주)")
                .businessNo("100-10-10001")
                .ceoName("최대표")
                .address("서울시 서초구 반포대로 200")
                .phone("02-9876-5432")
                .email("global-motors@example.com")
                .fax("02-9876-5433")
                .build());
        var sa2 = shipperRepository.save(Shipper.builder()
                .companyId(company.getId())
                .type(ShipperType.SOLE)
                .name("대전수출차")
                .businessNo("200-20-20002")
                .ceoName("오사장")
                .address("대전시 유성구 수출로 100")
                .phone("042-111-2222")
                .email("daejeon-export@example.com")
                .fax("042-111-2223")
                .build());

        // ── Supplier ───────────────────────────────────────────────────────
        var sa_sup1 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(sa1)
                .type(SupplierType.CORP)
                .name("서울경매장")
                .businessNo("300-30-30003")
                .ceoName("한경매")
                .address("서울시 양천구 경매로 500")
                .phone("02-777-8888")
                .email("seoul-auction@example.com")
                .fax("02-777-8889")
                .build());
        var sa_sup2 = supplierRepository.save(Supplier.builder()
                .companyId(company.getId())
                .shipper(sa2)
                .type(SupplierType.SOLE)
                .name("대전중고차")
                .businessNo("400-40-40004")
                .ceoName("류딜러")
                .address("대전시 동구 중고차로 30")
                .phone("042-222-3333")
                .email("daejeon-used@example.com")
                .fax("042-222-3334")
                .build());

        // ── Buyer ──────────────────────────────────────────────────────────
        var sa_b1 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(sa1)
                .type(BuyerType.BIZ)
                .name("Middle East Cars LLC")
                .country("AE")
                .address("Sharjah Free Zone, UAE")
                .taxId("AE-123456")
                .phone("+971-6-555-1234")
                .fax("+971-6-555-1235")
                .email("me-cars@example.com")
                .build());
        // This buyer is saved with a null fax but a tax id, which differs from the personal
        // exporter buyer.
        var sa_b2 = buyerRepository.save(Buyer.builder()
                .companyId(company.getId())
                .shipper(sa2)
                .type(BuyerType.BIZ)
                .name("African Auto Corp")
                .country("NG")
                .address("10 Lagos St, Abuja Nigeria")
                .taxId("NG987654")
                .phone("+234-9-1234-5678")
                .fax(null)
                .email("african-auto@example.com")
                .build());

        // ── Vehicles (중고차) ───────────────────────────────────────────────
        vehicleRepository.save(vehicle(company, sa1, sa_sup1, "11가0001", "KMHM84J43PU073918",
                "현대", "팰리세이드", 2023, "흰색", 2200, "디젤",
                VehicleOwnerType.PERSONAL, "이재현", TaxType.INVOICE, 10,
                "38000000", "5000000", "15000000"));

        // Electric vehicles pass 0 as displacement. The value is stored as given, with no special
        // handling in the helper.
        var av2 = vehicleRepository.save(vehicle(company, sa1, sa_sup1, "22나0002", "KNDE2713XP5038291",
                "기아", "EV6", 2023, "회색", 0, "전기",
                VehicleOwnerType.CORP_PROFIT, "(주)세종전기", TaxType.INVOICE, 5,
                "52000000", "8000000", "22000000"));
        // Like v3, this vehicle only reaches the printed stage; completeMalso is never called on
        // it.
        av2.markMalsoPrinted();
        vehicleRepository.save(av2);

        var av3 = vehicleRepository.save(vehicle(company, sa1, sa_sup1, "33다0003", "KMHSC81CCMU083748",
                "현대", "싼타페", 2021, "검정", 2000, "가솔린",
                VehicleOwnerType.PERSONAL, "박지훈", TaxType.INVOICE, 45,
                "27000000", "4000000", "11000000"));
        // av3: 말소완료 + CERT_DONE
        av3.completeMalso(LocalDate.now().minusDays(40));
        // av3 gets applyCert with sa_b1 here, and certComplete below then completes a cert for it
        // with the same buyer.
        av3.applyCert(sa_b1);
        vehicleRepository.save(av3);

        var av4 = vehicleRepository.save(vehicle(company, sa2, sa_sup2, "44라0004", "KNADH4A18L5938271",
                "기아", "모하비", 2020, "흰색", 3000, "디젤",
                VehicleOwnerType.PERSONAL, "김동훈", TaxType.WASTE, 80,
                "19000000", "3000000", null));
        // av4: 말소완료
        av4.completeMalso(LocalDate.now().minusDays(70));
        // av4 stops after completeMalso. It has no applyCert and no cert application, and its null
        // interim amount still sends the deposit through updateLedger.
        vehicleRepository.save(av4);

        var av5 = vehicleRepository.save(vehicle(company, sa2, sa_sup2, "55마0005", "KMHK4A53XNU049283",
                "현대", "아이오닉5", 2022, "파랑", 0, "전기",
                VehicleOwnerType.SOLE_GENERAL_INVOICE, "정수환", TaxType.INVOICE, 100,
                "43000000", "6000000", "17000000"));
        // av5: CERT_DONE
        av5.completeMalso(LocalDate.now().minusDays(95));
        // av5 is the agency's container shipment; its cert below carries container, seal and B/L
        // numbers.
        av5.applyCert(sa_b2);
        vehicleRepository.save(av5);

        var av6 = vehicleRepository.save(vehicle(company, sa1, sa_sup1, "66바0006", "KNAE35LA5K6037481",
                "기아", "스팅어", 2019, "빨강", 3300, "가솔린",
                VehicleOwnerType.PERSONAL, "조민재", TaxType.INVOICE, 130,
                "18000000", "2500000", "7500000"));
        // av6: CERT 신청중
        av6.completeMalso(LocalDate.now().minusDays(120));
        // av6 receives applyCert but no certComplete call follows. The vehicle is left applied
        // without any saved CertApplication.
        av6.applyCert(sa_b1);
        vehicleRepository.save(av6);

        // ── CERTs ──────────────────────────────────────────────────────────
        certComplete(company, av3, sa_b1,
                "인천관세사무소", ShipType.RORO, "인천항", 30, "COSCO SHIPPING", "CSS-2026-001",
                null, null, null,
                "EXP-2026-0101","18500.00","25300000","420000","200000");

        // Amounts are passed as strings and parsed into BigDecimal inside certComplete. Here that
        // gives USD 31000.00, KRW 42,500,000, shipping 650,000 and other 300,000.
        certComplete(company, av5, sa_b2,
                "부산관세사무소", ShipType.CONTAINER, "부산항", 60, null, null,
                "MAEU1234000", "BU202600", "BL-2026-0099",
                "EXP-2026-0102","31000.00","42500000","650000","300000");

        // The password constant is logged in plain text on this line as well.
        log.info("[Seed] AGENCY sample data created. login: admin@agency.com / {}", TEST_PASSWORD);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Helpers
    // ═══════════════════════════════════════════════════════════════════════

    private String enc() { return passwordEncoder.encode(TEST_PASSWORD); }

    /**
     * Builds an unsaved Vehicle; callers save it. purchasedAt is the run date minus daysAgo, so a
     * daysAgo of 60 on any run yields a purchase 60 days earlier. Seeded ages therefore stay the
     * same relative to whenever the dev database was created. The amount strings go through new
     * BigDecimal(String), which keeps the decimal exact. A malformed string throws
     * NumberFormatException and aborts the whole transaction.
     */
    private Vehicle vehicle(Company c, Shipper shipper, Supplier supplier,
                            String plateNo, String vin, String make, String model,
                            int year, String color, int displacement, String fuelType,
                            VehicleOwnerType ownerType, String ownerName, TaxType taxType,
                            int daysAgo,
                            String amount, String depositAmount, String interimAmount) {
        // The purchase amount is required: a null amount would make new BigDecimal throw. Every
        // call site passes a non-null value.
        var v = Vehicle.builder()
                .companyId(c.getId())
                .shipper(shipper)
                .supplier(supplier)
                .plateNo(plateNo)
                .vin(vin)
                .make(make)
                .model(model)
                .year(year)
                .color(color)
                .displacement(displacement)
                .fuelType(fuelType)
                .ownerType(ownerType)
                .ownerName(ownerName)
                .taxType(taxType)
                .purchasedAt(LocalDate.now().minusDays(daysAgo))
                .purchaseAmount(new BigDecimal(amount))
                .build();
        // updateLedger is called only when at least one of deposit or interim is given. If both
        // are null, as for v4, the ledger is left as the builder set it. If only one is present,
        // the other is passed as null, and the third argument is always null here.
        if (depositAmount != null || interimAmount != null) {
            v.updateLedger(depositAmount != null ? new BigDecimal(depositAmount) : null,
                    interimAmount != null ? new BigDecimal(interimAmount) : null, null);
        }
        // The vehicle returned has no id yet. Any state change a caller needs the id or a
        // persisted row for must come after vehicleRepository.save.
        return v;
    }

    /**
     * Builds an unsaved Parts row the same way as the vehicle helper. The purchase date is today
     * minus daysAgo, and the amount is parsed exactly from its string.
     */
    private Parts parts(Company c, Shipper shipper, Supplier supplier,
                        String itemType, String description, int qty, String hsCode,
                        TaxType taxType, int daysAgo, String amount) {
        return Parts.builder()
                .companyId(c.getId())
                .shipper(shipper)
                .supplier(supplier)
                .itemType(itemType)
                .description(description)
                .qty(qty)
                .hsCode(hsCode)
                .taxType(taxType)
                .purchasedAt(LocalDate.now().minusDays(daysAgo))
                .purchaseAmount(new BigDecimal(amount))
                .build();
    }

    /**
     * Creates a cert application and moves it to the completed state before its first save. No
     * incomplete intermediate row is written, and a failure in complete leaves nothing saved for
     * this vehicle. exportDate is the run date minus exportDaysAgo; for example, 30 means thirty
     * days before startup.
     */
    private void certComplete(Company c, Vehicle vehicle, Buyer buyer,
                              String agent, ShipType shipType, String port, int exportDaysAgo,
                              String vessel, String voyage, String containerNo, String sealNo, String blNo,
                              String certNo, String usd, String krw, String shipping, String other) {
        // The vehicle and buyer must already be saved entities, since the builder links them
        // directly. Every caller passes objects returned from or already passed to a repository
        // save.
        var cert = CertApplication.builder()
                .companyId(c.getId())
                .vehicle(vehicle)
                .buyer(buyer)
                .customsAgent(agent)
                .shipType(shipType)
                .exportPort(port)
                .exportDate(LocalDate.now().minusDays(exportDaysAgo))
                .vesselName(vessel)
                .voyageNo(voyage)
                .containerNo(containerNo)
                .sealNo(sealNo)
                .blNo(blNo)
                .build();
        // All four amounts are parsed with new BigDecimal(String). Null or malformed text would
        // throw here and roll back the run. A value such as "6500.00" keeps its two decimal
        // places.
        cert.complete(certNo,
                new BigDecimal(usd), new BigDecimal(krw),
                new BigDecimal(shipping), new BigDecimal(other));
        // Saved once, after complete, so the stored row already holds the cert number and all four
        // amounts.
        certApplicationRepository.save(cert);
    }
}
