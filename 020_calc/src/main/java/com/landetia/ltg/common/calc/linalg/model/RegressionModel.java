package com.landetia.ltg.common.calc.linalg.model;

import com.landetia.ltg.common.calc.geometry.point.Point;

import java.util.function.ToDoubleFunction;

import org.immutables.value.Value;

/**
 * A regression model is a set of basis functions and a coefficient to be used for prediction
 * 
 * @param <T> the type that is used as input to the basis functions for prediction
 */
public interface RegressionModel<T> extends ToDoubleFunction<T>
{
	/**
	 * The set of basis functions
	 * @return
	 */
	public BasisFunctionCollection<T> getBasisFunctionCollection();
	
	/**
	 * Factors to apply to the basis functions
	 * @return
	 */
	public Point getCoefficients();
	
	/**
	 * Throw an error if the number of coefficents isn't equal to the length of basis functions output
	 * This is a consistency check for an immutables value type, which is why there's a @Value.Check
	 */
	@Value.Check
	public default void checkConsistency()
	{
		// Run by the generated Immutables builder, so a length mismatch fails when the model is
		// built rather than when it predicts.
		if (getCoefficients().getNumDimensions() != getBasisFunctionCollection().getNumFunctions())
			throw new IllegalArgumentException("Coefficient length not equal to basis function length");
	}
	
	/**
	 * Apply the weighted basis functions according to a set of input coefficients
	 * @param t
	 * @return
	 */
	@Override
	public default double applyAsDouble(T t)
	{
		Point basisOutput = getBasisFunctionCollection().apply(t);
		
		// The prediction is the weighted sum of basis outputs. For example, outputs [1,2] with
		// coefficients [0.5,3] give 0.5+6 = 6.5.
		return basisOutput.dot(getCoefficients());
	}
	
	
	/**
	 * Get the root-mean-square difference between this model's coefficents and another model's coefficients
	 * assumes that the coefficients are meaningful and that the big coefficients in reference model
	 * dominate
	 * 
	 * @param otherModel
	 * @return root-mean-square difference relative to this model's coefficients
	 */
	public default double getCoefficientRMSDifference(RegressionModel<T> otherModel)
	{
		Point diff = getCoefficients().subtract(otherModel.getCoefficients());
		
		//assume important result coefficients are unit normalized and represented in the new model
		//as such, divide by the sum of the squared coefficients
		//add 1E-9 to avoid NaN issues due to 0/0
		return Math.sqrt((diff.getMagnitudeSquared()/(this.getCoefficients().getMagnitudeSquared()+1.0E-9))/this.getCoefficients().getNumDimensions());
	}
	
	/**
	 * Get a string comparison of two models, including the difference
	 * @param otherModel
	 * @return
	 */
	public default String getComparisonString(RegressionModel<T> otherModel)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(String.format("%nReference x: %s", this.getCoefficients().toPrintString()));
		sb.append(String.format("%nEstimated x: %s", otherModel.getCoefficients().toPrintString()));
		// The RMS difference is printed with six decimals.
		sb.append(String.format("%nRMSE: %2.6f", this.getCoefficientRMSDifference(otherModel)));
		
		return sb.toString();
	}
}
