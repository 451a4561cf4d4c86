/*
 * Deletes one vehicle or one parts item of a company within a transaction. deleteVehicle loads
 * everything tied to the vehicle, lets CertBatch.handOverExtras choose which application
 * attachments go, gathers the storage keys of the rows about to be deleted, drops the keys that
 * must be preserved, deletes the rows and passes the remaining keys to ItemFileCleanup.
 * deleteParts does the same with its single document key. A missing item raises a
 * BusinessException, which ItemBulkDeleteService reports per id.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.process.CertBatch;
import dalmelia.cexport.domain.process.CertApplication;
import dalmelia.cexport.domain.process.CertApplicationAttachment;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleAttachment;
import dalmelia.cexport.domain.vehicle.VehicleExtraCostInvoice;
import dalmelia.cexport.domain.vehicle.VehicleOwnerIdCard;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerDepositEntryRepository;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.NotificationRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.VehicleAttachmentRepository;
import dalmelia.cexport.repository.VehicleExtraCostInvoiceRepository;
import dalmelia.cexport.repository.VehicleOwnerIdCardRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 차량/파츠 삭제. 연결된 데이터를 DB에서 지우고, 쓰임이 사라진 파일은 커밋 후 정리한다.
 */
@Service
@RequiredArgsConstructor
public class ItemDeleteService {

  private final VehicleRepository vehicleRepository;
  private final PartsRepository partsRepository;
  private final CertApplicationRepository certApplicationRepository;
  private final CertApplicationAttachmentRepository certApplicationAttachmentRepository;
  private final VehicleAttachmentRepository vehicleAttachmentRepository;
  private final VehicleOwnerIdCardRepository vehicleOwnerIdCardRepository;
  private final VehicleExtraCostInvoiceRepository vehicleExtraCostInvoiceRepository;
  private final NotificationRepository notificationRepository;
  private final BuyerDepositEntryRepository buyerDepositEntryRepository;
  private final ItemFileCleanup itemFileCleanup;

  /** true면 제출물이 있는 차량의 malsoDocKey와 추가 첨부 파일을 지우지 않고 남긴다. */
  @Value("${app.customs-sync.push.enabled:false}")
  private boolean customsDirectPushEnabled;

