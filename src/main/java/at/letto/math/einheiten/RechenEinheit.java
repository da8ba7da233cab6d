/*
 * Abstract base for units that accompany calculation results. Subclasses combine units under
 * addition, multiplication, division, powers and inversion, and either return the resulting unit
 * or throw when the units cannot be combined. Jackson writes the concrete class name into a "type"
 * property, so a subclass can be restored from JSON.
 */
package at.letto.math.einheiten;

import at.letto.math.calculate.CalcNumerical;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS,include = JsonTypeInfo.As.PROPERTY,property = "type")
public abstract class RechenEinheit {
    /**
     * Shared instances; WINKEL is the same object as EINS, so angles carry the neutral numeric
     * unit.
     */
    public static final RechenEinheitNumeric 	EINS  	 = new RechenEinheitNumeric();
    public static final RechenEinheitString 	STRING   = new RechenEinheitString();
    public static final RechenEinheitNumeric 	WINKEL   = EINS;
    public static final RechenEinheitBoolsch 	BOOLSCH  = new RechenEinheitBoolsch();

    public abstract RechenEinheit add(RechenEinheit e);
    public abstract RechenEinheit mul(RechenEinheit e);
    public abstract RechenEinheit div(RechenEinheit e);
    public abstract RechenEinheit pot(int pot);
    public abstract RechenEinheit pot(Rational pot);
    public abstract RechenEinheit inv();
    public abstract boolean equals(RechenEinheit e);
    public abstract boolean equals(Einheit e);
    @JsonIgnore
    public abstract boolean isEins();
    @JsonIgnore
    public abstract CalcNumerical getCalcErgebnis();

}
