package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.parser.FormelParserException;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CalcComplex extends CalcNumber {

    private Complex c;

    public CalcComplex(double d) {
        c = new Complex(d);
    }

    public CalcComplex(double re, double im) {
        c = new Complex(re, im);
    }

    public CalcComplex(Complex c) {
        this.c = c;
    }

    public CalcComplex(String s) {
        c = Complex.parse(s);
    }

    @Override
    public String toString() {
        return c.toString();
    }

    @Override
    public String toString(PrintPrecision printPrec) {
        return c.toString(printPrec);
    }

    @Override
    public String toTex(PrintPrecision printPrec) {
        return c.toString(printPrec, true);
    }

    @Override
    public double toDouble() {
        // For a non-real value such as 2+3i, a RuntimeException is thrown instead of dropping the
        // imaginary part.
        if (c.isreal()) return c.getReal();
        else throw new RuntimeException("kann nicht in Double konvertieren");
    }

    @Override
    public long toLong() throws FormelParserException {
        return CalcLong.DoubleToLong(toDouble());
    }

    @Override
    public BigInteger toBigInteger() {
        return CalcLong.DoubleToBigInteger(toDouble());
    }

    @Override
    public Complex toComplex() {
        return c;
    }

    @Override
    public Polynom toPolynom(String var) {
        // Builds a constant polynomial in var from the real value.
        return new Polynom(var, toDouble());
    }

    @Override
    public BruchRat toBruchrat(String var) {
        return new BruchRat(var, toDouble());
    }

    @Override
    public CalcNumerical neg() {
        // Demotes the result to CalcDouble when negation leaves a real value, so -(4+0i) becomes
        // CalcDouble -4 and callers may get either type.
        Complex c = this.c.neg();
        if (c.isreal()) return new CalcDouble(c.getReal());
        else return new CalcComplex(c);
    }

    @Override
    public CalcNumerical inv() {
        // Uses the same demotion as neg: inverting 2+0i yields CalcDouble 0.5, while inverting i
        // yields CalcComplex -i.
        Complex c = this.c.inv();
        if (c.isreal()) return new CalcDouble(c.getReal());
        else return new CalcComplex(c);
    }

    @Override
    public Complex.SIGNUM sig() {
        return c.sig();
    }

    @JsonIgnore
    @Override
    public boolean isEins() {
        // Tests for one by checking whether c minus 1 counts as zero according to Complex.isnull.
        return c.sub(1.0).isnull();
    }

    @JsonIgnore
    @Override
    public boolean isMinusEins() {
        return c.add(1.0).isnull();
    }


    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return RechenEinheit.EINS;
    }

    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        if (s1==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        // A symbolic constant is compared through its stored value.
        if (s1 instanceof SymbolKonstante) s1 = ((SymbolKonstante)s1).wert;
        // Plain numbers are converted to Complex and compared within the given tolerance.
        if ((s1 instanceof CalcRational)||(s1 instanceof CalcLong)||(s1 instanceof CalcDouble)||(s1 instanceof CalcComplex)) {
            if (equals(this.toComplex(), s1.toComplex(), toleranz)) return CalcBewertung.EQUAL_WITH_EH.Equal;
        }
        // Values with units are compared numerically the same way, but a match counts as Equal
        // only if their unit is EINS; otherwise it is EinheitenErr. Anything else, including a
        // failed numeric match, falls through to NotEqual.
        if ((s1 instanceof CalcDoubleEinheit)||(s1 instanceof CalcComplexEinheit)) {
            if (equals(this.toComplex(), s1.toComplex(), toleranz)) {
                if (s1.rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
                else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
            }
        }
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }

    @Override
    public CalcErgebnis setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
        return new CalcComplexEinheit(this.toComplex(), re, e, ehforce);
    }

    @Override
    public int priority() {
        return c.getPriority();
    }

    @JsonIgnore
    @Override
    public boolean isFloatingPoint(VarHash vars) {
        return true;
    }

    @JsonIgnore
    @Override
    public Boolean isGerade() {
        return false;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // Only real values give a constant CalcPolynom; the unit argument is passed on unchanged.
        if (c.isreal()) return new CalcPolynom(new BruchRat(varName, toDouble()), varEinheit);
        else throw new RuntimeException("Polynom muss rein reelle Koeffizienten haben!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        return null;
    }


}
