/*
 * Evaluates a question's Maxima field and derives the solution text of every answer, using either
 * an external Maxima process or the internal parser. First the field is rewritten. Vector and
 * matrix dataset variables get element-wise definitions, declarations are prepended, and units and
 * constants are stripped or replaced, with the extracted assignments collected in a side table.
 * After the field runs, its variables are merged with dataset and constant values into the
 * question's vars, mvars and varsMaxima tables, which the per-answer pass then reads and extends
 * in subquestion order. Results, warnings and timing go back to the question as HTML, and the
 * calculator is closed before each return.
 */
package at.letto.math.score;

import at.letto.globalinterfaces.CalcMaximaAnswerInterface;
import at.letto.globalinterfaces.CalcMaximaDatasetInterface;
import at.letto.globalinterfaces.CalcMaximaQuestionInterface;
import at.letto.globalinterfaces.CalcMaximaSubQuestionInterface;
import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.LettoDatasetDefinition;
import at.letto.globalinterfaces.LettoQuestion;
import at.letto.math.CalcMaxima;
import at.letto.math.MaximaLine;
import at.letto.math.MaximaTools;
import at.letto.math.PARSER;
import at.letto.math.UnitDefinitions;
import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.ParserCache;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.plugins.PluginInfo;
import at.letto.math.PluginMaximaCalcMode;
import at.letto.tools.JSON;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.logging.LettoLoggerInterface;

import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import uk.ac.ed.ph.jacomax.MaximaTimeoutException;

/**
 * Holds only static helpers; all working state lives in the question object and in the local
 * tables of one calc call.
 */
public class QuestionCalcMaxima {

    /**
     * Maxima-Feld berechnen mit dem Standard-Maxima
     *
     * @param qcm Fragenobjekt
     * @param questionInfo Infos der Berechnung
     * @param lettoQuestion LettoQuestion
     * @param logger Logger für Ausgaben
     * @param maximaChangeAllowed Maxima-Feld darf verändert werden
     */
    public static void calc(CalcMaximaQuestionInterface qcm, CalcParamsQuestionInfo questionInfo, LettoQuestion lettoQuestion, LettoLoggerInterface logger, boolean maximaChangeAllowed) {
        // A null path makes the other overload use the CalcMaxima constructor that takes no path.
        calc(null, qcm, questionInfo, lettoQuestion, logger, maximaChangeAllowed);
    }

