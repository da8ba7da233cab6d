package at.letto.math.einheiten;

import lombok.Getter;

/**
 * Eine Grundeinheit mit ihrer (rationalen) Potenz, z.B. s-2.
 * Aus einer Liste von SubEinheiten wird eine EinheitAbgeleitet gebildet.
 */
@Getter
public class SubEinheit implements Comparable<SubEinheit> {

    /** Grundeinheit (mit Prefix) */
    private final GrundEinheit einheit;

    /** Potenz der Grundeinheit */
    private final Rational potenz;

    public SubEinheit(GrundEinheit einheit, int potenz) {
        this(einheit, new Rational(potenz));
    }

    public SubEinheit(GrundEinheit einheit, Rational potenz) {
        this.einheit = einheit;
        this.potenz = potenz;
    }

    /**
     * Liefert die SubEinheit mit der Einheit ohne Prefix und der gleichen Potenz
     * @return SubEinheit ohne Prefix
     */
    public SubEinheit getSubEinheitWithoutPrefix() {
        // The cast assumes calcEinheitWithoutPrefix returns a GrundEinheit; any other Einheit
        // throws ClassCastException.
        return new SubEinheit((GrundEinheit) einheit.calcEinheitWithoutPrefix(), potenz);
    }

    /**
     * Reihenfolge in einer abgeleiteten Einheit: zuerst die positiven, dann die negativen Potenzen,
     * innerhalb davon nach dem Einheitenzeichen und zuletzt nach der Potenz.
     */
    @Override
    public int compareTo(SubEinheit o) {
        // Boolean.compare puts false before true, so powers whose getZ() is not negative, zero
        // included, sort before negative ones.
        int c = Boolean.compare(potenz.getZ() < 0, o.potenz.getZ() < 0);
        if (c == 0) c = einheit.toString().compareTo(o.einheit.toString());
        // The arguments are swapped, so for the same symbol the higher power comes first, for
        // example m2 before m.
        if (c == 0) c = o.potenz.compareTo(potenz);
        return c;
    }

    /**
     * Parsebare Darstellung: Einheitenzeichen mit angehängter Potenz, z.B. "m", "s-2", "m1/2".
     * Die Potenz 1 und Einheiten ohne Zeichen (EINS) werden nicht geschrieben.
     */
    @Override
    public String toString() {
        String e = einheit.toString();
        if (e.length() == 0 || potenz.isEins()) return e;
        return e + potenz;
    }
}
