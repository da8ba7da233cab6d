/*
 * Represents one factor of a product or quotient as basis and exponent, with nenner marking a
 * denominator factor. Depending on optmode and showpotenz, it decides whether roots and exp terms
 * are split into powers or kept whole. The first constructor takes an existing factor apart, and
 * the four-argument one raises a basis to an exponent. The six-argument one rebuilds element from
 * known parts and is used by kgV and inv. Factors sort by compareString, and kgV merges two
 * factors only when that key is equal.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.SHOWPOTENZ;

/** Faktor im Produkt oder Nenner oder Symbol, zerlegt in Basis und Exponent.
 *  Bei Division ist nenner = true. Faktoren mit gleicher Basis haben
 *  den gleichen compareString, z.B. x^2 und x^z. */
public class SFakt implements Comparable<SFakt>
    {
        public final CalcErgebnis element;    // das komplette Element Basis^Exponent
        public final CalcErgebnis basis;
        public final CalcErgebnis exponent;
        public final boolean nenner;
        /**
         * True for exp(...) factors and for a SymbolPotenz flagged exponentialfunction; all of
         * these share the key "%e".
         */
        public final boolean exp;
        public final String compareString;

        public SFakt(CalcParams cp, CalcErgebnis faktor, boolean nenner)
        {
            this.element = faktor;
            this.nenner = nenner;
            // exp(x) becomes basis e and exponent x with key "%e".
            if (element instanceof SymbolFunction && ((SymbolFunction) element).getName().equals("exp"))
            {
                exp = true;
                basis = new CalcDouble(StrictMath.E);
                exponent = ((SymbolFunction) element).getParam(0);
                compareString = "%e";
                if (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)) faktor = SymbolPotenz.newExp(cp, exponent);
            }
            else if (element instanceof SymbolPotenz)
            {
                SymbolPotenz pot = (SymbolPotenz) element;
                // A power keeps its own parts. If it is an exponential function, it joins the "%e"
                // group instead of using its basis text.
                exp = pot.exponentialfunction;
                basis = ((SymbolPotenz) element).basis;
                exponent = ((SymbolPotenz) element).exponent;
                if (exp) compareString = "%e";
                else compareString = basis.toString();
            }
            else if (element instanceof SymbolWurzel)
            {
                // bei long-exponent wird eine Potenz daraus
                // bei allen andern Exponenten ist nur bei optmode >= SYMBOLIC eine Aufspaltung sinnvoll
                if (((SymbolWurzel) element).exponent instanceof CalcLong && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)
                    ||
                    (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)))
                {
                    // interne Wandlung in SymbolPotenz
                    exp = false;
                    // The root is split when its index is a long and optmode is at least NUMERIC,
                    // or for any index at SYMBOLIC. The radicand becomes the basis and the
                    // inverted index the exponent, e.g. the cube root of x gives basis x and
                    // exponent 1/3.
                    basis = ((SymbolWurzel) element).radikant;
                    if (((SymbolWurzel) element).exponent instanceof CalcLong)
                        exponent = new CalcRational(1L, ((SymbolWurzel) element).exponent.toLong());
                    else
                        exponent = ((SymbolWurzel) element).exponent.inv(cp);
                    compareString = basis.toString();
                }
                else
                {
                    // Otherwise the whole root stays one factor with exponent 1, so it groups only
                    // with roots of the same compare string.
                    basis = element;
                    exp = false;
                    exponent = new CalcLong(1L);
                    compareString = element.getCompareString();
                }
            }
            else
            {
                exp = false;
                basis = element;
                exponent = new CalcLong(1L);
                compareString = element.getCompareString();
            }
            if (exponent instanceof CalcNumericAlgebra) throw new RuntimeException("Matrizen und Vektoren dürfen nicht als Exponent auftreten!!");
        }

        /**
         * Rebuilds element from the given parts, and compareString is not recomputed. Below
         * NUMERIC an exp factor is always written as exp(exponent).
         */
        public SFakt(CalcParams cp, CalcErgebnis basis, CalcErgebnis exponent, boolean nenner, boolean exp, String compareString)
        {
            if (exp)
            {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC))
                {
                    // From NUMERIC on, a fractional exponent of e is written as a root: exponent
                    // p/q gives the q-th root of exp(p), e.g. 3/2 gives the square root of exp(3).
                    if (exponent instanceof CalcRational)
                        element = new SymbolWurzel(cp,
                                new SymbolFunction("exp", new CalcLong(((CalcRational) exponent).getZ())),
                                ((CalcRational) exponent).getN());
                    else if (exponent instanceof SymbolBruch && ((SymbolBruch) exponent).N instanceof CalcLong)
                        element = new SymbolWurzel(cp,
                                new SymbolFunction("exp", ((SymbolBruch) exponent).Z),
                                ((SymbolBruch) exponent).N);
                    else if (exponent instanceof SymbolProdukt && ((SymbolProdukt) exponent).factors[0] instanceof CalcRational)
                    {
                        // A product led by a rational, e.g. (1/2)*x, is multiplied by that
                        // denominator, giving the square root of exp(x) here. Only factors[0] is
                        // looked at, so the product needs at least one factor.
                        long N = ((CalcRational) ((SymbolProdukt) exponent).factors[0]).getN();
                        CalcErgebnis ex = exponent.mul(cp, new CalcLong(N));
                        element = new SymbolWurzel(cp, new SymbolFunction("exp", ex), N);
                    }
                    else
                    {
                        element = new SymbolFunction("exp", exponent);
                    }
                }
                else
                {
                    element = new SymbolFunction("exp", exponent);
                }
            }
            else
            {
                // A non-exp factor is rebuilt as a power through newSymbolPotenz.
                element = CalcErgebnis.newSymbolPotenz(cp, basis, exponent);
            }
            this.basis = basis;
            this.exponent = exponent;
            this.nenner = nenner;
            this.exp = exp;
            this.compareString = compareString;
            if (exponent instanceof CalcNumericAlgebra) throw new RuntimeException("Matrizen und Vektoren dürfen nicht als Exponent auftreten!!");
        }

        /** Konstruktor aus Basis und Exponent
         * @param cp der Parameter
         * @param basis Basis
         * @param exponent Exponent
         * @param nenner true wenn der Faktor im Nenner steht
         */
        public SFakt(CalcParams cp, CalcErgebnis basis, CalcErgebnis exponent, boolean nenner)
        {
            // wurzel, wF and wP record whether a rational exponent is shown as a root. wF is its
            // denominator, the root index, and wP its numerator, e.g. exponent 2/3 gives wF 3 and
            // wP 2. Other exponents or other showpotenz settings leave both at 1 and wurzel false.
            boolean wurzel = false;
            long wF = 1L;
            long wP = 1L;
            if (exponent instanceof CalcRational && (cp.showpotenz == SHOWPOTENZ.AUTO || cp.showpotenz == SHOWPOTENZ.SQRT))
            {
                wurzel = true;
                wF = ((CalcRational) exponent).getN();
                wP = ((CalcRational) exponent).getZ();
            }
            this.nenner = nenner;

            if (basis instanceof SymbolFunction && ((SymbolFunction) basis).getName().equals("exp"))
            {
                exp = true;
                this.basis = new CalcDouble(StrictMath.E);
                // The new exponent is the exp argument times the given exponent, e.g. exp(x) to
                // the 1/2 gets exponent x*1/2.
                this.exponent = ((SymbolFunction) basis).getParam(0).mul(cp, exponent);
                compareString = "%e";
                if (wurzel)
                {
                    // Only the numerator goes under the root, so exp(x)^(1/2) shows as the square
                    // root of exp(x). When that product is one, e.g. for exp(1), the root is taken
                    // of e itself.
                    CalcErgebnis ex = ((SymbolFunction) basis).getParam(0).mul(cp, new CalcLong(wP));
                    if (ex.isEins()) element = new SymbolWurzel(cp, this.basis, new CalcLong(wF));
                    else
                        element = new SymbolWurzel(cp, new SymbolFunction("exp", ex), new CalcLong(wF));
                }
                else
                {
                    element = new SymbolFunction("exp", this.exponent);
                }
            }
            else if (basis instanceof SymbolPotenz)
            {
                exp = false;
                // A power raised again keeps its inner basis.
                this.basis = ((SymbolPotenz) basis).basis;
                if (wurzel)
                {
                    // In root form the inner exponent times wP goes under the root, e.g.
                    // (x^2)^(1/3) becomes the cube root of x^2.
                    CalcErgebnis ex = ((SymbolPotenz)basis).exponent.mul(cp, new CalcLong(wP));
                    if (ex.isEins()) element = new SymbolWurzel(cp, this.basis, new CalcLong(wF)); else
                    element = new SymbolWurzel(cp, new SymbolPotenz(cp, this.basis, ex), new CalcLong(wF));
                    // The key is the whole root's text and the exponent is set to 1. The factor
                    // therefore groups only with an identical root, not with other powers of the
                    // same basis.
                    compareString = element.toString();
                    this.exponent = new CalcLong(1L);
                }
                else
                {
                    // Otherwise the exponents multiply, e.g. (x^2)^3 gives x^6.
                    this.exponent = ((SymbolPotenz) basis).exponent.mul(cp, exponent);
                    element = new SymbolPotenz(cp, this.basis, this.exponent);
                    compareString = this.basis.toString();
                }
            }
            else if (basis instanceof SymbolWurzel)
            {
                // bei long-exponent wird eine Potenz daraus
                // bei allen andern Exponenten ist nur bei optmode >= SYMBOLIC eine Aufspaltung sinnvoll
                if (((SymbolWurzel) basis).exponent instanceof CalcLong && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)
                        ||
                        (cp.optmode.ge(ZielEinheit.OPTMODE.SYMBOLIC)))
                {
                    // interne Wandlung in SymbolPotenz
                    exp = false;
                    // Same split condition as in the first constructor. The inverted root index is
                    // multiplied by the given exponent, e.g. the square root of x raised to 4
                    // gives x^2.
                    this.basis = ((SymbolWurzel) basis).radikant;
                    if (((SymbolWurzel) basis).exponent instanceof CalcLong)
                        this.exponent = (new CalcRational(1L, ((SymbolWurzel) basis).exponent.toLong())).mul(cp, exponent);
                    else
                        this.exponent = ((SymbolWurzel) basis).exponent.inv(cp).mul(cp, exponent);
                    if (wurzel)
                    {
                        CalcErgebnis ex;
                        // The displayed root again uses only the numerator: the inverted index
                        // times wP goes under a root of index wF.
                        if (((SymbolWurzel) basis).exponent instanceof CalcLong)
                            ex = (new CalcRational(1L, ((SymbolWurzel) basis).exponent.toLong())).mul(cp, new CalcLong(wP));
                        else
                            ex = ((SymbolWurzel) basis).exponent.inv(cp).mul(cp, new CalcLong(wP));
                        if (ex.isEins()) element = new SymbolWurzel(cp, this.basis, new CalcLong(wF));
                        else
                            element = new SymbolWurzel(cp, new SymbolPotenz(cp, this.basis, ex), new CalcLong(wF));
                    }
                    else
                    {
                        element = new SymbolPotenz(cp, this.basis, this.exponent);
                    }
                    compareString = this.basis.toString();
                }
                else
                {
                    // An unsplit root is kept as the basis and raised as a whole, in root form
                    // with wP under a root of index wF when wurzel is set.
                    exp = false;
                    this.basis = basis;
                    this.exponent = exponent;
                    if (wurzel)
                    {
                        CalcErgebnis ex = new CalcLong(wP);
                        if (ex.isEins()) element = new SymbolWurzel(cp, this.basis, new CalcLong(wF));
                        else
                            element = new SymbolWurzel(cp, new SymbolPotenz(cp, this.basis, ex), new CalcLong(wF));
                    }
                    else
                        element = new SymbolPotenz(cp, this.basis, this.exponent);
                    compareString = basis.toString();
                }
            }
            else
            {
                // Any other basis is simply raised. For example, y with exponent 1/2 under AUTO is
                // shown as the square root of y, while basis stays y and exponent 1/2.
                exp = false;
                this.basis = basis;
                this.exponent = exponent;
                if (wurzel)
                {
                    CalcErgebnis ex = new CalcLong(wP);
                    if (ex.isEins()) element = new SymbolWurzel(cp, this.basis, new CalcLong(wF));
                    else
                        element = new SymbolWurzel(cp, new SymbolPotenz(cp, this.basis, ex), new CalcLong(wF));
                }
                else
                    element = new SymbolPotenz(cp, this.basis, this.exponent);
                compareString = basis.toString();
            }
            // Checked on the computed exponent, since the SymbolPotenz and SymbolWurzel branches
            // multiply the given exponent in.
            if (this.exponent instanceof CalcNumericAlgebra) throw new RuntimeException("Matrizen und Vektoren dürfen nicht als Exponent auftreten!!");
        }

        @Override
        public int compareTo(SFakt o) { return compareString.compareTo(o.compareString); }
        /**
         * The prefix is "/" for a denominator factor and "*" otherwise, followed by the element,
         * key, basis and exponent.
         */
        @Override
        public String toString() { return "{" + (nenner ? "/" : "*") + element + ":" + compareString +","+basis+","+exponent+"}"; }

        /**
         * Same merge as in SCFakt. It takes the larger of two long exponents, or the larger of two
         * doubles with equal rechenEinheit, and otherwise the sum. The result is rebuilt through
         * the six-argument constructor with nenner false.
         */
        public SFakt kgV(CalcParams cp, SFakt f)
        {
            if (compareString.equals(f.compareString))
            {
                if (exponent instanceof CalcNumerical && f.exponent instanceof CalcNumerical)
                {
                    CalcNumerical e1 = (CalcNumerical) exponent;
                    CalcNumerical e2 = (CalcNumerical) f.exponent;
                    if (e1 instanceof CalcLong && e2 instanceof CalcLong)
                    {
                        return new SFakt(cp, basis, e1.toLong() > e2.toLong() ? e1 : e2, false, exp, compareString);
                    } else if (e1.isDouble() && e2.isDouble() && e1.rechenEinheit().equals(e2.rechenEinheit()))
                        return new SFakt(cp, basis, e1.toDouble() > e2.toDouble() ? e1 : e2, false, exp, compareString);
                }
                return new SFakt(cp, basis, exponent.plus(cp, f.exponent), false, exp, compareString);
            }
            throw new RuntimeException("keine gleiche Basis, deswegen gibts auch kein kgV!!");
        }
        /** inv() bei einem Basis:Exponent Paar, nenner wird umgekehrt */
        public SFakt inv(CalcParams cp) { return new SFakt(cp,basis,exponent,!nenner,exp,compareString); }
    }
