package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.strikeptcalc.probcc.ImmutableNegativeStrokeProbabilityLongCC;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.ImmutablePositiveStrokeProbabilityLongCC;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.NegativeStrokeProbabilityLongCC;
import com.landetia.ltg.common.calc.strikeptcalc.probcc.PositiveStrokeProbabilityLongCC;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConstructorBinding;
import org.springframework.validation.annotation.Validated;

/**
 * Configures the parameters for longCC stroke probabilities, which are computed using the
 * logit function
 */
@Validated
@ConstructorBinding
public class StrokeLogitProbCCParamConfig {

    /**
     * Maximum probability of stroke
     */
    @Getter
    @Setter
    private double maxProb;

    /**
     * Signal strength in kA when probability is 1/2 max
     */
    @Getter
    @Setter
    private float halfMaxSignalKa;

    /**
     * Width of the probability transition in kA
     */
    @Getter
    @Setter
    private float transitionWidthKa;

    /**
     * @return
     *         The configured negative longCC probability function
     */
    public NegativeStrokeProbabilityLongCC getNegativeLongCC() {
        // The kA values are wrapped as signal strengths. The same three fields feed the positive
        // function as well, so negative and positive strokes cannot be tuned apart.
        return ImmutableNegativeStrokeProbabilityLongCC.builder()
                .p0(this.getMaxProb())
                .halfMaxProbabilitySignalStrength(SourceSignalStrength.ofKiloAmps(this.getHalfMaxSignalKa()))
                .transitionWidth(SourceSignalStrength.ofKiloAmps(this.getTransitionWidthKa()))
                .build();
    }

    /**
     * @return
     *         The configured positive longCC probability function
     */
    public PositiveStrokeProbabilityLongCC getPositiveLongCC() {
        // These are the same parameters as the negative function. By the field descriptions, a
        // maxProb of 0.8 with halfMaxSignalKa of 20 gives a 20 kA stroke a probability of 0.4.
        return ImmutablePositiveStrokeProbabilityLongCC.builder()
                .p0(this.getMaxProb())
                .halfMaxProbabilitySignalStrength(SourceSignalStrength.ofKiloAmps(this.getHalfMaxSignalKa()))
                .transitionWidth(SourceSignalStrength.ofKiloAmps(this.getTransitionWidthKa()))
                .build();
    }
}
