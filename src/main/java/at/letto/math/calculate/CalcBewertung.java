/*
 * Holds the verdict of comparing an input result against an expected one, together with the
 * compared CalcErgebnis and the ZielEinheit it was judged by. The nested enum merges verdicts with
 * and/or, and clone replaces both referenced objects with their own clones.
 */
package at.letto.math.calculate;

import at.letto.math.einheiten.ZielEinheit;

public class CalcBewertung implements Cloneable {
    public static enum EQUAL_WITH_EH {
        NotEqual,      //Ausdrücke sind nicht gleich
        EinheitenErr,  //Ausdrücke sind gleich, passen aber nicht zusammen (Winkel in BoolSch, etc.)
        Equal,         //Ausdruücke sind gleich und haben die gleiche Einheit (oder bei BoolSch eine korrekte Umwandlung
        Error,         //Berechnungsfehler: es ist ein Fehler aufgetreten!
        ;

        /**
         * Precedence is NotEqual, then Error, then EinheitenErr, then Equal. For example,
         * Equal.and(EinheitenErr) gives EinheitenErr, while NotEqual.and(Error) gives NotEqual
         * because NotEqual is checked first.
         */
        public EQUAL_WITH_EH and(EQUAL_WITH_EH e) {
            if (this==NotEqual || e==NotEqual) return NotEqual;
            if (this==Error || e==Error) return Error;
            if (this==EinheitenErr || e==EinheitenErr) return EinheitenErr;
            return Equal;
        }

        /**
         * The precedence is reversed here: any Equal wins, then EinheitenErr, then Error. For
         * example, Error.or(EinheitenErr) gives EinheitenErr.
         */
        public EQUAL_WITH_EH or(EQUAL_WITH_EH e) {
            if (this==Equal || e==Equal) return Equal;
            if (this==EinheitenErr || e==EinheitenErr) return EinheitenErr;
            if (this==Error || e==Error) return Error;
            return NotEqual;
        }

    }

    @Override
    public CalcBewertung clone() throws CloneNotSupportedException {
        CalcBewertung ret = (CalcBewertung) super.clone();
        ret.eingabe    = eingabe.clone();
        ret.zielEinheit = zielEinheit.clone();
        return ret;
    }

    private EQUAL_WITH_EH equal;

    private CalcErgebnis  eingabe;
    private ZielEinheit   zielEinheit;

    public CalcBewertung(EQUAL_WITH_EH equal, CalcErgebnis eingabe, ZielEinheit zielEinheit) {
        this.equal = equal;
        this.eingabe = eingabe;
        this.zielEinheit = zielEinheit;
    }

    @Override
    public String toString() {
        String ret = equal.toString();
        ret += "("+eingabe+" "+zielEinheit+")";
        return ret;
    }

    public EQUAL_WITH_EH  getEqual() {
        return equal;
    }

    public CalcErgebnis getEingabe() {
        return eingabe;
    }

    public ZielEinheit getZielEinheit() {
        return zielEinheit;
    }
}
