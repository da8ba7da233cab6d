/*
 * Splits one factor of a product into basis and exponent so that factors with the same basis can
 * be grouped and merged. The first constructor takes an existing factor apart, and the second
 * rebuilds the element from parts already known. kgV uses the second constructor to merge two
 * factors whose compareString is equal. Sorting by compareString places such factors next to each
 * other.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.params.CalcParams;

/** Gleichnamige Faktoren fuer Potenzaddition */
public class SCFakt implements Comparable<SCFakt>
    {
        public final CalcErgebnis element;    // das komplette Element Basis^Exponent
        public final CalcErgebnis basis;
        public final CalcErgebnis exponent;
        public final boolean nenner;
        /**
         * True only when the element is exp(...); the rebuilding constructor then writes it as
         * exp(exponent) instead of as a power.
         */
        public final boolean exp;
        /**
         * Grouping key: "%e" for exp(...), the basis text for a SymbolPotenz and the element's own
         * compare string otherwise. compareTo and kgV rely on it alone.
         */
        public final String compareString;

        public SCFakt(CalcErgebnis faktor, boolean nenner)
        {
            this.element = faktor;
            this.nenner = nenner;
            // exp(x) is read as e^x with basis e and exponent x, so every exp factor shares the
            // key "%e" whatever its argument.
            if (element instanceof SymbolFunction && ((SymbolFunction) element).getName().equals("exp"))
            {
                exp = true;
                basis = new CalcDouble(StrictMath.E);
                exponent = ((SymbolFunction) element).getParam(0);
                compareString = "%e";
            }
            else if (element instanceof SymbolPotenz)
            {
                exp = false;
                basis = ((SymbolPotenz) element).basis;
                exponent = ((SymbolPotenz) element).exponent;
                compareString = basis.toString();
            }
            else
            {
                // Any other factor is its own basis with exponent 1, e.g. x becomes x^1.
                exp = false;
                basis = element;
                exponent = new CalcLong(1L);
                compareString = element.getCompareString();
            }
            // Checked after all branches, so neither constructor yields a factor with a matrix or
            // vector exponent.
            if (exponent instanceof CalcNumericAlgebra) throw new RuntimeException("Matrizen und Vektoren dürfen nicht als Exponent auftreten!!");
        }

        /**
         * compareString is stored as passed, not recomputed, so the caller must hand in the key
         * that belongs to this basis.
         */
        public SCFakt(CalcParams cp, CalcErgebnis basis, CalcErgebnis exponent, boolean nenner, boolean exp, String compareString)
        {
            if (exp)
            {
                element = new SymbolFunction("exp", exponent);
            }
            else
            {
                element = CalcErgebnis.newSymbolPotenz(cp,basis, exponent);
            }
            this.basis = basis;
            this.exponent = exponent;
            this.nenner = nenner;
            this.exp = exp;
            this.compareString = compareString;
            if (exponent instanceof CalcNumericAlgebra) throw new RuntimeException("Matrizen und Vektoren dürfen nicht als Exponent auftreten!!");
        }

        @Override
        public int compareTo(SCFakt o) { return compareString.compareTo(o.compareString); }
        @Override
        public String toString() { return "{" + element + ":" + compareString + "}"; }

        /**
         * Merges two factors with the same key. Two long exponents give the larger one, e.g. x^2
         * and x^3 give x^3. Two doubles in the same rechenEinheit likewise give the larger. Any
         * other pair gets the sum, e.g. x^2 and x^z give x^(2+z). The result always has nenner
         * false.
         */
        public SCFakt kgV(CalcParams cp, SCFakt f)
        {
            if (compareString.equals(f.compareString))
            {
                if (exponent instanceof CalcNumerical && f.exponent instanceof CalcNumerical)
                {
                    CalcNumerical e1 = (CalcNumerical)exponent;
                    CalcNumerical e2 = (CalcNumerical)f.exponent;
                    if (e1 instanceof CalcLong && e2 instanceof CalcLong)
                    {
                        return new SCFakt(cp,basis, e1.toLong() > e2.toLong() ? e1 : e2, false,exp,compareString);
                    }
                    else if (e1.isDouble() && e2.isDouble() && e1.rechenEinheit().equals(e2.rechenEinheit()))
                    {
                        return new SCFakt(cp,basis, e1.toDouble() > e2.toDouble() ? e1 : e2, false,exp,compareString);
                    }
                }
                return new SCFakt(cp, basis, exponent.plus(cp, f.exponent), false, exp, compareString);
            }
            // Different keys mean different bases, and for those no common multiple is formed.
            throw new RuntimeException("keine gleiche Basis, deswegen gibts auch kein kgV!!");
        }
    }
