/*
 * Represents a suffix operator applied to one operand expression, held in param, as a node of a
 * symbolic expression tree. Methods that transform the tree (unit removal, variable replacement)
 * build a new node around the transformed operand. Printing renders the operand followed by the
 * operator text. optimize, insertVars and toEinheit look the operator up in cp.parser, force it
 * into SUFFIX mode, attach the operand as its left value and hand the work to the
 * CalculateFunction the operator class creates.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcWert;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.functions.CalculateArithmeticOperators;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Element;
import at.letto.math.parser.Operator;
import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;
import java.util.HashSet;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Symbol für einen Suffix-Operator mit genau einem Parameter links vom Operator.
 */
@NoArgsConstructor
@Getter@Setter
public class SymbolSuffix extends SymbolOperator {
    /**
     * The operand left of the operator. The four-argument constructor rejects null, and most
     * methods use it without a null check.
     */
    private CalcErgebnis param;

    @Override
    public SymbolSuffix clone() throws CloneNotSupportedException {
        SymbolSuffix ret = (SymbolSuffix) super.clone();
        // The operand is cloned too, so the copy does not point at the same operand object as this
        // node.
        ret.param=param.clone();
        return ret;
    }

    public SymbolSuffix(String operator, int priority, Operator.ASSOZIATIV assoziativ, CalcErgebnis param) {
        super(operator, priority, assoziativ);
        // The field is assigned before the null check, so a null operand throws and the half-built
        // node is discarded.
        this.param=param;
        if (param==null)
            throw new RuntimeException("Parameter eines Operators ist null!");
    }

