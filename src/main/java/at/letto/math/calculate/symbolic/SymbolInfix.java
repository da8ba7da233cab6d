/*
 * Represents an infix operator node that holds two or more operand expressions in paramList and
 * implements the expression-tree operations by recursing into each operand. Printing joins the
 * operand strings with the operator and adds spaces around alphanumeric operators. TeX output
 * renders division as a fraction, multiplication as \cdot, powers as superscripts and rational
 * exponents as roots. Optimization and unit calculation look the operator up in the parser, pass
 * the first two operands to a fresh calculation element of that operator and let it compute the
 * result. Transformations such as unit removal build a new node from the transformed operands and
 * leave this one as it is.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcWert;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Element;
import at.letto.math.parser.Operator;
import at.letto.math.parser.parse.Parseable;
import at.letto.tools.tex.Tex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lombok.Getter;
import lombok.Setter;

/**
 * symbolischer Infix-Operator als Knoten in einem Baum
 *
 * Jeder Eintrag in diesem Knoten ist mit dem Operator verbunden
 */
@Getter
@Setter
public class SymbolInfix extends SymbolOperator {

    /**
     * Operands in left-to-right order. For nodes built by the argument constructors there are at
     * least two, so indexes 0 and 1 always exist.
     */
    private Vector<CalcErgebnis> paramList;

    /**
     * Makes a deep copy: after the superclass clone, a fresh vector of cloned operands is built,
     * so changes to the copy's operands do not reach this node.
     */
    @Override
    public SymbolInfix clone() throws CloneNotSupportedException {
        SymbolInfix ret = (SymbolInfix)super.clone();
        ret.paramList = new Vector<>();
        for (CalcErgebnis p : this.paramList)
            ret.paramList.add(p.clone());
        return ret;
    }

    /**
     * Leaves paramList null until it is set through the generated setter.
     */
    public SymbolInfix() {}

    @Override
    public SymbolInfix removeVarnameUnderscore() {
        // Works on clones of the operands, so this node keeps its names. If the superclass refuses
        // to clone, this node is returned unchanged.
        try {
            SymbolInfix ret = (SymbolInfix) super.clone();
            ret.paramList = new Vector<>();
            for (CalcErgebnis p : this.paramList)
                ret.paramList.add(p.clone().removeVarnameUnderscore());
            return ret;
        } catch (CloneNotSupportedException e) {
        }
        return this;
    }


    /**
     * Anlegen der Parameterliste
     *
     * @param operator
     * @param priority
     * @param assoziativ
     * @param params
     */
    public SymbolInfix(String operator, int priority, Operator.ASSOZIATIV assoziativ, CalcErgebnis... params) {
        // The operands are first copied into a new vector and then counted; a node given only one
        // operand, such as a, throws because an infix operator needs a left and a right side.
        super(operator, priority, assoziativ);
        paramList = new Vector<>();
        for (CalcErgebnis s : params)
            paramList.add(s);
        if (paramList.size() < 2)
            throw new RuntimeException("Parameteranzahl des symbolischen Operators " + operator + " ist ungültig!");
    }

    /**
     * Anlegen der Parameterliste
     *
     * @param operator
     * @param priority
     * @param assoziativ
     * @param params
     */
    public SymbolInfix(String operator, int priority, Operator.ASSOZIATIV assoziativ, Vector<CalcErgebnis> params) {
        // Copies the elements into a vector owned by this node, so later changes to the caller's
        // vector do not affect it.
        super(operator, priority, assoziativ);
        paramList = new Vector<>();
        for (CalcErgebnis s : params)
            paramList.add(s);
        if (paramList.size() < 2)
            throw new RuntimeException("Parameteranzahl des symbolischen Operators " + operator + " ist ungültig!");
    }


    /**
     * Operands are printed in order and joined by the operator; an operand that prints null or
     * empty is skipped and adds no operator. If the operator begins or ends with a letter or
     * digit, it gets a space on that side, so an operator mod between a and b prints "a mod b",
     * while + prints "a+b". If no operand prints anything, null is returned.
     */
    @Override
    public String toString(PrintPrecision printPrec) {
        String ret = null;
        String ps;
        int paramCount = 0;
        for (CalcErgebnis p : paramList) {
            // bei Prefix-Funktionen ab dem zweiten Parameter wird auf die Klammerregel verzichtet
            if (++paramCount > 1 && p instanceof SymbolPrefix) ps = p.toString(printPrec);
            else ps = Klammer(p, paramCount, paramList.size(), printPrec);
            if (ps != null && ps.length() > 0) {
                if (ret != null) {
                    if (operator.matches("^[a-zA-Z0-9].*")) ret += " ";
                    ret += operator;
                    if (operator.matches(".*[a-zA-Z0-9]$")) ret += " ";
                } else
                    ret = "";
                ret += ps;
            }
        }
        return ret;
    }

