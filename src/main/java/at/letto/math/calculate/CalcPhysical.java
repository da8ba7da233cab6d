/*
 * Abstract numeric result that carries unit information: a computed unit, an optional original
 * unit, an optional dimension and a flag that forces the original unit. Values are held in SI, and
 * toTex chooses a display unit, converts the SI value into it and appends the unit's TeX. The
 * original unit is skipped by Jackson and travels as a string through the string getter and
 * setter. priority ranks unitless values far above values with a unit.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PhysicalDimension;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheitNumeric;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** Umformungsklasse, die physikalische Dimensionen in CalcErgebnis einbaut!!
 *
 */
public abstract class CalcPhysical extends CalcNumerical {

    protected RechenEinheitNumeric rechenEinheit; // erzeugte/errechnete Einheit
    @JsonIgnore
    protected Einheit originalEinheit; // Ursprüngliche Einheit, bei Jackson wird sie als String abgespeichert
    /** Dimension ist in ausgewählten Fällen zum besseren Verständnis Optional
     */
    protected PhysicalDimension dimension;
    /** ehForce: wenn true, wird die Originaleinheit ohne Präfixoptimierung angezeigt
     *
     */
    protected boolean ehForce = false;

    public String getOriginalEinheitString() {
        if (originalEinheit==null) return null;
        return originalEinheit.toString();
    }
    public void setOriginalEinheitString(String originalEinheitString) {
        if (originalEinheitString==null) originalEinheit=null;
        else originalEinheit = Einheit.parseEinheit(originalEinheitString);
    }

    @Override
    public CalcPhysical clone() throws CloneNotSupportedException {
        CalcPhysical ret = (CalcPhysical)super.clone();
        // The copy gets its own clone of the original unit; other fields stay as super.clone
        // leaves them.
        ret.originalEinheit = originalEinheit==null ? null : originalEinheit.clone();
        return ret;
    }

    @Override
    public Einheit originalEinheit() { return originalEinheit; }
    @Override
    public RechenEinheitNumeric rechenEinheit() { return rechenEinheit; }
    @Override
    public boolean isEinheitenlos() {
        // A missing computed unit counts as unitless, as does the unit one.
        if (rechenEinheit == null) return true; // ist immer einheitenlos
        if (rechenEinheit.isEins()) return true;
        return false;
    }


    @Override
    public String toTex(final PrintPrecision precision) {
        // The SI magnitude picks the prefix, so complex values use their absolute value.
        double norm = toComplex().getAbs();
        // Needs a non-null rechenEinheit. Outcomes: ehForce false gives the original unit if set,
        // else the computed one, re-prefixed for norm; ehForce true with an original unit gives it
        // unchanged; ehForce true without one keeps this prefixed computed unit.
        Einheit eh = rechenEinheit.getOptEinheit().calcOptimalPrefixEinheit(norm); // berechnete Einheit
        if (originalEinheit!=null) eh = originalEinheit; // gesetzte Originaleinheit hat Vorrang
        if (!ehForce) {
            eh = eh.calcOptimalPrefixEinheit(norm); // wird nur optimiert, wenn ehForce==false!!
        }
        if (ehForce && originalEinheit!=null) eh = originalEinheit; // Wenn ehForce==true gilt immer die Originaleinheit!!!

        String ret="";
        try {
            if (this instanceof CalcComplexEinheit) {
                Complex c = toComplex();
                // Real and imaginary parts are converted separately and keep the value's print
                // mode.
                Complex cp = new Complex(eh.SIwertToWertMitEinheit(c.getReal()), eh.SIwertToWertMitEinheit(c.getImag()), c.printmode);
                ret = cp.toString(precision, true);
            } else {
                ret = Werte.doubleToString(eh.SIwertToWertMitEinheit(toDouble()), precision, true);
            }

            // The unit one prints as the bare number with no unit text.
            if (eh.equals(Einheit.EINS)) return ret;
            return ret + " " + eh.toTex(precision.texDialekt);
        } catch (Exception ex) {
            // Any failure returns the text built so far plus a red unit error marker instead of
            // throwing.
            return ret + "\\color{red}{EINHEITENFEHLER: "+eh+"}";
        }
    }

    @Override
    public boolean isNumeric() {
        return true;
    }


    @Override
    public int priority() {
        Einheit eh = originalEinheit; // Originaleinheit hat Vorrang
        // With no original unit this needs a non-null rechenEinheit.
        if (eh==null) eh=rechenEinheit.getOptEinheit();
        String einheit = eh.toString();
        // An empty or blank unit string yields 10000; any other unit yields 50.
        if (einheit.trim().length()==0) return 10000; // ohne Einheit hat Priorität!!!
        return 50;
    }

    /** Ersetzt den Wert durch eine neue Maxima-Variable
     *
     * @param vars  hash-Table mit allen Variablen
     * @return Symbolvariable, die den Wert ersetzt
     */
    @Override
    public CalcErgebnis replaceMaximaVars(final VarHash vars) {
        // The value is stored in vars under a fresh name and replaced by a symbol of that name.
        String name = CalcErgebnis.newMaximaVarName(vars);
        vars.put(name, this);
        return new SymbolVariable(name);
    }

    public RechenEinheitNumeric getRechenEinheit() {
        return rechenEinheit;
    }

    public Einheit getOriginalEinheit() {
        return originalEinheit;
    }

    public PhysicalDimension getDimension() {
        return dimension;
    }

    public boolean isEhForce() {
        return ehForce;
    }

    public void setRechenEinheit(RechenEinheitNumeric rechenEinheit) {
        this.rechenEinheit = rechenEinheit;
    }

    @JsonIgnore
    public void setOriginalEinheit(Einheit originalEinheit) {
        this.originalEinheit = originalEinheit;
    }

    public void setDimension(PhysicalDimension dimension) {
        this.dimension = dimension;
    }

    public void setEhForce(boolean ehForce) {
        this.ehForce = ehForce;
    }
}
