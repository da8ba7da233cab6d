/*
 * Models a compound unit as a list of sub-units, each with a rational exponent, and derives from
 * that list a list of SI base units with exponents, a conversion factor to SI and two cached
 * strings. Both constructors build the sub-unit list, check combinability and then call
 * calcBasisEinheiten. That call has to come last, because it fills faktor, BasisSubeinheiten,
 * einheitString and SIString, which the conversion, string and getter methods only read. The
 * rendering methods walk the sorted sub-units and put positive exponents in the numerator and
 * negative ones in the denominator. The prefix and root methods never change this instance; they
 * return a new one.
 */
package at.letto.math.einheiten;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.tex.Tex;

import java.util.Collections;
import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Klasse zur Speicherung einer Einheit.
 * Wird aus einer Liste von SubEinheiten gebildet.
 */
@Getter
@Setter
@NoArgsConstructor
public class EinheitAbgeleitet extends Einheit {

    /**
     * Multiplikationsfaktor zur Umrechnung eines Wertes dieser Einheit auf die SI-Einheit
     */
    double faktor;

    /**
     * Vector von Einheiten mit ihrer Potenz
     */
    private Vector<SubEinheit> subeinheiten;

    /**
     * Vector der SI-Basiseinheiten mit ihrer Potenz
     */
    private Vector<SubBasisEinheit> BasisSubeinheiten;

    /**
     * String über alle Einheiten
     */
    private String einheitString;

    /**
     * String über alle SI-Basiseinheiten
     */
    private String SIString;

