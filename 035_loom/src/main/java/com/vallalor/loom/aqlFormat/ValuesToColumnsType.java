package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.ValuesToColumnsBuilder;
import com.elverel.maestro.logicalQuery.builder.ValuesToColumnsGroupBysBuilder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * <p>Java class for ValuesToColumnsType complex type and it's nested complex types.</p>
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>
 * &lt;complexType name="ValuesToColumnsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="aggregateColumn" type="{}AggregateColumnType"/>
 *         &lt;element name="pivotColumn" type="{}PivotColumnType"/>
 *         &lt;element name="newColumns" type="{}ListOfFieldValuePair"/>
 *         &lt;element name="groupbys">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="field" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element ref="{}logicalOp"/>
 *       &lt;/sequence>
 *       &lt;attribute name="function" type="{http://www.w3.org/2001/XMLSchema}string" use="optional"/>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValuesToColumnsType")
public class ValuesToColumnsType extends LogicalOpBase {

  /**
   * children() and createExternalRepresentation() walk these five fields in the same order and
   * skip the same null ones. Adding, removing or reordering a child field means changing both
   * methods together.
   */
  @XmlElement(required = true)
  protected AggregateColumnType aggregateColumn;
  @XmlElement(required = true)
  protected PivotColumnType pivotColumn;
  @XmlElement(required = true)
  protected ListOfFieldValuePair newColumns;
  @XmlElement(required = true)
  protected ValuesToColumnsType.Groupbys groupbys;
  @XmlElements({ @XmlElement(name = "tuplesOp", type = TuplesType.class),
      @XmlElement(name = "relationOp", type = RelateType.class),
      @XmlElement(name = "selectOp", type = SelectType.class),
      @XmlElement(name = "projectOp", type = ProjectType.class),
      @XmlElement(name = "unpivotOp", type = UnpivotType.class),
      @XmlElement(name = "aggregateOp", type = AggregateType.class),
      @XmlElement(name = "analyticOp", type = AnalyticsType.class),
      @XmlElement(name = "orderOp", type = OrderType.class),
      @XmlElement(name = "topnOp", type = TopNType.class),
      @XmlElement(name = "joinOp", type = JoinType.class),
      @XmlElement(name = "unionOp", type = UnionType.class),
      @XmlElement(name = "domainOp", type = DomainType.class),
      @XmlElement(name = "valuesToColumnsOp", type = ValuesToColumnsType.class) })
  protected LogicalOpBase logicalOp;
  @XmlAttribute(name = "function")
  protected String function;
  @XmlAttribute(name = "class", required = true)
  public static final String CLASS = "logical-operator";

  /**
   * Gets the value of the aggregateColumn property.
   *
   * @return possible object is {@link AggregateColumnType }
   */
  public AggregateColumnType getAggregateColumn() {
    return aggregateColumn;
  }

  /**
   * Sets the value of the aggregateColumn property.
   *
   * @param value allowed object is {@link AggregateColumnType }
   */
  public void setAggregateColumn(AggregateColumnType value) {
    this.aggregateColumn = value;
  }

  /**
   * Gets the value of the pivotColumn property.
   *
   * @return possible object is {@link PivotColumnType }
   */
  public PivotColumnType getPivotColumn() {
    return pivotColumn;
  }

  /**
   * Sets the value of the pivotColumn property.
   *
   * @param value allowed object is {@link PivotColumnType }
   */
  public void setPivotColumn(PivotColumnType value) {
    this.pivotColumn = value;
  }

  /**
   * Gets the value of the newColumns property.
   *
   * @return possible object is {@link ListOfFieldValuePair }
   */
  public ListOfFieldValuePair getNewColumns() {
    return newColumns;
  }

  /**
   * Sets the value of the newColumns property.
   *
   * @param value allowed object is {@link ListOfFieldValuePair }
   */
  public void setNewColumns(ListOfFieldValuePair value) {
    this.newColumns = value;
  }

  /**
   * Gets the value of the groupbys property.
   *
   * @return possible object is {@link ValuesToColumnsType.Groupbys }
   */
  public ValuesToColumnsType.Groupbys getGroupbys() {
    return groupbys;
  }

  /**
   * Sets the value of the groupbys property.
   *
   * @param value allowed object is {@link ValuesToColumnsType.Groupbys }
   */
  public void setGroupbys(ValuesToColumnsType.Groupbys value) {
    this.groupbys = value;
  }

  /**
   * Gets the value of the logicalOp property.
   *
   * @return possible object is {@link JoinType } {@link TopNType } {@link ProjectType } {@link
   * AnalyticsType } {@link AggregateType } {@link UnionType } {@link UnpivotType } {@link OrderType
   * } {@link SelectType } {@link TuplesType } {@link DomainType } {@link RelateType } {@link
   * ValuesToColumnsType }
   */
  public LogicalOpBase getLogicalOp() {
    return logicalOp;
  }

  /**
   * Sets the value of the logicalOp property.
   *
   * @param value allowed object is {@link JoinType } {@link TopNType } {@link ProjectType } {@link
   * AnalyticsType } {@link AggregateType } {@link UnionType } {@link UnpivotType } {@link OrderType
   * } {@link SelectType } {@link TuplesType } {@link DomainType } {@link RelateType } {@link
   * ValuesToColumnsType }
   */
  public void setLogicalOp(LogicalOpBase value) {
    this.logicalOp = value;
  }

  /**
   * Gets the value of the function property.
   *
   * @return possible object is {@link String }
   */
  public String getFunction() {
    return function;
  }