    /**
     * Maxima-Feld berechnen
     *
     * @param maximaPath Pfad zur Maxima-Exe
     * @param qcm Fragenobjekt
     * @param questionInfo Infos der Berechnung
     * @param lettoQuestion LettoQuestion
     * @param logger Logger für Ausgaben
     * @param maximaChangeAllowed Maxima-Feld darf verändert werden
     */
    public static void calc(String maximaPath, CalcMaximaQuestionInterface qcm, CalcParamsQuestionInfo questionInfo, LettoQuestion lettoQuestion, LettoLoggerInterface logger, boolean maximaChangeAllowed) {

        // Prefix for every log line of this run, identifying the question by id, name and type.
        final String loginfo = "QuestionCalcMaxima : id=" + qcm.cmGetQuestionId() + " name=" + qcm.cmGetName() + " type=" + qcm.cmQuestionType() + " : ";
        // Start time; the statistics split the elapsed time into the Maxima-field phase and the
        // solution phase.
        long time_start = System.currentTimeMillis();

        // Setze vars und varsMaxima
        VarHash vars = qcm.getVars();
        VarHash cvars = qcm.getCvars();
        // mvars and varsMaxima are replaced by fresh tables so that nothing from a previous run
        // survives; both are rebuilt again after the field has run.
        qcm.setMvars(new VarHash());
        VarHash mvars = qcm.getMVars();
        qcm.setVarsMaxima(new VarHash());
        VarHash varsMaxima = qcm.getVarsMaxima();

        // With precalculation the texts of calculated answers are cleared, so a result from an
        // earlier run is not taken as the answer text.
        if (qcm.cmPrecalc()) {
            qcm.cmSubquestions().stream()
                    .filter(sq -> sq.getMode().equals(SQMODE.CALCULATED))
                    .forEach(sq -> sq.cmAnswers().forEach(a -> a.setText("")));
        }

        // Collects HTML warnings and messages across the whole run; it is put in front of every
        // result written back to the question.
        String ret = "";
        // Local working copy of the field; all rewriting below acts on this copy.
        String MaximaFeld = qcm.cmGetMaxima();
        List<LettoDatasetDefinition> datasets = qcm.datasetList();
        boolean isVectorRechnung = false;

        // Receives the element names generated by setMaximaFeld.
        Vector<String> varlist = new Vector<>();
        // Each dataset definition passes through setMaximaFeld in list order. Each call prepends
        // its lines, so the definitions of the last dataset end up first in the field.
        for (CalcMaximaDatasetInterface def : qcm.datasetDefinitionList()) {
            // ist einer der Datensätze ein CalcVector oder CalcMatrix dann muss mit Vektorrechnung gearbeitet werden
            // und außerdem sind eine entsprechende Deklaration und die Angabe in Feldnotation notwendig
            MaximaFeld = setMaximaFeld(qcm, def, MaximaFeld, varlist);
            // Only the value at index 0 decides the dataset's kind, and a single vector or matrix
            // is enough to switch on vector handling.
            CalcErgebnis w = qcm.cmGetWert(def, 0);
            if ((w instanceof CalcVector) || (w instanceof CalcMatrix)) {
                isVectorRechnung = true;
            }

        }

        // The stored field receives only the element definitions; the load(vect) line, the
        // declarations and the unit rewriting added below stay in the local copy.
        if (maximaChangeAllowed) qcm.cmSetMaxima(MaximaFeld);

        // The vect package is loaded only when real Maxima runs; the internal parser receives the
        // field without that line.
        if (!qcm.cmSendToParser() && isVectorRechnung) {
            // bei Maxima die Erweiterung vect laden
            MaximaFeld = "load(vect)\n" + MaximaFeld;
        }

        // Without precalculation the dataset variables stay symbolic inside Maxima, so each is
        // declared by its kind; for example, a matrix M gives declare(M,nonscalar).
        if (!qcm.cmPrecalc()) {
            // bei nicht Vorberechnung werden alle Datensatz-Variablen in Maxima deklariert
            for (CalcMaximaDatasetInterface def : qcm.datasetDefinitionList()) {
                MaximaFeld = addDeclaration(qcm.cmGetWert(def, 0), def.getName(), MaximaFeld);
            }
        }
        // Plugins may rewrite the complete field; the mode object tells them whether Maxima or the
        // parser runs and whether precalculation is on.
        MaximaFeld = PluginInfo.reloadMaximaFull(lettoQuestion, MaximaFeld, new PluginMaximaCalcMode(!qcm.cmSendToParser(),qcm.cmPrecalc()));

        // maximaVars is filled only after the field has run. maximaVarsMitEH collects the unit and
        // constant assignments extracted while rewriting the answer fields and the main field.
        VarHash maximaVars = null;
        VarHash maximaVarsMitEH = new VarHash();

        // Maxima-Felder der Antworten vorbereiten
        for (CalcMaximaSubQuestionInterface sq : qcm.cmSubquestions()) {
            for (CalcMaximaAnswerInterface a : sq.cmAnswers()) {
                // Each answer works on a copy of its Maxima expression, so the rewriting below
                // leaves the stored expression untouched.
                a.cmSetMaximaSubFeld(a.getMaxima());

                // ":" bedeutet Berechnung mit Parser
                if (!qcm.cmSendToParser() && (!a.cmGetMaximaSubFeld().startsWith(":"))) {
                    // Precalculation hands Maxima plain numbers, so units are removed; otherwise
                    // units and constants are replaced. In both cases the extracted assignments
                    // land in maximaVarsMitEH.
                    if (qcm.cmPrecalc()) {
                        // bei Vorberechnung einfache Zahlen ohne Einheiten in Maxima
                        a.cmSetMaximaSubFeld(MaximaTools.maximaRemoveUnits(a.cmGetMaximaSubFeld(), maximaVarsMitEH));
                    } else {
                        a.cmSetMaximaSubFeld(MaximaTools.maximaReplaceEinheitenUndKonstante(a.cmGetMaximaSubFeld(), maximaVarsMitEH));
                    }
                }
            }
        }

        CalcMaxima m = null;
        // The parser flag selects the internal engine. Otherwise Maxima runs, from the given path
        // or, when the path is null, through the constructor without a path.
        if (qcm.cmSendToParser()) {
            m = new CalcMaxima(PARSER.INTERN, qcm.cmUseSymbolicMode(), questionInfo);
        } else {
            if (maximaPath==null) m= new CalcMaxima(PARSER.MAXIMA, qcm.cmUseSymbolicMode(), questionInfo);
            else m = new CalcMaxima(maximaPath, PARSER.MAXIMA, qcm.cmUseSymbolicMode(), questionInfo);
        }
        MaximaLine erg = null;
        try {
            // Maxima-Feld durchrechnen
            if (!qcm.cmSendToParser()) {
                // The main field gets the same unit rewriting as the answers, and its assignments
                // go into the same table.
                if (qcm.cmPrecalc()) {
                    // einfache Zahlen ohne Einheiten in Maxima
                    // Zuweisungen (maximaVarsMitEH) ermitteln
                    // einsetzen in Feld!
                    MaximaFeld = MaximaTools.maximaRemoveUnits(MaximaFeld, maximaVarsMitEH);
                } else {
                    MaximaFeld = MaximaTools.maximaReplaceEinheitenUndKonstante(MaximaFeld, maximaVarsMitEH);
                }
                // Variablen für Maxima definieren
                for (String name : maximaVarsMitEH.keySet()) {
                    MaximaFeld = addDeclaration(maximaVarsMitEH.getErgebnis(name), name, MaximaFeld);
                }

            }

            // Only with precalculation are the dataset values handed to the calculator before the
            // run. With the percent-constant option the full vars table is used, otherwise cvars.
            if (qcm.cmPrecalc()) {
                if (qcm.cmSendToParser()) {
                    if (qcm.cmKonstanteMitProzent()) {
                        m.setVarsMaxima(vars, maximaVarsMitEH);
                    } else {
                        m.setVarsMaxima(cvars, maximaVarsMitEH);
                    }
                } else {
                    // With real Maxima the parser functions must be defined in the session before
                    // the variables are set and the field runs.
                    m.defineParserFunctions();

                    if (qcm.cmKonstanteMitProzent()) {
                        m.setVarsMaxima(vars, maximaVarsMitEH);
                    } else {
                        m.setVarsMaxima(cvars, maximaVarsMitEH);
                    }
                }
                erg = m.execute(MaximaFeld);

            } else {
                erg = m.execute(MaximaFeld);
            }

            // For a Moodle calculated question the first answer takes its expression from the
            // input of the returned line. An assignment like x:a+b splits into two parts and only
            // x is kept; any other input is copied whole.
            if (erg != null && qcm.cmQuestionType() == QuestionType.MoodleCalculated) {
                String x[] = erg.getIn().split(":");
                CalcMaximaAnswerInterface a = qcm.cmFirstAnswer();
                if (x.length == 2) {
                    a.setMaxima(x[0]);
                } else {
                    a.setMaxima(erg.getIn());
                }
            }

        } catch (MaximaTimeoutException e) {
            // On timeout the lines computed so far are still shown, the session is closed and the
            // run ends without touching the answers.
            qcm.cmSetMaximaResult(ret + m.getAllLinesHTML());
            m.close();
            qcm.cmSetMaximaResultErr("<h3>Maxima-Timeout</h3>Die Anfrage an Maxima hat zulange gedauert und wurde unterbrochen!");
            logger.error(loginfo + " -> Maxima-Timeout (" + (System.currentTimeMillis() - time_start) + "ms)");
            return;
        } catch (Exception e) {
            // Any other failure of the field is handled like a timeout, but with a
            // calculation-error message.
            qcm.cmSetMaximaResult(ret + m.getAllLinesHTML());
            m.close();
            qcm.cmSetMaximaResultErr("<h3>Berechnungsfehler im Maxima-Feld! Die Berechnung wurde abgebrochen");
            logger.error(loginfo + " -> Berechnungsfehler im Maxima, Abbruch (" + (System.currentTimeMillis() - time_start) + "ms)");
            return;
        }

        // Marks the end of the Maxima-field phase for the statistics.
        long time_maxima = System.currentTimeMillis();

        // Variables assigned by the field, read from the calculator after the run.
        maximaVars = m.getVars();

        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        // maximaVars mit Datensätzen ersetzen
        for (String varname : maximaVars.keySet()) {
            // The extracted unit and constant values are substituted numerically into each field
            // variable, and the result replaces the entry under the same name.
            maximaVars.put(varname, maximaVars.getErgebnis(varname).insertVars(maximaVarsMitEH, cp));
        }

        // Fresh parameters with symbolic mode off, used when units are assigned below.
        cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC)
                .setSymbolicMode(false); // ausgerechnet

