/*
 * Models a one-operand prefix operator, such as a leading sign, wrapped around a single operand
 * expression. Formatting, variable listing, unit handling and comparison work recursively on that
 * operand. Optimizing, inserting variables and computing units follow one pattern: look up the
 * parser's element for the operator symbol, switch it to prefix mode, and hand the operand to the
 * operator's implementing class. That class then does the real work. Rebuilding methods return new
 * instances instead of changing this one.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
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

import java.util.HashSet;
import java.util.HashMap;

public class SymbolPrefix extends SymbolOperator {
    /**
     * The operand. The main constructor rejects null, but the no-argument constructor and setParam
     * leave or accept any value.
     */
    private CalcErgebnis param;

    @Override
    public SymbolPrefix clone() throws CloneNotSupportedException {
        SymbolPrefix ret = (SymbolPrefix) super.clone();
        // The operand is cloned too, so changes to the clone's operand do not reach this instance.
        ret.param =  param.clone();
        return ret;
    }

    public SymbolPrefix(String operator, int priority, Operator.ASSOZIATIV assoziativ, CalcErgebnis param) {
        super(operator, priority, assoziativ);
        this.param = param;
        // The null check runs after the field is set, so a RuntimeException is thrown before the
        // half-built object can be used.
        if (param==null) throw new RuntimeException("Parameter eines Operators ist null!");
    }
    @Override
    public CalcSymbol entferneEinheit(CalcParams cp) {
        // Keeps operator, priority and associativity, and replaces only the operand with its
        // unit-free form.
        return new SymbolPrefix(this.operator,this.priority,this.assoziativ, param.entferneEinheit(cp));
    }
    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
        return new SymbolPrefix(this.operator,this.priority,this.assoziativ, param.replaceEinheitMitVar(vars,cp));
    }
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        return new SymbolPrefix(this.operator,this.priority,this.assoziativ, param.replaceMaximaVars(vars));
    }
    public String toString(PrintPrecision printPrec) {
        // Returns null, not an empty string, when the operand prints as null or empty. The
        // operator and operand are joined, with a space only when the operator ends in a letter or
        // digit. Example: "-" with "x" gives "-x", while an operator "not" gives "not x".
        String ret = null;
        String ps = Klammer(param, 1, 1, printPrec);
        if (ps!=null&&ps.length()>0) {
            ret = operator;
            if (operator.matches(".*[a-zA-Z0-9]$")) ret+=" ";
            ret+=ps;
        }
        return ret;
    }
    public String toString(ZielEinheit ze) {
        String ret = null;
        // Changes the caller's ZielEinheit, switching off its number-only mode before the operand
        // is formatted.
        ze.onlyNumber=false;
        String ps = Klammer(param, 1, 1, ze);
        if (ps!=null&&ps.length()>0) {
            ret = operator;
            if (operator.matches(".*[a-zA-Z0-9]$")) ret+=" ";
            ret+=ps;
        }
        return ret;
    }

    public String toTex(PrintPrecision printPrec) {
        String ret = null;
        // Same joining rule as toString, but the operand is formatted as TeX.
        String ps = KlammerTex(param, 1, 1, printPrec);
        if (ps!=null&&ps.length()>0) {
            ret = operator;
            if (operator.matches(".*[a-zA-Z0-9]$")) ret+=" ";
            ret+=ps;
        }
        return ret;
    }
    public String toTex(ZielEinheit ze) {
        String ret = null;
        ze.onlyNumber=false;
        String ps = KlammerTex(param, 1, 1, ze);
        if (ps!=null&&ps.length()>0) {
            ret = operator;
            if (operator.matches(".*[a-zA-Z0-9]$")) ret+=" ";
            ret+=ps;
        }
        return ret;
    }

    public void usedVars(HashSet<String> vars) {
        param.usedVars(vars);
    }

    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
        // The parser element is copied, so setting prefix mode and the right operand does not
        // change the parser's shared element.
        Element e = cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            o.setOperatorType(Operator.OperatorMode.PREFIX);
            Parseable p = o.getOperatorClass().getNewElement();
            // The operand is optimized first. Below ORDER mode the result is only rewrapped, and
            // the already optimized operand is optimized once more.
            CalcErgebnis par = param.optimize(vars, cp);
            if (!cp.optmode.ge(ZielEinheit.OPTMODE.ORDER)) return new SymbolPrefix(operator, priority, assoziativ, par.optimize(vars,cp));
            // In ORDER mode or higher, the optimized operand becomes the operator's right
            // argument, and the implementing function computes the result.
            o.setRight(new CalcWert(par,cp.parser.getWertClass()));
            p.setParserElement(e);
            if (p instanceof CalculateFunction) {
                CalculateFunction cf = (CalculateFunction) p;
                return cf.optimize(vars,cp);
            }
        }
        // Reached when the symbol is not an Operator or has no CalculateFunction behind it. The
        // expression is then left as it is.
        return this;
    }

    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        Element e = cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            o.setOperatorType(Operator.OperatorMode.PREFIX);
            Parseable p = o.getOperatorClass().getNewElement();
            // The operand is passed on without substitution, because the function's own insertVars
            // does the substitution.
            CalcErgebnis par = param;
            o.setRight(new CalcWert(par,cp.parser.getWertClass()));
            p.setParserElement(e);
            if (p instanceof CalculateFunction) {
                CalculateFunction cf = (CalculateFunction) p;
                return cf.insertVars(vars,cp);
            }
        }
        try {
            // Fallback: a clone whose operand alone has the variables inserted.
            SymbolPrefix ret = this.clone();
            ret.param = param.insertVars(vars, cp);
            return ret;
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException("Prefix-Operator kann nicht verarbeitet werden!");
        }
    }

    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        Element e = cp.parser.getElement(operator).copy();
        if (e instanceof Operator) {
            Operator o = (Operator) e;
            o.setOperatorType(Operator.OperatorMode.PREFIX);
            Parseable p = o.getOperatorClass().getNewElement();
            RechenEinheit par = param.toEinheit(vars, cp);
            // Pre-increment and pre-decrement keep the operand's unit. This is only allowed when
            // the operand is a variable listed in vars and its unit could be computed.
            if (p instanceof CalculateArithmeticOperators.PreInc || p instanceof CalculateArithmeticOperators.PreDec) {
                if (!(param instanceof SymbolVariable) ||
                    !vars.containsKey(((SymbolVariable) param).name) ||
                        par == null)  throw new RuntimeException("Einheit von SymbolPrefix nicht berechenbar!");
                return par;
            }
            // For other operators, the operand's unit is wrapped as a value, and the function
            // works out the resulting unit.
            o.setRight(new CalcWert(par.getCalcErgebnis(),cp.parser.getWertClass()));
            p.setParserElement(e);
            if (p instanceof CalculateFunction) {
                CalculateFunction cf = (CalculateFunction) p;
                return cf.toEinheit(vars,cp);
            }
        }
        throw new RuntimeException("Einheit von SymbolPrefix nicht berechenbar!");
    }

    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // Structural comparison: the operator string and priority must match, associativity is not
        // compared, and the operand comparison with tolerance decides the result.
        if (s == null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (!(s instanceof SymbolPrefix)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        SymbolPrefix x = (SymbolPrefix) s;
        if (!operator.equals(x.operator)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (priority!=x.priority) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        return param.equals(x.param,toleranz);
    }

    public boolean isFloatingPoint(VarHash vars) {
        // Floating point exactly when the operand is.
        if (param.isFloatingPoint(vars)) return true;
        return false;
    }

    public boolean containsVar(String name) {
        // The only place a variable can occur is the operand.
        if (param.containsVar(name)) return true;
        return  false;
    }

    @Override
    public CalcErgebnis removeVZPrefix() {
        // Collapses the prefix by numeric optimization when the operand is a number, or a "/"
        // infix of two CalcLong values such as 3/4. The operator itself is not checked here.
        if (getParam() instanceof CalcNumerical) return optimize(new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
        if (getParam() instanceof SymbolInfix) {
            SymbolInfix sf = (SymbolInfix) getParam();
            if (sf.operator.equals("/") && sf.getParam(0) instanceof CalcLong && sf.getParam(1) instanceof CalcLong)
                return optimize(new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
        }
        return this;
    }

    public Boolean isGerade() {
        // null means evenness is not decided for prefix expressions.
        return null;
    }

    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // nur eine einzige Variable, und als Prefix nur das negative Vorzeichen
        CalcErgebnis e = this;
        // Only an expression whose single variable is varName qualifies. Only the "-" prefix is
        // supported, by negating the operand's polynomial. Anything else throws.
        if (e.varsVector().size()==1 && e.containsVar(varName)) {
            if (e instanceof SymbolPrefix) {
                SymbolPrefix sp = (SymbolPrefix) e;
                if (sp.operator.equals("-")) {
                    CalcPolynom cp = sp.getParam().toCalcPolynom(varName,varEinheit);
                    return cp.neg();
                } else {
                    throw new RuntimeException("Polynom kann nicht erzeugt werden!");
                }
            } else {
                return e.toCalcPolynom(varName,varEinheit);
            }
        }  else {
            throw new RuntimeException("Polynom kann nicht erzeugt werden!");
        }
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) {
        // A prefix does not change the polynomial's unit, so the operand's unit is used.
        return param.calcPolynomEinheit(varName);
    }

    /**
     * @return Gibt den Wert des Symbols zurück
     */
    public CalcErgebnis getParam() {
        return param;
    }

    /**
     * legt den Wert des Symbols fest
     * @param param Wert
     */
    public void setParam(CalcErgebnis param) {
        // No null check, unlike the main constructor.
        this.param = param;
    }

    /**
     * Leaves the operand null. setParam must be called before any method that uses the operand.
     */
    public SymbolPrefix() {
    }
}
