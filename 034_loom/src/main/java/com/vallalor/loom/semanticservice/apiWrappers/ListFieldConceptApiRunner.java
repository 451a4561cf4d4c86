package com.vallalor.loom.semanticservice.apiWrappers;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory;
import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConceptFilter;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * ApiRunner of ListFieldConceptApi
 *
 */
public class ListFieldConceptApiRunner extends
    SemanticServiceApiRunnerImpl<ListFieldConceptsRequest, ListFieldConceptsResponse,
        List<MaestroSemanticRoleCategory>> {

  private final EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> roleCategorySet;
  private final boolean needPreview;
  private List<String> fieldConceptURI;

  /**
   * Create an ApiRunner using ListFieldConceptApi
   * @param roleCategorySet Set of Role Category Types we want to include in the response
   * @param needPreview if a preview image for the data role is needed
   * @param semanticService An instance of a Maestro SemanticService
   */
  @SuppressWarnings("WeakerAccess")
  public ListFieldConceptApiRunner(
      EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> roleCategorySet,
      boolean needPreview,
      IMaestroSemanticService semanticService) {
    this(roleCategorySet, needPreview, semanticService, null);
  }

  /**
   * Create an ApiRunner using ListFieldConceptApi
   * @param roleCategorySet Set of Role Category Types we want to include in the response
   * @param needPreview if a preview image for the data role is needed
   * @param semanticService An instance of a Maestro SemanticService
   * @param fieldConceptURI The list of field concepts we want to include in the response
   */
  @SuppressWarnings("WeakerAccess")
  public ListFieldConceptApiRunner(
      EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> roleCategorySet,
      boolean needPreview,
      IMaestroSemanticService semanticService, List<String> fieldConceptURI) {
    super(semanticService);
    this.roleCategorySet = roleCategorySet;
    this.needPreview = needPreview;
    this.fieldConceptURI = fieldConceptURI;
  }

  @Override
  public ListFieldConceptsRequest createRequest() {
    // Built-in only when neither Custom nor All is requested. For example, {Custom} gives false,
    // and an empty set gives true.
    boolean isBuiltIn = !roleCategorySet.contains(MaestroSemanticRoleCategoryType.Custom) && !roleCategorySet
        .contains(MaestroSemanticRoleCategoryType.All);
    FieldConceptFilter filter = null;
    // A null URI list sends no filter. An empty list still builds a filter restricted to no URIs.
    if (fieldConceptURI != null) {
      filter = new FieldConceptFilter(null, null, null, fieldConceptURI, null);
    }
    return new ListFieldConceptsRequest(
        filter,
        null,
        isBuiltIn,
        needPreview,
        semanticService.getAuthInfo());
  }

  // We do not collapse duplications(same label but different fielConceptUri) in this step.
  @Override
  public List<MaestroSemanticRoleCategory> processResponse(ListFieldConceptsResponse response) {
    // Keys are categories and each value keeps its roles in response order. The returned list
    // follows this map's iteration order, not the response order.
    Map<MaestroSemanticRoleCategoryType, List<SemanticRole>> typeRoles = new ConcurrentHashMap<>();
    response.fieldConcepts.stream().forEach(
        fc -> {
          // Null entries in the response are skipped rather than failing the whole listing.
          if (fc == null) {
            return;
          }
          MaestroSemanticRoleCategoryType type =
              DataRoleUtils.getSemanticRoleCategoryFromFieldConcept(fc);
          // Unknown categories are dropped even when All was requested.
          if (type == MaestroSemanticRoleCategoryType.Unknown) {
            return;
          }

          // A role passes if its own category was requested or All was requested.
          if (!roleCategorySet.contains(type) && !roleCategorySet.contains(MaestroSemanticRoleCategoryType.All)) {
            return;
          }

          // needPreview is passed through so each role carries a preview only when the request
          // asked for one.
          SemanticRole role =
              DataRoleUtils.createSemanticRoleFromFieldConcept(fc, semanticService, type, needPreview);
          List<SemanticRole> roleList = typeRoles.computeIfAbsent(type,
              k -> Collections.synchronizedList(new ArrayList<>()));
          roleList.add(role);
        });

    // Produces one category per type that received at least one role. Requested types with no
    // roles are absent, and an empty response yields an empty list.
    return typeRoles.entrySet().stream()
        .map(entry -> new MaestroSemanticRoleCategory(entry.getKey(), entry.getValue()))
        .collect(Collectors.toList());
  }
}
