/*
 * Deletes many vehicles or parts of one company in one call, reporting each id as deleted or
 * failed, and lists which requested vehicles already have a submitted application. deleteVehicles
 * and deleteParts only hand deleteEach two functions: a company-scoped lookup that turns an id
 * into a display label, and the single-item delete in ItemDeleteService. deleteEach uses the label
 * lookup as an existence check before deleting, and catches every exception per id, so one item's
 * failure does not stop the rest.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.response.ItemBulkDeleteResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDeleteCheckResponse;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 차량/파츠의 다건 삭제 + 삭제 확인용 제출 여부 조회. 건별로 {@link ItemDeleteService}의 deleteVehicle/deleteParts에
 * 위임한다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ItemBulkDeleteService {

  /**
   * NOT_FOUND is the reason when the label lookup finds nothing; UNKNOWN_ERROR replaces the text
   * of any non-business exception, so that text reaches only the log.
   */
  static final String NOT_FOUND = "찾을 수 없어요. 이미 지워졌을 수 있어요.";
  static final String UNKNOWN_ERROR = "삭제하지 못했어요. 잠시 후 다시 시도해 주세요.";

  private final ItemDeleteService itemDeleteService;
  private final VehicleRepository vehicleRepository;
  private final PartsRepository partsRepository;

  public ItemBulkDeleteResponse deleteVehicles(Long companyId, List<Long> ids) {
    return deleteEach(ids,
        id -> vehicleRepository.findByIdAndCompanyId(id, companyId).map(ItemBulkDeleteService::vehicleLabel),
        id -> itemDeleteService.deleteVehicle(companyId, id));
  }

  public ItemBulkDeleteResponse deleteParts(Long companyId, List<Long> ids) {
    return deleteEach(ids,
        id -> partsRepository.findByIdAndCompanyId(id, companyId).map(ItemBulkDeleteService::partsLabel),
        id -> itemDeleteService.deleteParts(companyId, id));
  }

  /** 주어진 차량 id 중 certApplication이 있는(제출된) 차량. */
  @Transactional(readOnly = true)
  public VehicleDeleteCheckResponse checkVehicles(Long companyId, List<Long> ids) {
    List<VehicleDeleteCheckResponse.SentVehicle> sent = vehicleRepository
        .findWithCertApplication(companyId, new LinkedHashSet<>(ids)).stream()
        .map(v -> new VehicleDeleteCheckResponse.SentVehicle(v.getId(), vehicleLabel(v)))
        .toList();
    return new VehicleDeleteCheckResponse(sent);
  }

  private ItemBulkDeleteResponse deleteEach(List<Long> ids, Function<Long, Optional<String>> labelOf,
      Consumer<Long> delete) {
    List<Long> deleted = new ArrayList<>();
    List<ItemBulkDeleteResponse.Failure> failed = new ArrayList<>();
    // Copying into a LinkedHashSet drops duplicate ids but keeps request order: ids [5, 5, 7] are
    // processed as 5 then 7, so 5 is deleted once and never reported as a second failure.
    for (Long id : new LinkedHashSet<>(ids)) {
      Optional<String> label = labelOf.apply(id);
      if (label.isEmpty()) {
        // A missing item has no label, so the Failure carries null in its place and no delete is
        // attempted.
        failed.add(new ItemBulkDeleteResponse.Failure(id, null, NOT_FOUND));
        continue;
      }
      try {
        delete.accept(id);
        deleted.add(id);
      } catch (BusinessException e) { // 예상된 비즈니스 사유
        log.info("[ItemBulkDelete] 삭제 안 됨 id={}: {}", id, e.getMessage());
        // The label fetched before the attempt still names the item, and the business message is
        // passed through as the reason.
        failed.add(new ItemBulkDeleteResponse.Failure(id, label.get(), e.getMessage()));
      } catch (Exception e) { // 미예상 오류도 다른 건을 막지 않게, 스택은 로그로 남긴다
        log.warn("[ItemBulkDelete] 삭제 실패 id={}: {}", id, e.getMessage(), e);
        failed.add(new ItemBulkDeleteResponse.Failure(id, label.get(), UNKNOWN_ERROR));
      }
    }
    return new ItemBulkDeleteResponse(deleted, failed);
  }

  /**
   * Picks the first of plate number and VIN that has non-whitespace text, else falls back to the
   * id: vehicle 12 with a blank plate and no VIN is labeled 차량 #12.
   */
  private static String vehicleLabel(Vehicle v) {
    if (StringUtils.hasText(v.getPlateNo())) {
      return v.getPlateNo();
    }
    if (StringUtils.hasText(v.getVin())) {
      return v.getVin();
    }
    return "차량 #" + v.getId();
  }

  /**
   * Same fallback order for parts: description, then item type, then the id.
   */
  private static String partsLabel(Parts p) {
    if (StringUtils.hasText(p.getDescription())) {
      return p.getDescription();
    }
    if (StringUtils.hasText(p.getItemType())) {
      return p.getItemType();
    }
    return "파츠 #" + p.getId();
  }
}
