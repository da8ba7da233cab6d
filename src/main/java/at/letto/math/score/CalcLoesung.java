/*
 * Computes the reference solution of a question from its formula and converts it to the type that
 * the target unit's mode demands. calcLoesung builds the variables from the dataset values,
 * Q<number> entries and Maxima constants, evaluates the formula through the shared parser cache,
 * then checks or converts the result per mode. When a search pattern is not met it evaluates again
 * with other optimisation settings, and finally attaches the target unit. Exceptions from
 * evaluation are caught and turned into a CalcError value.
 */
package at.letto.math.score;

import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.LettoDatasetDefinition;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.ParserCache;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.html.HTMLtool;
import at.letto.tools.logging.LettoLoggerInterface;
import at.letto.tools.threads.LettoTimer;

import java.util.List;

public class CalcLoesung {

    public static CalcErgebnis calcLoesung(VarHash ds, String loesung, ZielEinheit zielEinheit, CalcToleranz toleranz, CalcParamsQuestionInfo qp, VarHash maximaConst, List<LettoDatasetDefinition> letto_ds, boolean useSymbolicMode, boolean preCalc, LettoLoggerInterface logger, StringBuilder sbHtmlParserOutput) {
        CalcErgebnis erg = null;
        // The optimisation mode comes from the target unit, and the calculation runs in LOESUNG
        // mode.
        CalcParams cp=new CalcParams(zielEinheit.calcOptmodeLoesung(),CALCMODE.LOESUNG, toleranz, qp, true,useSymbolicMode);
        try {
            VarHash vars = zielEinheit.getVars(ds);
            // Dataset entries named Q followed by digits, such as Q3, are added even when the
            // target unit did not select them; keys already present are kept.
            for (String key : ds.keySet()) {
                if (key.matches("^Q\\d+$") && !vars.containsKey(key)) vars.putGet(ds, key);
            }
            vars.addHashtableCalcErgebnis(maximaConst);
            // setVars and setSymbolicMode return a CalcParams that is assigned back, so the
            // returned object is the one used later.
            cp=cp.setVars(vars);
            // Symbolic mode is switched on when the target unit has a search pattern or the caller
            // asks for it.
            cp=cp.setSymbolicMode(zielEinheit.isSuchMuster() || useSymbolicMode);
            if (preCalc) {
                erg=ParserCache.getCache().calculate(loesung,new VarHash(),cp);
            } else {
                erg=ParserCache.getCache().calculate(loesung,vars,cp);
            }
            erg = ParserCache.getCache().calculate(loesung,vars,cp);
            // Display output: the formula evaluated without optimisation, an arrow, and the result
            // in green.
            if (sbHtmlParserOutput!=null) {
                CalcErgebnis berechnungsformel = ParserCache.getCache().calculate(loesung, vars, cp.setOptmode(ZielEinheit.OPTMODE.NONE));
                sbHtmlParserOutput.append(berechnungsformel.toStringUnquoted() + " -&gt; " + HTMLtool.colorText(erg.toStringUnquoted(), "green") + " ");
            }
        } catch (Exception e) {
            // The error carries the exception message and continues through the mode checks like
            // any other result.
            erg = new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,e.getMessage());
        }
        LettoTimer.checkInterrupt();

