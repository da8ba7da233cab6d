/*
 * Immutable pair of two boolean flags, fixed once by the constructor and publicly readable.
 */
package at.letto.math;

public class PluginMaximaCalcMode {

    public PluginMaximaCalcMode(boolean maxima, boolean preCalc) {
        this.maxima = maxima;
        this.preCalc = preCalc;
    }
    public final boolean maxima;
    public final boolean preCalc;

}
