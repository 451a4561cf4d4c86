package dalmelia.cexport.api.process.shipdate;

import dalmelia.cexport.api.process.dto.response.ShipDateLookupResult;
import dalmelia.cexport.api.process.shipdate.UnipassLookupClient.Shipment;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StringUtils;

/**
 * 유니패스 선적일/B/L 자동 채움.
 *
 * 차량마다 먼저 VIN(차대번호)으로 수출신고번호를 찾아 그 신고번호로 선적 정보를 조회하고, 못 찾으면
 * 저장된 신고번호(면장 CERT_NO → 없으면 차량 CERT_NO), 그다음 B/L 번호로 조회한다. 같은 출항일의
 * B/L No.(blNo)가 하나뿐이면 비어 있는 차량 B/L 을 함께 채운다.
 *
 * VIN 조회는 오늘부터 364일 창을 최대 3개까지 뒤로 내려가며 조회하고, 차량의 가장 이른 기준일 − 60일
 * 에서 멈춘다.
 *
 * ──────────── 트랜잭션 분리 ────────────
 * 이 서비스는 메서드 전체를 @Transactional 로 감싸지 않는다. 외부 HTTP 조회는 트랜잭션 바깥에서
 * 돌리고(차량 읽기는 짧은 readonly 트랜잭션), DB 에 쓰는 건 조회가 끝난 뒤 짧은 트랜잭션으로 잡는다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ShipDateLookupService {

    /** VIN: 영숫자가 아닌 문자를 뺀 뒤 영숫자 6~40자. */
    private static final Pattern VIN = Pattern.compile("[A-Z0-9]{6,40}");

    /**
     * 수출신고번호 형식: 숫자 13~14자리 + 영숫자 1자리. 이 형식이 아니면 저장된 값을 수출신고번호로
     * 보지 않는다.
     */
    private static final Pattern DECL_NO = Pattern.compile("[0-9]{13,14}[A-Z0-9]");

    /**
     * VIN 조회 창 설정. 오늘부터 {@value VIN_WINDOW_DAYS}일 창을 최대 {@value VIN_MAX_WINDOWS}개까지
     * 뒤로 내려가며, 두 번째 창부터는 차량의 가장 이른 기준일 − {@value VIN_DAYS_BEFORE}일을 하한으로 한다.
     */
    private static final int VIN_DAYS_BEFORE = 60;
    private static final int VIN_WINDOW_DAYS = 364;
    private static final int VIN_MAX_WINDOWS = 3;

    /**
     * 요청 한 번에 쓸 수 있는 벽시계 시간. 넘기면 남은 차량은 ERROR("이번엔 건너뜀")로 끊고 부분 결과를
     * 돌려준다(첫 차량은 항상 조회한다).
     */
    Duration requestBudget = Duration.ofSeconds(60);

    private final VehicleRepository vehicleRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final UnipassLookupClient client;
    private final PlatformTransactionManager transactionManager;

    /**
     * 한 차량씩 순차 처리한다. 결과는 중복·null 을 뺀 입력 순서대로, 차량마다 정확히 한 건.
     * 트랜잭션은 이 메서드에 걸지 않는다 — 유니패스 대기 동안 트랜잭션(DB 락)을 붙들고 있지 않게.
     */
    public List<ShipDateLookupResult> lookup(final Long companyId, final List<Long> vehicleIds) {
        if (!client.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "선적일 조회 서버가 설정되지 않았습니다.");
        }
        final long deadline = System.nanoTime() + requestBudget.toNanos();
        final List<ShipDateLookupResult> out = new ArrayList<>();
        // LinkedHashSet drops repeated ids and keeps the first occurrence, so each vehicle is
        // looked up once, in request order.
        for (final Long id : new LinkedHashSet<>(vehicleIds)) {
            if (id == null) continue;
            // The deadline is checked only between vehicles, so one vehicle already in progress
            // can overrun it. That vehicle can make several HTTP calls, each with its own read
            // timeout. The first vehicle always runs because out is still empty.
            if (!out.isEmpty() && System.nanoTime() > deadline) {
                out.add(failure(id, null, "ERROR",
                        "유니패스 응답이 느려 이번엔 건너뛰었습니다. 다시 조회해 주세요."));
                continue;
            }
            out.add(lookupOne(companyId, id));
        }
        return out;
    }

    private ShipDateLookupResult lookupOne(final Long companyId, final Long vehicleId) {
        Target t = null;
        try {
            // 차량 행은 짧은 readonly 트랜잭션으로 한 번만 읽는다. 일치 여부는 여기서 판단하지 않는다
            // (선적일을 아직 모르므로) — 그건 쓰기 단계에서.
            final TransactionTemplate read = new TransactionTemplate(transactionManager);
            read.setReadOnly(true);
            // The result is null when the vehicle does not exist for this company.
            t = read.execute(s -> readTarget(companyId, vehicleId));
            if (t == null) {
                return failure(vehicleId, null, "NOT_FOUND", "차량을 찾을 수 없습니다.");
            }
            if (t.canceled()) {
                // 매입 취소 차량은 조회하지 않는다.
                return failure(vehicleId, t.plateNo(), "ERROR", "매입 취소된 차량이라 조회하지 않습니다.");
            }
            // find and apply run after the read transaction has closed, so no transaction is held
            // during HTTP calls.
            return apply(companyId, t, find(t));
        } catch (UnipassLookupClient.LookupFailedException e) {
            return failure(vehicleId, t == null ? null : t.plateNo(), "ERROR", e.getMessage());
        } catch (RuntimeException e) {
            log.warn("[ShipDateLookup] vehicleId={} 조회 중 오류", vehicleId, e);
            return failure(vehicleId, t == null ? null : t.plateNo(), "ERROR",
                    "조회 중 오류가 났습니다. 다시 조회해 주세요.");
        }
    }

    private Target readTarget(final Long companyId, final Long vehicleId) {
        final Vehicle v = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId).orElse(null);
        if (v == null) return null;

        // 저장된 면장(CERT_APPLICATION) 중 온전한 신고번호를 먼저 쓰고, 없으면 차량 CERT_NO 를 폴백으로.
        final List<Object[]> apps = certApplicationRepository.findCertNosByCompanyIdAndVehicleIdIn(
                companyId, List.of(vehicleId));
        // The first well-formed number in repository order wins. Malformed values map to null and
        // are skipped.
        String declNo = apps.stream().map(a -> declNo((String) a[1]))
                .filter(Objects::nonNull).findFirst().orElse(null);
        if (declNo == null) declNo = declNo(v.getCertNo());

        // VIN→신고번호 탐색에서 뒤로 내려갈 하한 기준일: 매입일·말소일·증명일·등록일 중 가장 이른 날(없으면 오늘).
        LocalDate earliest = Stream.of(v.getPurchasedAt(), v.getMalsoDate(), v.getCertDate(),
                        v.getCreatedAt() != null ? v.getCreatedAt().toLocalDate() : null)
                .filter(Objects::nonNull).min(Comparator.naturalOrder()).orElse(LocalDate.now());

        return new Target(v.getId(), v.getPlateNo(), vin(v.getVin()), declNo,
                StringUtils.hasText(v.getBlNo()) ? v.getBlNo().trim() : null, earliest,
                v.getStage() == VehicleStage.CANCELED);
    }

    /**
     * 선적 행을 VIN→신고번호, 저장된 신고번호, B/L 순서로 찾는다. 앞 경로에서 못 찾거나 조회가 실패해도
     * 다음 경로로 넘어가고, 어느 경로에서도 행을 못 찾았는데 실패가 있었으면 처음 난 실패를 던진다.
     */
    private Found find(final Target t) {
        UnipassLookupClient.LookupFailedException viaNoFailure = null;
        if (t.vin() != null) {
            try {
                final var d = findDeclarationByVin(t);
                // If the declaration found by VIN has no shipment rows, the code falls through to
                // the stored number and then to the B/L route.
                if (d != null) {
                    final List<Shipment> rows = client.shipments(d.expDclrNo(), null);
                    if (!rows.isEmpty()) return new Found(rows, d.expDclrNo(), "차대번호");
                }
            } catch (UnipassLookupClient.LookupFailedException e) {
                viaNoFailure = e;    // 처음 난 실패를 보관
            }
        }
        if (t.declNo() != null) {
            try {
                final List<Shipment> rows = client.shipments(t.declNo(), null);
                if (!rows.isEmpty()) return new Found(rows, t.declNo(), "면장번호");
            } catch (UnipassLookupClient.LookupFailedException e) {
                if (viaNoFailure == null) viaNoFailure = e;
            }
        }
        if (t.blNo() != null) {
            try {
                final List<Shipment> rows = client.shipments(null, t.blNo());
                // The B/L route keeps the stored declaration number, which may be null, rather
                // than one taken from the rows. apply narrows by it only when it is non-null.
                if (!rows.isEmpty()) return new Found(rows, t.declNo(), "B/L");
            } catch (UnipassLookupClient.LookupFailedException e) {
                // 앞서 보관한 실패가 있으면 그 원인을 우선한다.
                if (viaNoFailure != null) throw viaNoFailure;
                throw e;
            }
        }
        if (viaNoFailure != null) throw viaNoFailure;
        // Nothing found and no failure gives an empty Found, which apply reports as NOT_FOUND.
        return new Found(List.of(), t.declNo(), null);
    }

    /**
     * VIN 으로 이 차량의 유니패스 수출신고 번호를 찾는다. 조회 창은 설정(VIN_*)을 따른다 — {@code VIN_WINDOW_DAYS}
     * 단위로 {@code VIN_MAX_WINDOWS}개까지, 오늘부터 거슬러 간다. 찾는 대로 멈추고, 같은 창 안에서 여러 번호가
     * 잡히면 저장된 신고번호와 같은 것을 우선한다.
     */
    private UnipassLookupClient.Declaration findDeclarationByVin(final Target t) {
        final LocalDate stop = t.earliestDate().minusDays(VIN_DAYS_BEFORE);
        LocalDate to = LocalDate.now();
        // The first window always runs and is never clipped. Later windows run only while their
        // end date is not before the stop date. Example with stop = today−500: window 1 is
        // today−364..today. Window 2 ends at today−365 and is clipped to start at today−500
        // instead of today−729. Window 3 would end at today−730, which is before the stop, so it
        // is skipped.
        for (int i = 0; i < VIN_MAX_WINDOWS && !(i > 0 && to.isBefore(stop)); i++) {
            final LocalDate from = to.minusDays(VIN_WINDOW_DAYS);
            final List<UnipassLookupClient.Declaration> found =
                    client.declarationsByVin(t.vin(), i > 0 && from.isBefore(stop) ? stop : from, to);
            final var picked = pickDeclaration(found, t.declNo());
            if (picked != null) return picked;
            to = from.minusDays(1);    // 다음 창은 이 창 바로 앞
        }
        return null;
    }

    /**
     * 창 하나의 조회 결과에서 쓸 신고 한 건을 고른다. 번호가 없거나 상태에 "취하"가 든 신고는 빼고,
     * 저장된 신고번호와 같은 것이 있으면 그것을, 없으면 신고일이 가장 늦은 것을 쓴다.
     */
    private static UnipassLookupClient.Declaration pickDeclaration(
            final List<UnipassLookupClient.Declaration> found, final String ourDeclNo) {
        final List<UnipassLookupClient.Declaration> live = found.stream()
                .filter(d -> d.expDclrNo() != null)
                .filter(d -> d.status() == null || !d.status().contains("취하"))
                .toList();
        // If ourDeclNo is null, nothing is equal to it, so the latest declaration wins. With
        // nullsFirst, declarations without a date rank below dated ones.
        return live.stream().filter(d -> d.expDclrNo().equals(ourDeclNo)).findFirst()
                .orElseGet(() -> live.stream()
                        .max(Comparator.comparing(UnipassLookupClient.Declaration::declDate,
                                Comparator.nullsFirst(Comparator.naturalOrder())))
                        .orElse(null));
    }

    private ShipDateLookupResult apply(final Long companyId, final Target t, final Found f) {
        List<Shipment> c = f.rows();
        // B/L 이 있으면 그 B/L 행으로, 신고번호가 있으면 그 신고 행으로 좁힌다(맞는 행이 없으면 그대로 둔다).
        if (t.blNo() != null) {
            // narrow falls back to the unfiltered rows when nothing matches, so these filters
            // never turn a non-empty list into an empty one.
            c = narrow(c, r -> t.blNo().equalsIgnoreCase(Objects.toString(r.blNo(), "")));
        }
        if (f.declNo() != null) {
            c = narrow(c, r -> f.declNo().equals(r.expDclrNo()));
        }
        final String foundNo = c.stream().map(Shipment::expDclrNo).filter(Objects::nonNull).findFirst()
                .orElse(f.declNo());
        final List<LocalDate> dates = c.stream().map(Shipment::shipDate)
                .filter(Objects::nonNull).distinct().sorted().toList();

        if (c.isEmpty()) {
            return result(t, "NOT_FOUND", null, null, foundNo, false, f.via(),
                    "유니패스에서 이 차의 수출신고를 찾지 못했습니다.");
        }
        if (dates.isEmpty()) {
            return result(t, "NOT_SHIPPED", null, null, foundNo, false, f.via(),
                    "수출신고는 있으나 아직 선적 정보가 없습니다(적하목록 심사 다음 날 반영).");
        }
        // After narrowing, more than one distinct ship date means nothing is written and no B/L is
        // filled.
        if (dates.size() > 1) {
            return result(t, "AMBIGUOUS", null, null, foundNo, false, f.via(),
                    "출항일이 여러 개라 하나로 정할 수 없습니다: "
                            + dates.stream().map(LocalDate::toString).collect(Collectors.joining(", ")));
        }

        final LocalDate shipDate = dates.get(0);
        // B/L No.: 이 출항일에 해당하는 행에서만 모은다(다른 배 B/L 끼어들기 방지).
        final List<String> bls = c.stream()
                .filter(r -> shipDate.equals(r.shipDate()))
                .map(Shipment::blNo).filter(StringUtils::hasText).distinct().toList();
        // The reported B/L is the single B/L on this date's rows if there is exactly one,
        // otherwise the stored one. It is only written to the vehicle when the vehicle's B/L is
        // empty.
        final String bl = bls.size() == 1 ? bls.get(0) : t.blNo();

        // 여기서 처음 DB 에 쓴다 — 짧은 쓰기 트랜잭션.
        final TransactionTemplate tx = new TransactionTemplate(transactionManager);
        return tx.execute(s -> {
            // The vehicle is read again inside the write transaction, so ship date and B/L are
            // checked against the current row, not the earlier snapshot. If the row is gone, the
            // exception reaches lookupOne's generic catch and becomes ERROR.
            final Vehicle v = vehicleRepository.findByIdAndCompanyId(t.vehicleId(), companyId)
                    .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
            final LocalDate prev = v.getExportedAt();
            // B/L No. 는 비어 있을 때만 채운다 — 실무자가 이미 적은 값을 자동으로 덮지 않는다.
            boolean blFilled = false;
            if (!StringUtils.hasText(v.getBlNo()) && bls.size() == 1) {
                v.updateBlNo(bls.get(0));
                blFilled = true;
            }
            // A different stored ship date is never overwritten. A B/L filled above still stays in
            // this transaction.
            if (prev != null && !prev.equals(shipDate)) {
                return result(t, "DIFFERENT", shipDate, prev, foundNo, blFilled, f.via(),
                        "기존 선적일(" + prev + ")과 달라 선적일은 바꾸지 않았습니다"
                                + (blFilled ? "(B/L 만 채움)." : "."), bl);
            }
            if (prev == null) {
                v.recordShipDate(shipDate);
                return result(t, "SAVED", shipDate, null, foundNo, blFilled, f.via(),
                        "선적일을 저장했습니다" + (blFilled ? "(B/L 도 채움)." : "."), bl);
            }
            return result(t, "SAME", shipDate, prev, foundNo, blFilled, f.via(),
                    "이미 같은 선적일입니다" + (blFilled ? "(B/L 은 채움)." : "."), bl);
        });
    }

    private static List<Shipment> narrow(final List<Shipment> rows,
            final Predicate<Shipment> keep) {
        final List<Shipment> m = rows.stream().filter(keep).toList();
        return m.isEmpty() ? rows : m;
    }

    /**
     * Separators are stripped before the length check. Example: "kmh-ab 123456" becomes
     * "KMHAB123456".
     */
    static String vin(final String raw) {
        if (!StringUtils.hasText(raw)) return null;
        final String s = raw.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        return VIN.matcher(s).matches() ? s : null;
    }

    /** 온전한 수출신고번호 형식이면 정규화해서, 아니면 null(신고번호로 조회 불가). */
    static String declNo(final String raw) {
        if (!StringUtils.hasText(raw)) return null;
        final String s = raw.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        return DECL_NO.matcher(s).matches() ? s : null;
    }

    private static ShipDateLookupResult failure(final Long vehicleId, final String plateNo,
                                                final String status, final String message) {
        return new ShipDateLookupResult(vehicleId, plateNo, status, null, null, null, false, null,
                null, message);
    }

    private static ShipDateLookupResult result(final Target t, final String status,
                                               final LocalDate shipDate, final LocalDate prev,
                                               final String declNo, final boolean blFilled,
                                               final String via, final String message) {
        return result(t, status, shipDate, prev, declNo, blFilled, via, message, t.blNo());
    }

    private static ShipDateLookupResult result(final Target t, final String status,
                                               final LocalDate shipDate, final LocalDate prev,
                                               final String declNo, final boolean blFilled,
                                               final String via, final String message,
                                               final String blNo) {
        return new ShipDateLookupResult(t.vehicleId(), t.plateNo(), status,
                shipDate == null ? null : shipDate.toString(), prev == null ? null : prev.toString(),
                blNo, blFilled, declNo, via, message);
    }

    /** 조회에 쓰는 차량 스냅샷. 트랜잭션을 닫기 전에 필요한 필드만 뽑아 둔다(이후엔 엔티티 lazy 접근 없음). */
    private record Target(Long vehicleId, String plateNo, String vin, String declNo, String blNo,
                          LocalDate earliestDate, boolean canceled) {}

    /** 찾아낸 선적 행과, 그 행에 쓸 신고번호, 찾은 경로. */
    private record Found(List<Shipment> rows, String declNo, String via) {}
}
