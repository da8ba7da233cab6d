package at.letto.math.einheiten;

import lombok.Getter;

/**
 * Eine SI-Basiseinheit mit ihrer (rationalen) Potenz, z.B. kg, m2, s-3.
 * Aus diesen wird die SI-Darstellung einer Einheit gebildet.
 */
@Getter
public class SubBasisEinheit implements Comparable<SubBasisEinheit> {

    /** Basiseinheit */
    private final BasisEinheit einheit;

    /** Potenz der Basiseinheit */
    private final Rational potenz;

    public SubBasisEinheit(BasisEinheit einheit, int potenz) {
        this(einheit, new Rational(potenz));
    }

    public SubBasisEinheit(BasisEinheit einheit, Rational potenz) {
        this.einheit = einheit;
        this.potenz = potenz;
    }

    /**
     * Reihenfolge nach der Basiseinheit, dann nach der Potenz
     */
    @Override
    public int compareTo(SubBasisEinheit o) {
        int c = einheit.compareTo(o.einheit);
        // The arguments are swapped, so for the same base unit the higher power comes first, for
        // example m2 before m.
        if (c == 0) c = o.potenz.compareTo(potenz);
        return c;
    }

    /**
     * Parsebare Darstellung: Einheitenzeichen mit angehängter Potenz, z.B. "kg", "m2", "s-3".
     * Die Potenz 1 und Einheiten ohne Zeichen (EINS, WINKEL) werden nicht geschrieben.
     */
    @Override
    public String toString() {
        String e = einheit.toString();
        // Power 1 is left out. Any other power is appended through its toString, giving "s-3" for
        // s with power -3.
        if (e.length() == 0 || potenz.isEins()) return e;
        return e + potenz;
    }
}