    /**
     * Same joining and spacing rules as the PrintPrecision version, but the operands are formatted
     * for the given target unit.
     */
    @Override
    public String toString(ZielEinheit ze) {
        String ret = null;
        String ps;
        int paramCount = 0;
        for (CalcErgebnis p : paramList) {
            // bei Prefix-Funktionen ab dem zweiten Parameter wird auf die Klammerregel verzichtet
            if (++paramCount > 1 && p instanceof SymbolPrefix) ps = p.toString(ze);
            else ps = Klammer(p, paramCount, paramList.size(), ze);

            if (ps != null && ps.length() > 0) {
                if (ret != null) {
                    if (operator.matches("^[a-zA-Z0-9].*")) ret += " ";
                    ret += operator;
                    if (operator.matches(".*[a-zA-Z0-9]$")) ret += " ";
                } else
                    ret = "";
                ret += ps;
            }
        }
        return ret;
    }

    /**
     * True as soon as any operand carries a unit.
     */
    @Override
    public boolean hasEinheit() {
        for (CalcErgebnis f : paramList)
            if (f.hasEinheit()) return true;
        return false;
    }

    /**
     * A power with a rational exponent whose denominator is not 1 is written as a root. With base
     * x and exponent 2/3 the code yields \sqrt[3]{x^{2}}; with 1/2 it yields \sqrt{x}. All other
     * cases go through the general loop.
     */
    @Override
    public String toTex(PrintPrecision printPrec) {
        String ret = null;
        String ps;
        int paramCount = 0;

        // wenn es sich um einen Bruch handelt, direkt mit \sqrt darstellen, ohne auch ^ ZAHLER zu verwenden (eigener Wurzelbefehl)
        if (operator.equals("^") && paramList.size() == 2) {
            boolean isRationalPotenz = false;
            CalcRational pot = null;
            // The exponent is the second operand; a bracket around it is removed first, so (1/2)
            // is treated like 1/2.
            CalcErgebnis potenz = paramList.get(1);
            if (potenz instanceof SymbolKlammer)  // eventuelle Klammer um den Bruch wegnehmen
                potenz = ((SymbolKlammer) potenz).getParameter();
            if (potenz instanceof CalcRational) { // wenn Bruch, dann Wurzel
                isRationalPotenz = true;
                pot = (CalcRational) potenz;
            }
            if (isRationalPotenz && pot.getN() != 1) {
                // Wurzelfunktion darstellen
                ret = "\\sqrt";
                if (pot.getN() != 2) ret += "[" + pot.getN() + "]";
                if (pot.getZ() == 1) ret += "{" + paramList.get(0).toTex(printPrec) + "}";
                else ret += "{" + KlammerTex(paramList.get(0), 1, paramList.size(), printPrec) + "^{" + pot.getZ() + "}}";
                return ret;
            }
        }

        for (CalcErgebnis p : paramList) {
            if (++paramCount > 1 && p instanceof SymbolPrefix) ps = p.toTex(printPrec);
            else ps = KlammerTex(p, paramCount, paramList.size(), printPrec);
            if (ps != null && ps.length() > 0) {
                if (ret != null) {
                    switch (operator) {
                        case "/":
                            // Division puts everything accumulated so far as the numerator over
                            // this operand's plain TeX. For a/b/c the first fraction a over b
                            // becomes the numerator of a second fraction over c.
                            ret = Tex.bruch(ret, p.toTex(printPrec));
                            break;
                        case "*":
                            ret += "\\cdot " + ps;
                            break;
                        case "^":
                            // Each further operand becomes a superscript of the accumulated
                            // result.
                            ret += "^{" + ps + "}";
                            break;
                        default:
                            if (operator.matches("^[a-zA-Z0-9].*")) ret += " ";
                            ret += operator;
                            if (operator.matches(".*[a-zA-Z0-9]$")) ret += " ";
                            ret += ps;
                            break;
                    }
                } else
                    ret = ps;
            }
        }
        return ret;
    }

