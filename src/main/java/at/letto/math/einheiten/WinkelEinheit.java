package at.letto.math.einheiten;

import lombok.NoArgsConstructor;

/**
 * Einheit eines Winkels z.B. ° oder rad.
 * Winkel haben die Dimension von Einheit.WINKEL, die SI-Einheit ist WINKEL (Radiant),
 * in Berechnungen sind sie dimensionslos (RechenEinheit.WINKEL ist EINS).
 * Im Gegensatz zu dimensionslosen Einheiten sind Winkel mit anderen Einheiten kombinierbar (z.B. °/s).
 */
@NoArgsConstructor
public class WinkelEinheit extends GrundEinheit {

    /**
     * Konstruktor
     *
     * @param zeichen     Einheitenzeichen
     * @param Bezeichnung lange Einheitenbezeichnung
     * @param faktor      Faktor zum Radiant
     * @param tex         Darstellung als Tex
     * @param vielfache   Liste der möglichen Vielfachen
     */
    public WinkelEinheit(String zeichen, String Bezeichnung, double faktor, String tex, EinheitenVielfache... vielfache) {
        // Every angle unit takes its dimension and base unit from WINKEL and uses the prefix EINS.
        // Only faktor differs between them: for a degree it would be pi/180, about 0.01745 rad.
        super(WINKEL.calcDimension(), zeichen, Bezeichnung, EinheitenVielfache.SI.EINS, faktor, WINKEL, tex, vielfache);
    }

}
