package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;
import at.letto.math.texparser.ObjectFieldParser;
import at.letto.math.texparser.TexFormularToEAtom;

import org.scilab.forge.jlatexmath.UnderOverArrowAtom;

/**
 * Converts the base and both arrow labels and reads their spacing, units and size flags, yet only
 * the base is written.
 */
public class EAtomUnderOverArrow extends EAtom {

    private EAtom base;
    private EAtom under,over;
    private float underSpace,overSpace;
    private int   underUnit,overUnit;
    private boolean underScriptSize, overScriptSize;

    /**
     * Every label is converted even though it is never output, so a failure while converting the
     * under or over label still aborts construction.
     */
    public EAtomUnderOverArrow(UnderOverArrowAtom atom)  {
        underSpace = ObjectFieldParser.getFloatField(atom,"underSpace");
        overSpace  = ObjectFieldParser.getFloatField(atom,"overSpace");
        underUnit  = ObjectFieldParser.getIntField(atom,"underUnit");
        overUnit   = ObjectFieldParser.getIntField(atom,"overUnit");
        underScriptSize = ObjectFieldParser.getBooleanField(atom, "underScriptSize");
        overScriptSize = ObjectFieldParser.getBooleanField(atom, "overScriptSize");

        base = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"base"));
        under = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"under"));
        over = TexFormularToEAtom.parse(ObjectFieldParser.getAtomField(atom,"over"));
    }

    @Override
    public void toParserString(StringBuilder sb) {
        // The under and over labels are left out, so an arrow with labels gives the same output as
        // its bare base.
        base.toParserString(sb);
    }
}