    /**
     * Same layout as the PrintPrecision version, with two additions: in simple-term mode
     * multiplication can leave out \cdot, and & is escaped.
     */
    @Override
    public String toTex(ZielEinheit ze) {
        String ret = null;
        String ps;
        int paramCount = 0;

        // wenn es sich um einen Bruch handelt, direkt mit \sqrt darstellen, ohne auch ^ ZAHLER zu verwenden (eigener Wurzelbefehl)
        if (operator.equals("^") && paramList.size() == 2) {
            boolean isRationalPotenz = false;
            CalcRational pot = null;
            CalcErgebnis potenz = paramList.get(1);
            if (potenz instanceof SymbolKlammer)  // eventuelle Klammer um den Bruch wegnehmen
                potenz = ((SymbolKlammer) potenz).getParameter();
            if (potenz instanceof CalcRational) { // wenn Bruch, dann Wurzel
                isRationalPotenz = true;
                pot = (CalcRational) potenz;
            }
            if (isRationalPotenz && pot.getN() != 1) {
                // Wurzelfunktion darstellen
                ret = "\\sqrt";
                if (pot.getN() != 2) ret += "[" + pot.getN() + "]";
                if (pot.getZ() == 1) ret += "{" + paramList.get(0).toTex(ze) + "}";
                else ret += "{" + KlammerTex(paramList.get(0), 1, paramList.size(), ze) + "^{" + pot.getZ() + "}}";
                return ret;
            }
        }

        for (CalcErgebnis p : paramList) {
            if (++paramCount > 1 && p instanceof SymbolPrefix) ps = p.toTex(ze);
            else ps = KlammerTex(p, paramCount, paramList.size(), ze);
            if (ps != null && ps.length() > 0) {
                if (ret != null) {
                    switch (operator) {
                        case "/":
                            ret = Tex.bruch(ret, p.toTex(ze));
                            break;
                        case "*":
                            // In simple-term mode a factor that starts with a letter is simply
                            // appended, so 3 and x give 3x. A factor ending in ) is put in braces
                            // after \cdot, and any other factor, such as a number, keeps \cdot.
                            if (ze.isSimpleterm()) {
                                // Terme, die mit einem Buchstaben beginnen und nicht mit ) enden, werden ohne \cdot angehaengt
                                if (!ps.matches(".*\\)") && ps.matches("^[a-zA-Z].*")) ret += ps;
                                else if (ps.matches(".*\\)")) ret += "\\cdot {" + ps + "}";
                                else ret += "\\cdot " + ps;

                            } else {
                                ret += "\\cdot " + ps;
                            }
                            break;
                        case "^":
                            ret += "^{" + ps + "}";
                            break;
                        case "&":
                            // In TeX a bare & is an alignment character, so it is written as \&.
                            ret += "\\& " + ps;
                            break;
                        default:
                            if (operator.matches("^[a-zA-Z0-9].*")) ret += " ";
                            ret += operator;
                            if (operator.matches(".*[a-zA-Z0-9]$")) ret += " ";
                            ret += ps;
                            break;
                    }
                } else
                    ret = ps;
            }
        }
        return ret;
    }

    /**
     * check, ob die Gleichung im ersten Level von der Art: a=b ist, wenn ja, dann wird a-b als neue Summe dargestellt
     *
     * @param cp
     * @return
     */
    public CalcErgebnis gleichungToSubtraktion(CalcParams cp) {
        // Only a two-sided = is rewritten: a=b becomes the sum of a and -b, which is then
        // optimized with a new, empty variable table. Any other operator, or a different operand
        // count, returns this node unchanged.
        VarHash vars = new VarHash();
        if (operator.equals("=") && paramList.size() == 2) {
            SymbolSumme retM = new SymbolSumme(cp, paramList.get(0), paramList.get(1).neg(cp));
            return (retM.optimize(vars, cp));
        }
        return this;
    }

    @Override
    public void usedVars(HashSet<String> vars) {
        // Every operand adds its variable names into the same caller-supplied set.
        for (CalcErgebnis s : paramList)
            s.usedVars(vars);
    }

    /**
     * Optimizes the first two operands, then either rebuilds an infix node from them or hands them
     * to a calculation element of the operator's class. The parser's element for this operator
     * symbol is obtained with copy() before its mode and operands are set.
     */
    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        Element e = cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            o.setOperatorType(Operator.OperatorMode.INFIX);
            Parseable p = o.getOperatorClass().getNewElement();
            CalcErgebnis left;
            CalcErgebnis right;

            // For :: both operands are optimized in mode NONE, so they keep their written form; a
            // SymbolKlammer, for example, keeps its bracket only in that mode.
            if (e.getText().equals("::")) {
                left = paramList.get(0).optimize(vars, cp.setOptmode(ZielEinheit.OPTMODE.NONE));
                right = paramList.get(1).optimize(vars, cp.setOptmode(ZielEinheit.OPTMODE.NONE));
            } else {
                left = paramList.get(0).optimize(vars, cp);
                right = paramList.get(1).optimize(vars, cp);
            }

