package at.letto.math.einheiten;

import at.letto.math.calculate.CalcNumerical;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.HashMap;
import java.util.Vector;

/**
 * Abstrakte Basisklasse aller Maßeinheiten.
 * Vergleiche von Dimensionen erfolgen über die SI-Darstellung der Einheit,
 * Umrechnungen von und auf Werte mit Einheit erfolgen über SI-Werte.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public abstract  class Einheit implements Cloneable {

    // EINHEITEN :  offensichtliche DIMENSIONSLOSE Einheiten
    public static final BasisEinheit EINS = new BasisEinheit( "","Dimensionslos","","1",EinheitenVielfache.SI.EINS);
    /**
     * This has the same empty symbol as EINS, so compareTo returns 0 between the two.
     */
    public static final BasisEinheit WINKEL = new BasisEinheit("phi","Winkel","","Radiant",EinheitenVielfache.SI.EINS);

    private static final String einheitZeichen = "[a-zA-Z0-9\\s$€°%\\-\\+\\/\\^\\*]";
    /**
     * A unit is one or more allowed characters, either bare or wrapped in single quotes.
     */
    private static final String P_eh = "(("+einheitZeichen+"+"+")"+"|"+"('"+einheitZeichen+"+"+"'))";
    /**
     * Extensions are digits, "line" or "input" in any case, pol with optional i/j and rad/deg,
     * kart with optional i/j, or a/r/f followed by digits.
     */
    private static final String P_erw = "(\\d+"+
            "|[lL][iI][nN][eE]"+
            "|[iI][nN][pP][uU][tT]" +
            "|pol[ij]?(rad|deg)?"+
            "|kart[ij]?"+
            "|[aArRfF]\\d+"+
            ")";
    // Einheit oder Erweiterung, gefolgt von beliebig vielen durch Komma getrennten Erweiterungen
    public static final String einheitPattern = "(("+P_eh+"|"+P_erw+")("+","+P_erw+")*"+")";

    /**
     * ordentliche Formel-Einheiten in einem String.
     * z.B.     km/(h^2)
     * @param einheit  String der Korrekten Einheiten-Formel
     * @return geparste Einheit, bei null die Einheit EINS
     */
    public static Einheit parseEinheit(String einheit) {
        // A null string stands for a dimensionless unit, and the parser is not called.
        if (einheit==null) return EINS;
        return EinheitenParser.parseSIEinheit(einheit);
    }

    /**
     * liefert die Basiseinheit zu einem Einheitenzeichen
     * @param einheit Zeichen der Basiseinheit
     * @return Einheit mit diesem Symbol
     */
    public static BasisEinheit getBasisEinheit(String einheit) {
        return EinheitenParser.getBasisEinheit(einheit);
    }

    @Override
    public Einheit clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so referenced objects are shared with the copy.
        Einheit ret = (Einheit) super.clone();
        return ret;
    }

    /**
     * Umrechnung NUMERISCHER Werte
     * Alle Umrechnungen von und auf das System erfolgen über SI-Werte
     *
     * @param wert zu konvertierender numerischer Wert
     * @return das Ergebnis der Konversion
     */
    public abstract double wertToSIwert(double wert);
    /**
     * This is the inverse of wertToSIwert and converts an SI value back into this unit.
     */
    public abstract double SIwertToWertMitEinheit(double wert);
    public abstract CalcNumerical wertToSIwert(CalcNumerical wert);
    public abstract CalcNumerical SIwertToWertMitEinheit(CalcNumerical wert);

    /**
     * Darstellung der Einheit als Latex
     * wird nur für Darstellung verwendet
     * @return Latex-Darstellung der Einheit
     */
    protected abstract String calcTex();

    public final String toTex(TexDialekt texDialekt) {
        // A unit whose TeX is blank adds nothing, not even spacing. For example, EINS renders as
        // "".
        String t = calcTex().trim();
        if (t.length() > 0) {
            switch (texDialekt) {
                // MathQuill gets only a space. Other dialects get a thin space and \mathrm.
                case MATHQUILL -> {
                    return "\\ " + t;
                }
                default -> {
                    return "\\, \\mathrm{" + t + "}";
                }
            }
        }
        return "";
    }

    /**
     * Darstellung der Einheit für die Anzeige im GUI
     * @return korrekte Zeichendarstellung der Einheit für das GUI
     */
    protected abstract String calcGUIstring();

    public final String toGUIstring() {
        return calcGUIstring();
    }

    /**
     * Einheit in STRING Darstellung für String-Vergleiche
     * @return Einheit-String
     */
    public abstract String calcEinheitString();
    /**
     * SI Einheit in STRING Darstellung für den Dimensions&Einheiten Vergleich
     * @return SI-Einheit-String
     */
    public abstract String calcSIString();
    /**
     * Array aller Grund-Einheiten in denen diese Einheit dargestellt werden kann
     */
    public abstract Vector<SubEinheit> calcGrundEinheiten();
    /**
     * Array aller Basis-Einheiten in denen diese Einheit dargestellt werden kann
     */
    public abstract Vector<SubBasisEinheit> basisEinheiten();

    /**
     * kann die Einheit mathematisch kombiniert werden
     * @return Einheit kombinierbar
     */
    public boolean kombinierbar() {return true;}

    /**
     * Veraenderung der Einheit mit einer ganzzahligen Potenz
     * @param p Potenz
     * @return neue PotenzEinheit
     */
    public Einheit pot(int p) {
        // For p>0 the numerator holds p copies of this and the denominator is empty. For p<0 it is
        // the other way round, so pot(-2) of m is 1/(m·m). For p=0 the result is EINS.
        if (p>0) {
            Einheit[] pot = new Einheit[p];
            for(int i=0;i<p;i++) pot[i]=this;
            return new EinheitAbgeleitet(pot,EinheitenParser.EH());
        } else if (p<0) {
            Einheit[] pot = new Einheit[-p];
            for(int i=0;i<-p;i++) pot[i]=this;
            return new EinheitAbgeleitet(EinheitenParser.EH(),pot);
        } else {
            return EINS;
        }
    }

    /**
     * führt eine Wurzel-Operation auf der Einheit durch
     * @param p Wurzelexponent
     * @return neue Einheit
     */
    public abstract Einheit sqrt(int p);

    /**
     * Multiplikation zweier Einheiten
     * @param e Einheit
     * @return neue Einheit
     */
    public Einheit mul(Einheit e) {
        // Exponents of the same GrundEinheit are summed across both operands, and zero exponents
        // are dropped. For example, m/s times s gives m^1 and s^0, so only m is left. If
        // everything cancels, EINS is returned. The order of the result follows HashMap iteration
        // and is not fixed.
        HashMap<GrundEinheit,Rational> pot = new HashMap<>();
        for( SubEinheit se : calcGrundEinheiten()) {
            if (pot.containsKey(se.getEinheit())) {
                pot.put(se.getEinheit(),pot.get(se.getEinheit()).add(se.getPotenz()));
            } else {
                pot.put(se.getEinheit(),se.getPotenz());
            }
        }
        for( SubEinheit se : e.calcGrundEinheiten()) {
            if (pot.containsKey(se.getEinheit())) {
                pot.put(se.getEinheit(),pot.get(se.getEinheit()).add(se.getPotenz()));
            } else {
                pot.put(se.getEinheit(),se.getPotenz());
            }
        }
        Vector<SubEinheit> se = new Vector<>();
        for(GrundEinheit eh : pot.keySet()) {
            Rational p = pot.get(eh);
            if (p.isNotNull()) {
                se.add(new SubEinheit(eh,p));
            }
        }
        if (se.size()==0) return EINS;
        return new EinheitAbgeleitet(se);
    }

    public abstract double calcFaktor();

    /**
     * Division zweier Einheiten
     * @param e Einheit
     * @return neue Einheit
     */
    public Einheit div(Einheit e) {
        // This works like mul, but the exponents of e are subtracted, so m/m ends with no entries
        // and gives EINS.
        HashMap<GrundEinheit,Rational> pot = new HashMap<>();
        for( SubEinheit se : calcGrundEinheiten()) {
            if (pot.containsKey(se.getEinheit())) {
                pot.put(se.getEinheit(),pot.get(se.getEinheit()).add(se.getPotenz()));
            } else {
                pot.put(se.getEinheit(),se.getPotenz());
            }
        }
        for( SubEinheit se : e.calcGrundEinheiten()) {
            if (pot.containsKey(se.getEinheit())) {
                pot.put(se.getEinheit(),pot.get(se.getEinheit()).sub(se.getPotenz()));
            } else {
                pot.put(se.getEinheit(),se.getPotenz().neg());
            }
        }
        Vector<SubEinheit> se = new Vector<>();
        for(GrundEinheit eh : pot.keySet()) {
            Rational p = pot.get(eh);
            if (p.isNotNull()) {
                se.add(new SubEinheit(eh,p));
            }
        }
        if (se.size()==0) return EINS;
        return new EinheitAbgeleitet(se);
    }

    /**
     * Inversieren der Einheit
     * @return Inverse der Einheit
     */
    public Einheit inv() {
        // Each exponent is negated. Repeated entries of the same GrundEinheit are subtracted one
        // after another, so they accumulate.
        HashMap<GrundEinheit,Rational> pot = new HashMap<>();
        for( SubEinheit se : calcGrundEinheiten()) {
            if (pot.containsKey(se.getEinheit())) {
                pot.put(se.getEinheit(),pot.get(se.getEinheit()).sub(se.getPotenz()));
            } else {
                pot.put(se.getEinheit(),se.getPotenz().neg());
            }
        }
        Vector<SubEinheit> se = new Vector<>();
        for(GrundEinheit eh : pot.keySet()) {
            Rational p = pot.get(eh);
            if (p.isNotNull()) {
                se.add(new SubEinheit(eh,p));
            }
        }
        if (se.size()==0) return EINS;
        return new EinheitAbgeleitet(se);
    }

    /**
     * Addition von 2 Einheiten
     * Einheiten sind nur addierbar, wenn Dimension und Faktor übereinstimmen
     * in diesem Fall wird die erste Einheit übernommen
     * @param e Einheit
     * @return Ergebniseinheit
     */
    public Einheit add(Einheit e) {
        // The dimension and the factor must both match. Units with the same dimension but a
        // different factor throw, and the result keeps this unit.
        if (equalsDimensionFaktor(e)) return this;
        throw new RuntimeException(this+" kann nicht zu "+e+" addiert werden!");
    }

    /**
     * Prüft ob es sich um eine Basiseinheit handelt
     * @return true wenn die Einheit eine Basiseinheit ist
     */
    public boolean basisEinheit() { return this instanceof BasisEinheit; }
    public boolean grundEinheit() { return this instanceof GrundEinheit; }
    /**
     * Handelt es sich um eine Grundeinheit in der Dimension
     * @return ist es eine Grundeinheit der Dimension
     */
    public boolean dimensionGrundEinheit() {
        PhysicalDimension D = calcDimension();
        // A unit with no known dimension counts as a Grundeinheit.
        if (D==null) return true;
        return calcEinheitString().equals(D.getGrundEinheit().calcEinheitString());
    }

    /**
     * Prüft ob die Dimension einer anderen Einheit übereinstimmt
     * @param e zweite Einheit
     * @return true wenn die SI-Darstellungen gleich sind
     */
    public boolean equalsDimension(Einheit e) {
        if (this==e) return true;
        return calcSIString().equals(e.calcSIString());
    }

    public boolean equalsDimension(RechenEinheit e) {
        // The comparison goes through a RechenEinheitNumeric wrapper and its equals.
        RechenEinheit r = new RechenEinheitNumeric(this);
        return r.equals(e);
    }

    /**
     * Prüft ob die Einheit zur angegebenen Dimension passt
     * @param d Dimension
     * @return true wenn die SI-Darstellungen gleich sind
     */
    public boolean equalsDimension(PhysicalDimension d) {
        return calcSIString().equals(d.getGrundEinheit().calcSIString());
    }

    /**
     * Prüft ob der Faktor einer anderen Einheit übereinstimmt
     * @param e Einheit
     * @return true wenn die Faktoren gleich sind
     */
    public boolean equalsFaktor(Einheit e) {
        if (this==e) return true;
        // Factors are compared with ==, so they must be exactly equal as doubles.
        return calcFaktor()==e.calcFaktor();
    }

    /**
     * Vergleich zweier Einheiten über ihre String-Darstellung
     * @param e Einheit
     * @return true wenn die Einheiten-Strings gleich sind
     */
    public boolean equals(Einheit e) {
        if (this==e) return true;
        // This is an overload, not an override of Object.equals. Collections and Objects.equals do
        // not use it.
        return calcEinheitString().equals(e.calcEinheitString());
    }

    /**
     * Prüft ob Dimension und Faktor einer anderen Einheit übereinstimmen
     * @param e Einheit
     * @return true wenn Dimension und Faktor übereinstimmt
     */
    public boolean equalsDimensionFaktor(Einheit e) {
        if (this==e) return true;
        return equalsDimension(e) && equalsFaktor(e);
    }

    /**
     * Prüft ob die Dimension einer als String angegebenen Einheit übereinstimmt
     * @param e zweite Einheit
     * @return true wenn die Dimension gleich ist
     */
    public boolean equalsDimension(String e) { return equalsDimension(EinheitenParser.parseSIEinheit(e)); }

    /**
     * Prüft ob der Faktor einer als String angegebenen Einheit übereinstimmt
     * @param e Vergleichseinheit
     * @return true wenn die Faktoren gleich sind
     */
    public boolean equalsFaktor(String e) {
        return equalsFaktor(EinheitenParser.parseSIEinheit(e));
    }

    /**
     * Vergleich mit einer als String angegebenen Einheit
     * @param e zweite Einheit
     * @return sind diese gleich
     */
    public boolean equals(String e) {
        return equals(EinheitenParser.parseSIEinheit(e));
    }

    /**
     * Prüft ob Dimension und Faktor einer anderen Einheit übereinstimmen
     * @param e Einheit-String
     * @return true wenn Dimension und Faktor übereinstimmt
     */
    public boolean equalsDimensionFaktor(String e) {
        return equalsDimensionFaktor(EinheitenParser.parseSIEinheit(e));
    }

    /**
     * Versuch, für das SI-Einheitensystem eine Dimension zu dieser Einheit zu finden
     * @return möglicher Dimension
     */
    public PhysicalDimension calcDimension() {
        // The lookup uses the SI string. A dimension whose Grundeinheit equals this unit is
        // preferred, otherwise the first entry is used. A missing or empty entry gives null.
        Vector<PhysicalDimension> dv = EinheitenParser.getSIdimensionHash().get(calcSIString());
        if (dv != null) {
            for( PhysicalDimension d : dv ) {
                if (d.getGrundEinheit().equals(this)) return d;
            }
            if (dv.size()>=1) return dv.get(0);
        }
        return null;
    }

    /**
     * Liefert die SI-Basis-Einheit in dieser Dimension passend zur Einheit
     * @return SI Basiseinheit
     */
    public final Einheit calcSIGrundEinheit() {

        PhysicalDimension d = calcDimension();
        // If no dimension is known, the prefix-free SI base unit is used instead.
        if (d==null) return calcSIBasisEinheit();

        return d.getGrundEinheit();
    }

    /**
     * liefert die reine SI-Grund-EInheit ohne Prefix der Einheit
     * @return SI Basiseinheit ohne Prefix
     */
    public abstract Einheit calcSIBasisEinheit();

    /**
     * liefert den optimalen Prefix für Werte im dazugehörigen Wertebereich
     * @return Einheit mit optimalem Prefix
     */
    public abstract Einheit calcOptimalPrefixEinheit(double wert);
    public Einheit calcOptimalPrefixEinheit(CalcNumerical wert) {
        // The value given by doubleNorm decides the prefix.
        return calcOptimalPrefixEinheit(wert.doubleNorm());
    }

    /**
     * liefert die Grundeinheit und findet den optimalen Prefix für Werte im dazugehörigen Wertebereich
     * bei 0, NaN oder unendlich wird die Einheit selbst geliefert
     * @return Grundeinheit mit optimalem Prefix
     */
    public Einheit calcOptimalEinheit(String Formelzeichen,double wert) {
        // For 0, NaN or ±infinity no prefix can be chosen, so the unit is returned unchanged.
        // After that, any exception moves to the next fallback: first the dimension from the
        // Formelzeichen, then this unit's own dimension (null also throws here), then this unit's
        // own prefix optimization.
        if ((wert==0.0) || Double.isNaN(wert) || (wert==Double.POSITIVE_INFINITY) || (wert==Double.NEGATIVE_INFINITY)) return this;
        try {
            PhysicalDimension dim = EinheitenParser.getSIDimension(Formelzeichen,this);
            Einheit ge = dim.getGrundEinheit();
            return ge.calcOptimalPrefixEinheit(wert);
        } catch (Exception e1) {
            try {
                return calcDimension().getGrundEinheit().calcOptimalPrefixEinheit(wert);
            }
            catch (Exception e2) { return calcOptimalPrefixEinheit(wert); }
        }
    }
    public Einheit calcOptimalEinheit(String Formelzeichen,CalcNumerical wert) {
        return calcOptimalEinheit(Formelzeichen,wert.doubleNorm());
    }

    /**
     * liefert die Einheit ohne Prefix
     */
    public abstract Einheit calcEinheitWithoutPrefix();

    /**
     * liefert die optimierte Grundeinheit der Dimension ohne Prefix
     * @return Grundeinheit ohne Prefix
     */
    public Einheit calcGrundEinheitWithoutPrefix() {
        // This passes no Formelzeichen and then normalizes the unit again through optimize before
        // stripping the prefix.
        Einheit e = calcGrundEinheitWithoutPrefix(null);
        e=e.optimize();
        e=e.calcEinheitWithoutPrefix();
        return e;
    }
    /**
     * This uses the same three-step fallback as calcOptimalEinheit, and any exception moves to the
     * next step.
     */
    public Einheit calcGrundEinheitWithoutPrefix(String Formelzeichen) {
        try {
            return EinheitenParser.getSIDimension(Formelzeichen,this).getGrundEinheit().calcEinheitWithoutPrefix();
        }
        catch (Exception e1) {
            try {
                return calcDimension().getGrundEinheit().calcEinheitWithoutPrefix();
            }
            catch (Exception e2) {
                return calcEinheitWithoutPrefix();
            }
        }
    }


    /**
     * optimiert eine Einheit für den Einlesealgorithmus
     * @return Grundeinheit der Dimension oder SI-Basiseinheit
     */
    public Einheit optimize() {
        PhysicalDimension dim = calcDimension();
        // The unit becomes the Grundeinheit of its dimension, or the SI base unit if no dimension
        // matches.
        if (dim!=null) { return dim.getGrundEinheit(); } else { return this.calcSIBasisEinheit(); }
    }
    
}
