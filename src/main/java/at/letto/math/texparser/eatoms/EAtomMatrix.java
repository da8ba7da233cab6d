/*
 * Converts a MatrixAtom into an EAtom grid. The constructor copies the position, type and flag
 * fields, converts each vertical-line atom under its original integer key, and wraps the cell
 * array in ArrayOfEAtoms. toParserString writes only the cells, as nested bracket lists.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.scilab.forge.jlatexmath.ArrayOfAtoms;
import org.scilab.forge.jlatexmath.MatrixAtom;
import org.scilab.forge.jlatexmath.VlineAtom;

public class EAtomMatrix extends EAtom {
	
	private ArrayOfEAtoms matrix;
	private int[] position;
	private Map<Integer, EAtomVline> vlines = new HashMap<>();
	private int type;
	private boolean isPartial;
	private boolean spaceAround;

	public EAtomMatrix(MatrixAtom ma) {
		position    = (int[]) ObjectFieldParser.getField(ma,"position");
		type        = ObjectFieldParser.getIntField(ma,"type");    
		isPartial   = ObjectFieldParser.getBooleanField(ma,"isPartial");
		spaceAround = ObjectFieldParser.getBooleanField(ma,"spaceAround");
		Map<Integer,VlineAtom> vl = (Map<Integer,VlineAtom>) ObjectFieldParser.getField(ma,"vlines");
		for(Integer key : vl.keySet()) {
			vlines.put(key, new EAtomVline(vl.get(key)));
		}
		ArrayOfAtoms m  = (ArrayOfAtoms)ObjectFieldParser.getField(ma,"matrix");
		matrix = new ArrayOfEAtoms(m);
	}

	@Override
	public void toParserString(StringBuilder sb) {
		// Each row and each cell gets its own bracket pair, so a 2x2 matrix with cells a, b, c, d
		// yields [[[a][b]][[c][d]]], and a matrix with no rows yields [].
		sb.append('[');
		for(LinkedList<EAtom> la : matrix.array) {
			sb.append('[');
			for( EAtom x : la) {
				sb.append("[");
				x.toParserString(sb);
				sb.append("]");
			}
			sb.append(']');
		}
		sb.append(']');
	}

}
