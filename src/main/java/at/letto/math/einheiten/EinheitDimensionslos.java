package at.letto.math.einheiten;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Grundeinheit die dimensionslos ist!
 * Diese Klasse ist immer dimensionslos und verwendet EINS als SI Einheit.
 */
@Getter
@Setter
@NoArgsConstructor
public class EinheitDimensionslos extends GrundEinheit {

    /**
     * kombinierbar mit anderen Einheiten???
     * Nicht kombinierbare Einheiten dürfen nur alleine verwendet werden.
     */
    boolean kombinierbar = false;

    /**
     * Konstruktor dimensionslose Einheiten werden immer mit der SI Einheit EINS ohne Vorsatz als Einheit in Berechnungen verwendet!
     *
     * @param zeichen   Einheitenzeichen
     * @param Bezeichnung   lange Einheitenbezeichnung
     * @param faktor    Faktor zur SI Einheit (EINS)
     * @param tex   Darstellung als Tex
     */
    public EinheitDimensionslos(String zeichen, String Bezeichnung, double faktor, String tex) {
        // The dimension, SI unit and prefix are always EINS, so only faktor separates this unit
        // from plain 1.
        super(EINS.calcDimension(), zeichen, Bezeichnung, EinheitenVielfache.SI.EINS, faktor, EINS, tex, EinheitenVielfache.SI.EINS);
    }


    /**
     * Konstruktor dimensionslose Einheiten werden immer mit der SI Einheit EINS ohne Vorsatz als Einheit in Berechnungen verwendet!
     *
     * @param zeichen   Einheitenzeichen
     * @param Bezeichnung   lange Einheitenbezeichnung
     * @param faktor    Faktor zur SI Einheit (EINS)
     * @param tex   Darstellung als Tex
     * @param kombinierbar  mit anderen Einheiten kombinierbar
     */
    public EinheitDimensionslos(String zeichen, String Bezeichnung, double faktor, String tex, boolean kombinierbar) {
        // The four-argument constructor leaves kombinierbar false, so such a unit can only appear
        // on its own with exponent 1.
        super(EINS.calcDimension(), zeichen, Bezeichnung, EinheitenVielfache.SI.EINS, faktor, EINS, tex, EinheitenVielfache.SI.EINS);
        this.kombinierbar = kombinierbar;
    }

    /**
     * Darf sich die dimensionslose Einheit mit anderen Einheiten zusammen befinden???
     *
     * @return true wenn kombinierbar
     */
    @Override
    public boolean kombinierbar() {
        return kombinierbar;
    }


    /**
     * Einheit ohne Prefix errechnen
     *
     * @return diese Einheit
     */
    @Override
    public GrundEinheit calcEinheitWithoutPrefix() {
        return this;
    }

    /**
     * Wurzelziehen mit Potenz p
     *
     * @param p Wurzelexponent
     * @return EINS
     */
    @Override
    public Einheit sqrt(int p) {
        // Any root of a dimensionless unit gives EINS, which drops this unit's factor.
        return Einheit.EINS;
    }

    @Override
    public Einheit calcOptimalEinheit(String Formelzeichen, double d) {
        // A dimensionless unit is never swapped for another unit, whatever Formelzeichen and d
        // are.
        return this;
    }

}
