/*
 * Manages one company's document item types: create appends at the end, update renames and changes
 * targets, delete sets a deleted mark, and reorder renumbers sortOrder. Every query is scoped by
 * company id and skips deleted rows. Both active(), which orders by sortOrder and then id, and
 * findActive() feed the other methods. Update, reorder and delete call no save; they change
 * entities loaded inside the same transaction.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.dto.request.VehicleDocTypeRequest;
import dalmelia.cexport.api.vehicle.dto.response.VehicleDocTypeResponse;
import dalmelia.cexport.domain.vehicle.DocOwnerTargets;
import dalmelia.cexport.domain.vehicle.VehicleDocType;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.VehicleDocTypeRepository;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 차량 서류 항목(설정 > 서류 항목) — 추가·수정·삭제·순서.
 *
 * <p>권한 확인은 컨트롤러에서 한다. 삭제는 표시만 채운다.
 */
@Service
@RequiredArgsConstructor
public class VehicleDocTypeService {

    /**
     * Counts only items not marked deleted, so deleting one frees a slot: with 30 active items
     * create is rejected, and with 29 it succeeds, giving 30.
     */
    static final int MAX_ITEMS = 30;

    private final VehicleDocTypeRepository repository;

    @Transactional(readOnly = true)
    public List<VehicleDocTypeResponse> list(Long companyId) {
        return active(companyId).stream().map(VehicleDocTypeResponse::from).toList();
    }

    @Transactional
    public VehicleDocTypeResponse create(Long companyId, VehicleDocTypeRequest req) {
        // Trimmed before the duplicate check, so " Invoice " and "Invoice" count as the same name.
        String name = req.getName().trim();
        DocOwnerTargets targets = DocOwnerTargets.fromNames(req.getTargetOwnerTypes());

        // Uses >=, so the check rejects the 31st item while 30 active items already exist.
        if (repository.countByCompanyIdAndDeletedFalse(companyId) >= MAX_ITEMS) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                "서류 항목은 " + MAX_ITEMS + "개까지 만들 수 있어요.");
        }
        if (repository.existsByCompanyIdAndNameAndDeletedFalse(companyId, name)) {
            throw duplicateName(name);
        }

        List<VehicleDocType> current = active(companyId);
        // active() is sorted by sortOrder ascending, so the last element holds the highest value:
        // if it is 4, the new item gets 5, and an empty list gives 0.
        int nextOrder = current.isEmpty() ? 0 : current.get(current.size() - 1).getSortOrder() + 1;

        VehicleDocType saved = repository.save(VehicleDocType.create(
            companyId, name, nextOrder, targets, req.isIncludeTaxRefund(), req.isIncludeMalso()));
        return VehicleDocTypeResponse.from(saved);
    }

    @Transactional
    public VehicleDocTypeResponse update(Long companyId, Long id, VehicleDocTypeRequest req) {
        VehicleDocType type = findActive(companyId, id);
        String name = req.getName().trim();
        DocOwnerTargets targets = DocOwnerTargets.fromNames(req.getTargetOwnerTypes());

        // Excludes this item's own id, so saving an item under its current name is not treated as
        // a duplicate.
        if (repository.existsByCompanyIdAndNameAndDeletedFalseAndIdNot(companyId, name, id)) {
            throw duplicateName(name);
        }

        // No save call follows; the change is made on the entity loaded in this transaction, and
        // the same entity is returned.
        type.change(name, targets, req.isIncludeTaxRefund(), req.isIncludeMalso());
        return VehicleDocTypeResponse.from(type);
    }

    @Transactional
    public List<VehicleDocTypeResponse> reorder(Long companyId, List<Long> ids) {
        List<VehicleDocType> current = active(companyId);
        List<VehicleDocType> ordered = new ArrayList<>();
        // Ids that are not active for this company are ignored, and so are repeated ones. For
        // example, ids [7,3,7,99] with active {3,5,7} give [7,3], and 5 is then appended.
        for (Long id : ids) {
            current.stream()
                .filter(t -> t.getId().equals(id) && !ordered.contains(t))
                .findFirst()
                .ifPresent(ordered::add);
        }
        // 빠진 항목이 있으면 보낸 순서 뒤에 이어 붙여, 누락되더라도 sort_order가 겹치지 않게 한다.
        current.stream().filter(t -> !ordered.contains(t)).forEach(ordered::add);

        // Renumbers from 0 without gaps, which also closes gaps left by deleted items: [7,3,5]
        // become 0, 1 and 2.
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).moveTo(i);
        }
        return ordered.stream().map(VehicleDocTypeResponse::from).toList();
    }

    @Transactional
    public void delete(Long companyId, Long id) {
        // Only marks the item; afterwards it drops out of active(), the limit count and the name
        // checks.
        findActive(companyId, id).markDeleted();
    }

    private List<VehicleDocType> active(Long companyId) {
        // The id acts as a tiebreaker, so items sharing a sortOrder still come back in a fixed
        // order.
        return repository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscIdAsc(companyId);
    }

    private VehicleDocType findActive(Long companyId, Long id) {
        // Looks up by both id and company, so another company's item and a deleted item fail the
        // same way, with ENTITY_NOT_FOUND.
        return repository.findByIdAndCompanyId(id, companyId)
            .filter(t -> !t.isDeleted())
            .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND,
                "서류 항목을 찾을 수 없어요."));
    }

    private static BusinessException duplicateName(String name) {
        return new BusinessException(ErrorCode.DUPLICATE_RESOURCE,
            "'" + name + "' 서류 항목이 이미 있어요.");
    }
}
