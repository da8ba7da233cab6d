/*
 * Unit for boolean results. It combines only with another boolean unit, in which case it returns
 * itself, and add, mul and div throw for any other operand. Powers and inversion return it
 * unchanged. It never equals an Einheit, never counts as one, and yields a CalcBoolean holding
 * false as its calc result.
 */
package at.letto.math.einheiten;

import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcNumerical;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RechenEinheitBoolsch extends RechenEinheit {

    @Override
    public boolean equals(RechenEinheit e) {
        // The class has no state, so any two boolean units are equal.
        if (e instanceof RechenEinheitBoolsch)
            return true;
        else
            return false;
    }

    @Override
    public RechenEinheit add(RechenEinheit e)
    {
        if (e instanceof RechenEinheitBoolsch)
            return this;
        else
            throw new RuntimeException("Boolsche Einheiten können nicht addiert werden");
    }

    @Override
    public RechenEinheit mul(RechenEinheit e)
    {
        if (e instanceof RechenEinheitBoolsch)
            return this;
        else
            throw new RuntimeException("Boolsche Einheiten können nicht multipliziert werden");
    }

    @Override
    public RechenEinheit div(RechenEinheit e)
    {
        // Division accepts only another boolean unit, the same as mul.
        if (e instanceof RechenEinheitBoolsch)
            return this;
        else
            throw new RuntimeException("Boolsche Einheiten können nicht multipliziert werden");
    }

    @Override
    public RechenEinheit pot(int pot)
    {
        return this;
    }

    @Override
    public RechenEinheit pot(Rational pot)
    {
        return this;
    }

    @Override
    public RechenEinheit inv()
    {
        return this;
    }

    @Override
    public boolean equals(Einheit e)
    {
        return false;
    }

    @Override
    public boolean isEins()
    {
        return false;
    }

    @Override
    public CalcNumerical getCalcErgebnis()
    {
        return new CalcBoolean(false);
    }
}
