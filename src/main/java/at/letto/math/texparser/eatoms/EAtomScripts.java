/*
 * Converts a ScriptsAtom into base, subscript and superscript EAtoms plus an alignment code. It
 * writes them in the parser's script notation: the subscript follows _, and the superscript is
 * wrapped in ^( and ).
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.ScriptsAtom;

public class EAtomScripts extends EAtom {

	private EAtom base;
	private EAtom subscript;
	private EAtom superscript;
	private int align = 0;

	public EAtomScripts(ScriptsAtom arg) {
		align = ObjectFieldParser.getIntField(arg,"align");
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"base"));
		subscript = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"subscript"));
		superscript = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(arg,"superscript"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		if (base instanceof EAtomTyped) {
		}
		// With both scripts, base x, subscript 1 and superscript 2 give x_1^(2). The subscript is
		// written without parentheses.
		if (subscript!=null) {
			if (superscript!=null) {
				base.toParserString(sb);
				sb.append("_");
				subscript.toParserString(sb);
				sb.append("^(");
				superscript.toParserString(sb);
				sb.append(")");
				return;
			} else {
				base.toParserString(sb);
				sb.append("_");
				subscript.toParserString(sb);
				return;
			}
		} else if (superscript!=null) {
			base.toParserString(sb);
			// The superscript is written to a separate builder first, so the complete ^(...) text
			// can be tested before anything is appended to sb.
			StringBuilder sb1 = new StringBuilder();
			sb1.append("^(");
			superscript.toParserString(sb1);
			sb1.append(")");
			String s = sb1.toString();
			// Sonderfall ^(circ) ist wegen der Schreibweise 45° vorgesehen
			if (s.equals("^(circ)")) sb.append("\u00b0");
			else sb.append(s);
		} else {
			base.toParserString(sb);
		}
	}

}
