package at.letto.math.einheiten;

import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcString;

import lombok.NoArgsConstructor;

/**
 * Unit of string results (RechenEinheit.STRING). Adding anything to a string gives a string;
 * multiplying or dividing is only allowed with the unit one, and powers or inversion leave it
 * unchanged.
 */
@NoArgsConstructor
public class RechenEinheitString extends RechenEinheit {

    @Override
    public boolean equals(RechenEinheit e) {
        if (e instanceof RechenEinheitString)
            return true;
        else
            return false;
    }

    /**
     * A string plus any unit is a string. Vectors and matrices turn every element into STRING.
     */
    @Override
    public RechenEinheit add(RechenEinheit e)
    {
        // Delegating keeps the vector or matrix shape; a vector then returns a vector of the same
        // length with every element STRING.
        if (e instanceof RechenEinheitMatrix || e instanceof RechenEinheitVektor)
            return e.add(this);
        return this;
    }

    @Override
    public RechenEinheit mul(RechenEinheit e)
    {
        // Only the numeric unit one is accepted. Any other numeric unit, another string or a
        // vector throws.
        if (e instanceof RechenEinheitNumeric && e.isEins())
            return this;
        else
            throw new RuntimeException("String-Einheiten können nicht multipliziert werden");
    }

    @Override
    public RechenEinheit div(RechenEinheit e)
    {
        if (e instanceof RechenEinheitNumeric && e.isEins())
            return this;
        else
            throw new RuntimeException("String-Einheiten können nicht dividiert werden");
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

    /**
     * A string unit never matches a physical Einheit.
     */
    @Override
    public boolean equals(Einheit e)
    {
        return false;
    }

    @Override
    public boolean isEins()
    {
        // A string is never the unit one, so a vector holding a string element is never
        // dimensionless either.
        return false;
    }

    /**
     * The calculated result for this unit is the empty CalcString.
     */
    @Override
    public CalcNumerical getCalcErgebnis()
    {
        return new CalcString("");
    }
}
