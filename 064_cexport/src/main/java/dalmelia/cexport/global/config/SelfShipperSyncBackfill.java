/*
 * Runs at every startup in every profile, looping over all companies. For each one, ShipperService
 * first applies the self-shipper English information and then syncs the self shipper. With order 1
 * it runs after the order-0 schema migration when both are present. A failure for one company is
 * logged and the loop moves on to the next.
 */
package dalmelia.cexport.global.config;

import dalmelia.cexport.api.shipper.ShipperService;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.repository.CompanyRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 기동 시 모든 회사에 대해 자기회사 셰퍼의 영문 정보 반영과 동기화를 1회 실행한다.
 * 회사별 실패는 로그만 남기고 다음 회사로 넘어간다.
 */
@Slf4j
@Component
@Order(1)
@RequiredArgsConstructor
public class SelfShipperSyncBackfill implements ApplicationRunner {

    private final CompanyRepository companyRepository;
    private final ShipperService shipperService;

    @Override
    public void run(ApplicationArguments args) {
        List<Company> companies;
        try {
            companies = companyRepository.findAll();
        } catch (Exception e) {
            // If loading the companies fails, no company is processed and startup continues.
            log.warn("[SelfShipperSync] 부팅 보정 스킵 — {}", e.getMessage());
            return;
        }
        for (Company c : companies) {
            try {
                // 영문 정보 반영을 먼저 한 뒤 동기화
                shipperService.adoptSelfShipperEnglish(c.getId());
                shipperService.syncSelfShipper(c.getId(), c.getBusinessNo(), true);
            } catch (Exception e) {
                // Only the exception's class name is logged here, not its message.
                log.warn("[SelfShipperSync] 부팅 보정 실패 companyId={} — {}", c.getId(), e.getClass().getSimpleName());
            }
        }
    }
}
