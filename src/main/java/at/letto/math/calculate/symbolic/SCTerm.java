/*
 * Splits a summand into a numeric coefficient and the rest so that like terms can be sorted
 * together by compareString and their coefficients added. The coefficient is the term itself if it
 * is numeric, the leading factor of a product if that factor is numeric, and null otherwise. add
 * treats a null coefficient as 1 and returns a new SCTerm built from the sum.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.params.CalcParams;

/** gleichnamige Terme für Koeffizientenaddition */
public class SCTerm implements Comparable<SCTerm>
    {
        public final CalcErgebnis element;        // das komplette Element
        /**
         * Null when no numeric coefficient stands in front of the term.
         */
        public final CalcNumerical number;        // Faktor numerisch
        public final String compareString;
        public SCTerm(CalcErgebnis term)
        {
            this.element = term;
            if (term instanceof CalcNumerical) this.number = (CalcNumerical)term; else
            if (term instanceof SymbolProdukt)
            {
                SymbolProdukt p = (SymbolProdukt) term;
                // Only the first factor is checked, so a number elsewhere in the product is not
                // taken as coefficient; an empty product gives null.
                if (p.factors.length > 0 && p.factors[0] instanceof CalcNumerical) this.number = (CalcNumerical)p.factors[0]; else number = null;
            }
            else number = null;

            this.compareString = term.getCompareString();
        }

        @Override
        public int compareTo(SCTerm o) { return compareString.compareTo(o.compareString); }

        /**
         * Adds x to this term, e.g. 3*x plus 4*x gives 7*x and x plus x gives 2*x. The shape of
         * the result follows this term's element only, while x contributes just its coefficient.
         */
        public SCTerm add(CalcParams cp, SCTerm x)
        {
            CalcErgebnis n;
            // Both without a coefficient means 1+1.
            if (number == null && x.number == null) n = new CalcLong(2L);
            else
            if (number == null) n = new CalcLong(1L).plus(cp, x.number);
            else
            if (x.number == null) n = new CalcLong(1L).plus(cp, number);
            else n = number.plus(cp, x.number);


            if (this.element instanceof SymbolProdukt)
            {
                SymbolProdukt p = (SymbolProdukt)this.element;
                CalcErgebnis e[];
                // Without a coefficient the factors are shifted one place right to free slot 0.
                // With one, slot 0 already holds it, and either way slot 0 is overwritten by the
                // sum below.
                if (number == null)
                {
                    e = new CalcErgebnis[p.factors.length + 1];
                    e[0] = new CalcLong(1L);
                    for (int i = 0; i < p.factors.length; i++) e[i + 1] = p.factors[i];
                } else
                {
                    e = new CalcErgebnis[p.factors.length];
                    for (int i = 0; i < p.factors.length; i++) e[i] = p.factors[i];
                }
                e[0] = n;
                return new SCTerm(CalcErgebnis.newSymbolProdukt(cp, e));
            }
            else if (element instanceof CalcNumerical)
            {
                // A pure number is replaced by the sum itself, e.g. 2 plus 5 gives 7.
                return new SCTerm(n);
            }
            else
            {
                // Any other element, e.g. a single symbol y, becomes the product n*y.
                return new SCTerm(CalcErgebnis.newSymbolProdukt(cp,n, element));
            }
        }
        @Override
        public String toString() { return "{" + element + ":" + compareString + "}"; }
    }