    @Override
    public CalcSymbol entferneEinheit(CalcParams cp) {
        // Returns a new node and leaves this one unchanged. Operator, priority and associativity
        // carry over; only the operand is transformed.
        return new SymbolSuffix(operator, priority, assoziativ, param.entferneEinheit(cp));
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        return new SymbolSuffix(operator, priority, assoziativ, param.replaceEinheitMitVar(vars, cp));
    }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return new SymbolSuffix(operator, priority, assoziativ, param.replaceMaximaVars(vars));
    }

    @Override
    public String toString(PrintPrecision printPrec) {
        // If the operand prints as null or empty, the method returns null instead of the bare
        // operator.
        String ret = null, ps = Klammer(param, 1,1, printPrec);
        if (ps != null && ps.length()>0) {
            ret=ps;
            // Operators starting with a letter or digit get a separating space so they don't run
            // into the operand text. For example, operand "x" with "!" gives "x!", while a word
            // operator "deg" gives "x deg".
            if (operator.matches("^[a-zA-Z0-9].*")) ret+=" ";
            ret+=operator;
        }
        return ret;
    }

    @Override
    public String toString(ZielEinheit ze) {
        String ret = null;
        // Sets onlyNumber on the caller's ZielEinheit before the operand is printed, so the change
        // stays visible to the caller.
        ze.onlyNumber=false;
        String ps = Klammer(param, 1,1, ze);
        if (ps != null && ps.length()>0) {
            ret=ps;
            if (operator.matches("^[a-zA-Z0-9].*")) ret+=" ";
            ret+=operator;
        }
        return ret;
    }

    @Override
    public String toTex(PrintPrecision printPrec) {
        String ret = null, ps = KlammerTex(param, 1,1, printPrec);
        if (ps != null && ps.length()>0) {
            ret=ps;
            if (operator.matches("^[a-zA-Z0-9].*")) ret+=" ";
            ret+=operator;
        }
        return ret;
    }

    @Override
    public boolean hasEinheit() {
        if (param.hasEinheit())
            return true;
        return false;
    }

    @Override
    public String toTex(ZielEinheit ze) {
        String ret = null;
        ze.onlyNumber=false;
        String ps = KlammerTex(param, 1,1, ze);
        if (ps != null && ps.length()>0) {
            ret=ps;
            if (operator.matches("^[a-zA-Z0-9].*")) ret+=" ";
            ret+=operator;
        }
        return ret;
    }

    @Override
    public void usedVars(HashSet<String> vars) {
        param.usedVars(vars);
    }

    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        // Works on a copy of the parser element, so the mode and left operand set below are not
        // applied to the element held by the parser.
        Element e=cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            // hier sicherstellen dass es ein SUFFIX Operator ist
            o.setOperatorType(Operator.OperatorMode.SUFFIX);
            Parseable p=o.getOperatorClass().getNewElement();
            // The operand is optimized before either branch runs.
            CalcErgebnis par=param.optimize(vars,cp);
            // Below ORDER mode the node is kept, and the already optimized operand goes through
            // optimize a second time.
            if (!cp.optmode.ge(ZielEinheit.OPTMODE.ORDER))
                return new SymbolSuffix(operator,priority,assoziativ,par.optimize(vars,cp));
            else {
                // In ORDER mode the optimized operand becomes the left value of the operator, and
                // the operator's function does the optimizing.
                o.setLeft(new CalcWert(par, cp.parser.getWertClass()));
                p.setParserElement(e);
                if (p instanceof CalculateFunction) {
                    CalculateFunction cf = (CalculateFunction) p;
                    return cf.optimize(vars,cp);
                }
            }
        }
        // Reached if the name is not an Operator, or if the function is not a CalculateFunction.
        // In ORDER mode this returns the original node, and the optimized operand is not used.
        return this;
    }

    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        Element e=cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            // hier sicherstellen dass es ein SUFFIX Operator ist
            o.setOperatorType(Operator.OperatorMode.SUFFIX);
            Parseable p=o.getOperatorClass().getNewElement();
            // The operand is passed unchanged; the function's own insertVars does the
            // substitution.
            CalcErgebnis par=param;
            o.setLeft(new CalcWert(par, cp.parser.getWertClass()));
            p.setParserElement(e);
            if (p instanceof CalculateFunction) {
                CalculateFunction cf = (CalculateFunction) p;
                return cf.insertVars(vars,cp);
            }
        }
        // Fallback: a clone of this node whose operand has had its variables inserted.
        try {
            SymbolSuffix ret=this.clone();
            ret.param=param.insertVars(vars,cp);
            return ret;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException("Suffic-Operator kann nicht verarbeitet werden!");
        }
    }

    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        Element e=cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            // hier sicherstellen dass es ein SUFFIX Operator ist
            o.setOperatorType(Operator.OperatorMode.SUFFIX);
            Parseable p=o.getOperatorClass().getNewElement();
            RechenEinheit par=param.toEinheit(vars, cp);
            // Increment and decrement need a variable operand that is listed in vars and has a
            // computed unit. The unit of the result is the operand's unit, unchanged.
            if ((p instanceof CalculateArithmeticOperators.SufInc) || (p instanceof CalculateArithmeticOperators.SufDec)) {
                if (!(param instanceof SymbolVariable) || !vars.containsKey(((SymbolVariable) param).name) || par==null)
                    throw new RuntimeException("Einheit von SymbolSuffix nicht berechenbar!");
                if (p instanceof CalculateArithmeticOperators.SufInc)
                    return par;
                if (p instanceof CalculateArithmeticOperators.SufDec)
                    return par;
                throw new RuntimeException("Einheit von SymbolSuffix nicht berechenbar!");
            }
            // For any other suffix operator, the operand's unit is wrapped as the left value, and
            // the operator's function derives the resulting unit.
            o.setLeft(new CalcWert(par.getCalcErgebnis(), cp.parser.getWertClass()));
            p.setParserElement(e);
            if (p instanceof CalculateFunction) {
                CalculateFunction cf = (CalculateFunction) p;
                return cf.toEinheit(vars,cp);
            }
        }
        throw new RuntimeException("Einheit von SymbolSuffix nicht berechenbar!");
    }

    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // Checks run from cheapest to deepest: type, operator text, priority, then the operand
        // with tolerance. Associativity is not compared.
        if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (!(s instanceof SymbolSuffix)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        SymbolSuffix x = (SymbolSuffix) s;
        if (!operator.equals(x.operator)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (priority!=x.priority) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        // The operand comparison's result, including any unit-related outcome, is returned as is.
        return param.equals(x.param,toleranz);
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) {
        if (param.isFloatingPoint(vars)) return true;
        return false;
    }

    @Override
    public boolean containsVar(String name) {
        if (param.containsVar(name)) return true;
        return false;
    }

    @Override
    public Boolean isGerade() {
        // null means it is not known whether the expression is even.
        return null;
    }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        CalcErgebnis e = this;
        // e is this node, so even a one-variable expression in varName reaches the throw in the
        // instanceof branch. Every other case throws below.
        if ((e.varsVector().size() == 1) && (e.containsVar(varName))) {
            if (e instanceof SymbolSuffix)
                throw new RuntimeException("Polynom kann nicht erzeugt werden!");
            else
                return e.toCalcPolynom(varName, varEinheit);
        }
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        // The unit is taken directly from the operand; the suffix operator is not taken into
        // account.
        return param.calcPolynomEinheit(varName);
    }

}
