/*
 * Builds a .tds data source document for an entity through the JAXB object factory. generateTdsXml
 * sets the source's attributes, then follows the entity's chain down to a physical entity to build
 * the connection element, then adds one column per logical field. The connection copies the
 * physical model's connection attributes and the encryption parameters, and describes its relation
 * as query text or a table name. Each column's role and type come from the field's data type.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.formats.tds.DataConnectionConnectionCT;
import com.vallalor.formats.tds.DataSourceCT;
import com.vallalor.formats.tds.ObjectFactory;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedEntity;
import com.vallalor.loom.lang.api.logicalmodel.Entity;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalEntity;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.QueryRelation;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;
import jakarta.xml.bind.JAXBElement;

import javax.xml.namespace.QName;
import java.util.Map;

/**
 * Writes an entity as a Tableau data source (.tds): the connection and relation of the physical entity under it, and
 * one column a field with its data type and role.
 */
public final class LogicalModelTdsCompiler {

  /**
   * A single factory creates every element, from both generateTdsXml and the private builders.
   */
  private static final ObjectFactory FACTORY = new ObjectFactory();

  private LogicalModelTdsCompiler() {
  }

  /**
   * The data source of entity, named name. The encryption parameters (may be null) are added to the connection's
   * attributes.
   */
  public static JAXBElement<DataSourceCT> generateTdsXml(String name, Entity entity,
                                                         Map<String, String> encryptionParameters,
                                                         FlowEditSession flowEditSession) {
    DataSourceCT dataSource = FACTORY.createDataSourceCT();
    dataSource.getOtherAttributes().put(new QName("formatted-name"), name);
    dataSource.getOtherAttributes().put(new QName("inline"), "true");
    dataSource.getOtherAttributes().put(new QName("version"), "18.1");

    // When no physical entity is found, or it has no physical model, the data source gets no
    // connection element, only columns.
    PhysicalEntity physicalEntity = findPhysicalEntity(entity);
    if (physicalEntity != null && physicalEntity.getPhysicalModel() != null) {
      dataSource.getAny().add(new JAXBElement<>(new QName("connection"), DataConnectionConnectionCT.class,
          connection(physicalEntity.getPhysicalModel(), encryptionParameters)));
    }
    // Columns follow the iteration order of the fields map's values.
    for (LogicalField field : entity.getFields().values()) {
      dataSource.getColumn().add(column(field));
    }
    return FACTORY.createDatasource(dataSource);
  }

  /**
   * Follows a single chain: a materialized entity moves to its previous entity, and a calculated
   * one to its underlying entity. For example, materialized → calculated → physical returns the
   * physical entity. Any other kind of entity ends the search with null, as does a null link.
   */
  private static PhysicalEntity findPhysicalEntity(Entity entity) {
    Entity current = entity;
    while (current != null) {
      if (current instanceof PhysicalEntity) {
        return (PhysicalEntity) current;
      } else if (current instanceof MaterializedEntity) {
        current = ((MaterializedEntity) current).getPrevious();
      } else if (current instanceof CalculatedEntity) {
        current = ((CalculatedEntity) current).getUnderlyingEntity();
      } else {
        return null;
      }
    }
    return null;
  }

  private static DataConnectionConnectionCT connection(PhysicalModel physicalModel,
                                                       Map<String, String> encryptionParameters) {
    DataConnectionConnectionCT connection = FACTORY.createDataConnectionConnectionCT();
    if (physicalModel.getConnection() != null) {
      physicalModel.getConnection().getConnectionAttributes()
          .forEach((key, value) -> connection.getOtherAttributes().put(new QName(key), value));
    }
    // Encryption parameters are put after the model's connection attributes, so on a shared key
    // the encryption parameter's value wins.
    if (encryptionParameters != null) {
      encryptionParameters.forEach((key, value) -> connection.getOtherAttributes().put(new QName(key), value));
    }
    Relation relation = physicalModel.getRelation();
    // A relation that is neither a query nor a table still gets a relation element carrying only
    // its name, with no type attribute.
    if (relation != null) {
      DataConnectionConnectionCT.Relation tdsRelation = FACTORY.createDataConnectionConnectionCTRelation();
      tdsRelation.getOtherAttributes().put(new QName("name"), relation.getName());
      if (relation instanceof QueryRelation) {
        tdsRelation.getOtherAttributes().put(new QName("type"), "text");
        tdsRelation.getAny().add(((QueryRelation) relation).getQueryText());
      } else if (relation instanceof TableRelation) {
        tdsRelation.getOtherAttributes().put(new QName("type"), "table");
        tdsRelation.getOtherAttributes().put(new QName("table"), ((TableRelation) relation).getTable());
      }
      connection.getRelation().add(tdsRelation);
    }
    return connection;
  }

  private static DataSourceCT.Column column(LogicalField field) {
    DataSourceCT.Column column = FACTORY.createDataSourceCTColumn();
    String datatype = field.getDatatype();
    // A null or unrecognised datatype matches neither test and falls through to dimension and
    // nominal.
    boolean numeric = "integer".equals(datatype) || "real".equals(datatype);
    boolean temporal = "date".equals(datatype) || "datetime".equals(datatype);
    // The name attribute holds the field as an identifier expression, while the caption keeps the
    // plain name.
    column.getOtherAttributes().put(new QName("name"), LogicalField.nameToExpression(field.getName()));
    column.getOtherAttributes().put(new QName("caption"), field.getName());
    column.getOtherAttributes().put(new QName("datatype"), datatype);
    // Only integer and real fields become measures.
    column.getOtherAttributes().put(new QName("role"), numeric ? "measure" : "dimension");
    // For example, real gives quantitative, date gives ordinal, and string gives nominal. Date and
    // datetime fields stay dimensions.
    column.getOtherAttributes().put(new QName("type"), numeric ? "quantitative" : temporal ? "ordinal" : "nominal");
    return column;
  }
}
