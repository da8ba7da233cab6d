/*
 * Decides whether an actual result matches an expected one by optimizing both with the same
 * parameters and scoring one against the other.
 */
package at.letto.math.calculate;

import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.enums.Score;

public class CalcCompare {

    public static boolean equals(CalcErgebnis soll, CalcErgebnis ist) {
        return equals(soll, ist, new CalcToleranz());
    }

    public static boolean equals(CalcErgebnis soll, CalcErgebnis ist, CalcToleranz tol) {
        // This ZielEinheit set to ORDER is the one passed on below.
        ZielEinheit ze = new ZielEinheit();
        ze.setOptmode(ZielEinheit.OPTMODE.ORDER);
        return equals(soll,ist,tol,ze);
    }

    /**
     * Both sides are optimized using the target unit's optimization mode before scoring. The
     * result is true only when the scoring status is Score.OK, so any partial score counts as
     * false.
     */
    public static boolean equals(CalcErgebnis soll, CalcErgebnis ist, CalcToleranz tol, ZielEinheit ze) {
        CalcParams cp = new CalcParams(ze.getOptmode());
        ist = ist.optimize(cp);
        soll= soll.optimize(cp);
        var scoreInfoDto = ScoreTools.scoreAnswer(null, ist.toString(), ist, soll, ze, 1.0, tol, null, 0.0, false);
        return scoreInfoDto.getStatus()== Score.OK;
    }

}
