/*
 * Binds the power-law parameters and kA signal bounds of a stroke impulse damage function, and
 * builds an immutable damage function from them.
 */
package com.landetia.ltg.common.sblib.flashproc;

import com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.ImmutableStrokePowerLawImpulseDamageFunction;
import com.landetia.ltg.common.calc.strikeptcalc.impulsedmg.StrokePowerLawImpulseDamageFunction;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConstructorBinding;

@ConstructorBinding
public class StrokePowerLawDamageFunctionConfig {

    @Getter
    @Setter
    private double paramA;

    @Getter
    @Setter
    private double paramB;

    /**
     * Lower signal bound in kA, passed to the function as its minSignal.
     */
    @Getter
    @Setter
    private float ipMinKa;

    /**
     * Upper signal bound in kA, passed as its maxSignal.
     */
    @Getter
    @Setter
    private float ipMaxKa;

    /**
     * @return the configured impulse damage function
     */
    public StrokePowerLawImpulseDamageFunction getDamageFunction() {
        // Each call builds a new immutable function, so later setter changes affect only functions
        // built after them.
        return ImmutableStrokePowerLawImpulseDamageFunction.builder()
                .paramA(this.getParamA())
                .paramB(this.getParamB())
                .minSignal(SourceSignalStrength.ofKiloAmps(this.getIpMinKa()))
                .maxSignal(SourceSignalStrength.ofKiloAmps(this.getIpMaxKa()))
                .build();
    }
}
