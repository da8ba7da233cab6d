/*
 * Base for numeric nodes that hold a list of elements, which subclasses supply through
 * getElements. From these elements it derives one common unit, the largest magnitude and the
 * smallest relevant magnitude. The unit-dimension check is built on the common unit, and every
 * such node reports algebra content.
 */
package at.letto.math.calculate;

import at.letto.math.einheiten.Einheit;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Vector;

public abstract class CalcNumericAlgebra extends CalcNumerical {

    public abstract CalcNumericAlgebra map(String function);

    public abstract @JsonIgnore boolean isLong();

    @Override
    public @JsonIgnore boolean isBruchRat() {
        return false;
    }

    public abstract @JsonIgnore Vector<CalcErgebnis> getElements();

    /**
     * Walks the elements in order and keeps the first unit found, provided every later unit has
     * the same dimension. It returns null for a non-numeric element, an unknown unit or a
     * dimension clash; a nested algebra node contributes its own common unit.
     */
    public final @JsonIgnore Einheit getGemeinsameEinheit() {
        Vector<CalcErgebnis> elements = getElements();
        Einheit ret = null;
        for (int i = 0; i < elements.size(); i++) {
            CalcErgebnis e = elements.get(i);
            Einheit le = null;
            if (!(e instanceof CalcNumerical)) return null;

            // Element Einheit bestimmen
            if (e instanceof CalcPhysical) {
                le = e.originalEinheit();
                if (le == null) le = e.rechenEinheit().toEinheit();
            } else if (e instanceof CalcNumericAlgebra)
                le = ((CalcNumericAlgebra) e).getGemeinsameEinheit();
            else {
                le = Einheit.EINS;
            }

            // Null wird ignoriert
            if (le != null && e.isNull() && le.equals(Einheit.EINS) && (ret != null || i < (elements.size() - 1))) continue;
            if (le == null) return null;

            // Element Einheit prüfen
            if (ret == null) ret = le;
            else if (!le.equalsDimension(ret)) return null;

        }
        return ret;
    }

    /** Liefert den größten Betrag der Elemente */
    public final @JsonIgnore double getMaxBetrag() {
        Vector<CalcErgebnis> elements = getElements();
        double ret = 0;
        for (int i = 0; i < elements.size(); i++) {
            CalcErgebnis e = elements.get(i);
            // Elements whose double conversion throws are ignored, so an empty or unconvertible
            // list gives 0.
            try {
                ret = Math.max(ret, Math.abs(e.toDouble()));
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    /** Liefert den kleinsten Betrag ungleich 0 der Elemente, die weniger als um den Faktor 1e12 kleiner als der größte Betrag sind */
    public final @JsonIgnore double getMinBetrag() {
        double max = getMaxBetrag();
        Vector<CalcErgebnis> elements = getElements();
        double ret = 0;
        for (int i = 0; i < elements.size(); i++) {
            CalcErgebnis e = elements.get(i);
            try {
                double x = Math.abs(e.toDouble());
                // Example: with a largest magnitude of 1e13, an element of 5 gives a ratio of 2e12
                // and is left out, while 20 gives 5e11 and counts.
                if (x > 0 && (max / x) < 1e12) {
                    if (ret == 0) ret = x;
                    else ret = Math.min(ret, x);
                }
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    @Override
    public boolean equalsEinheitDimension(Einheit einheit) {
        try {
            //Versuche mit gemeinsamer (Iterativer) Einheit
            Einheit gemEinheit = getGemeinsameEinheit();
            if (gemEinheit == null) return false;
            // The dimension is compared first without the factor; if that fails or throws, the
            // calculation unit is compared with the common unit.
            try {
                // erstmal die dimensionen ohne faktor prüfen
                if (gemEinheit.equalsDimension(einheit)) return true;
            } catch (Exception ex2) {
            }

            // Rechen-Einheit mit der gemeinsamen Einheit vergleichen
            if (rechenEinheit().equals(gemEinheit)) return true;

        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public boolean hasAlgebra() {
        return true;
    }

}
