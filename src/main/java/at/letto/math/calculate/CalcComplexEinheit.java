/*
 * Holds a complex quantity whose value `c` is kept in SI units, together with the unit it was
 * entered in (`originalEinheit`), the unit used for calculation (`rechenEinheit`) and its physical
 * dimension. Most constructors turn the given value into SI with `wertToSIwert` and, when a
 * dimension can be derived, replace the calculation unit with the dimension's own unit. Operations
 * that leave a real result (`optimize`, `neg`, `inv`) return a `CalcDoubleEinheit` instead.
 * `toString` converts the SI value back into a display unit, prefix-optimised unless the original
 * unit is forced, and puts brackets round the number where needed.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.EinheitenParser;
import at.letto.math.einheiten.PhysicalDimension;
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

@Setter
@NoArgsConstructor
@Getter
public class CalcComplexEinheit extends CalcPhysical {

    /**
     * die komplexe Zahl in SI-Einheiten
     */
    private Complex c;

    public CalcComplexEinheit(String s) {
        // The number comes from the parser in LOESUNG mode; any text it leaves over is read as the
        // unit, and without it the quantity is dimensionless.
        CalcErgebnis.ParseResult ps = CalcErgebnis.parse(s, CalcErgebnis.ParseMode.LOESUNG);
        if (!ps.keinRest()) originalEinheit = Einheit.parseEinheit(ps.rest);
        else originalEinheit = Einheit.EINS;
        rechenEinheit = new RechenEinheitNumeric(originalEinheit.calcGrundEinheitWithoutPrefix());
        if (ps.ergebnis instanceof CalcLong || ps.ergebnis instanceof CalcRational || ps.ergebnis instanceof CalcDouble) {
            // Integer, rational and double results become a real SI value; results that already
            // carry a unit are rejected below with `c` left null.
            this.c = new Complex(originalEinheit.wertToSIwert(ps.ergebnis.toDouble()));
        } else if (ps.ergebnis instanceof CalcDoubleEinheit) {
            c = null;
            error("Parserfehler, hier darf kein DOUBLEEINHEIT vorkommen!!");
        } else if (ps.ergebnis instanceof CalcComplex) {
            // Real and imaginary parts go through the unit conversion one at a time.
            this.c = new Complex(
                    originalEinheit.wertToSIwert(ps.ergebnis.toComplex().getReal()),
                    originalEinheit.wertToSIwert(ps.ergebnis.toComplex().getImag())
            );
        } else if (ps.ergebnis instanceof CalcComplexEinheit) {
            c = null;
            error("Parserfehler, hier darf kein COMPLEXEINHEIT vorkommen!!");
        } else {
            c = null;
            error("Parserfehler, Ausdruck kann nicht als ComplexEinheit geparst werden!!");
        }
        dimension = originalEinheit.calcDimension();
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    public CalcComplexEinheit(String s, String z) {
        this(s);
        // `z` may name a dimension; it is adopted only if the parsed unit has that same dimension,
        // otherwise the one derived from the unit stays.
        PhysicalDimension dim = EinheitenParser.getSIDimension(z, originalEinheit);
        if (dim != null && originalEinheit.equalsDimension(dim)) dimension = dim;
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    /**
     * Konstruktor für reelle Zahlen ohne Einheiten
     */
    public CalcComplexEinheit(double wert) {
        this.c = new Complex(wert);
        originalEinheit = Einheit.EINS;
        rechenEinheit = RechenEinheit.EINS;
        dimension = Einheit.EINS.calcDimension();
    }

    /**
     * Konstruktor für komplexe Zahlen ohne Einheiten
     */
    public CalcComplexEinheit(Complex wert) {
        this.c = wert;
        originalEinheit = Einheit.EINS;
        rechenEinheit = RechenEinheit.EINS;
        dimension = Einheit.EINS.calcDimension();
    }

    /**
     * The print mode of the given complex number is carried over into the converted SI value.
     */
    public CalcComplexEinheit(Complex wert, String einheit) {
        this.originalEinheit = Einheit.parseEinheit(einheit);
        this.c = new Complex(
                originalEinheit.wertToSIwert(wert.getReal()),
                originalEinheit.wertToSIwert(wert.getImag()),
                wert.printmode);
        rechenEinheit = new RechenEinheitNumeric(originalEinheit.calcGrundEinheitWithoutPrefix());
        dimension = originalEinheit.calcDimension();
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    public CalcComplexEinheit(double wert, String einheit) {
        this.originalEinheit = Einheit.parseEinheit(einheit);
        this.c = new Complex(originalEinheit.wertToSIwert(wert), 0.0);
        rechenEinheit = new RechenEinheitNumeric(originalEinheit.calcGrundEinheitWithoutPrefix());
        dimension = originalEinheit.calcDimension();
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    public CalcComplexEinheit(double re, double im, String einheit) {
        this.originalEinheit = Einheit.parseEinheit(einheit);
        this.c = new Complex(originalEinheit.wertToSIwert(re), originalEinheit.wertToSIwert(im));
        rechenEinheit = new RechenEinheitNumeric(originalEinheit.calcGrundEinheitWithoutPrefix());
        dimension = originalEinheit.calcDimension();
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    /**
     * Unlike the String-based constructors, the provisional calculation unit is built from
     * `calcEinheitWithoutPrefix` rather than `calcGrundEinheitWithoutPrefix`.
     */
    public CalcComplexEinheit(Complex wert, Einheit einheit) {
        this.c = new Complex(
                einheit.wertToSIwert(wert.getReal()),
                einheit.wertToSIwert(wert.getImag()),
                wert.printmode);
        this.originalEinheit = einheit;
        rechenEinheit = new RechenEinheitNumeric(einheit.calcEinheitWithoutPrefix());
        dimension = einheit.calcDimension();
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    /**
     * The value is taken as already in SI and is not converted; with `originalEinheit` null,
     * `toString` falls back to `rechenEinheit.getOptEinheit()`.
     */
    public CalcComplexEinheit(Complex wert, RechenEinheitNumeric einheit) {
        this.c = wert;
        this.originalEinheit = null;
        rechenEinheit = einheit;
        dimension = einheit.getDimension();
    }

    public CalcComplexEinheit(Complex wert, RechenEinheitNumeric einheit, Einheit originalEinheit) {
        this.c = wert;
        this.originalEinheit = originalEinheit;
        rechenEinheit = einheit;
        dimension = einheit.getDimension();
    }

    public CalcComplexEinheit(Complex wert, RechenEinheitNumeric einheit, Einheit originalEinheit, boolean ehforce) {
        this.c = wert;
        this.originalEinheit = originalEinheit;
        rechenEinheit = einheit;
        dimension = einheit.getDimension();
        this.ehForce = ehforce;
    }

    public CalcComplexEinheit(Complex wert, Einheit einheit, PhysicalDimension dim) {
        // The value is converted before the dimension check, so a mismatch throws a
        // RuntimeException before any object is returned.
        this.c = new Complex(einheit.wertToSIwert(wert.getReal()), einheit.wertToSIwert(wert.getImag()));
        this.originalEinheit = einheit;
        rechenEinheit = new RechenEinheitNumeric(einheit.calcEinheitWithoutPrefix());
        dimension = dim;
        if (!einheit.equalsDimension(dimension)) {
            throw new RuntimeException(einheit+" hat nicht die Dimension von "+dimension);
        }
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    public CalcComplexEinheit(Complex wert, Einheit einheit, String z) {
        this.c = new Complex(einheit.wertToSIwert(wert.getReal()), einheit.wertToSIwert(wert.getImag()));
        this.originalEinheit = einheit;
        rechenEinheit = new RechenEinheitNumeric(einheit.calcEinheitWithoutPrefix());
        dimension = einheit.calcDimension();
        PhysicalDimension dim = EinheitenParser.getSIDimension(z, einheit);
        if (dim != null && einheit.equalsDimension(dim)) dimension = dim;
        if (dimension != null) rechenEinheit = dimension.rechenEinheit();
    }

    /**
     * CopyKonstruktor
     */
    public CalcComplexEinheit(CalcDoubleEinheit d) {
        // The complex value of `d` is taken over unchanged, as its SI value, with its units and
        // dimension.
        this.c = d.toComplex();
        this.originalEinheit = d.originalEinheit();
        rechenEinheit = d.rechenEinheit();
        dimension = d.getDimension();
    }

    /**
     * Keeps both units and replaces only the SI value; `neg` uses it for complex results.
     */
    public CalcComplexEinheit newSIWert(Complex SIwert) {
        return new CalcComplexEinheit(SIwert, rechenEinheit, originalEinheit);
    }

    @Override public String toString() { return toString(new PrintPrecision()); }

    /**
     * Picks the display unit, scales both parts back from SI into it, then brackets the number.
     * For example, "3+4j" with unit "V" gives "(3+4j)V", a unitless "4j" still gives "(4j)", and
     * "-5" is not bracketed because the sign regex needs a character before the sign.
     */
    @Override public String toString(PrintPrecision printPrec) {
        Einheit e = originalEinheit;
        if (e==null) e = rechenEinheit.getOptEinheit();
        // as in toTex: a forced original unit is shown without prefix optimisation
        if (!ehForce || originalEinheit==null) e = e.calcOptimalPrefixEinheit(c.getAbs());
        Complex cp = new Complex(
                e.SIwertToWertMitEinheit(c.getReal()),
                e.SIwertToWertMitEinheit(c.getImag()),
                c.printmode);
        String eh = e.toString();
        String ret = cp.toString(printPrec);
        if (ret.startsWith("(") && ret.endsWith(")")) return ret+eh;
        if (eh.length()>0 && ret.matches(".+[+\\-].+")) return "("+ret+")"+eh;
        if (ret.endsWith("i") || ret.endsWith("j")) return "("+ret+")"+eh;
        if (ret.startsWith("%")) ret = "("+ret+"*1"+eh+")";
        return (ret+eh);
    }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public double toDouble() {
        // Only a value with no imaginary part converts, and that value is in SI; `toLong`,
        // `toBigInteger`, `toPolynom` and `toBruchrat` go through here and throw for complex
        // values too.
        if (c.isreal()) return c.getReal();
        throw new RuntimeException("kann nicht in Double konvertieren");
    }

    @Override public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        // A real value drops to a `CalcDoubleEinheit` with the same units.
        if (c.isreal()) return new CalcDoubleEinheit(c.getReal(), rechenEinheit, originalEinheit);
        return this;
    }

    @Override public long toLong() throws FormelParserException { return CalcLong.DoubleToLong(toDouble()); }

    @Override public BigInteger toBigInteger() { return CalcLong.DoubleToBigInteger(toDouble()); }

    @Override public Complex toComplex() { return c; }

    @Override public Polynom toPolynom(String var) { return new Polynom(var, toDouble()); }

    @Override public BruchRat toBruchrat(String var) { return new BruchRat(var, toDouble()); }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public CalcNumerical neg() {
        Complex c = this.c.neg();
        // A real result becomes a `CalcDoubleEinheit`; otherwise `newSIWert` keeps both units.
        if (c.isreal()) return new CalcDoubleEinheit(c.getReal(),rechenEinheit(), originalEinheit());
        return newSIWert(c);
    }

    @Override public CalcNumerical inv() {
        // The result carries only the inverted calculation unit; the original unit is not passed
        // on, so it is null in the complex case.
        Complex c = this.c.inv();
        if (c.isreal()) return new CalcDoubleEinheit(c.getReal(), rechenEinheit.inv());
        return new CalcComplexEinheit(c, rechenEinheit.inv());
    }

    @Override public Complex.SIGNUM sig() { return c.sig(); }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @JsonIgnore
    @Override public boolean isEins() {
        // True only if the value is 1 within the tolerance of `isnull` and `hatEinheit()` is
        // false.
        return c.sub(1.0).isnull() && !hatEinheit();
    }

    @JsonIgnore
    @Override public boolean isMinusEins() {
        return c.add(1.0).isnull() && !hatEinheit();
    }

    @JsonIgnore
    public boolean isLong() {
        // A real SI value is checked with `CalcDouble.isLong`; a complex value never counts as
        // integral.
        if (c.isreal()) {
            CalcDouble d = new CalcDouble(toDouble());
            return d.isLong();
        }
        return false;
    }

    /**
     * Liefert den SI-Wert des Ausdrucks
     * @return den SI_Wert des Ausdrucks
     */
    @JsonIgnore
    public Complex getSIWert() { return c; }

    //----------------------------------------------------------
    //----------------------------------------------------------

    @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return rechenEinheit;
    }

    @Override public CalcErgebnis setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
        // These are reference comparisons. A quantity that already has units is cloned and has its
        // units swapped while the SI value `c` is kept as is. Otherwise a new instance is built.
        if (rechenEinheit!=RechenEinheit.EINS && originalEinheit!=Einheit.EINS && rechenEinheit!=null) {
            try {
                CalcComplexEinheit ret = (CalcComplexEinheit) this.clone();
                ret.ehForce = ehforce;
                ret.originalEinheit = e;
                ret.rechenEinheit = re;
                return ret;
            } catch (CloneNotSupportedException err) {
                throw new RuntimeException("Von diesem CalcErgebnis-Wert kann die Einheit leider nicht gesetzt werden!!");
            }
        } else return new CalcComplexEinheit(toComplex(), re, e, ehforce);
    }

    @Override public CalcNumerical entferneEinheit(CalcParams cp) {
        // The unit is dropped and the SI value is kept, not the value in the original unit.
        return new CalcComplex(c);
    }

    @Override public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        // Splits the quantity into its SI number times a quantity of value 1 in the same units.
        // That quantity is registered in `vars` and the returned result stands in for it. A
        // unitless quantity returns just the number.
        CalcErgebnis wert = new CalcComplex(c);
        if (rechenEinheit.isEins()) return wert;
        CalcErgebnis eh = new CalcDoubleEinheit(1.0, rechenEinheit, originalEinheit);
        eh = vars.addReplaceVariable(eh);
        CalcErgebnis ret = wert.mul(cp,eh);
        return ret;
    }

    @Override public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
        // Numbers are compared first. A plain-number partner is Equal only when this quantity is
        // unitless, and a quantity partner only when both calculation units are equal. A unit
        // mismatch gives EinheitenErr; any other type of `s1` gives NotEqual.
        if (s1==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (s1 instanceof SymbolKonstante) s1 = ((SymbolKonstante) s1).wert;
        if (s1 instanceof CalcRational || s1 instanceof CalcLong || s1 instanceof CalcDouble || s1 instanceof CalcComplex) {
            if (equals(toComplex(),s1.toComplex(),toleranz)) {
                if (rechenEinheit().isEins()) return CalcBewertung.EQUAL_WITH_EH.Equal;
                else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
            }
        } else if (s1 instanceof CalcDoubleEinheit ||
                   s1 instanceof CalcComplexEinheit) {
            if (equals(toComplex(),s1.toComplex(),toleranz)) {
                if (rechenEinheit().equals(s1.rechenEinheit())) return CalcBewertung.EQUAL_WITH_EH.Equal;
                else return CalcBewertung.EQUAL_WITH_EH.EinheitenErr;
            }
        }
        return CalcBewertung.EQUAL_WITH_EH.NotEqual;
    }

    @Override public boolean isFloatingPoint(VarHash vars) { return true; }

    @Override public Boolean isGerade() { return false; }

    @Override public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // Only a real value can become a polynomial coefficient; the original and calculation
        // units are passed to the polynomial as well.
        if (c.isreal()) return new CalcPolynom(new BruchRat(varName, toDouble()), varEinheit, originalEinheit, rechenEinheit);
        throw new RuntimeException("Polynom muss rein reelle Koeffizienten haben!");
    }

    @Override public RechenEinheitNumeric calcPolynomEinheit(String varName) { return null; }

}
