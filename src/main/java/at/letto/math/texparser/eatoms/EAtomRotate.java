/*
 * Converts a RotateAtom by copying its double angle, int option and unit codes, and float x and y,
 * then converting its base atom. Only the base reaches the parser string, so the rotated content
 * is written as if unrotated.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.RotateAtom;

public class EAtomRotate extends EAtom {

	private EAtom base;
	private double angle;
	/**
	 * The -1 initializer is always replaced by the constructor's read of option.
	 */
	private int option=-1;
	private int xunit;
	private int yunit;
	private float x;
	private float y;

	public EAtomRotate(RotateAtom atom) {
		angle = ObjectFieldParser.getDoubleField(atom,"angle");
		option = ObjectFieldParser.getIntField(atom,"option");
		xunit = ObjectFieldParser.getIntField(atom,"xunit");
		yunit = ObjectFieldParser.getIntField(atom,"yunit");
		x = ObjectFieldParser.getFloatField(atom,"x");
		y = ObjectFieldParser.getFloatField(atom,"y");
		base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
	}

	@Override
	public void toParserString(StringBuilder sb) {
		base.toParserString(sb);
	}

}
