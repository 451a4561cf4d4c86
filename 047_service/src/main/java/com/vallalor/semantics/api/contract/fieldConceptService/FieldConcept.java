/*
 * A mutable record of a field concept, with public fields. The three filling constructors differ
 * only in how much they set. The fourteen-argument form leaves sampleValues and dataRoleServerInfo
 * null, the fifteen-argument form adds dataRoleServerInfo, and the sixteen-argument form also sets
 * sampleValues. The no-argument constructor leaves every field null.
 */
package com.vallalor.semantics.api.contract.fieldConceptService;

import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.fieldConcept.FieldRole;
import com.vallalor.semantics.api.contract.fieldConceptService.dataRoleServerInfo.DataRoleServerInfo;
import com.vallalor.semantics.api.contract.name.NameCharacteristics;
import com.vallalor.semantics.api.contract.value.ValuesCharacteristics;
import com.vallalor.semantics.api.contract.valueConcept.ValueConcept;
import java.util.List;

/** A field concept (data role): its names, patterns, types and, when loaded, its values. */
public class FieldConcept {
  /**
   * The concept's identifier, such as "global/geo/city"; the detection tests compare concepts by
   * this value alone.
   */
  public String uri;
  public String objectConceptUri;
  public String name;
  public NameCharacteristics nameCharacteristics;
  public String description;
  /**
   * Refers to another concept by its uri rather than holding that concept.
   */
  public String parentFieldConceptUri;
  /**
   * A concept may allow several data types and roles, so each is held as a list.
   */
  public List<DataType> dataTypes;
  public List<FieldRole> fieldRoles;
  public List<String> defaultFormats;
  public ValuesCharacteristics valuesCharacteristics;
  public String ownerId;
  /**
   * Boxed, so null marks a time that was never set.
   */
  public Long createdAt;
  public Long updatedAt;
  public ValueSource valueSource;
  /**
   * Set only by the sixteen-argument constructor or by direct assignment.
   */
  public List<ValueConcept> sampleValues;
  /**
   * Set by the fifteen- and sixteen-argument constructors; otherwise null unless assigned.
   */
  public DataRoleServerInfo dataRoleServerInfo;

  public FieldConcept() {
  }

  public FieldConcept(String uri, String objectConceptUri, String name, NameCharacteristics nameCharacteristics, String description, String parentFieldConceptUri, List<DataType> dataTypes, List<FieldRole> fieldRoles, List<String> defaultFormats, ValuesCharacteristics valuesCharacteristics, String ownerId, Long createdAt, Long updatedAt, ValueSource valueSource) {
    this.uri = uri;
    this.objectConceptUri = objectConceptUri;
    this.name = name;
    this.nameCharacteristics = nameCharacteristics;
    this.description = description;
    this.parentFieldConceptUri = parentFieldConceptUri;
    this.dataTypes = dataTypes;
    this.fieldRoles = fieldRoles;
    this.defaultFormats = defaultFormats;
    this.valuesCharacteristics = valuesCharacteristics;
    this.ownerId = ownerId;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.valueSource = valueSource;
  }

  /**
   * Same as the fourteen-argument form, plus dataRoleServerInfo.
   */
  public FieldConcept(String uri, String objectConceptUri, String name, NameCharacteristics nameCharacteristics, String description, String parentFieldConceptUri, List<DataType> dataTypes, List<FieldRole> fieldRoles, List<String> defaultFormats, ValuesCharacteristics valuesCharacteristics, String ownerId, Long createdAt, Long updatedAt, ValueSource valueSource, DataRoleServerInfo dataRoleServerInfo) {
    this.uri = uri;
    this.objectConceptUri = objectConceptUri;
    this.name = name;
    this.nameCharacteristics = nameCharacteristics;
    this.description = description;
    this.parentFieldConceptUri = parentFieldConceptUri;
    this.dataTypes = dataTypes;
    this.fieldRoles = fieldRoles;
    this.defaultFormats = defaultFormats;
    this.valuesCharacteristics = valuesCharacteristics;
    this.ownerId = ownerId;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.valueSource = valueSource;
    this.dataRoleServerInfo = dataRoleServerInfo;
  }

  /**
   * The fullest form. sampleValues is stored as given, so later changes to the caller's list show
   * through this field.
   */
  public FieldConcept(String uri, String objectConceptUri, String name, NameCharacteristics nameCharacteristics, String description, String parentFieldConceptUri, List<DataType> dataTypes, List<FieldRole> fieldRoles, List<String> defaultFormats, ValuesCharacteristics valuesCharacteristics, String ownerId, Long createdAt, Long updatedAt, ValueSource valueSource, List<ValueConcept> sampleValues, DataRoleServerInfo dataRoleServerInfo) {
    this.uri = uri;
    this.objectConceptUri = objectConceptUri;
    this.name = name;
    this.nameCharacteristics = nameCharacteristics;
    this.description = description;
    this.parentFieldConceptUri = parentFieldConceptUri;
    this.dataTypes = dataTypes;
    this.fieldRoles = fieldRoles;
    this.defaultFormats = defaultFormats;
    this.valuesCharacteristics = valuesCharacteristics;
    this.ownerId = ownerId;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.valueSource = valueSource;
    this.sampleValues = sampleValues;
    this.dataRoleServerInfo = dataRoleServerInfo;
  }
}