        // Einheiten-Definitionen entnehmen ("//unit(u)=V")
        UnitDefinitions unitDefinitions = new UnitDefinitions(MaximaFeld);
        // Records whether the field itself had unit definitions, before the dataset and extracted
        // variables are added to the unit table.
        boolean hasUnitDefinitions = unitDefinitions.units.size() > 0;
        unitDefinitions.addUnits(vars);
        unitDefinitions.addUnits(maximaVarsMitEH);

        // Ausgabe der Einheiten
        StringBuilder htmlUnitDefinitions = new StringBuilder();
        boolean forceUnitOutput=false;

        // The unit report is built only for precalculation with real Maxima, the one case in which
        // units are lost during the run.
        if (qcm.cmPrecalc() && !qcm.cmSendToParser()) {
            // angabewerte mit Einheiten?? -> ja-> wenn noch keine Einheit da ist -> Warnung!
            htmlUnitDefinitions.append("<br><div style='font-family:Courier New;'>");

            // The unit-loss warning appears only when all of these hold: the field defines no
            // units, the field produced variables, and some input value in the extracted table or
            // in vars is physical and not unitless.
            if (!hasUnitDefinitions && maximaVars.size() > 0) {

                boolean hasUnits = false;
                for (String vname : maximaVarsMitEH.keySet())
                    if (!hasUnits && (maximaVarsMitEH.getErgebnis(vname) instanceof CalcPhysical) && !maximaVarsMitEH.getErgebnis(vname).isEinheitenlos())
                        hasUnits = true;
                for (String vname : vars.keySet())
                    if (!hasUnits && (vars.getErgebnis(vname) instanceof CalcPhysical) && !vars.getErgebnis(vname).isEinheitenlos())
                        hasUnits = true;

                if (hasUnits) {
                    htmlUnitDefinitions.append("<hr><h2 style='color:red;'>VORSICHT! Möglicher Verlust von Einheiten!</h2>");
                    htmlUnitDefinitions.append("<div>Sie verwenden VorBerechnung mit Maxima - da Maxima keine Einheiten unterstützt gehen alle Einheiten bei der Berechnung verloren!</div>");
                    htmlUnitDefinitions.append("<div>Angabewerte oder Maxima-Berechnung enthalten Einheiten - es sind jedoch keine Ergebnis-Einheiten angegeben -> möglicher Verlust der Einheit</div>");
                    htmlUnitDefinitions.append("<div>verwende zB.: <span style='color:blue;'>//unit(I*)=A</span> um alle Variablen die mit I beginnen auf die Einheit A zu setzen</div>");
                    htmlUnitDefinitions.append("<div style='color:blue;'>oder verwende den Parser (Haken bei Parser)!</div>");
                    // Forces the info block and the unit report into the error output even when
                    // Maxima reports no errors.
                    forceUnitOutput=true;
                }
            }
            htmlUnitDefinitions.append("<hr><h3 style='color:blue;'>aktuell ermittelte Einheiten:</h3>");
            // Applies the unit definitions to the field variables and appends the units found to
            // the report.
            unitDefinitions.replaceUnit(maximaVars, cp, htmlUnitDefinitions);
            htmlUnitDefinitions.append("</div>");
        }

        // Angabewerte und Maxima-Variablen speichern
        qcm.cmSetMaximaAngabe(maximaVarsMitEH.buildString() + ";::;" + maximaVars.buildString());

        // Parser Variablen neu berechnen
        vars = new VarHash();
        // vars is rebuilt from the constant variables only, dropping any previous content.
        qcm.setVars(vars);
        vars.addHashtableCalcErgebnis(cvars);