  /**
   * 차량과 그에 묶인 제출물·첨부·신분증·추가비용 증빙·알림·입금 사용 내역을 DB에서 지우고, 쓰임이 사라진 파일은 커밋 후 정리한다.
   * 묶음 제출 중인 제출물의 첨부 처리는 {@link CertBatch#handOverExtras}에 맡긴다.
   */
  @Transactional
  public void deleteVehicle(Long companyId, Long vehicleId) {
    // Looking up by id and company together treats another company's vehicle like a missing one:
    // both throw VEHICLE_NOT_FOUND before anything changes.
    Vehicle vehicle = vehicleRepository.findByIdAndCompanyIdForUpdate(vehicleId, companyId)
        .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));

    // 삭제 대상을 모은다.
    List<CertApplication> certApps = certApplicationRepository.findByVehicleIdIn(List.of(vehicleId));
    List<Long> certAppIds = certApps.stream().map(CertApplication::getId).toList();
    // Skips the attachment query when the vehicle has no applications, so no lookup runs with an
    // empty id list.
    List<CertApplicationAttachment> certAttachments = certAppIds.isEmpty() ? List.of()
        : certApplicationAttachmentRepository.findByCompanyIdAndCertApplicationIdInOrderByUploadedAtAsc(
            companyId, certAppIds);
    List<VehicleAttachment> attachments = vehicleAttachmentRepository.findByCompanyIdAndVehicleIdOrderByUploadedAtAsc(
        companyId, vehicleId);
    List<VehicleOwnerIdCard> idCards = vehicleOwnerIdCardRepository.findByCompanyIdAndVehicleIdOrderBySortOrderAsc(
        companyId, vehicleId);
    List<VehicleExtraCostInvoice> invoices = vehicleExtraCostInvoiceRepository.findByCompanyIdAndVehicleIdOrderByItemNameAsc(
        companyId, vehicleId);

    // 1) 제출물의 추가 첨부(extra)를 넘기고, 지울 첨부를 받는다.
    List<CertApplicationAttachment> removedCertAttachments = CertBatch.handOverExtras(
        certApplicationRepository, companyId, certApps, certAttachments);

    // 2) 정리 후보가 될 수 있는 S3 key를 모은다. DB 삭제보다 먼저 key를 채집해야 한다.
    List<String> fileKeys = new ArrayList<>(vehicle.storedFileKeys());
    certApps.forEach(a -> fileKeys.add(a.getCertDocKey()));
    // Only attachments returned by handOverExtras add keys here and are deleted below; any it does
    // not return stay in the database with their files.
    removedCertAttachments.forEach(a -> fileKeys.add(a.getS3Key()));
    attachments.forEach(a -> fileKeys.add(a.getS3Key()));
    idCards.forEach(c -> fileKeys.add(c.getS3Key()));
    invoices.forEach(i -> fileKeys.add(i.getS3Key()));
    fileKeys.removeAll(keysToKeep(vehicle, certApps, removedCertAttachments));

    // Children go first: application attachments before the applications they point to by
    // certApplicationId, and the vehicle last, after every row found by its id.
    certApplicationAttachmentRepository.deleteAll(removedCertAttachments);
    certApplicationRepository.deleteAll(certApps);
    vehicleAttachmentRepository.deleteAll(attachments);
    vehicleOwnerIdCardRepository.deleteAll(idCards);
    vehicleExtraCostInvoiceRepository.deleteAll(invoices);
    notificationRepository.deleteByCompanyIdAndVehicleRef(companyId, vehicleId);
    buyerDepositEntryRepository.deleteUsesOfVehicle(companyId, vehicleId);
    vehicleRepository.delete(vehicle);

    itemFileCleanup.deleteUnusedAfterCommit(fileKeys);
  }

  /** 쓰임이 사라져도 지우면 안 되는(보전) S3 key. */
  private Set<String> keysToKeep(Vehicle vehicle, List<CertApplication> certApps,
      List<CertApplicationAttachment> removedCertAttachments) {
    // Applications with neither an external case id nor an invoice sequence; their non-document
    // attachments are kept even when the customs push setting is off.
    Set<Long> unknownBatchAppIds = certApps.stream()
        .filter(a -> a.getExternalCaseId() == null && a.getInvoiceSeq() == null)
        .map(CertApplication::getId)
        .collect(Collectors.toSet());
    // Customs preservation needs the setting on and at least one application; with no applications
    // even the malso document key stays a cleanup candidate.
    boolean sharedWithCustoms = customsDirectPushEnabled && !certApps.isEmpty();
    Set<String> keep = new HashSet<>();
    if (sharedWithCustoms) {
      keep.add(vehicle.getMalsoDocKey());
    }
    // Certificate documents are never kept by this filter, so their keys stay cleanup candidates.
    removedCertAttachments.stream()
        .filter(a -> !a.isCertDoc())
        // 외부 건 번호와 송장 번호가 없는 제출물의 첨부도 남긴다.
        .filter(a -> sharedWithCustoms || unknownBatchAppIds.contains(a.getCertApplicationId()))
        .forEach(a -> keep.add(a.getS3Key()));
    // Without this, a null malsoDocKey or attachment key would make the removeAll in deleteVehicle
    // strip null entries from the candidate list as well.
    keep.remove(null); // null은 보전 대상에서 뺀다
    return keep;
  }

  /** 파츠와 그 서류 파일(certDocKey)을 지운다. 파일은 쓰임이 없으면 커밋 후 정리한다. */
  @Transactional
  public void deleteParts(Long companyId, Long partsId) {
    Parts parts = partsRepository.findByIdAndCompanyId(partsId, companyId)
        .orElseThrow(() -> new BusinessException(ErrorCode.PARTS_NOT_FOUND));
    // The key is read before the delete; Collections.singletonList accepts null, so parts without
    // a document still pass a one-element list holding null.
    String certDocKey = parts.getCertDocKey();
    partsRepository.delete(parts);
    itemFileCleanup.deleteUnusedAfterCommit(Collections.singletonList(certDocKey));
  }
}