        // Each mode accepts only certain result types; anything else is replaced by a CalcError
        // stating the requirement.
        switch (zielEinheit.getMode()) {
            case BIN: case DATETIME: case DATE: case TIME: case HEX: case IP: case LONG: if (erg==null || !(erg instanceof CalcLong)) erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Im Einheiten Mode "+zielEinheit.getMode().toString()+" muss das Ergebnis eine Ganzzahl sein!"); break;
            // A result that is neither fraction nor integer is first optimised with ORDER, which
            // may reduce it to one, before the type check.
            case RATIONAL: if (!(erg instanceof CalcRational || erg instanceof CalcLong)) {
                erg=erg.optimize(cp.setOptmode(ZielEinheit.OPTMODE.ORDER));
            }
                if (erg==null || (!(erg instanceof CalcLong) && !(erg instanceof CalcRational))) erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Im Einheiten Mode "+zielEinheit.getMode().toString()+" muss das Ergebnis eine Ganzzahl oder ein Bruch von Ganzzahlen sein!");
                break;
            case COLOR:
                // A real number is accepted as a colour and stored as CalcDouble; complex values
                // are rejected.
                if (erg==null || !(erg instanceof CalcNumerical)) {
                    erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Ergebnis ist nicht als Farbcode interpretierbar!");
                } else {
                    if (erg instanceof CalcComplexEinheit || erg instanceof CalcComplex) erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"komplexe Zahl ist nicht als Farbcode interpretierbar!");
                    else erg=new CalcDouble(erg.toDouble());
                }
                break;
            case FLOAT:
                // The first check rejects non-numbers, the second rejects numbers that carry a
                // unit.
                if (erg instanceof CalcNumerical) {} else erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Das Ergebnis muss ein Zahlenwert sein!");
                if (erg instanceof CalcPhysical) erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Das Ergebnis muss ein Zahlenwert ohne Einheit sein!");
                break;
            // These modes accept any non-null result.
            case NORMAL: case DEG: if (erg==null) erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Das Ergebnis muss ein Zahlenwert sein!"); break;
            case EINHEIT:
                if (erg instanceof CalcNumerical) {} else erg=new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,"Das Ergebnis muss ein Zahlenwert sein!");
                // A plain number gets the target unit attached unless that unit is dimensionless;
                // for example 2.5 with such a unit becomes a CalcDoubleEinheit of 2.5 in it, and a
                // complex value becomes a CalcComplexEinheit.
                if (erg instanceof CalcDouble || erg instanceof CalcComplex || erg instanceof CalcLong || erg instanceof CalcRational) {
                    Einheit e=zielEinheit.getEinheit();
                    if (e!=null && !e.equalsDimension(Einheit.EINS)) {
                        if (erg instanceof CalcComplex) {
                            erg=new CalcComplexEinheit(erg.toComplex(),new RechenEinheitNumeric(e),e);
                        } else {
                            erg=new CalcDoubleEinheit(erg.toDouble(),new RechenEinheitNumeric(e),e);
                        }
                    }
                }
                break;
        }

        // The variables here come only from the target unit and the Maxima constants, without the
        // Q entries. The optimised and the unoptimised result are tried in that order and the
        // first that fits the pattern is kept; if neither fits, a pattern error shows the result
        // beside the pattern.
        if (zielEinheit.isSuchMuster() && !zielEinheit.testSchuelereingabeSuchmuster(erg.toString())) {
            try {
                VarHash vars = zielEinheit.getVars(ds);
                vars.addHashtableCalcErgebnis(maximaConst);
                CalcErgebnis erg1 = ParserCache.getCache().calculate(loesung,vars,cp);
                CalcErgebnis ergNoOpt = ParserCache.getCache().calculate(loesung,vars,cp.setOptmode(ZielEinheit.OPTMODE.NONE));
                if (zielEinheit.testSchuelereingabeSuchmuster(erg1.toString())) {
                    erg=erg1;
                } else if (zielEinheit.testSchuelereingabeSuchmuster(ergNoOpt.toString())) {
                    erg=ergNoOpt;
                } else {
                    erg=new CalcError(CalcError.Fehler.MUSTERFEHLER,erg.toString() + "<->" + zielEinheit.calcSuchmuster());
                }
            } catch (Exception e) {
                erg = new CalcError(CalcError.Fehler.BERECHNUNGSFEHLER,e.getMessage());
            }
        }
        zielEinheit.addDatasets(letto_ds);

        // STRING mode turns any non-string result into its text without quotes.
        if (zielEinheit.getMode()== ZielEinheit.MODE.STRING && !(erg instanceof CalcString)) erg=new CalcString(erg.toStringUnquoted());
        // The target unit is attached last, to whatever result or error was reached.
        erg=erg.setZielEinheit(zielEinheit);
        return erg;
    }

}
