/*
 * Represents a physical unit as a map from base-unit symbols to rational exponents, and does unit
 * arithmetic by merging these maps. The public constructor breaks an Einheit down into base-unit
 * exponents. mul, div, pot and inv each build a fresh instance through the protected constructor
 * and then drop zero exponents, so neither operand is changed. Equality compares a canonical
 * string of sorted symbol/exponent pairs. toEinheit turns the map back into an Einheit, and
 * toString, getDimension and getOptEinheit are built on it. The cached strings s and compare are
 * not recomputed when the map changes later.
 */
package at.letto.math.einheiten;

import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RechenEinheitNumeric extends RechenEinheit {
    /**
     * Key is a base-unit symbol (BasisEinheit.zeichen), value its exponent; e.g. a unit A·B^-2 is
     * held as {A:1, B:-2}, and an empty map means dimensionless.
     */
    private HashMap<String,Rational> einheiten = new HashMap<>();
    /**
     * Filled by toString on its first call; null means not computed yet.
     */
    private String s;  // zwischengespeicherte Textdarstellung
    /**
     * Filled lazily by compareString under the same rule as s. The dimensionless result "1" is
     * returned but never stored.
     */
    private String compare; // zum Vergleich ob eine Rechen-Einheit mit einer anderen übereinstimmt

    /**
     * Base units get exponent 1, and dimensionless and angle units leave the map empty. Grund and
     * derived units are split into base units, skipping zero exponents and dimensionless parts.
     * Any other Einheit subtype also yields an empty map.
     */
    public RechenEinheitNumeric(Einheit e) {
        ////////////////////////////////////////////////////////////////////////
        // bei allen reinen Einheiten einfach direkt die Einheit in die hashmap!
        if ((e instanceof BasisEinheit)) {
            if (!e.equalsDimension(Einheit.EINS)) einheiten.put(((BasisEinheit) e).zeichen,new Rational(1L));
        } else if (e instanceof EinheitDimensionslos || e instanceof WinkelEinheit) {
            // nix in hashmap
        } else if (e instanceof GrundEinheit || e instanceof EinheitAbgeleitet) {
            // in Basiseinheiten zerlegen
            for (SubBasisEinheit se : e.basisEinheiten()) {
                if (se.getPotenz().isNotNull() && !se.getEinheit().equalsDimension(Einheit.EINS)) einheiten.put(se.getEinheit().zeichen,se.getPotenz());
            }
        }
        // Drops any zero exponents so that the map stays free of them, which isEins depends on.
        reduceEinheitenlos();
        this.s = null;
        this.compare = null;
    }

    /**
     * Starts with an empty, dimensionless map that mul, div, pot and inv then fill.
     */
    protected RechenEinheitNumeric() {
        this.s = null;
        this.compare = null;
    }


    ///////////////////////////////////////////////////////////////////
    // Gleichartige Einheiten erhalten
    @Override
    public RechenEinheit add(RechenEinheit e) {    // +
        // Only units with equal exponents can be added, and the result is this unit unchanged; any
        // other numeric unit throws.
        if (e == null) return null;
        if ((e instanceof RechenEinheitNumeric) && equals(e)) return this;
        if (e instanceof RechenEinheitMatrix) return ((RechenEinheitMatrix) e).add(this);
        if (e == STRING) return STRING;
        throw new RuntimeException("Einheit kann nicht addiert werden");
    }

    @Override
    public RechenEinheit mul(RechenEinheit e) {    // *
        if (e == null) return null;
        if (e instanceof RechenEinheitNumeric) return mul((RechenEinheitNumeric) e);
        if (e instanceof RechenEinheitMatrix) return ((RechenEinheitMatrix)e).mul(this);
        // Identity check: only the shared EINS instance times STRING yields STRING.
        if (this == EINS && e == STRING) return STRING;
        throw new RuntimeException("Einheit kann nicht multipliziert werden");
    }
    /**
     * Copies e's nonzero exponents into eh, adds the exponents of shared symbols, then appends e's
     * remaining symbols. E.g. {A:1,B:-2}·{B:2,C:1}: B sums to 0 and is dropped, giving {A:1,C:1}.
     */
    public RechenEinheitNumeric mul(RechenEinheitNumeric e) {    // *
        HashMap <String,Rational> eh = new HashMap<>();
        for (String b : e.einheiten.keySet()) {
            if (e.einheiten.get(b).isNotNull()) eh.put(b,e.einheiten.get(b));
        }
        RechenEinheitNumeric ret = new RechenEinheitNumeric();
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull()) {
                if (eh.containsKey(b)) {
                    Rational pot = einheiten.get(b).add(eh.get(b));
                    if (pot.isNotNull()) ret.einheiten.put(b, pot);
                    // Removing the symbol keeps it out of the second loop, which adds only symbols
                    // that are in e alone.
                    eh.remove(b);
                } else {
                    ret.einheiten.put(b, einheiten.get(b));
                }
            }
        }
        for (String b : eh.keySet()) {
            if (eh.get(b).isNotNull()) ret.einheiten.put(b,eh.get(b));
        }
        ret.reduceEinheitenlos();
        return ret;
    }

    @Override
    public RechenEinheit div(RechenEinheit e) {    // /
        if (e == null) return null;
        if (e instanceof RechenEinheitNumeric) return div((RechenEinheitNumeric)e);
        // Dividing by a matrix unit is done as multiplying by its inverse.
        if (e instanceof RechenEinheitMatrix) return mul(((RechenEinheitMatrix)e).inv());
        throw new RuntimeException("Einheit kann nicht dividiert werden");
    }
    /**
     * Like mul but subtracts exponents, and symbols found only in e are negated. E.g.
     * {A:1}/{A:1,B:2}: A becomes 0 and is dropped, B becomes -2, giving {B:-2}.
     */
    public RechenEinheitNumeric div(RechenEinheitNumeric e) {    // /
        HashMap <String,Rational> eh = new HashMap<>();
        for (String b : e.einheiten.keySet()) {
            if (e.einheiten.get(b).isNotNull()) eh.put(b,e.einheiten.get(b));
        }
        RechenEinheitNumeric ret = new RechenEinheitNumeric();
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull()) {
                if (eh.containsKey(b)) {
                    Rational pot = einheiten.get(b).sub(eh.get(b));
                    if (pot.isNotNull()) ret.einheiten.put(b, pot);
                    eh.remove(b);
                } else {
                    ret.einheiten.put(b, einheiten.get(b));
                }
            }
        }
        for (String b : eh.keySet()) {
            if (eh.get(b).isNotNull()) ret.einheiten.put(b,eh.get(b).neg());
        }
        ret.reduceEinheitenlos();
        return ret;
    }


    @Override
    public RechenEinheitNumeric pot(int pot) {   // ^
        RechenEinheitNumeric ret = new RechenEinheitNumeric();
        if (pot==0) return ret;
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull()) {
                ret.einheiten.put(b, einheiten.get(b).mul(pot));
            }
        }
        ret.reduceEinheitenlos();
        return ret;
    }
    @Override
    public RechenEinheitNumeric pot(Rational pot) {   // ^
        RechenEinheitNumeric ret = new RechenEinheitNumeric();
        if (pot.isNull()) return ret;
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull()) {
                ret.einheiten.put(b, einheiten.get(b).mul(pot));
            }
        }
        ret.reduceEinheitenlos();
        return ret;
    }


    @Override
    public RechenEinheitNumeric inv() {
        RechenEinheitNumeric ret = new RechenEinheitNumeric();
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull()) {
                ret.einheiten.put(b,einheiten.get(b).neg());
            }
        }
        ret.reduceEinheitenlos();
        return ret;
    }



    /**
     * Sorting the symbols makes the key independent of HashMap order. E.g. keys B and A give A
     * followed by its exponent's text, then B followed by its exponent's text. Empty symbols are
     * skipped.
     */
    public String compareString() {
        if (compare != null) return compare;
        Vector<String> ev = new Vector<>();
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull() && b.length()>0) ev.add(b);
        }
        Collections.sort(ev);
        if (ev.size()==0) return "1";
        compare="";
        for (String b : ev) {
            compare=compare+ b +einheiten.get(b);
        }
        return compare;
    }

    @Override
    public boolean equals(RechenEinheit e) {
        if (e==null) return false;
        // Equal when the canonical strings match, so two instances with the same exponents are
        // equal.
        if (e instanceof RechenEinheitNumeric) return compareString().equals(((RechenEinheitNumeric)e).compareString());
        if (e instanceof RechenEinheitMatrix) return ((RechenEinheitMatrix)e).equals(this);
        return false;
    }

    @Override
    public boolean equals(Einheit e) {
        // The Einheit is first broken down into base units, so a derived unit equals the product
        // of its base units.
        return equals(new RechenEinheitNumeric(e));
    }

    @Override
    public boolean isEins() {
        // Only an empty map counts as EINS; this holds because the operations remove zero
        // exponents.
        if (einheiten.size()>0) return false;
        return true;
    }

    private void reduceEinheitenlos() {
        // einheitenlose Sub-Einheiten entfernen
        einheiten.entrySet().removeIf(entry -> entry.getValue().isNull());
    }
    ////////////////////////////////////////////////////////////////////////////////////////

    public Einheit toEinheit() {
        // One SubEinheit for each nonzero exponent. A single base unit with exponent 1 is returned
        // as that unit itself; all other cases, including an empty map, become an
        // EinheitAbgeleitet.
        Vector<SubEinheit> se = new Vector<>();
        for (String b : einheiten.keySet()) {
            if (einheiten.get(b).isNotNull()) se.add(new SubEinheit(Einheit.getBasisEinheit(b), einheiten.get(b)));
        }
        if (se.size()==1 && se.get(0).getPotenz().isEins()) return se.get(0).getEinheit();
        return new EinheitAbgeleitet(se);
    }

    ////////////////////////////////////////////////////////////////////////
    // Sucht die physikalische Dimension zur SI-Darstellung dieser Einheit,
    // liefert null wenn keine gefunden wird
    ///////////////////////////////////////////////////
    @JsonIgnore
    public PhysicalDimension getDimension() {
        if (einheiten.size()==0) {
            return Einheit.EINS.calcDimension();
        } else {
            // Looks up the dimension by the unit's SI string; when several dimensions share that
            // string, the first one in the list is used.
            HashMap<String,Vector<PhysicalDimension>> dh = EinheitenParser.getSIdimensionHash();
            String SIs = toEinheit().calcSIString();
            Vector<PhysicalDimension> dv = dh.get(SIs);
            if (dv == null || dv.size()<1) return null;
            return dv.get(0);
        }
    }
    @JsonIgnore
    public Einheit getOptEinheit() {
        // Prefers the Grundeinheit of the matched dimension and otherwise falls back to the plain
        // base-unit form.
        PhysicalDimension d = getDimension();
        if (d!=null) return d.getGrundEinheit();
        return toEinheit();
    }

    @Override
    public String toString() {
        if (s==null) {
            s=toEinheit().toString();
        }
        return s;
    }

    @Override
    public CalcNumerical getCalcErgebnis() {
        // Gives the value "one of this unit": the integer 1 when dimensionless, otherwise 1.0
        // carrying this unit.
        if (isEins()) return new CalcLong(1L);
        return new CalcDoubleEinheit(1d,this);
    }

}
