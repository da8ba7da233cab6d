/*
 * Converts a jlatexmath formula tree into a CalcErgebnis. Fractions become a SymbolBruch of their
 * recursively converted numerator and denominator, and single characters become a number or a
 * variable. Rows are flattened to text for CalcErgebnis.parse, with TexFormularToEAtom supplying
 * the text of atoms the flattening does not write itself. Atom fields are read by reflection
 * through ObjectFieldParser.
 */
package at.letto.math.texparser;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolBruch;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.texparser.eatoms.EAtomSymbol;

import java.util.LinkedList;

import org.scilab.forge.jlatexmath.Atom;
import org.scilab.forge.jlatexmath.CharAtom;
import org.scilab.forge.jlatexmath.FractionAtom;
import org.scilab.forge.jlatexmath.RowAtom;
import org.scilab.forge.jlatexmath.SymbolAtom;
import org.scilab.forge.jlatexmath.TeXFormula;

public class TexFormulaToCalcErgebnis {
    public static CalcErgebnis toCalcErgebnis(TeXFormula f) {
        // Default parameters with OPTMODE.NONE; use the overload taking CalcParams to choose
        // others.
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NONE);
        CalcErgebnis result = toCalcErgebnis(f.root,cp);
        return result;
    }

    public static CalcErgebnis toCalcErgebnis(TeXFormula f, CalcParams cp) {
        CalcErgebnis result = toCalcErgebnis(f.root,cp);
        return result;
    }

    public static CalcErgebnis toCalcErgebnis(Atom atom, CalcParams cp) {
        if (atom instanceof FractionAtom) {
            CalcErgebnis z = toCalcErgebnis(ObjectFieldParser.getAtomField(atom,"numerator"), cp);
            CalcErgebnis n = toCalcErgebnis(ObjectFieldParser.getAtomField(atom,"denominator"), cp);
            // cp reaches both recursive calls and the SymbolBruch; e.g. single characters 1 over x
            // give a SymbolBruch of the number 1 and the variable x.
            CalcErgebnis result = new SymbolBruch(cp, z, n);
            return result;
        } else
        if (atom instanceof CharAtom) {
            char c = ObjectFieldParser.getCharField(atom, "c");
            // A lone digit is parsed as a number; any other lone character becomes a variable.
            if (Character.isDigit(c)) return CalcErgebnis.parse(""+c);
            return new SymbolVariable(""+c);
        } else
        if (atom instanceof RowAtom) {
            // The cast picks the RowAtom overload below; without it this same method would be
            // chosen again and recurse without end.
            return toCalcErgebnis((RowAtom)atom, cp);
        }
        else {
            // Any other atom kind, such as a lone SymbolAtom or ScriptsAtom, ends the conversion
            // here.
            throw new RuntimeException("Not implemented yet for class "+atom.getClass().getName());
        }
    }

    /**
     * Flattens the row to text and parses that text. CharAtoms are appended as they are, and
     * SymbolAtoms and every other atom kind by their parser string. cp plays no part in the parse.
     */
    public static CalcErgebnis toCalcErgebnis(RowAtom row, CalcParams cp) {
        LinkedList<Atom> elements = (LinkedList<Atom>) ObjectFieldParser.getField(row,"elements");
        StringBuilder sb = new StringBuilder();
        for (Atom atom : elements) {
            if (atom instanceof CharAtom) {
                sb.append(ObjectFieldParser.getCharField(atom, "c"));
                continue;
            }
            if (atom instanceof SymbolAtom) {
                EAtomSymbol symbol = new EAtomSymbol((SymbolAtom)atom);
                // normaldot becomes a plain period, so the elements 3, normaldot, 5 give the text
                // 3.5 rather than the symbol's parser string.
                switch (symbol.getName()){
                    case "normaldot":
                        sb.append(".");
                        break;
                    default:
                        symbol.toParserString(sb);
                }
                continue;
            }
            TexFormularToEAtom.parse(atom).toParserString(sb);
        }
        CalcErgebnis result = CalcErgebnis.parse(sb.toString());
        return result;
    }
}