  /**
   * Sets the value of the function property.
   *
   * @param value allowed object is {@link String }
   */
  public void setFunction(String value) {
    this.function = value;
  }


  /**
   * <p>Java class for anonymous complex type.</p>
   * <p>The following schema fragment specifies the expected content contained within this class.</p>
   *
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="field" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   *
   *
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "field" })
  public static class Groupbys implements Visitable, ExternallyRepresentable {

    @XmlElement(required = true)
    protected List<String> field;

    /**
     * Gets the value of the field property.
     *
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object.</p>
     *
     * <p> For example, to add a new item, do as follows: </p>
     * <pre>
     *    getField().add(newItem);
     * </pre>
     *
     *
     * <p> Objects of the following type(s) are allowed in the list {@link String } </p>
     */
    public List<String> getField() {
      // The list is created on first access, so callers never see null. The returned list is live,
      // so changes to it change this object.
      if (field == null) {
        field = new ArrayList<String>();
      }
      return this.field;
    }

    // The given list is stored as is. A null value is replaced by an empty list on the next
    // getField() call.
    public void setField(List<String> field) {
      this.field = field;
    }

    // A hash of 0 doubles as "not yet computed", so an object whose real hash is 0 is rehashed on
    // every call.
    @XmlTransient
    private boolean cacheHashCode = false;
    @XmlTransient
    private int hash = 0;

    private void updateHashCode() {
      if (hash == 0) {
        hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
      }
    }

    // With caching on, the value is fixed at the first call after cacheHashCode(). Changing field
    // or the list it holds is not reflected until cacheHashCode() is called again.
    @Override
    public int hashCode() {
      if (cacheHashCode) {
        updateHashCode();
        return hash;
      } else {
        return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
      }
    }

    @Override
    public boolean equals(Object obj) {
      // With caching on, a different hash returns false before the field-by-field reflective
      // comparison runs.
      if (cacheHashCode) {
        updateHashCode();
        if (obj == null || hash != obj.hashCode()) {
          return false;
        }
      }
      return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
    }

    @Override
    public void cacheHashCode() {
      this.hash = 0;   // early cache invalidation
      this.cacheHashCode = true;
    }

    // Groupbys is a leaf: its strings go straight into the builder, so it contributes no children
    // and pops nothing from the stack.
    @Override
    public Deque<Visitable> children() {
      return new ArrayDeque<>();
    }

    @Override
    public Element createExternalRepresentation(Stack<Element> children) {

      ValuesToColumnsGroupBysBuilder builder = new ValuesToColumnsGroupBysBuilder();

      // Group-by fields keep their list order, including duplicates. An empty list builds an
      // element with no fields.
      for (String fieldElement : getField()) {
        builder.addField(fieldElement);
      }

      return builder.build();
    }
  }

  /**
   * Same caching scheme as Groupbys: a hash of 0 means "not computed".
   */
  @XmlTransient
  private boolean cacheHashCode = false;
  @XmlTransient
  private int hash = 0;

  private void updateHashCode() {
    if (hash == 0) {
      hash = HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }
  }

  /**
   * With caching on, the hash is frozen at the first call after cacheHashCode(). Later changes to
   * children or function are not reflected until cacheHashCode() is called again.
   */
  @Override
  public int hashCode() {
    if (cacheHashCode) {
      updateHashCode();
      return hash;
    } else {
      return HashCodeBuilder.reflectionHashCode(this, "hash", "cacheHashCode");
    }
  }

  @Override
  public boolean equals(Object obj) {
    // With caching on, a different hash returns false before the field-by-field reflective
    // comparison runs.
    if (cacheHashCode) {
      updateHashCode();
      if (obj == null || hash != obj.hashCode()) {
        return false;
      }
    }
    return EqualsBuilder.reflectionEquals(this, obj, "hash", "cacheHashCode");
  }

  @Override
  public void cacheHashCode() {
    this.hash = 0;   // early cache invalidation
    this.cacheHashCode = true;
  }

  /**
   * Only non-null children are listed, in field order. createExternalRepresentation() relies on
   * exactly this order and count.
   */
  @Override
  public Deque<Visitable> children() {

    Deque<Visitable> deque = new ArrayDeque<>();

    if (aggregateColumn != null) {
      deque.add(aggregateColumn);
    }

    if (pivotColumn != null) {
      deque.add(pivotColumn);
    }

    if (newColumns != null) {
      deque.add(newColumns);
    }

    if (groupbys != null) {
      deque.add(groupbys);
    }

    if (logicalOp != null) {
      deque.add(logicalOp);
    }

    return deque;
  }

  /**
   * The stack must hold one built element per non-null child, with the aggregateColumn element on
   * top and the logicalOp element deepest. Each pop is matched to the same null check used in
   * children(). A mismatch attaches the wrong child or throws EmptyStackException.
   */
  @Override
  public Element createExternalRepresentation(Stack<Element> stack) {

    ValuesToColumnsBuilder builder = new ValuesToColumnsBuilder();

    if (aggregateColumn != null) {
      builder.addChild(stack.pop());
    }

    if (pivotColumn != null) {
      builder.addChild(stack.pop());
    }

    if (newColumns != null) {
      builder.addChild(stack.pop());
    }

    if (groupbys != null) {
      builder.addChild(stack.pop());
    }

    if (logicalOp != null) {
      builder.addChild(stack.pop());
    }

    // function is an optional attribute and may be null here.
    builder.setFunction(function);

    return builder.build();
  }
}