        //  Maxima ermittelte Parser-Variablen mit den CONST-Variablen (Eingabefelder) neu ermitteln
        boolean hasUnits = true; // nur aktueller Grund, ob eine Ziel-Einheit gesetzt werden muss
        // hasUnits stays true except in precalculation with real Maxima. There it becomes false
        // unless some value in vars or in the extracted table has a calculation unit other than
        // one. It later decides the missing-unit warning.
        if (qcm.cmPrecalc()) {
            // With precalculation the field results are already numeric, so varsMaxima and mvars
            // both become plain copies of the field variables.
            varsMaxima = new VarHash();
            qcm.setVarsMaxima(varsMaxima);
            varsMaxima.addHashtableCalcErgebnis(maximaVars);
            mvars = new VarHash();
            qcm.setMvars(mvars);
            mvars.addHashtableCalcErgebnis(maximaVars);

            if (!qcm.cmSendToParser()) {
                // alle Einheiten sind schon eingesetzt!
                hasUnits = false;
                for (String vname : vars.keyset()) {
                    CalcErgebnis e = vars.getErgebnis(vname);
                    if (e instanceof CalcPhysical && !e.rechenEinheit().isEins()) {
                        hasUnits = true;
                    }
                }
                for (String vname : maximaVarsMitEH.keyset()) {
                    CalcErgebnis e = maximaVarsMitEH.getErgebnis(vname);
                    if (e instanceof CalcPhysical && !e.rechenEinheit().isEins()) {
                        hasUnits = true;
                    }
                }
            }

        } else {
            // Without precalculation varsMaxima starts from the extracted assignments and gains
            // each field variable with those assignments inserted in Maxima mode.
            VarHash mc = maximaVarsMitEH;
            VarHash mv = maximaVars;
            varsMaxima.addHashtableCalcErgebnis(maximaVarsMitEH);
            cp = new CalcParams(ZielEinheit.OPTMODE.NONE, CALCMODE.MAXIMA, questionInfo);
            cp.setSymbolicMode(qcm.cmUseSymbolicMode());
            for (String name : mv.keySet()) {
                varsMaxima.putInsertVars(name, mv.get(name), mc, cp);
            }
            // mvars starts from cvars and gains each varsMaxima entry with cvars substituted, so
            // this is where dataset values enter the symbolic results.
            mvars = new VarHash();
            qcm.setMvars(mvars);
            mvars.addHashtableCalcErgebnis(cvars);
            cp.setSymbolicMode(qcm.cmUseSymbolicMode());
            for (String name : varsMaxima.keySet()) {
                mvars.putInsertVars(name, varsMaxima.get(name), cvars, cp);
            }
        }

        // ***********************************************************
        // ACHTUNG: Maxima-Varibalen sind jetzt nicht mehr aktuell --> Einheiten Varibalen sind nur mehr in varsMaxima!!!

        // Lösungen der Teilfragen, bei Vorberechnung Variablen für die Berechnung weiterer Lösungen
        VarHash varResults = new VarHash();

