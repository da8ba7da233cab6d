/*
 * Stands for a jlatexmath logo atom with no formula content, so nothing is written.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.EAtom;

import org.scilab.forge.jlatexmath.GeoGebraLogoAtom;

public class EAtomGeoGebraLogo extends EAtom {
    public EAtomGeoGebraLogo(GeoGebraLogoAtom atom) {
    }

    @Override
    public void toParserString(StringBuilder sb) {
    }
}