    /**
     * Clone
     *
     * @return Kopie mit eigenen Vectoren der Subeinheiten
     * @throws CloneNotSupportedException
     */
    @Override
    public EinheitAbgeleitet clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, including faktor and both strings. Each vector
        // is then replaced by a new one so that changes to the clone's lists do not reach the
        // original. The SubEinheit and SubBasisEinheit elements themselves are shared.
        EinheitAbgeleitet ret = (EinheitAbgeleitet) super.clone();
        ret.subeinheiten = new Vector<SubEinheit>();
        for (SubEinheit se : subeinheiten) ret.subeinheiten.add(se);
        ret.BasisSubeinheiten = new Vector<SubBasisEinheit>();
        for (SubBasisEinheit bse : BasisSubeinheiten) ret.BasisSubeinheiten.add(bse);
        return ret;
    }

    /**
     * Konstruktor
     *
     * @param subeinheiten Vector von SUbEinheiten
     */
    public EinheitAbgeleitet(Vector<SubEinheit> subeinheiten) {
        // The caller's vector is never stored. Its entries are copied into a new vector after the
        // checks and filtering below.
        this.subeinheiten = new Vector<SubEinheit>();

        // Nicht kombinierbare Einheiten dürfen nur alleine mit Potenz 1 vorkommen
        if (subeinheiten.size() != 1 || subeinheiten.get(0).getPotenz().getZ() != 1 || subeinheiten.get(0).getPotenz().getN() != 1) {
            // This loop runs only when the input is not a single entry with exponent exactly 1/1.
            // So [X^1] passes even if X is not combinable, while [X^2] or [X, m] throws. The check
            // runs on the unfiltered input, so an entry that the filter below drops still counts
            // toward the size.
            for (SubEinheit se : subeinheiten)
                if (!se.getEinheit().kombinierbar())
                    throw new RuntimeException("Die Einheit " + se.getEinheit().getZeichen() + " ist nicht mit anderen Einheiten kombinierbar!");
        }
        // ungewünschte Subeinheiten herausfiltern
        for (SubEinheit se : subeinheiten)
            if (!se.getEinheit().equalsDimension(Einheit.EINS) || !(se.getEinheit().getFaktor() == 1)) this.subeinheiten.add(se);

        // Standardeinheit 1
        if (this.subeinheiten.size() == 0) this.subeinheiten.add(new SubEinheit(Einheit.EINS, 1));

        // This runs after the list is final. If the filter removed every entry, the list now holds
        // EINS^1.
        calcBasisEinheiten();
    }

    /**
     * Konstruktor
     *
     * @param mult zu multiplizierende Einheiten
     * @param div  zu dividierende Einheiten
     */
    public EinheitAbgeleitet(Einheit[] mult, Einheit[] div) {
        // Builds the product of all units in mult divided by all units in div. Entries for the
        // same sub-unit are merged by adding or subtracting their exponents. Any element that is
        // neither a GrundEinheit nor an EinheitAbgeleitet throws.
        subeinheiten = new Vector<SubEinheit>();

        // Each base unit adds 1 to the exponent of the first equal entry. The found flag stops a
        // second equal entry from also being changed. Example: mult {m, m, s} gives m^2 s^1.
        for (Einheit e : mult) {
            if (e instanceof GrundEinheit) {
                boolean found = false;
                for (int i = 0; i < subeinheiten.size(); i++) {
                    if (subeinheiten.get(i).getEinheit().equals(e) && !found) {
                        found = true;
                        subeinheiten.set(i, new SubEinheit(subeinheiten.get(i).getEinheit(), subeinheiten.get(i).getPotenz().add(new Rational(1L))));
                    }
                }
                if (!found) subeinheiten.add(new SubEinheit((GrundEinheit) e, 1));
            } else if (e instanceof EinheitAbgeleitet ea) {
                // A derived unit contributes each of its own sub-units with that sub-unit's
                // exponent. New entries reuse the existing SubEinheit object.
                for (SubEinheit se : ea.subeinheiten) {
                    boolean found = false;
                    for (int i = 0; i < subeinheiten.size(); i++) {
                        if (subeinheiten.get(i).getEinheit().equals(se.getEinheit()) && !found) {
                            found = true;
                            subeinheiten.set(i, new SubEinheit(subeinheiten.get(i).getEinheit(), subeinheiten.get(i).getPotenz().add(se.getPotenz())));
                        }
                    }
                    if (!found) subeinheiten.add(se);
                }
            } else
                throw new RuntimeException("Die Einheit kann nicht mit EinheitAbgeleitet.setZN gesetzt werden!!");
        }
        // This mirrors the mult loop but subtracts exponents. Example: mult {m} and div {s, s}
        // give m^1 s^-2. New entries that come from a derived unit get the negated exponent.
        for (Einheit e : div) {
            if (e instanceof GrundEinheit) {
                boolean found = false;
                for (int i = 0; i < subeinheiten.size(); i++) {
                    if (subeinheiten.get(i).getEinheit().equals(e) && !found) {
                        found = true;
                        subeinheiten.set(i, new SubEinheit(subeinheiten.get(i).getEinheit(), subeinheiten.get(i).getPotenz().sub(new Rational(1L))));
                    }
                }
                if (!found) subeinheiten.add(new SubEinheit((GrundEinheit) e, -1));
            } else if (e instanceof EinheitAbgeleitet ea) {
                for (SubEinheit se : ea.subeinheiten) {
                    boolean found = false;
                    for (int i = 0; i < subeinheiten.size(); i++) {
                        if (subeinheiten.get(i).getEinheit().equals(se.getEinheit()) && !found) {
                            found = true;
                            subeinheiten.set(i, new SubEinheit(subeinheiten.get(i).getEinheit(), subeinheiten.get(i).getPotenz().sub(se.getPotenz())));
                        }
                    }
                    if (!found) subeinheiten.add(new SubEinheit(se.getEinheit(), se.getPotenz().neg()));
                }
            } else
                throw new RuntimeException("Die Einheit kann nicht mit EinheitAbgeleitet.setZN gesetzt werden!!");
        }
        // The loop walks backwards so that removals do not shift indices still to be visited. EINS
        // is compared by identity, and any entry with numerator 0 is dropped. Example: mult {m}
        // and div {m} first give m^0 and then an empty list.
        for (int i = subeinheiten.size() - 1; i >= 0; i--)
            if (subeinheiten.get(i).getEinheit() == Einheit.EINS || subeinheiten.get(i).getPotenz().getZ() == 0) subeinheiten.remove(i);

        // Standardeinheit 1
        if (subeinheiten.size() == 0) subeinheiten.add(new SubEinheit(Einheit.EINS, 1));

        // Nicht kombinierbare Einheiten dürfen nur alleine mit Potenz 1 vorkommen
        if (subeinheiten.size() != 1 || subeinheiten.get(0).getPotenz().getZ() != 1 || subeinheiten.get(0).getPotenz().getN() != 1) {
            // Unlike the first constructor, this check runs after the zero exponents are removed.
            // So m/m*X with a non-combinable X reduces to X^1 and is accepted.
            for (SubEinheit se : subeinheiten)
                if (!se.getEinheit().kombinierbar())
                    throw new RuntimeException("Die Einheit " + se.getEinheit().getZeichen() + " ist nicht mit anderen Einheiten kombinierbar!");
        }

        // This must follow the cleanup so that the derived state matches the final sub-unit list.
        calcBasisEinheiten();
    }

    /**
     * Basiseinheiten neu berechnen
     */
    private void calcBasisEinheiten() {
        // Rebuilds every derived field from subeinheiten. faktor is reset to 1 here, so repeated
        // calls do not accumulate.
        BasisSubeinheiten = new Vector<SubBasisEinheit>();
        faktor = 1;
        for (SubEinheit se : subeinheiten) {
            // faktor is the product of each sub-unit's factor raised to its exponent. Example:
            // sub-units with factors 1000 (exponent 1) and 3600 (exponent -1) give 1000/3600 ≈
            // 0.2778.
            faktor *= Math.pow(se.getEinheit().calcFaktor(), se.getPotenz().toDouble());
            // Each base unit of a sub-unit contributes its base exponent times the sub-unit's
            // exponent. Entries are merged by identity. Example: a sub-unit with base units kg^1
            // m^1 s^-2 and exponent 2 adds kg^2 m^2 s^-4.
            for (SubBasisEinheit be : se.getEinheit().basisEinheiten()) {
                boolean found = false;
                for (int i = 0; i < BasisSubeinheiten.size(); i++) {
                    if (BasisSubeinheiten.get(i).getEinheit() == be.getEinheit()) {
                        found = true;
                        BasisSubeinheiten.set(i, new SubBasisEinheit(BasisSubeinheiten.get(i).getEinheit(), BasisSubeinheiten.get(i).getPotenz().add(be.getPotenz().mul(se.getPotenz()))));
                    }
                }
                if (!found) BasisSubeinheiten.add(new SubBasisEinheit(be.getEinheit(), be.getPotenz().mul(se.getPotenz())));
            }
        }
        // The same backward cleanup as in the constructor. If every base exponent cancels, the
        // list ends up as EINS^1, for example for m/m.
        for (int i = BasisSubeinheiten.size() - 1; i >= 0; i--)
            if (BasisSubeinheiten.get(i).getEinheit() == Einheit.EINS || BasisSubeinheiten.get(i).getPotenz().getZ() == 0) BasisSubeinheiten.remove(i);

        // Standardeinheit 1
        if (BasisSubeinheiten.size() == 0) BasisSubeinheiten.add(new SubBasisEinheit(Einheit.EINS, 1));

        // Both lists are sorted in place by their elements' natural order. The strings built next,
        // and all later rendering, follow that order instead of the input order.
        Collections.sort(subeinheiten);
        Collections.sort(BasisSubeinheiten);

        // Joins the sub-units' texts with single spaces, for example "m s^-2" style output of
        // SubEinheit.toString.
        einheitString = "";
        for (SubEinheit se : subeinheiten) {
            if (einheitString.length() > 0) einheitString += " ";
            einheitString += se;
        }

        SIString = "";
        for (SubBasisEinheit se : BasisSubeinheiten) {
            // No space is added for an entry with an empty text, so an empty entry does not leave
            // a stray blank.
            if (SIString.length() > 0 && se.toString().length() > 0) SIString += " ";
            SIString += se;
        }
    }

    /**
     * Darstellung in Klartext
     *
     * @return Einheit als Text
     */
    @Override
    public String toString() {
        // The sub-unit texts are joined with no separator. A "1" is inserted when the text so far
        // ends with a non-empty prefix identifier from EinheitenVielfache.SI.all, or when it ends
        // with "V" and the next part starts with "A-". This keeps the joined symbols apart.
        String ret = "";
        for (SubEinheit se : subeinheiten)
            if (se.getEinheit().toString().length() > 0) {
                for (EinheitenVielfache ev : EinheitenVielfache.SI.all) {
                    String evs = ev.getBezeichner().trim();
                    if (evs.length() > 0 && ret.endsWith(evs)) ret += "1";
                }
                String s = se.toString();
                if (ret.endsWith("V") && s.startsWith("A-")) ret += "1";
                ret += s;
            }
        // The result is wrapped in single quotes when it contains +, -, ^ or /, so that the unit
        // text is kept as one token.
        if (ret.matches(".*[\\+\\-\\^\\/].*")) return "'" + ret + "'";
        return ret;
    }

    /**
     * Darstellung in Tex
     *
     * @return Einheit als Tex
     */
    @Override
    public String calcTex() {
        // zr is empty, so numerator and denominator factors are joined by a single space only.
        // Roots are appended without that separator.
        String zr = "";
        String Z = "";
        String N = "";
        long n;
        for (SubEinheit se : subeinheiten) {
            if (se.getEinheit().calcTex().length() > 0) {
                // Exponents are sorted by numerator: 1, greater than 1, -1 and less than -1. A
                // denominator other than 1 produces a root, where the root index is left out for
                // 2. Example: exponent 3/2 gives \sqrt{x^{3}}, and exponent 1/3 gives \sqrt[3]{x}.
                if (se.getPotenz().getZ() == 1) {
                    if (se.getPotenz().getN() == 1) {
                        if (Z.length() > 0) Z += zr + " ";
                        Z += se.getEinheit().calcTex();
                    } else {
                        n = se.getPotenz().getN();
                        Z += "\\sqrt" + (n != 2 ? "[" + n + "]" : "") + "{" + se.getEinheit().calcTex() + "}";
                    }
                } else if (se.getPotenz().getZ() > 1) {
                    if (se.getPotenz().getN() == 1) {
                        if (Z.length() > 0) Z += zr + " ";
                        // For whole exponents above 1, the exponent is printed through the
                        // Rational's own text.
                        Z += se.getEinheit().calcTex() + "^{" + se.getPotenz() + "}";
                    } else {
                        n = se.getPotenz().getN();
                        Z += "\\sqrt" + (n != 2 ? "[" + n + "]" : "") + "{" + se.getEinheit().calcTex() + "^{" + se.getPotenz().getZ() + "}}";
                    }
                } else if (se.getPotenz().getZ() == -1) {
                    if (se.getPotenz().getN() == 1) {
                        if (N.length() > 0) N += zr + " ";
                        N += se.getEinheit().calcTex();
                    } else {
                        n = se.getPotenz().getN();
                        N += "\\sqrt" + (n != 2 ? "[" + n + "]" : "") + "{" + se.getEinheit().calcTex() + "}";
                    }
                } else if (se.getPotenz().getZ() < -1) {
                    if (se.getPotenz().getN() == 1) {
                        if (N.length() > 0) N += zr + " ";
                        // In the denominator the exponent is printed as a positive number, so s^-2
                        // becomes s^{2} under the fraction bar.
                        N += se.getEinheit().calcTex() + "^{" + (-se.getPotenz().getZ()) + "}";
                    } else {
                        n = se.getPotenz().getN();
                        N += "\\sqrt" + (n != 2 ? "[" + n + "]" : "") + "{" + se.getEinheit().calcTex() + "^{" + (-se.getPotenz().getZ()) + "}}";
                    }
                } else Z += "Unknown";
            }
        }
        // When there is a denominator, Tex.bruchklein builds a fraction, using "1" as the
        // numerator if nothing is positive. Example: only s^-1 gives bruchklein("1", "s"). Without
        // a denominator the numerator is returned alone.
        if (N.length() > 0) if (Z.length() > 0)
            return Tex.bruchklein(Z, N);
        else
            return Tex.bruchklein("1", N);
        else return Z;
    }

    /**
     * Darstellung als GUIstring
     *
     * @return Einheit als GUIstring
     */
    @Override
    protected String calcGUIstring() {
        // Follows the same sorting as calcTex but with no separators at all and roots written as
        // sqrtN(...). Example: m^1 s^-1 gives "m/s", and s^-1 alone gives "1/s".
        String Z = "";
        String N = "";
        long n;
        for (SubEinheit se : subeinheiten) {
            if (se.getEinheit().calcGUIstring().length() > 0) {
                if (se.getPotenz().getZ() == 1) {
                    if (se.getPotenz().getN() == 1) {
                        Z += se.getEinheit().calcGUIstring();
                    } else {
                        n = se.getPotenz().getN();
                        Z += "sqrt" + (n != 2 ? n : "") + "(" + se.getEinheit().calcGUIstring() + ")";
                    }
                } else if (se.getPotenz().getZ() > 1) {
                    if (se.getPotenz().getN() == 1) {
                        Z += se.getEinheit().calcGUIstring() + "^{" + se.getPotenz() + "}";
                    } else {
                        n = se.getPotenz().getN();
                        Z += "sqrt" + (n != 2 ? n : "") + "(" + se.getEinheit().calcGUIstring() + "^" + se.getPotenz().getZ() + ")";
                    }
                } else if (se.getPotenz().getZ() == -1) {
                    if (se.getPotenz().getN() == 1) {
                        N += se.getEinheit().calcGUIstring();
                    } else {
                        n = se.getPotenz().getN();
                        N += "sqrt" + (n != 2 ? n : "") + "(" + se.getEinheit().calcGUIstring() + ")";
                    }
                } else if (se.getPotenz().getZ() < -1) {
                    if (se.getPotenz().getN() == 1) {
                        N += se.getEinheit().calcGUIstring() + "^{" + (-se.getPotenz().getZ()) + "}";
                    } else {
                        n = se.getPotenz().getN();
                        N += "sqrt" + (n != 2 ? n : "") + "(" + se.getEinheit().calcGUIstring() + "^" + (-se.getPotenz().getZ()) + ")";
                    }
                } else Z += "Unknown";
            }
        }
        if (N.length() > 0) if (Z.length() > 0)
            return Z + "/" + N;
        else
            return "1/" + N;
        else return Z;
    }

    /**
     * Liefert einen Vector von SubEinheiten
     *
     * @return Kopie der Subeinheiten
     */
    @Override
    public Vector<SubEinheit> calcGrundEinheiten() {
        // A new vector is returned, so callers can change the list without touching this unit. Its
        // elements are shared.
        Vector<SubEinheit> ret = new Vector<SubEinheit>();
        for (SubEinheit se : subeinheiten) ret.add(se);
        return ret;
    }

    /**
     * Liefert einen Vector von SubBasisEinheiten
     *
     * @return Kopie der Basis-Subeinheiten
     */
    @Override
    public Vector<SubBasisEinheit> basisEinheiten() {
        // A new vector is returned, so callers can change the list without touching this unit. Its
        // elements are shared.
        Vector<SubBasisEinheit> ret = new Vector<SubBasisEinheit>();
        for (SubBasisEinheit se : BasisSubeinheiten) ret.add(se);
        return ret;
    }

    /**
     * Einen Wert mit der Einheit auf die SI-Einheit umzurechnen
     *
     * @param wert zu transformierender Wert
     * @return SI Wert
     */
    @Override
    public double wertToSIwert(double wert) {
        // Example: with faktor 0.001, a value of 5 becomes 0.005.
        return wert * faktor;
    }

    /**
     * Umrechnung auf SI-Wert mit dieser Einheit
     *
     * @param SIWert SI Wert
     * @return Wert mit Einheit
     */
    @Override
    public double SIwertToWertMitEinheit(double SIWert) {
        // This is the inverse of wertToSIwert. Example: with faktor 0.001, an SI value of 0.005
        // becomes 5.
        return SIWert / faktor;
    }

    /**
     * Einen Wert mit der Einheit auf die SI-Einheit umzurechnen
     *
     * @param wert zu transformierender Wert
     * @return SI Wert
     */
    @Override
    public CalcNumerical wertToSIwert(CalcNumerical wert) {
        // The multiplication uses symbolic optimisation and the MAXIMA mode. faktor is wrapped as
        // a CalcDouble.
        return wert.mul(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC, CALCMODE.MAXIMA), new CalcDouble(faktor));
    }

    /**
     * Umrechnung auf SI-Wert mit dieser Einheit
     *
     * @param SIWert SI Wert
     * @return Wert mit Einheit
     */
    @Override
    public CalcNumerical SIwertToWertMitEinheit(CalcNumerical SIWert) {
        return SIWert.div(new CalcParams(ZielEinheit.OPTMODE.SYMBOLIC, CALCMODE.MAXIMA), new CalcDouble(faktor));
    }

    /**
     * Returns the string cached by calcBasisEinheiten; nothing is recomputed here.
     */
    @Override
    public String calcEinheitString() {
        return einheitString;
    }

    /**
     * Returns the SI string cached by calcBasisEinheiten; nothing is recomputed here.
     */
    @Override
    public String calcSIString() {
        return SIString;
    }

    /**
     * Umrechnungsfaktor zur SI-Einheit
     *
     * @return Faktor
     */
    @Override
    public double calcFaktor() {
        return faktor;
    }

    /**
     * die SI Basiseinheit
     *
     * @return SI Basiseinheit
     */
    @Override
    public Einheit calcSIBasisEinheit() {
        // Turns each base unit and its exponent into a sub-unit. The new instance runs
        // calcBasisEinheiten again, so its faktor is worked out from those base units.
        Vector<SubEinheit> r = new Vector<SubEinheit>();
        for (SubBasisEinheit se : BasisSubeinheiten) r.add(new SubEinheit(se.getEinheit(), se.getPotenz()));
        return new EinheitAbgeleitet(r);
    }

    /**
     * Liefert die optimale Einheit, so dass sich d in der besten Einheit darstellt
     * D.h. Einheiten werden mit geeigneten PRefixEinheiten versehen,
     * so dass sich Werte um 1 erreichen!
     *
     * @param d darzustellender Wert
     * @return optimale Einheit
     */
    @Override
    public Einheit calcOptimalPrefixEinheit(double d) {
        // Wert invalid
        if (Double.isNaN(d) || d == Double.NEGATIVE_INFINITY || d == Double.POSITIVE_INFINITY) return this;

        // The sign does not matter, because the prefix is chosen from the magnitude.
        if (d < 0) d = -d;
        // Step 1 removes the prefixes and merges sub-units of equal dimension under the unit that
        // came first. Merging goes by dimension, not identity. Example: if two length sub-units
        // with exponents 1 and -1 reduce to the same dimension, they merge to exponent 0 and are
        // dropped.
        Vector<SubEinheit> SE = new Vector<SubEinheit>();
        // Die Einheit ohne Prefix erstellen
        for (int i = 0; i < subeinheiten.size(); i++)
            if (subeinheiten.get(i).getPotenz().getZ() != 0) {
                boolean found = false;
                SubEinheit nse = subeinheiten.get(i).getSubEinheitWithoutPrefix();
                for (int j = 0; j < SE.size(); j++) {
                    if (SE.get(j).getEinheit().equalsDimension(nse.getEinheit()) && !found) {
                        SE.set(j, new SubEinheit(SE.get(j).getEinheit(), SE.get(j).getPotenz().add(nse.getPotenz())));
                        found = true;
                    }
                }
                if (!found) SE.add(nse);
            }
        for (int i = SE.size() - 1; i >= 0; i--)
            if (SE.get(i).getEinheit() == Einheit.EINS || SE.get(i).getPotenz().getZ() == 0) SE.remove(i);
        // If nothing is left, the result is the unit one and d is not used.
        if (SE.size() == 0) {
            SE.add(new SubEinheit(Einheit.EINS, 1));
            return new EinheitAbgeleitet(SE);
        }

        // d für die Einheit berechnen
        for (int i = 0; i < SE.size(); i++) {
            SubEinheit se = SE.get(i);
            double ef = 1;
            for (int j = 0; j < SE.size(); j++)
                if (i != j) {
                    Rational p = SE.get(j).getPotenz();
                    // Sub-units with the symbol "g" are left out of ef. In this pass they are also
                    // never chosen for a prefix.
                    if (!SE.get(j).getEinheit().getZeichen().equals("g"))
                        ef *= Math.pow(SE.get(j).getEinheit().faktor, p.toDouble());
                }
            // The first sub-unit with exponent exactly 1/1 or -1/1 gets its prefix, and the method
            // returns at once. Any later candidates are not looked at.
            if (!se.getEinheit().getZeichen().equals("g") && se.getEinheit().getZeichen().length() > 0)
                if (se.getPotenz().getZ() == 1 && se.getPotenz().getN() == 1) {
                    SE.set(i, new SubEinheit((GrundEinheit) se.getEinheit().calcOptimalPrefixEinheit(d / ef), se.getPotenz()));
                    return new EinheitAbgeleitet(SE);
                } else if (se.getPotenz().getZ() == -1 && se.getPotenz().getN() == 1) {
                    SE.set(i, new SubEinheit((GrundEinheit) se.getEinheit().getOptimalPrefixEinheitInvers(d / ef), se.getPotenz()));
                    return new EinheitAbgeleitet(SE);
                }
        }

        // kein Einheit als Potenz 1 oder -1 gefunden die optimiert werden kann!
        // erste Einheit nehmen
        for (int i = 0; i < SE.size(); i++) {
            SubEinheit se = SE.get(i);
            if (!se.getEinheit().getZeichen().equals("g") && se.getEinheit().getZeichen().length() > 0)
                if (se.getPotenz().getZ() > 0) {
                    SE.set(i, new SubEinheit((GrundEinheit) se.getEinheit().calcOptimalPrefixEinheit(Math.pow(d, 1. / se.getPotenz().toDouble())), se.getPotenz()));
                    return new EinheitAbgeleitet(SE);
                } else if (se.getPotenz().getZ() < 0) {
                    SE.set(i, new SubEinheit((GrundEinheit) se.getEinheit().getOptimalPrefixEinheitInvers(Math.pow(d, -1. / se.getPotenz().toDouble())), se.getPotenz()));
                    return new EinheitAbgeleitet(SE);
                }


        }

        // noch immer keine Einheit gefunden: erste Einheit nehmen, auch g ist nun erlaubt
        for (int i = 0; i < SE.size(); i++) {
            SubEinheit se = SE.get(i);
            if (se.getEinheit().getZeichen().length() > 0)
                if (se.getPotenz().getZ() > 0) {
                    SE.set(i, new SubEinheit((GrundEinheit) se.getEinheit().calcOptimalPrefixEinheit(Math.pow(d, 1. / se.getPotenz().toDouble())), se.getPotenz()));
                    return new EinheitAbgeleitet(SE);
                } else if (se.getPotenz().getZ() < 0) {
                    SE.set(i, new SubEinheit((GrundEinheit) se.getEinheit().getOptimalPrefixEinheitInvers(Math.pow(d, -1. / se.getPotenz().toDouble())), se.getPotenz()));
                    return new EinheitAbgeleitet(SE);
                }


        }

        // This is reached only if every remaining sub-unit has an empty symbol. In that case the
        // unit itself is returned unchanged.
        return this;
    }

    /**
     * Einheit ohne Prefix errechnen
     * Alle Subeinheiten werden durch ihre Einheit ohne Prefix ersetzt und
     * Subeinheiten gleicher Dimension zusammengefasst.
     *
     * @return Einheit ohne Prefix
     */
    @Override
    public Einheit calcEinheitWithoutPrefix() {

        // This is the same prefix removal and dimension merging as the first step of
        // calcOptimalPrefixEinheit. It always returns a new instance, which is the unit one when
        // every entry cancels.
        Vector<SubEinheit> SE = new Vector<SubEinheit>();
        // Die Einheit ohne Prefix erstellen
        for (int i = 0; i < subeinheiten.size(); i++)
            if (subeinheiten.get(i).getPotenz().getZ() != 0) {
                boolean found = false;
                SubEinheit nse = subeinheiten.get(i).getSubEinheitWithoutPrefix();
                for (int j = 0; j < SE.size(); j++) {
                    if (SE.get(j).getEinheit().equalsDimension(nse.getEinheit()) && !found) {
                        SE.set(j, new SubEinheit(SE.get(j).getEinheit(), SE.get(j).getPotenz().add(nse.getPotenz())));
                        found = true;
                    }
                }
                if (!found) SE.add(nse);
            }
        for (int i = SE.size() - 1; i >= 0; i--)
            if (SE.get(i).getEinheit() == Einheit.EINS || SE.get(i).getPotenz().getZ() == 0) SE.remove(i);
        if (SE.size() == 0) {
            SE.add(new SubEinheit(Einheit.EINS, 1));
        }

        return new EinheitAbgeleitet(SE);
    }

    /**
     * Die p-te Wurzel der Einheit: alle Potenzen werden durch p geteilt
     *
     * @param p p-te Wurzel ziehen
     * @return Wurzel der Einheit
     */
    @Override
    public Einheit sqrt(int p) {
        // Each exponent is divided by p as a rational number. Example: m^2 s^-4 with p = 2 gives
        // m^1 s^-2, while m^1 gives m^(1/2). The constructor then runs the combinability check
        // again on the result.
        Vector<SubEinheit> S = new Vector<SubEinheit>();
        for (SubEinheit se : subeinheiten) S.add(new SubEinheit(se.getEinheit(), se.getPotenz().div(new Rational(p))));
        return new EinheitAbgeleitet(S);
    }

}
