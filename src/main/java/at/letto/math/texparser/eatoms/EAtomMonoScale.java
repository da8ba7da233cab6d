/*
 * Extends the EAtomScale conversion. The superclass constructor reads the scale fields and
 * converts the base, then factor is read. The output comes entirely from EAtomScale.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.ObjectFieldParser;

import org.scilab.forge.jlatexmath.MonoScaleAtom;

public class EAtomMonoScale  extends EAtomScale {

	private float factor;

	public EAtomMonoScale(MonoScaleAtom arg) {
		super(arg);
		factor = ObjectFieldParser.getFloatField(arg,"factor");
	}

	@Override
	public void toParserString(StringBuilder sb) {
		super.toParserString(sb);
	}

}
