package com.vallalor.loom.aqlFormat;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Set;

/**
 * <p>Java class for OverExpType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OverExpType">
 *   &lt;complexContent>
 *     &lt;extension base="{com.elverel.loom.aqlFormat}CompiledExpression">
 *       &lt;sequence>
 *         &lt;element name="funcallExp" type="{com.elverel.loom.aqlFormat}FuncallType"/>
 *         &lt;element name="orderbys" type="{com.elverel.loom.aqlFormat}OrderBysType"/>
 *         &lt;element name="partitionbys" type="{com.elverel.loom.aqlFormat}PartitionBysType"/>
 *         &lt;element name="frame" type="{com.elverel.loom.aqlFormat}FrameType"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OverExpType", propOrder = {
    "funcallExp",
    "orderbys",
    "partitionbys",
    "frame"
})
@JsonTypeInfo(
	    use = JsonTypeInfo.Id.MINIMAL_CLASS,
	    include = JsonTypeInfo.As.PROPERTY,
	    property = "overExpTypeType"
	)
public class OverExpType
    extends CompiledExpression
{

    // All four parts are required by the schema, but neither constructor checks for null.
    @XmlElement(required = true)
    protected FuncallType funcallExp;
    @XmlElement(required = true)
    protected OrderBysType orderbys;
    @XmlElement(required = true)
    protected PartitionBysType partitionbys;
    @XmlElement(required = true)
    protected FrameType frame;

    // A no-argument constructor is needed so JAXB can create the object before filling fields
    // during unmarshalling.
    public OverExpType() {
        super();
    }

    // Jackson entry point. The JSON type id is written in the "overExpTypeType" property as a
    // class name relative to the declared type. A property missing from the JSON arrives here as
    // null.
    @JsonCreator
    public OverExpType(
            @JsonProperty("fieldDependencies") final Set<String> fieldDependencies,
            @JsonProperty("fieldOutputs") final Set<String> fieldOutputs,
            @JsonProperty("typeProvider") final ExpressionTypeProvider typeProvider,
            @JsonProperty("collation") final String collation,
            @JsonProperty("funcallExp") final FuncallType funcallExp,
            @JsonProperty("orderbys") final OrderBysType orderbys,
            @JsonProperty("partitionbys") final PartitionBysType partitionbys,
            @JsonProperty("frame") final FrameType frame) {
        // The base-class state (dependencies, outputs, type provider, collation) is set by the
        // superclass before this class assigns its own four parts.
        super(fieldDependencies, fieldOutputs, typeProvider, collation);
        this.funcallExp = funcallExp;
        this.orderbys = orderbys;
        this.partitionbys = partitionbys;
        this.frame = frame;
    }

    /**
     * Gets the value of the funcallExp property.
     * 
     * @return
     *     possible object is
     *     {@link FuncallType }
     *     
     */
    public FuncallType getFuncallExp() {
        return funcallExp;
    }

    /**
     * Sets the value of the funcallExp property.
     * 
     * @param value
     *     allowed object is
     *     {@link FuncallType }
     *     
     */
    public void setFuncallExp(FuncallType value) {
        this.funcallExp = value;
    }

    /**
     * Gets the value of the orderbys property.
     * 
     * @return
     *     possible object is
     *     {@link OrderBysType }
     *     
     */
    public OrderBysType getOrderbys() {
        return orderbys;
    }

    /**
     * Sets the value of the orderbys property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrderBysType }
     *     
     */
    public void setOrderbys(OrderBysType value) {
        this.orderbys = value;
    }

    /**
     * Gets the value of the partitionbys property.
     * 
     * @return
     *     possible object is
     *     {@link PartitionBysType }
     *     
     */
    public PartitionBysType getPartitionbys() {
        return partitionbys;
    }

    /**
     * Sets the value of the partitionbys property.
     * 
     * @param value
     *     allowed object is
     *     {@link PartitionBysType }
     *     
     */
    public void setPartitionbys(PartitionBysType value) {
        this.partitionbys = value;
    }

    /**
     * Gets the value of the frame property.
     * 
     * @return
     *     possible object is
     *     {@link FrameType }
     *     
     */
    public FrameType getFrame() {
        return frame;
    }

    /**
     * Sets the value of the frame property.
     * 
     * @param value
     *     allowed object is
     *     {@link FrameType }
     *     
     */
    public void setFrame(FrameType value) {
        this.frame = value;
    }

}
