/*
 * The under and over scripts are converted into full EAtom trees even though the output never uses
 * them, so any construct inside them still goes through TexFormularToEAtom.parse.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.UnderOverAtom;

/**
 * Converts the base and the scripts above and below and reads their spacing, units and size flags,
 * yet only the base is written.
 */
public class EAtomUnderOver extends EAtom {

    private EAtom base;
    private EAtom under,over;
    private float underSpace,overSpace;
    private int   underUnit,overUnit;
    private boolean underScriptSize, overScriptSize;

    public EAtomUnderOver(UnderOverAtom atom)  {
        underSpace = ObjectFieldParser.getFloatField(atom,"underSpace");
        overSpace  = ObjectFieldParser.getFloatField(atom,"overSpace");
        underUnit  = ObjectFieldParser.getIntField(atom,"underUnit");
        overUnit   = ObjectFieldParser.getIntField(atom,"overUnit");
        underScriptSize = ObjectFieldParser.getBooleanField(atom, "underScriptSize");
        overScriptSize = ObjectFieldParser.getBooleanField(atom, "overScriptSize");

        // The text depends on the base alone. For example, a base that writes x with scripts that
        // write 1 and n still yields just x.
        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
        under = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"under"));
        over = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"over"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        base.toParserString(sb);
    }
}
