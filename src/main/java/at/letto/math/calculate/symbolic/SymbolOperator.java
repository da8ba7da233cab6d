/*
 * Base for symbolic operator nodes that hold an operator string, a binding priority and an
 * associativity, and render their operands as plain text or TeX with brackets only where needed.
 * Subclasses call Klammer or KlammerTex for each operand, passing its position, counted from one,
 * and the operand count. A private decision method compares the operand's priority with this
 * operator's and then applies the associativity rule. A second private method wraps the text
 * unless it is a plain number or name.
 */
package at.letto.math.calculate.symbolic;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Operator;

import java.util.regex.Pattern;

public abstract class SymbolOperator extends CalcSymbol {

	public String operator;
	protected int priority;
	protected Operator.ASSOZIATIV assoziativ;

	public SymbolOperator(String operator, int priority, Operator.ASSOZIATIV assoziativ) {
		this.operator = operator;
		this.priority = priority;
		this.assoziativ = assoziativ;
	}

	private String setKlammer(boolean tex, String inhalt) {
		// Decimal numbers, optionally with an exponent that carries an explicit sign, stay bare,
		// e.g. "3.5e+2" or ".5"; "1e5" has no sign and gets brackets.
		if (Pattern.compile("^((\\d*\\.?\\d+[eE][+\\-]\\d+)|(\\d*\\.?\\d+))$").matcher(inhalt).find()) {
			return inhalt;
		} else if (Pattern.compile("^\\%?[a-zA-Z0-9]+$").matcher(inhalt).find()) {
			return inhalt;
		} else {
			if (tex) {
				return "\\left( "+inhalt+"\\right) ";
			} else {
				return "("+inhalt+")";
			}
		}
	}

	private boolean setKlammer(CalcErgebnis p, int paramCount, int paramAnz, PrintPrecision printPrec) {
		int priority = p.priority();
		if (p instanceof CalcNumerical cn) {
			if (cn.isNegativ() && !(cn instanceof CalcNumericAlgebra)) { // CalcNumericAlgebra ist auch negativ - bleibt aber priority der Algebra - da plus minus mit Klammer auszugeben
				// A negative plain number acts as priority 45. It is printed bare as the first
				// operand; elsewhere, with this operator at priority 50, 45 < 50 brings brackets.
				priority = 45;
				if (paramCount == 1) return false;
			}
		}
		// An operand that binds tighter never needs brackets.
		if (priority > this.priority()) return false;
		if (priority == this.priority()) {
			// At equal priority, LINKS brackets every operand but the first, RECHTS every operand
			// but the last, and the two ...ASSOZIATIV values bracket none.
			switch (this.assoziativ) {
				case LINKS:
					if (paramCount > 1) return true;
					return false;
				case LINKSASSOZIATIV:
					return false;
				case RECHTS:
					if (paramCount < paramAnz) return true;
					return false;
				case RECHTSASSOZIATIV:
					return false;
				default:
					return true;
			}
		}
		return true;
	}
	protected String Klammer(CalcErgebnis p, int paramCount, int paramAnz, PrintPrecision printPrec) {
		if (this.setKlammer(p, paramCount, paramAnz, printPrec)) {
			return this.setKlammer(false, p.toString(printPrec));
		} else {
			return p.toString(printPrec);
		}
	}

	protected String KlammerTex(CalcErgebnis p, int paramCount, int paramAnz, PrintPrecision printPrec) {
		if (this.setKlammer(p, paramCount, paramAnz, printPrec)) {
			return this.setKlammer(true, p.toTex(printPrec));
		} else {
			return p.toTex(printPrec);
		}
	}

	/**
	 * Same rule as the PrintPrecision overload; keep both in step.
	 */
	private boolean setKlammer(CalcErgebnis p, int paramCount, int paramAnz, ZielEinheit ze) {
		int priority = p.priority();
		if (p instanceof CalcNumerical cn) {
			if (cn.isNegativ() && !(cn instanceof CalcNumericAlgebra)) { // CalcNumericAlgebra ist auch negativ - bleibt aber priority der Algebra - da plus minus mit Klammer auszugeben
				priority = 45;
				if (paramCount == 1) return false;
			}
		}
		if (priority > this.priority()) return false;
		if (priority == this.priority()) {
			switch (this.assoziativ) {
				case LINKS:
					if (paramCount > 1) return true;
					return false;
				case LINKSASSOZIATIV:
					return false;
				case RECHTS:
					if (paramCount < paramAnz) return true;
					return false;
				case RECHTSASSOZIATIV:
					return false;
				default:
					return true;
			}
		}
		return true;
	}
	protected String Klammer(CalcErgebnis p, int paramCount, int paramAnz, ZielEinheit ze) {
		// Sets onlyNumber on the caller's object, and it stays false after the call.
		ze.onlyNumber = false;
		if (this.setKlammer(p, paramCount, paramAnz, ze)) {
			return this.setKlammer(false, p.toString(ze));
		} else {
			return p.toString(ze);
		}
	}

	protected String KlammerTex(CalcErgebnis p, int paramCount, int paramAnz, ZielEinheit ze) {
		ze.onlyNumber = false;
		if (this.setKlammer(p, paramCount, paramAnz, ze)) {
			return this.setKlammer(true, p.toTex(ze));
		} else {
			return p.toTex(ze);
		}
	}

	@Override
	public boolean isBruchRat() {
		return false;
	}

	@Override
	public int priority() {
		return priority;
	}

	public String getOperator() {
		return operator;
	}

	public int getPriority() {
		return priority;
	}

	public Operator.ASSOZIATIV getAssoziativ() {
		return assoziativ;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setAssoziativ(Operator.ASSOZIATIV assoziativ) {
		this.assoziativ = assoziativ;
	}

	/**
	 * Leaves the fields at their defaults. With a null assoziativ, the switch throws when the
	 * priorities are equal.
	 */
	public SymbolOperator() {
	}

}