            // Two integers divided become an exact rational: 6/4 turns into CalcRational(6,4),
            // which is then optimized on its own.
            if (e.getText().equals("/") && left instanceof CalcLong && right instanceof CalcLong) {
                // Optimierung fuer einen Bruch aus zwei ganzen Zahlen
                CalcRational ret = new CalcRational(left.toLong(),right.toLong());
                return ret.optimize(vars, cp);
            }

            // Below ORDER mode nothing is calculated, and a new node is built from the optimized
            // operands.
            if (!cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) {
                return new SymbolInfix(operator, priority, assoziativ, left, right);
            }

            // Both operands are wrapped in the parser's value class before the operator element
            // receives them.
            o.setLeft(new CalcWert(left, cp.parser.getWertClass()));
            o.setRight(new CalcWert(right, cp.parser.getWertClass()));
            p.setParserElement(e);
            // If the symbol is not an Operator, or its class is not a CalculateFunction, this node
            // is returned without optimization.
            if (p instanceof CalculateFunction) {
                CalcErgebnis erg = ((CalculateFunction) p).optimize(vars, cp);
                return erg;
            }
        }
        return this;
    }

    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        // Builds a clone with a fresh operand list. For the : operator, the first operand is
        // inserted against a new, empty VarHash instead of vars; every other operand gets vars.
        try {
            Element e = cp.parser.getElement(operator).copy();

            SymbolInfix ret = this.clone();
            ret.paramList = new Vector<>();
            for (int i = 0; i < paramList.size(); i++) {
                if (e instanceof Operator && e.getText().equals(":") && i == 0)
                    ret.paramList.add(paramList.get(i).insertVars(new VarHash(), cp));
                else
                    ret.paramList.add(paramList.get(i).insertVars(vars, cp));
            }
            return ret;
        } catch (CloneNotSupportedException e) {
            // A failed clone is turned into an unchecked exception, so callers need no checked
            // handling.
            throw new RuntimeException("Summe kann nicht geklont werden!");
        }
    }


    /**
     * ermittelt die Einheit des Ausdrucks
     *
     * @param vars
     * @param cp
     * @return
     */
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {

        // Finds the unit by giving the operator's calculation element the operand units as its
        // values. A RuntimeException is thrown if the symbol is not an Operator or its element is
        // not a CalculateFunction.
        Element e = cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            o.setOperatorType(Operator.OperatorMode.INFIX);
            Parseable p = o.getOperatorClass().getNewElement();
            RechenEinheit left = paramList.get(0).toEinheit(vars, cp);
            RechenEinheit right = paramList.get(1).toEinheit(vars, cp);
            o.setLeft(new CalcWert(left.getCalcErgebnis(),cp.parser.getWertClass()));
            // A power needs the value of its exponent, not only its unit: x^3 has the unit of x cubed.
            o.setRight(new CalcWert(operator.equals("^") ? paramList.get(1) : right.getCalcErgebnis(),cp.parser.getWertClass()));
            p.setParserElement(e);
            if (p instanceof CalculateFunction){
                RechenEinheit erg = ((CalculateFunction) p).toEinheit(vars,cp);
                return erg;
            }
        }
        throw new RuntimeException("Einheit von SymbolInfix nicht berechenbar!");

    }


    @JsonIgnore
    public CalcErgebnis getParam(int nr) {
        return paramList.get(nr);
    }

    public int ParamSize() {
        return paramList.size();
    }


    /**
     * Like the two replace methods below, builds a new node with the same operator, priority and
     * associativity from the transformed operands and leaves this node unchanged.
     */
    @Override
    public CalcSymbol entferneEinheit(CalcParams cp) {
        CalcErgebnis [] p;
        p = new CalcErgebnis[paramList.size()];
        for (int i = 0; i<paramList.size(); i++) p[i] = paramList.get(i).entferneEinheit(cp);
        return new SymbolInfix(operator,priority,assoziativ,p);
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars,CalcParams cp) {
        CalcErgebnis [] p;
        p = new CalcErgebnis[paramList.size()];
        for (int i = 0; i<paramList.size(); i++) p[i] = paramList.get(i).replaceEinheitMitVar(vars,cp);
        return new SymbolInfix(operator,priority,assoziativ,p);
    }


    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        CalcErgebnis [] p;
        p = new CalcErgebnis[paramList.size()];
        for (int i = 0; i<paramList.size(); i++) p[i] = paramList.get(i).replaceMaximaVars(vars);
        return new SymbolInfix(operator,priority,assoziativ,p);
    }


    /**
     * Feststellen, ob 2 CalcErgebnis gleich sind, dabei wird die Toleranz toleranz berücksichtigt
     *
     * @param s
     * @param toleranz
     * @return
     */
    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // Compares structure: if the other side is a polynomial, that side does the comparison.
        // Otherwise the operator, priority and operand count must match, and the operand results
        // are combined position by position with and(); a+b against b+a therefore compares a with
        // b and b with a.
        if (s == null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (s instanceof CalcPolynom) return s.equals(this,toleranz);
        if (!(s instanceof SymbolInfix)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        SymbolInfix x = (SymbolInfix) s;
        if (!operator.equals(x.operator)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (priority != x.priority) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (paramList.size() != x.paramList.size()) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        CalcBewertung.EQUAL_WITH_EH ret = CalcBewertung.EQUAL_WITH_EH.Equal;
        for (int i = 0; i < paramList.size(); i++)
            ret = ret.and(paramList.get(i).equals(x.paramList.get(i), toleranz));
        return ret;
    }



    /**
     * check, ob ein CalcErgebnis ein Fließkommawert oder als Bruch dargestellt ist,
     * check rekursiv
     *
     * @return
     */
    @Override
    public boolean isFloatingPoint(VarHash vars) {
        // Recursive: true as soon as any operand reports a floating-point value.
        for (CalcErgebnis t : paramList)
            if (t.isFloatingPoint(vars)) return true;
        return false;
    }


    /**
     * prueft, ob die Variable 'name' in der Liste der Parameter vorkommt
     *
     * @param name
     * @return
     */
    @Override
    public boolean containsVar(String name) {
        // Stops at the first operand that contains the variable.
        for (CalcErgebnis t : paramList) if (t.containsVar(name)) return true;
        return false;
    }

    @Override
    public Boolean isGerade() {
        // No evenness is determined for an infix node; the result is null.
        return null;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        CalcErgebnis e = this;
        if (e.varsVector().size() == 1 && e.containsVar(varName)) {
            // es ist nur eine Variable vorhanden
            if (e instanceof SymbolInfix) {
                throw new RuntimeException("Polynom kann nicht erzeugt werden!");
            } else {
                return e.toCalcPolynom(varName, varEinheit);
            }
        }
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        // First optimizes this node in full mode with symbolic mode off. If the result is still an
        // infix node, the first operand that reports a non-null unit for varName decides; in x*5,
        // for example, x is asked first. Otherwise the optimized result answers.
        CalcErgebnis e = optimize(new CalcParams(ZielEinheit.OPTMODE.FULL).setSymbolicMode(false));
        if (e instanceof SymbolInfix) {
            for (CalcErgebnis p : paramList) {
                RechenEinheitNumeric re = p.calcPolynomEinheit(varName);
                if (re != null) return re;
            }
            return null;
        } else {
            return e.calcPolynomEinheit(varName);
        }

    }

    @Override
    public boolean hasAlgebra() {
        // Prüft, ob in diesem Knoten oder in einem der
        // Parameter oder rekursiv in einem der Parameter eine algebraische Funktion vorhanden ist
        for (CalcErgebnis p : paramList) if (p.hasAlgebra()) return true;
        return false;
    }

    /**
     * diese Funktion ermittelt rekursiv die Einheiten und trägt diese in units ein;
     * return = Einheit des Ausdrucks oder null, wenn sie nicht ermittelt werden kann
     *
     * @param units
     * @param targetUnit
     * @return
     */
    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        // Notes how many units are known and lets each operand add its units to the shared table,
        // with no target unit. Only if that count has grown is the expression evaluated with the
        // known units as variables, and the unit of a numeric result is returned. A failure, a
        // non-numeric result or no new units gives null.
        int knownUnits = units.countKnownUnits();

        // Einheiten ermitteln
        for (CalcErgebnis p : paramList) {
            p.approximateUnits(units, null);
        }

        // wenn neue Einheiten ermittelt wurden, dann können diese mit optimize() gesetzt werden
        if (knownUnits < units.countKnownUnits()) {
            VarHash vars = units.createVarHashFromUnits();
            CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL);
            try {
                CalcErgebnis e = this.insertOptimize(vars,cp);
                if (!e.isNumeric()) return null;
                return e.rechenEinheit();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