        // Subquestions are handled in list order. In precalculation a full-credit solution is
        // stored in varResults under the subquestion's name, so a subquestion can only reference
        // solutions of earlier ones.
        for (CalcMaximaSubQuestionInterface sq : qcm.cmSubquestions()) {

            // zumindest eine Antwort muss vorhanden sein
            if (sq.cmAnswers().size() == 0) {
                // An empty subquestion gets one new answer, so every later step has an answer to
                // fill.
                sq.cmAnswers().add(sq.addNewAnswer());
            }

            // A calculated subquestion needs a full-credit answer; if no fraction exceeds 99, the
            // first answer is set to 100.
            if (sq.getMode() == SQMODE.CALCULATED) {
                boolean found = false;
                for (CalcMaximaAnswerInterface a : sq.cmAnswers()) {
                    if (a.getFraction() > 99) found = true;
                }
                if (!found) {
                    sq.cmAnswers().get(0).setFraction(100);
                }
            }

            for (CalcMaximaAnswerInterface a : sq.cmAnswers()) {

                String Erg;
                try {
                    // An empty or whitespace-only expression yields an empty result.
                    if (a.cmGetMaximaSubFeld().matches("^\\s*$")) {
                        // kein Text
                        Erg = "";

                    } else if (qcm.cmSendToParser() || !a.cmGetMaximaSubFeld().trim().startsWith(":")) {
                        // Berechnen Antworten in Maxima, wenn Parser nicht auf ":" steht

                        // bei Vorberechnung steht das Ergebnis eventuell schon in den Maxima-Variablen
                        String ms = a.cmGetMaximaSubFeld().trim();
                        // With precalculation, an expression that is exactly a field variable
                        // name, such as I1, takes the value already computed instead of making a
                        // new Maxima call. Text-like modes use the unquoted form.
                        if (qcm.cmPrecalc() && maximaVars.containsKey(ms)) {
                            if (loesungText(sq)) {
                                Erg = maximaVars.getErgebnis(ms).toStringUnquoted();
                            } else {
                                Erg = maximaVars.getErgebnis(ms).toString();
                            }
                        } else {
                            // Antwort-Feld mit Maxima berechnen
                            Erg = m.execute(a.cmGetMaximaSubFeld()).getOut();

                            // If assignments were extracted, the Maxima output is recalculated
                            // with them inserted; if that fails, it stays the raw output.
                            if (maximaVarsMitEH.keySet().size() > 0) {
                                try {
                                    CalcErgebnis ex = ParserCache.getCache().calculate(Erg, maximaVarsMitEH, new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
                                    if (loesungText(sq)) {
                                        Erg = ex.toStringUnquoted();
                                    } else {
                                        Erg = ex.toString();
                                    }
                                } catch (Exception e) {
                                    // bleibt Erg immer das Maxima-Ergebnis ohne weitere Zuweisungen!
                                }
                            }

                            if (qcm.cmPrecalc()) {

                                // Maxima dropped the units, so the parser re-evaluates the answer
                                // expression against varsMaxima, which still carries units, and
                                // formats it by the answer's target unit.
                                if (!qcm.cmSendToParser()) {
                                    // Einheiten in Maxima verbraten!
                                    // daher mit Parser wieder ausrechnen (Einheiten sind gültig!)
                                    try {
                                        ZielEinheit zielEinheit = qcm.cmZielEinheit(a);
                                        String maximaSubFeld = a.cmGetMaximaSubFeld();
                                        CalcErgebnis ex = ParserCache.getCache().calculate(maximaSubFeld, varsMaxima, new CalcParams(zielEinheit.calcOptmodeLoesung()).setSymbolicMode(qcm.cmUseSymbolicMode()));
                                        if (loesungText(sq)) {
                                            Erg = ex.toStringUnquoted(zielEinheit);
                                        } else {
                                            Erg = ex.toString(zielEinheit);
                                        }
                                    } catch (Exception e) {
                                        // bleibt Erg immer das Maxima-Ergebnis ohne weitere Zuweisungen!
                                    }
                                }

                                // Aber jetzt mit Einheit
                                {
                                    // Final pass: the result is recalculated with the extracted
                                    // values and then gets the answer's target unit.
                                    try {
                                        CalcErgebnis ex = ParserCache.getCache().calculate(Erg, maximaVarsMitEH, new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
                                        ZielEinheit zielEinheit = qcm.cmZielEinheit(a);

                                        // The missing-unit warning requires all of these: units
                                        // present in the inputs, real Maxima, no target unit, a
                                        // dimensionless result and a non-symbolic target mode.
                                        if (hasUnits && !qcm.cmSendToParser() && (zielEinheit == null || zielEinheit.getEinheit() == null) && ex.rechenEinheit().isEins() && !zielEinheit.getMode().symbolic()) {
                                            ret += "<div style='color:orange;'>WARNUNG: Maxima kann die Einheit von " + sq.getName() + " nicht ermitteln und es ist keine Zieleinheit definiert! " + Erg + "</div><br>";
                                        }

                                        if (zielEinheit != null) {
                                            ex = ex.setZielEinheit(zielEinheit);
                                        }

                                        // A target unit is applied with the force flag of the
                                        // target.
                                        if (zielEinheit.getEinheit() != null)
                                            ex = ex.setEinheit(zielEinheit.getEinheit(), zielEinheit.isForcemodeForce());

                                        if (loesungText(sq)) {
                                            Erg = ex.toStringUnquoted(zielEinheit);
                                        } else {
                                            Erg = ex.toString(zielEinheit);
                                        }
                                    } catch (Exception exe) {
                                        // A failure here only adds the missing-unit warning, and
                                        // only with Maxima and no target unit; Erg keeps its
                                        // previous value.
                                        if (!qcm.cmSendToParser() && qcm.cmZielEinheit(a) == null)
                                            ret += "<div style='color:orange;'>WARNUNG: Maxima kann die Einheit von " + sq.getName() + " nicht ermitteln und es ist keine Zieleinheit definiert! " + Erg + "</div><br>";
                                    }
                                }

                            }

                        }


                    } else {
                        // Berechnen der Antworten in mScore falls Parser auf ":" steht
                        String cmd = a.cmGetMaximaSubFeld().trim().substring(1);
                        // The text after the colon is evaluated by the parser against maximaVars.
                        // A single colon keeps the MAXIMA optimisation mode, while a double colon
                        // switches it to NONE; for example, ::x+1 evaluates x+1 without
                        // optimisation.
                        cp = new CalcParams(ZielEinheit.OPTMODE.MAXIMA, CALCMODE.MAXIMA, new CalcToleranz(), questionInfo, true, qcm.cmUseSymbolicMode());
                        if (cmd.startsWith(":")) {
                            cmd = cmd.substring(1);
                            cp = cp.setOptmode(ZielEinheit.OPTMODE.NONE);
                        }

                        CalcErgebnis e;
                        // An expression that is empty after the colons gives an empty result.
                        if (cmd.length() != 0) {
                            try {
                                Vector<CalcCalcable> ve = ParserCache.getCache().getCalcable(cmd);
                                e = Calculate.calcableToCalcErgebnis(ve, maximaVars, cp);
                                if (loesungText(sq)) {
                                    Erg = e.toStringUnquoted(qcm.cmZielEinheit(a));
                                } else {
                                    Erg = e.toString(qcm.cmZielEinheit(a));
                                }
                            } catch (Exception ex) {
                                // A parser error aborts the whole run, with the failing expression
                                // shown in the error output.
                                if (m != null) m.close();
                                qcm.cmSetMaximaResultErr(m.getAllLinesHTML() + "<br>Fehler bei Berechnung von " + cmd + "<br>");
                                logger.error(loginfo + " -> Fehler bei Berechnung von " + cmd + " (" + (System.currentTimeMillis() - time_start) + "ms)");
                                return;
                            }
                        } else {
                            Erg = "";
                        }

                    }

                } catch (MaximaTimeoutException e) {
                    // A timeout while evaluating any answer aborts the whole run, just like a
                    // timeout of the main field.
                    qcm.cmSetMaximaResult(ret + m.getAllLinesHTML());
                    m.close();
                    qcm.cmSetMaximaResultErr("<h3>Maxima-Timeout</h3>Die Anfrage an Maxima hat zulange gedauert und wurde unterbrochen!");
                    logger.error(loginfo + " -> Maxima-Timeout -> Abbruch (" + (System.currentTimeMillis() - time_start) + "ms)");
                    return;
                }

                // Ergebnis-Text der -> in Moodle als Text anzeigen! (auch relevant für Moodle-Format)
                if (Erg != null && Erg.trim().length() > 0 &&
                        (qcm.cmQuestionType() == QuestionType.MoodleClozeCalc && (
                                (sq.getMode() == SQMODE.CALCULATED)
                                        || (sq.getMode() == SQMODE.BOOLSCH)
                                        || (sq.getMode() == SQMODE.PLUGIN)
                                        || (sq.getMode() == SQMODE.FREITEXT)
                                        || (sq.getMode() == SQMODE.REGEXP)
                                        || (sq.getMode() == SQMODE.TEXT)
                                        || (sq.getMode() == SQMODE.MULTICHOICE)
                                        || (sq.getMode() == SQMODE.SINGLECHOICE))
                                || qcm.cmQuestionType() == QuestionType.MoodleCalculated
                                || qcm.cmQuestionType() == QuestionType.MoodleCalculated_Multi
                                || qcm.cmQuestionType() == QuestionType.MoodleCalculated_Simple)) {
                    // The computed result becomes the answer text only for cloze subquestions in
                    // the listed modes and for the three Moodle calculated types. In every other
                    // case the stored answer text replaces Erg.
                    a.setText(Erg);
                } else {
                    Erg = a.getText();
                }

                // Modes without a case here, such as multiple or single choice, get no answer
                // description.
                switch (sq.getMode()) {

                    // *************************************************************
                    // ***** Freitext ( <TEXT ">
                    // *************************************************************

                    case REGEXP: {
                        // For regular-expression answers the unit field acts as a flag: FORCE
                        // means case-sensitive matching, and a unit that fails to parse gives a
                        // fixed error text.
                        ZielEinheit ze = new ZielEinheit();
                        try {
                            ze = new ZielEinheit(a.getEinheit(), datasets);
                            if (ze.getForce() == ZielEinheit.FORCEMODE.FORCE) {
                                a.setAnswer("\"" + a.getText() + "\" regular Expression casesensitive");
                            } else {
                                a.setAnswer("\"" + a.getText() + "\" regular Expression");
                            }
                        } catch (RuntimeException e) {
                            a.setAnswer("regular Expression mit falscher Zieleinheit");
                        }
                        break;
                    }

                    // Works like the regular-expression case, but the description quotes the plain
                    // text.
                    case TEXT: {
                        ZielEinheit ze = new ZielEinheit();
                        try {
                            ze = new ZielEinheit(a.getEinheit(), datasets);
                            if (ze.getForce() == ZielEinheit.FORCEMODE.FORCE) {
                                a.setAnswer("\"" + a.getText() + "\" casesensitive");
                            } else {
                                a.setAnswer("\"" + a.getText() + "\"");
                            }
                        } catch (RuntimeException e) {
                            a.setAnswer("\"" + a.getText() + "\" mit falscher Zieleinheit");
                        }
                        break;
                    }

                    // *************************************************************
                    // ***** MScore Frageart ( <BOOLSCH ">
                    // *************************************************************

                    case PLUGIN:
                    case CALCULATED:
                    case BOOLSCH: {
                        CalcErgebnis calcErg = null;

                        ZielEinheit ze = new ZielEinheit();

                        // Messages are prefixed with the subquestion name only when the question
                        // has more than one subquestion.
                        String qName = (qcm.cmSubquestions().size() > 1) ? sq.getName() + ": " : "";

                        // If the target unit cannot be parsed, the default target unit stays in
                        // place and a message is added.
                        try {
                            // ZielEinheit ermitteln
                            ze = qcm.cmZielEinheit(a);
                        } catch (RuntimeException e) {
                            ret += qName + "Ziel-Einheit konnte nicht geparst werden!<br/>";
                        }


                        try {

                            // ************************************************************************************ //
                            // ************************************************************************************ //
                            //                         ***** Berechnung der LÖSUNG *****
                            // ************************************************************************************ //
                            // ************************************************************************************ //

                            if (Erg.equals("")) {
                                // An empty result becomes an empty string value without calling
                                // the solver.
                                calcErg = new CalcString("");

                            } else {
                                // With precalculation the solution is computed against earlier
                                // solutions in varResults; otherwise it is computed against vars.
                                VarHash ds = qcm.cmPrecalc() ? varResults : vars;
                                calcErg = CalcLoesung.calcLoesung(ds, Erg, ze, a.cmToleranz(), questionInfo, qcm.cmMaximaConsts(), datasets, qcm.cmUseSymbolicMode(), qcm.cmPrecalc(), logger, null);
                            }

                            // Only answers with full credit, above 99.9, become references for
                            // later subquestions.
                            if (a.getFraction() > 99.9) {
                                varResults.put(sq.getName(), calcErg);
                            }


                            // An error result is reported and replaced by the raw text, so the
                            // answer still gets a description.
                            if (calcErg instanceof CalcError) {
                                ret += "<div style='color:red;'> Fehler bei " + sq.getName() + " Error: " + Erg + "</div><br>";
                                calcErg = new CalcString(Erg);

                            } else if (!calcErg.isNumeric() && !qcm.cmUseSymbolicMode() && sq.getMode() != SQMODE.PLUGIN) {
                                // A non-numeric result outside symbolic mode and plugins is
                                // suspicious unless the target mode expects symbols, functions or
                                // frequency-domain forms.
                                switch (ze.getMode()) {
                                    case SYMBOL:
                                    case FUNCTION:
                                    case LAPLACE:
                                    case OMEGA:
                                    case FREQUENZ:
                                        break;
                                    default:
                                        boolean varsOK = true;
                                        for (String v : calcErg.varsVector()) {
                                            // Free variables named Q followed by digits, such as
                                            // Q1 or Q12, are accepted; any other name triggers the
                                            // typo warning.
                                            if (!v.matches("^Q\\d+$"))
                                                varsOK = false;
                                        }
                                        if (!varsOK) {
                                            ret += "<div style='color:orange;'>WARNUNG: Ergebnis von " + sq.getName() + " ist symbolisch (Tippfehler?) : " + Erg + "</div><br>";
                                        }
                                        break;
                                }
                            }

                        } catch (RuntimeException e) {
                            // A failed calculation adds a message and leaves calcErg unchanged,
                            // possibly null, in which case the rest of this case is skipped.
                            ret += qName + "Lösung konnte nicht berechnet werden :" + e.getMessage() + "<br/>";
                        }

                        if (calcErg != null && ze != null) {

                            // Lösungsvariable in den Variablen speichern damit andere <boolsch>-Variable diese verwenden können!
                            if (!varsMaxima.containsKey(sq.getName())) {
                                // The first solution stored under a subquestion name wins; it lets
                                // later BOOLSCH fields refer to that subquestion.
                                varsMaxima.put(sq.getName(), calcErg);
                            }

                            // Einheit prüfen (nicht bei BOOLSCH und PLUGIN)
                            if (sq.getMode() != SQMODE.BOOLSCH && sq.getMode() != SQMODE.PLUGIN) {
                                // Within this case only CALCULATED reaches the unit check, and
                                // only when the units survived, that is, without precalculation or
                                // with the parser.
                                cp = new CalcParams(ZielEinheit.OPTMODE.NONE, CALCMODE.MAXIMA, a.cmToleranz(), questionInfo);

                                if (!qcm.cmPrecalc() || qcm.cmSendToParser()) {
                                    // alle Einheiten geparst
                                    CalcSymbol.EinheitsCheck echeck = ze.checkEinheit(calcErg, cp);
                                    // Only a FALSCH verdict produces a message; all other results
                                    // pass silently.
                                    switch (echeck.getResult()) {
                                        case FALSCH:
                                            ret += qName + echeck.getMsg() + "<br/>";
                                            break;
                                    }
                                }
                            }

                            // fertiges CalcErgebnis dem Hauptfeld zuweisen

                            String se = "";

                            // *********************************************
                            // ************** Text-Darstellung             *
                            // *********************************************

                            // Einheiten-String hier Datasets verwenden -> alle Datasets werden Physikalisch interpretiert
                            ze.addDatasets(datasets);
                            // The text form uses the target unit, extended with the datasets so
                            // that they are read as physical values.
                            se = calcErg.toString(ze);

                            // BOOLSCH answers keep their description; the other modes get the
                            // formatted solution.
                            if (sq.getMode() != SQMODE.BOOLSCH) {
                                // Antworttext setzen
                                a.setAnswer(se);
                            }

                        }

                        break;
                    }
                }
            }
        }
        // Approximate memory use, taken as the combined JSON length of mvars and varsMaxima.
        int jsonSize = JSON.objToJson(mvars.toVarHashDto()).length() + JSON.objToJson(varsMaxima.toVarHashDto()).length();

        // The size warning applies only without precalculation, where results stay symbolic. The
        // integer division runs first: 123456 gives 12 times 0.01, so 0.12 MB.
        if (jsonSize > 100000 && !qcm.cmPrecalc()) {
            ret += "<div><span style='color:red;'>WARNUNG:</span> Es wurden sehr große symbolische Ergebnisse berechnet (Größe der Daten ca. <span style='color:red;'>" + Werte.doubleToString(jsonSize / 10000 * 0.01) + "MB</span>) - dies kann zu Problemen bei der Berechnung führen!</div>";
            ret += "<div><span style='color:green;'>EMPFEHLUNG:</span> Verwende <span style='color:blue;'>Vorberechnung</span> und <span style='color:blue;'>Parser</span>! Dadurch werden vor der Berechnung des Maximfeldes die Datensätze eingesetzt was die symbolischen Ausdrücke stark reduziert bzw. sofort numerisch auswertet!</div>";
        }

        // End of the solution phase.
        long time_end = System.currentTimeMillis();

        // Fehlerdarstellung (immer alle Zeilen! unter Fehler steht auch der Text in rot!)
        String msgFehler = "<span style=\"color:red;\">Es traten Fehler bei der Maxima-Berechnung auf!</span><br><br>";

        // Ausgabe der Ziel Einheiten
        String hud = htmlUnitDefinitions.toString();

        // zusätzliche Infos der Rechnung
        String info = "<hr>";
        // The info block states which engine ran and which options were on, and is shown together
        // with the results.
        info += qcm.cmSendToParser() ? "<div><span style='font-family:Courier New;color:blue;'>PARSER</span> -&gt; Berechnung des Maxima-Feldes erfolgt mit dem internen Parser ohne Maxima</div>" : "<div><span style='font-family:Courier New;color:blue;'>MAXIMA</span> -&gt; Berechnung des Maxima-Feldes erfolgt mit Maxima</div>";
        info += qcm.cmPrecalc() ? "<div><span style='font-family:Courier New;color:blue;'>VOR BERECHNUNG</span> -&gt; Datensätze werden vor der Berechnung eingesetzt " + (qcm.cmSendToParser() ? "" : " und dann <span style='color:red;'>ohne Einheiten mit Maxima </span>berechnet. An die Ergebnisse kann mit <span style='font-family:Courier New;color:blue;'>//unit(<span style='color:green;'>NAME</span>)=<span style='color:green;'>EINHEIT</span></span> (z.B://unit(I*)=A für alle Variable die mit I beginnen in Ampere) eine Einheit definiert werden") + "</div>" : "<div><span style='font-family:Courier New;color:blue;'>NACH BERECHNUNG</span> -&gt; Datensätze werden erst <span style='color:red;'>nach der symbolischen Berechnung des Maximafeldes</span> bei der Lösung eingesetzt -> kann zu sehr aufwendigen symbolischen Ergebnissen führen</div>";
        info += qcm.cmUseSymbolicMode() ? "<div><span style='font-family:Courier New;color:blue;'>SYMBOLIC</span> -&gt; mathematische Berechnungen mit Ganzzahlen (sqrt(2)...) bleiben nicht ausgerechnet</div>" : "";
        info += qcm.cmKonstanteMitProzent() ? "<div><span style='font-family:Courier New;color:blue;'>KONSTANTE MIT PROZENT</span> -&gt; Konstante Werte (%pi,%e...) müssen mit Prozent angegeben werden</div>" : "<div><span style='font-family:Courier New;color:blue;'>KONSTANTE OHNE PROZENT</span> -&gt; Konstante Werte (%pi,%e...) existieren <span style='color:red;'>auch als Variable (pi,e,...)</span> und können daher nicht in symbolischen Ausdrücken ohne Zahlenwert verwendet werden!</div>";
        // The times come from the three timestamps: the field phase and the solution phase.
        info += "<div><span style='color:green;'>Statistik:</span> Maxima-Feld: <span style='color:blue;'>" + (time_maxima - time_start) + "ms</span>, Lösung: <span style='color:blue;'>" + (time_end - time_maxima) + "ms</span>, Memory: <span style='color:blue;'>";
        // The size is shown in bytes below 1000, in kB with one decimal below one million,
        // otherwise in MB; for example, 12345 gives 123 times 0.1, so 12.3 kB.
        if (jsonSize < 1000) {
            info += jsonSize + "Byte";
        } else if (jsonSize < 1000000) {
            info += Werte.doubleToString(jsonSize / 100 * 0.1) + "kB";
        } else {
            info += Werte.doubleToString(jsonSize / 10000 * 0.01) + "MB";
        }
        info += "</span></div><hr>";

        // The full result always lists all lines, with the error marker placed in front of them
        // when the calculator reports errors.
        qcm.cmSetMaximaResult(m.hasErrors() ? ret + info + msgFehler + m.getAllLinesHTML() + hud : ret + info + m.getAllLinesHTML() + hud);
        // Without errors the error output holds only the collected warnings, plus the info block
        // and unit report when the unit-loss warning was shown.
        qcm.cmSetMaximaResultErr(m.hasErrors() ? ret + info + msgFehler + m.getErrorsHTML() + hud : ret + (forceUnitOutput ? info+hud : ""));

        // Closes the calculator session at the normal end of the run.
        if (m != null) m.close();

        logger.info(loginfo + " -> Berechnung abgeschlossen (" + (time_maxima - time_start) + "ms+" + (time_end - time_maxima) + "ms)");

    } // calc


    /**
     * True for the text-like modes, whose solutions are stored without quotes.
     */
    static boolean loesungText(CalcMaximaSubQuestionInterface sq) {
        return sq.getMode() == SQMODE.TEXT
                || sq.getMode() == SQMODE.REGEXP
                || sq.getMode() == SQMODE.MULTICHOICE
                || sq.getMode() == SQMODE.SINGLECHOICE
                || sq.getMode() == SQMODE.FREITEXT;
    }


    /**
     * Prepends a Maxima declaration that matches the value's kind: nonscalar for vectors and
     * matrices, complex for complex values, and integer for a CalcLong that is not a CalcString.
     * Any other value leaves the field unchanged. Because each line goes in front, declarations
     * added later end up earlier in the field.
     */
    public static String addDeclaration(CalcErgebnis w, String name, String maxima) {
        if (w instanceof CalcVector || w instanceof CalcMatrix) {
            maxima = "declare(" + name + ",nonscalar)\n" + maxima;
        } else if (w instanceof CalcComplex || w instanceof CalcComplexEinheit) {
            maxima = "declare(" + name + ",complex)\n" + maxima;
        } else if (!(w instanceof CalcString) && (w instanceof CalcLong)) {
            maxima = "declare(" + name + ",integer)\n" + maxima;
        }
        return maxima;
    }


    /**
     * Rewrites the field for one dataset according to the kind of its value at index 0. A vector
     * or matrix loses its own definition lines and gets an element-wise one instead; for example,
     * a vector a of dimension 3 gives a:[a_1,a_2,a_3], and a 2x2 matrix M gives
     * M:matrix([M_1_1,M_1_2],[M_2_1,M_2_2]). The element names go to varlist. A complex value only
     * loses its definition lines, and any other kind just adds its name.
     */
    public static String setMaximaFeld(CalcMaximaQuestionInterface qcm, CalcMaximaDatasetInterface ds, String maxima, Vector<String> varlist) {
        String n;
        CalcErgebnis w = qcm.cmGetWert(ds, 0);
        if (w instanceof CalcVector) {
            maxima = removeVarDefinitionFromMaxima(ds.getName(), maxima);
            String s = ds.getName() + ":[";
            for (int i = 0; i < ((CalcVector) w).getDimension(); i++) {
                n = ds.getName() + "_" + (i + 1);
                s += (i > 0 ? "," : "") + n;
                varlist.add(n);
            }
            s += "]";
            maxima = s + "\n" + maxima;
        } else if (w instanceof CalcMatrix) {
            maxima = removeVarDefinitionFromMaxima(ds.getName(), maxima);
            String s = ds.getName() + ":matrix(";
            for (int i = 0; i < ((CalcMatrix) w).getZeilen(); i++) {
                s += (i > 0 ? "," : "");
                s += "[";
                for (int j = 0; j < ((CalcMatrix) w).getSpalten(); j++) {
                    n = ds.getName() + "_" + (i + 1) + "_" + (j + 1);
                    s += (j > 0 ? "," : "") + n;
                    varlist.add(n);
                }
                s += "]";
            }
            s += ")";
            maxima = s + "\n" + maxima;
        } else if (w instanceof CalcComplex || w instanceof CalcComplexEinheit) {
            maxima = removeVarDefinitionFromMaxima(ds.getName(), maxima);
            varlist.add(ds.getName());
        } else {
            varlist.add(ds.getName());
        }
        return maxima;
    }

    private static String removeVarDefinitionFromMaxima(String var, String maxima) {
        // Works line by line, and the variable name is placed into the pattern as given.
        String[] ma = maxima.split("\n");
        // If the split yields no lines, the result is empty.
        if (ma.length == 0) return "";
        String ret = "";
        // Matches a line that, after leading spaces, either assigns the variable with a colon or
        // starts a declare call naming it, optionally inside a list; for example, a: 5 or
        // declare([a,b],complex).
        String ps = "^\\s*((" + var + "\\s*\\:.*)|(declare\\(\\[?" + var + ".*))";
        Pattern pa = Pattern.compile(ps);
        // Each kept line is rejoined with a trailing line break, so the result always ends with
        // one unless it is empty.
        for (String m : ma) {
            if (!pa.matcher(m).find()) {
                ret += m + "\n";
            }
        }
        return ret;
    }

}// QuestionCalcMaxima
