/*
 * Scores one student answer to a subquestion and records the result. scoreSubquestion reads the
 * answer text through getAnswerTextSubQuest and hands it to scoreEingabe, which picks a scoring
 * rule from the subquestion's SQMODE. scoreSubquestion then scales the points by a correction
 * factor and writes points, status and feedback into the subquestion's current answer record. It
 * compares that answer with the previous record to count changed inputs, and it can cut points
 * when the student answered more than once. Timing marks and an HTML trace of parsing are appended
 * to the two StringBuilders the caller passes in.
 */
package at.letto.math.score;

import at.letto.globalinterfaces.AnswerScoreInterface;
import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.LettoPlugin;
import at.letto.globalinterfaces.LettoVarHash;
import at.letto.globalinterfaces.QuestionScoreInterface;
import at.letto.globalinterfaces.SubQuestionScoreInterface;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.ScoreInfoDto;
import at.letto.math.calculate.ScoreTools;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.interfaces.MatrixValueInterface;
import at.letto.math.interfaces.ScoreTestAnswerDetailInterface;
import at.letto.math.interfaces.ScoreTestAntwortSqInterface;
import at.letto.math.interfaces.TestDetailInterface;
import at.letto.plugins.dto.PluginAnswerDto;
import at.letto.plugins.dto.PluginDto;
import at.letto.plugins.restclient.PluginManagerService;
import at.letto.tools.Cmd;
import at.letto.tools.enums.LueckentextMode;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.enums.Schwierigkeit;
import at.letto.tools.enums.Score;
import at.letto.tools.html.HTMLtool;
import at.letto.tools.logging.LettoLoggerInterface;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Scorer {
    /**
     * Separator between the inputs of a multi-part answer. getAnswerTextSubQuest joins inputs with
     * it, and scoreSubquestion strips it before comparing an old answer with a new one.
     */
    static final public String splitAnswer        = "<n>";
    static final public String splitAnswerDetail  = "<d>";
    static final public String splitCloze         = "<c>";

    /**
     * Scores sq and returns a ScoreInfoDto whose points already include korr and any repeat-answer
     * penalty. It also writes into sq.scoreInput() and marks sq as scored, so it must run before
     * the caller reads those records. sq.scoreInputOld() must hold the previous attempt, because
     * both the change count and the penalty baseline come from it.
     */
    public static ScoreInfoDto scoreSubquestion(SubQuestionScoreInterface sq, double korr, TestDetailInterface td, LettoVarHash varsQuestion,
                                                boolean abzugMehrfachbeantwortung, CalcParamsQuestionInfo questionInfo, LettoLoggerInterface logger,
                                                PluginManagerService pm, StringBuilder sbHtmlParserOutput, StringBuilder sbTimeInfo) {
        long time = System.currentTimeMillis();
        ScoreInfoDto ret = null;
        double grade = sq.scoreGrade();
        String inp = getAnswerTextSubQuest(sq);
        // Target points for this subquestion, for example grade 2 and korr 0.5 give soll 1.0.
        double soll = grade * korr;
        sbTimeInfo.append("ATSQ-" + (System.currentTimeMillis()-time) + "ms,");
        time = System.currentTimeMillis();

        // BOOLSCH and IMAGE skip the input trace line. A non-empty CALCULATED input falls through
        // to default and is traced like every other mode.
        switch (sq.scoreMode()) {
            case BOOLSCH:
            case IMAGE:
                // evtl. auch vorherige calculated Markierungen zurücksetzen
                break;
            case CALCULATED:
                ScoreTestAntwortSqInterface a = sq.scoreInput();
                // A calculated subquestion that was never counted as answered and still has no
                // input is returned as NotScored without running any evaluation.
                if (a.getScoreAnzahl() == 0 && Cmd.isEmpty(inp)) {
                    ScoreInfoDto i = new ScoreInfoDto();
                    i.setSollpunkte(soll);
                    i.setStatus(Score.NotScored);
                    i.setSq(sq.scoreName());
                    return i;
                }
            default:
                sbHtmlParserOutput.append("input : "+ HTMLtool.colorText(inp,"gray") +"<br>");
        }
        sbTimeInfo.append("SE[");
        long tx = System.currentTimeMillis();
        ret = scoreEingabe(inp, td, varsQuestion, sq, questionInfo, pm, logger, sbHtmlParserOutput, sbTimeInfo);
        sbTimeInfo.append(":"+(System.currentTimeMillis()-tx)+"ms]");
        sbTimeInfo.append("SE-" + (System.currentTimeMillis()-time) + "ms,");
        time = System.currentTimeMillis();

        // Ergebnis abspeichern
        sq.scoreSetScored(ret.getStatus());
        // scoreEingabe gives points on the scale of grade, so they are scaled like soll. For
        // example 1.5 of grade 2 with korr 0.5 becomes 0.75.
        double ist = ret.getPunkte() * korr;
        ret.setPunkte(ist);
        ret.setSollpunkte(soll);

        SQMODE mode = sq.scoreMode();
        // Antworten in ScoreTestFrage ablegen
        ScoreTestAntwortSqInterface tas = sq.scoreInput();
        ScoreTestAntwortSqInterface tasOld = sq.scoreInputOld();
        // The record keeps both ist and origIst. origIst stays at the score before any penalty,
        // and the penalty code uses it as the baseline for later attempts.
        tas.setSoll(soll);
        tas.setIst(ist);
        tas.setOrigIst(ist);
        tas.setScored(ret.getStatus());
        tas.setScoreText(ret.getHtmlScoreInfo());
        // Whatever the evaluation said, a subquestion with no positive target points is stored as
        // NotScored.
        if (soll <= 0.0) tas.setScored(Score.NotScored);
        tas.setLehrerScored(false);
        tas.setFeedback(ret.getFeedback());
        // scoreAnzahl Anzahl der Veraenderungen der Eingabe
        if (!Cmd.isEmpty(inp)) {
            try {
                // When the old record cannot be read, or its text is null, equals throws, and the
                // catch below counts the input as a new attempt.
                String oldAnswer = getAnswerTextSubQuest(tasOld, mode);
                if (oldAnswer != null) oldAnswer = oldAnswer.replaceAll(Scorer.splitAnswer,"");
                // wenn jetzt Eingabe anders ist dann zaehlen, oder wenn die alten Sollpunkte negativ sind
                if (!oldAnswer.equals(inp.replaceAll(Scorer.splitAnswer,"")) || tasOld.getSoll() < 0) {
                    tas.setScoreAnzahl(tas.getScoreAnzahl()+1);
                }
            } catch (Exception ex) {
                tas.setScoreAnzahl(tas.getScoreAnzahl()+1);
            }
        }
        sbTimeInfo.append("AZ-" + (System.currentTimeMillis()-time) + "ms,");
        time = System.currentTimeMillis();
        // wenn nur eine oder keine Eingabe dann auch keine Mehrfacheingabe-Strafe
        if (tas.getScoreAnzahl() < 2) return ret;
        if (!abzugMehrfachbeantwortung) return ret;

        // wenn Punkte fuer diese Frage (bisher) vorhanden sind, diese wegen Mehrfachantwort reduzieren
        if (ist > 0 && tas.getScoreAnzahl() > 0) {
            String abzug = sq.scoreAbzug();
            if (abzug == null || abzug.trim().isEmpty()) abzug = "0";
            double penalty;
            try {
                penalty = new CalcToleranz(abzug).getToleranz();
            } catch (Exception e) { penalty = 0.0; }
            // wenn keine Strafe eingestellt ist auch nichts weiter zaehlen
            if (penalty <= 0.0) return ret;
            // Missing values in the records are set to 0 so that the comparisons below do not fail
            // on null.
            if (tasOld.getIst() == null) tasOld.setIst(0.0);
            if (tasOld.getOrigIst() == null) tasOld.setOrigIst(0.0);
            if (tas.getSoll() == null) tas.setSoll(0.0);
            // Strafe steigt mit der Anzahl der Veraenderungen
            double proz = (tas.getScoreAnzahl()-1) * penalty;
            // At this point ist equals the new origIst, which gives three cases. If the attempt
            // improves on the old unpenalized score, only the gain is reduced: with old ist and
            // origIst 0.4, new 1.0 and proz 0.2, ist = 0.4 + 0.6*0.8 = 0.88. If it is equal, the
            // old awarded points stay. If it is lower, the new points are reduced by proz.
            if (ist > tasOld.getOrigIst()) {
                double delta = tas.getOrigIst() - tasOld.getOrigIst();
                delta *= (1 - proz);
                ist = tasOld.getIst() + delta;
            } else if (tas.getOrigIst() >= tasOld.getOrigIst()) {
                ist = tasOld.getIst();
            } else {
                ist = tas.getIst() * (1 - proz);
            }
            // Clamps the result to [0, soll], which also catches a proz above 1.
            if (ist < 0.0) ist = 0.0;
            if (ist > soll) ist = soll;
            // wenn sich der Score verringert, dann Status Mehrfachantwort anzeigen
            if (penalty > 0.0) {
                // The status follows how far ist fell below origIst. Staying within a relative
                // 1e-5 is OK. An origIst below 1% of soll is FALSCH. Otherwise the status is
                // MEHRFACHANTWORT_OK when origIst reached 99% of soll, or
                // MEHRFACHANTWORT_TW_RICHTIG, and the deduction is shown as text, for example "
                // (-20%)" for proz 0.2.
                if (ist > tas.getOrigIst() * 0.99999) {
                    ret.setStatus(Score.OK);
                } else if (tas.getOrigIst() < tas.getSoll() * 0.01) {
                    ret.setStatus(Score.FALSCH);
                } else {
                    ret.setStatus(tas.getOrigIst() >= tas.getSoll() * .99 ? Score.MEHRFACHANTWORT_OK : Score.MEHRFACHANTWORT_TW_RICHTIG);
                    // MEHRFACHANTWORT nur wenn auch Punkte abgezogen werden, sonst OK bzw FALSCH
                    tas.setScoreInfo(String.format(" (-%.0f%%)", proz * 100.0));
                }
            }
            tas.setScored(ret.getStatus());
            tas.setIst(ist);
        }

        // mehrere Infos in ScoreInfo aufsammeln
        String sqInfo = tas.getScoreInfo();
        if (sqInfo != null && !sqInfo.isEmpty()) sqInfo = sqInfo + "\n";
        sqInfo = (sqInfo == null ? "" : sqInfo) + ret.getHtmlScoreInfo();
        tas.setScoreInfo(sqInfo);

        // The returned points are replaced by the penalized value, so the caller sees the same
        // number as the record.
        ret.setPunkte(ist);
        sq.scoreSetScored(ret.getStatus());
        sbTimeInfo.append("FIN-" + (System.currentTimeMillis()-time) + "ms,");
        return ret;
    }

    /* Auswerten in Abhaengigkeit von mode der SubQuestion
     @param inp      Schuelereingabe
     @param td       TestDetail
     @param varsQuestion LettoVars der Frage, werden auch fuer andere Teilfragen verwendet
     @param sq       SubQuestionScoreInterface
     @param questionInfo CalcParamsQuestionInfo fuer Parserfehler, etc.
     @param logger LettoLoggerInterface Logger
    */
    public static ScoreInfoDto scoreEingabe(String inp
            , TestDetailInterface td
            , LettoVarHash varsQuestion
            , SubQuestionScoreInterface sq
            , CalcParamsQuestionInfo questionInfo
            , PluginManagerService pluginManagerService
            , LettoLoggerInterface logger
            , StringBuilder sbHtmlParserOutput
            , StringBuilder sbTimeInfo)
    {
        // Returns points on the scale of sq.scoreGrade(), without korr, and a status. Most modes
        // return the first answer in list order that matches, so the order of the answer list
        // decides ties. Some modes also store the student's value in varsQuestion under the
        // subquestion name.
        long time = System.currentTimeMillis();
        String serverEingabe = inp;
        String texEingabe    = null;
        // Texteingabe bei Rechenausdruecken in der Form tex:\frac{3}{4};;3/4
        if (serverEingabe.startsWith("tex:")) {
            final String[] x = serverEingabe.split(";;");
            if (x != null & x.length > 1) {
                texEingabe    = x[0].substring("tex:".length());
                if (x.length == 2) serverEingabe = x[1];
            } else {
                texEingabe    = serverEingabe.substring("tex:".length());
                serverEingabe = "";
            }
        }
        // Used only in CALCULATED, to parse the student's text when no parsed value came back from
        // scoring.
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NONE, CALCMODE.EQUALS);
        ScoreInfoDto ret = null;
        SQMODE mode = sq.scoreMode();
        // Without a mode, nothing can be chosen, and the method returns null after a red trace
        // message.
        if (mode == null) {
            sbHtmlParserOutput.append(HTMLtool.redText("Fehler -> mode=null"));
            return null;
        }
        double grade = sq.scoreGrade();

        switch (mode) {
            // A slider subquestion always gets the full grade with status OK, without looking at
            // the input.
            case SCHIEBER:
                sbTimeInfo.append("SB" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                return new ScoreInfoDto(
                        null
                        , Double.valueOf(sq.scoreGrade())
                        , Score.OK
                );
            // Free text and image answers get 0 points and NotScored, so no automatic score is
            // set.
            case FREITEXT:
            case IMAGE:
                sbTimeInfo.append("FT" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                return new ScoreInfoDto(
                        null
                        , Double.valueOf(0.0)
                        , Score.NotScored
                );
            case TEXT: // Textantwort: zuerst exakter, dann case-insensitiver Vergleich
                sbTimeInfo.append("TX" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                // aufeinanderfolgende Whitespaces entfernen
                serverEingabe = serverEingabe.trim().replaceAll("\\s+", " ");
                // Checks for invisible characters before scoring. The result is used only when the
                // subquestion has no solution text.
                boolean aiCharsFound = HTMLtool.INVISIBLE_PATTERN.matcher(serverEingabe).find();
                // Antwort in Variablen uebernehmen (fuer eventuelle andere Fragen)
                try {
                    // Other subquestions can refer to this answer through the question variables.
                    // A failed put is ignored and scoring goes on.
                    varsQuestion.getVars().put(sq.scoreName(), serverEingabe);
                } catch (Exception e) {
                }
                boolean hasLoesung = false;
                for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                    // Punkte je nach Bewertung der Antwort
                    double points = grade * a.scoreFraction() / 100.0;
                    Score sc; // Colors{Rot,Gruen,Orange} Score

                    if (a.scoreFraction() > 98) sc = Score.OK;
                    else if (a.scoreFraction() > 2) sc = Score.TEILWEISE_OK;
                    else sc = Score.FALSCH;

                    String loesung = HTMLtool.XMLToString(a.scoreText()).trim().replaceAll("\\s+", " ");
                    loesung = HTMLtool.XMLToString(loesung);

                    // Blank solutions are skipped. Only non-blank ones set hasLoesung, which later
                    // decides between FALSCH and NotScored.
                    if (loesung.length() > 0) hasLoesung = true; else continue;

                    /* case sensitiv */
                    if (serverEingabe.equals(loesung)) {
                        return new ScoreInfoDto(
                                new CalcString(serverEingabe)
                                , new ZielEinheit()
                                , points
                                , grade
                                , sc
                        );
                    }
                }
                /* ignoreCase */
                for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                    double points = grade * a.scoreFraction() / 100.0;
                    Score sc; // Colors{Rot,Gruen,Orange} Score
                    if (a.scoreFraction() > 98) sc = Score.OK;
                    else if (a.scoreFraction() > 2) sc = Score.TEILWEISE_OK;
                    else sc = Score.FALSCH;
                    ZielEinheit ze;
                    try { ze = new ZielEinheit(a.scoreEinheit()); } catch (Exception e) { ze = new ZielEinheit(); }
                    String loesung = HTMLtool.XMLToString(a.scoreText()).trim().replaceAll("\\s+", " ");
                    // bei moodle_cloze DragAndDrop jeden forcieren
                    if (sq.scoreQuestionType() == QuestionType.MoodleCloze && sq.scoreLueckentextMode() == LueckentextMode.DragAndDrop) {
                        ze.setForce(ZielEinheit.FORCEMODE.FORCE);
                    }
                    if (loesung.length() > 0) {
                        /* case nicht sensitiv, ausser bei force normal */
                        if ((!(ze.getForce() == ZielEinheit.FORCEMODE.FORCE && ze.getMode() == ZielEinheit.MODE.NORMAL) && serverEingabe.equalsIgnoreCase(loesung))
                                || serverEingabe.equals(loesung)) {
                            return new ScoreInfoDto(
                                    new CalcString(serverEingabe)
                                    , new ZielEinheit()
                                    , points
                                    , grade
                                    , sc
                            );
                        }
                        /* case sensitiv nur bei force normal */
                        else if (ze.getForce() == ZielEinheit.FORCEMODE.FORCE && ze.getMode() == ZielEinheit.MODE.NORMAL) {
                            if (serverEingabe.equals(loesung)) {
                                return new ScoreInfoDto(
                                        new CalcString(serverEingabe)
                                        , new ZielEinheit()
                                        , points
                                        , grade
                                        , sc
                                );
                            }
                        }
                    }
                }
                // wenn Loesungstext vorhanden, dann falsch
                if (hasLoesung) {
                    return new ScoreInfoDto(
                            new CalcString(inp)
                            , new ZielEinheit()
                            , 0.0
                            , grade
                            , Score.FALSCH
                    );
                } else {
                    ScoreInfoDto scoreInfo = new ScoreInfoDto(
                            new CalcString(inp)
                            , new ZielEinheit()
                            , 0.0
                            , grade
                            , Score.NotScored
                    );
                    if (aiCharsFound) scoreInfo.setHtmlScoreInfo("<b>KI Wasserzeichen</b> erkannt");
                    return scoreInfo;
                }
            case REGEXP:
                sbTimeInfo.append("RE" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                // jede Antwort als regulaeren Ausdruck pruefen
                for (AnswerScoreInterface a:sq.scoreAnswerList()) {
                    Matcher m;
                    try {
                        double points = grade * a.scoreFraction() / 100.0;
                        Score sc; // Colors{Rot,Gruen,Orange} Score

                        if (a.scoreFraction() > 98) sc = Score.OK;
                        else if (a.scoreFraction() > 2) sc = Score.TEILWEISE_OK;
                        else sc = Score.FALSCH;

                        ZielEinheit ze;
                        try { ze = new ZielEinheit(a.scoreEinheit()); } catch (Exception e) { ze = new ZielEinheit(); }

                        String loesung = HTMLtool.XMLToString(a.scoreText());
                        serverEingabe = serverEingabe.trim().replaceAll("\\s+", " ");

                        // FORCE with MODE.NORMAL compiles the pattern as written and
                        // case-sensitive.
                        if (ze.getForce() == ZielEinheit.FORCEMODE.FORCE && ze.getMode() == ZielEinheit.MODE.NORMAL) {
                            m = Pattern.compile("^" + loesung + "$",Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CHARACTER_CLASS).matcher(serverEingabe);
                        } else {
                            // Otherwise umlauts in the pattern also accept their two-letter
                            // spellings. For example "Müller" also matches "Mueller", and ß also
                            // matches "sz" or "ss". The match ignores case.
                            loesung = loesung.replaceAll("[üÜ]", "(ü|(ue))").replaceAll("[äÄ]", "(ä|(ae))").replaceAll("[öÖ]", "(ö|(oe))").replaceAll("ß", "(ß|(sz)|(ss))");
                            m = Pattern.compile("^" + loesung.trim() + "$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CHARACTER_CLASS).matcher(serverEingabe.trim());
                        }
                        if (m.find()) {
                            return new ScoreInfoDto(
                                    new CalcString(serverEingabe)
                                    , new ZielEinheit()
                                    , points
                                    , grade
                                    , sc
                            );
                        }
                    } catch (Exception e) {
                    }
                }
                // nichts passt daher 0 Punkte
                return new ScoreInfoDto(
                            new CalcString(inp)
                            , new ZielEinheit()
                            , 0.0
                            , grade
                            ,Score.FALSCH
                    );
            // Each answer text is an expression evaluated against varsQuestion. The student's text
            // is not passed into it. The first answer that evaluates to a true CalcBoolean decides
            // the score.
            case BOOLSCH:
                sbTimeInfo.append("BO" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                {
                int answerCount = 0;
                CalcErgebnis wert = null;
                for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                    try {
                        answerCount++;
                        sbHtmlParserOutput.append("A" + answerCount + ":");
                        CalcToleranz toleranz = a.toleranz();
                        // Loesung parsen und ausrechnen
                        String ausdruck = HTMLtool.XMLToString(a.scoreText());
                        ZielEinheit ze = new ZielEinheit();
                        // A fresh ZielEinheit is passed, so no target unit is applied when
                        // evaluating the expression.
                        wert = CalcLoesung.calcLoesung(varsQuestion.getVars(), ausdruck, ze, a.toleranz(), questionInfo,sq.maximaConst(), sq.datasetDefinitions(), sq.useSymbolicMode(),sq.precalc(),logger,sbHtmlParserOutput);
                        sbHtmlParserOutput.append("<br>");
                        // nicht numerisches Ergebnis optimieren
                        if (!wert.isNumeric())
                            wert = wert.optimize(varsQuestion.getVars(), new CalcParams(
                                    ZielEinheit.OPTMODE.FULL
                                    , CALCMODE.EQUALS
                                    , toleranz
                                    , questionInfo
                            ));
                        ScoreInfoDto info = new ScoreInfoDto(
                            wert
                            , new ZielEinheit("symbolic")
                            , 0.0
                            , grade
                            , Score.FALSCH
                        );
                        String scinfo = a.scoreHtmlAnswer();
                        // When the answer has no HTML text of its own, the subquestion's first
                        // HTML answer is shown instead.
                        if (scinfo.trim().length() == 0) scinfo = sq.scoreFirstHtmlAnswer();
                        info.setHtmlScoreInfo(scinfo);
                        // Ausdruck wahr -> Antwort trifft zu
                        if (wert instanceof CalcBoolean && ((CalcBoolean)wert).toBoolean()) {
                            // unter 95% nur teilweise richtig
                            info.punkte = grade * a.scoreFraction() / 100.0;
                            info.status = a.scoreFraction() < 95 ? Score.TEILWEISE_OK : Score.OK;
                            ret = info;
                            break;
                        }
                    } catch (Exception e) {
                        // Fehler - naechste Antwort
                    }
                }
                // keine zutreffende Antwort gefunden
                if (ret == null) {
                    // When no answer holds, the result is FALSCH with 0 points and carries the
                    // last computed value, which may be null when every answer threw.
                    ret = new ScoreInfoDto(wert, Double.valueOf(0.0), Score.FALSCH);
                }
                if (ret.getHtmlScoreInfo().isEmpty()) ret.setHtmlScoreInfo(sq.scoreAngabeFirstHtmlAnswer());
                return ret;
                }
            case PLUGIN:
                sbTimeInfo.append("PI" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                {
                // Keeps the last student value the plugin parsed, so the final result can show it
                // even when a later answer failed.
                CalcErgebnis parsedResult = null;
                for (AnswerScoreInterface a: sq.scoreAnswerList()) {
                    CalcToleranz toleranz = a.toleranz();

                    try {
                        // Antwort vom Plugin bewerten lassen
                        LettoPlugin lpi = sq.scorePlugin(pluginManagerService);
                        PluginDto pluginDto = sq.scorePluginDto();
                        // Each answer is offered to the plugin with its own maximum points, grade
                        // * fraction / 100. Whether the answer is sent as JSON follows the
                        // plugin's isAllowJson.
                        PluginAnswerDto pluginAnswerDto = a.toPluginAnswerDto(lpi.isAllowJson());

                        ScoreInfoDto info = lpi.score(
                                pluginDto,
                                serverEingabe,
                                toleranz,
                                varsQuestion,
                                pluginAnswerDto,
                                grade * a.scoreFraction() / 100.0
                        );
                        if (info.getSchuelerErgebnis() != null) parsedResult = info.getSchuelerErgebnis();
                        // Antwort in Variablen uebernehmen (fuer eventuelle andere Fragen)
                        try {
                            varsQuestion.getVars().put(sq.scoreName(), info.getSchuelerErgebnis());
                        } catch (Exception e) {
                        }
                        // Loesung passt noch nicht ist aber moeglich, weitere Loesungen pruefen
                        if (info.status == Score.NichtEntschieden) continue;
                        // Score ist jetzt bestimmt
                        ret = info;
                        // Status nach erreichten Punkten setzen
                        if (ret.punkte > 0.98 * grade) ret.status = Score.OK;
                        else if (ret.punkte > 0.02) ret.status = Score.TEILWEISE_OK;
                        else ret.status = Score.FALSCH;
                        // bei falscher Bewertung weitere Antworten pruefen
                        if (info.status != Score.FALSCH) return ret;
                    } catch (Exception e) {
                        // Fehler - naechste Antwort
                        ret = new ScoreInfoDto(
                                new CalcString(inp)
                                , new ZielEinheit()
                                , 0.0
                                , grade
                                , Score.FALSCH
                        );
                    }
                }
                // letztes geparstes Ergebnis in die Bewertung uebernehmen
                if (parsedResult != null && ret != null) ret.setSchuelerErgebnis(parsedResult);
                // When every answer was NichtEntschieden or the list was empty, the result is
                // FALSCH, built from the parsed value or else from the raw input.
                if (ret != null) return ret;
                // keine Bewertung vorhanden
                if (parsedResult == null) parsedResult = new CalcString(inp);
                // parsedResult von letzter Antwort verwenden
                return new ScoreInfoDto(
                        parsedResult
                        , new ZielEinheit()
                        , 0.0
                        , grade
                        , Score.FALSCH
                );
                }
            case MULTICHOICE:
                sbTimeInfo.append("MC" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                {
                    double proz = 0.0;
                    // With HundertProz, full marks are given as soon as this mode is scored,
                    // whatever was checked.
                    if (sq.scoreSchwierigkeit() == Schwierigkeit.HundertProz) {
                        return new ScoreInfoDto(
                                new CalcString(serverEingabe)
                                , 100.0
                                , grade
                        );
                    }
                    // Adds the fractions of the checked boxes, which are truncated to int. For
                    // example, fractions 50, 50 and -100 with only the first two checked give 100.
                    // Under Streng, any checked box with a fraction of 0 or less, or any unchecked
                    // box with a positive fraction, sets -100 and stops.
                    for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                        int erg = (int) a.scoreFraction();
                        // Streng und alles ankreuzen das Falsch sein soll oder nicht genug gesetzt wird
                        if (sq.scoreSchwierigkeit() == Schwierigkeit.Streng && ((a.scoreServerCB() && erg <= 0) || (!a.scoreServerCB() && erg > 0))) {
                            proz = -100.0;
                            break;
                        }
                        proz += a.scoreServerCB() ? erg : 0;
                    }
                    return new ScoreInfoDto(
                            new CalcString(serverEingabe)
                            , proz
                            , grade
                    );
                }
            case SINGLECHOICE:
                sbTimeInfo.append("SC" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                double proz = 0.0;
                String ans = "";
                try {
                    // Reads the chosen option as plain trimmed text. Any failure leaves it empty,
                    // which then matches no option unless an option's text is empty too.
                    ans = HTMLtool.XMLToString(sq.firstAnswerInput()).trim();
                } catch (Exception e) {
                    // Kein Input
                }
                // Under HundertProz, any non-empty choice gets 100%. Otherwise the fraction of the
                // first option whose plain text equals the choice is used, and no match gives 0.
                if (sq.scoreSchwierigkeit() != null && sq.scoreSchwierigkeit().equals(Schwierigkeit.HundertProz) && !Cmd.isEmpty(ans)) {
                    proz = 100.0;
                } else {
                    for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                        int erg = (int) a.scoreFraction();
                        if (HTMLtool.XMLToString(a.scoreHtmlText()).trim().equals(ans)) {
                            proz = erg;
                            break;
                        }
                    }
                }
                return new ScoreInfoDto(
                        new CalcString(serverEingabe)
                        ,proz
                        ,grade
                );
            case CALCULATED:
                sbTimeInfo.append("CA" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                int answerCount = 0;
                CalcErgebnis wert = null;
                ret = null;
                CalcErgebnis eingabewert = null;
                for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                    try {
                        answerCount++;
                        sbHtmlParserOutput.append("A" + answerCount + ":");

                        // The tolerance object receives the Maxima setting and the subquestion
                        // name before scoring. When either lookup fails, the tolerance is used
                        // without them.
                        CalcToleranz toleranz = a.toleranz();
                        try {
                            String maxima = sq.scoreMaxima();
                            toleranz.maxima = maxima;
                            toleranz.subQuestionName = sq.scoreName();
                        } catch (Exception e) {
                            // Maxima und subQuestionName sind optional
                        }

                        // vorberechnetes Ergebnis der Antwort
                        wert = a.scoreErg();
                        sbTimeInfo.append("a" + (System.currentTimeMillis()-time) + "-");
                        time = System.currentTimeMillis();
                        String ausdruck = HTMLtool.XMLToString(a.scoreText());
                        // Pruefen, ob Ausdruck mit Schuelereingaben berechnet werden muss
                        boolean schuelerErgebnisseEinsetzen = sq.schuelerErgebnisseEinsetzen(varsQuestion, ausdruck);

                        // zusaetzlich pruefen, ob der Ausdruck Variablen Q1, Q2, ... enthaelt
                        if (!schuelerErgebnisseEinsetzen && ausdruck.matches(".*Q\\d.*")) {
                            Vector<String> varlist = Calculate.calculate(ausdruck).varsVector();
                            for (String v:varlist) {
                                if (v.matches("^Q\\d+$")) schuelerErgebnisseEinsetzen = true;
                            }
                        }
                        // Loesung parsen und ausrechnen
                        if (schuelerErgebnisseEinsetzen) {
                            ZielEinheit ze = new ZielEinheit();
                            try {
                                ze = a.scoreZielEinheit();
                            } catch (Exception e) {
                                // Hier brauchen wir keine Einheit
                            }
                            wert = CalcLoesung.calcLoesung(
                                    varsQuestion.getVars()
                                    , ausdruck
                                    , ze
                                    , toleranz
                                    , questionInfo
                                    ,sq.maximaConst()
                                    , sq.datasetDefinitions()
                                    , sq.useSymbolicMode()
                                    ,sq.precalc()
                                    ,logger
                                    ,sbHtmlParserOutput
                            );
                            // nicht numerisches Ergebnis optimieren
                            if (!wert.isNumeric())
                                wert = wert.optimize(varsQuestion.getVars(), new CalcParams(
                                        ZielEinheit.OPTMODE.FULL
                                        , CALCMODE.EQUALS
                                        , toleranz
                                        , questionInfo
                                ));
                        }
                        sbTimeInfo.append("b" + (System.currentTimeMillis()-time) + "-");
                        time = System.currentTimeMillis();
                        if (wert != null && !(wert instanceof CalcError)) {
                            ZielEinheit ze = new ZielEinheit();
                            double points = grade * a.scoreFraction() / 100.0;
                            ScoreInfoDto info;
                            try {
                                ze = new ZielEinheit(a.scoreEinheit());
                                // The student's input is parsed against the solution and its
                                // target unit first. The parsed value and the unit penalty then go
                                // into scoreAnswer, together with the points this answer can give.
                                CalcErgebnis eingabeErgebnis = ScoreTools.parseAnswer(
                                        texEingabe                      // Texteingabe in TEX
                                        , serverEingabe                 // Eingabe des Schuelers fuer Berechnung
                                        , wert                          // Loesungsergebnis (kann durchaus ein Vektor und nicht nur eine Zahl sein)
                                        , ze                            // Parametrierte Zieleinheit von Loesung aus der Frageerstellung
                                        , false
                                        , questionInfo);                 // questionInfo fuer Parsing und Genauigkeit des Ergebnisses
                                info = ScoreTools.scoreAnswer(
                                        texEingabe                      // Texteingabe in TEX
                                        , serverEingabe                 // Eingabe des Schuelers fuer Berechnung
                                        , eingabeErgebnis               // geparstes Ergebnis von serverEingabe
                                        , wert                          // Loesungsergebnis (kann durchaus ein Vektor und nicht nur eine Zahl sein)
                                        , new ZielEinheit(a.scoreEinheit()) // Parametrierte Zieleinheit von Loesung aus der Frageerstellung
                                        , points                        // Punkte, die vergeben werden koennen
                                        , toleranz                      // Toleranz der Loesung
                                        , questionInfo                  // questionInfo fuer Parsing und Genauigkeit des Ergebnisses
                                        , sq.unitPenalty()              // Punkteabzug bei Einheitenfehler
                                        , sq.useSymbolicMode()          // symbolischer Vergleich
                                );
                            } catch (Exception e) {
                                // bei Fehler als falsch bewerten
                                info = new ScoreInfoDto(
                                        new CalcString(serverEingabe)
                                        , new ZielEinheit()
                                        , 0.0
                                        , points
                                        , Score.FALSCH
                                );
                            }
                            sbTimeInfo.append("b" + (System.currentTimeMillis()-time) + "-");
                            time = System.currentTimeMillis();
                            eingabewert = info.getSchuelerErgebnis();
                            sbHtmlParserOutput.append(HTMLtool.colorHtml(wert.toStringUnquoted(), "blue") + " (" + toleranz + ") ");
                            sbHtmlParserOutput.append(info.getStatus().htmlColor(info.getStatus() + " "));
                            sbTimeInfo.append("c" + (System.currentTimeMillis()-time) + "-");
                            time = System.currentTimeMillis();
                            // Bewertung ist entschieden
                            if (info.status != Score.NichtEntschieden && (!schuelerErgebnisseEinsetzen || info.punkte > 0.02)) {
                                // Fehler in Angabe muss vom Lehrer gefixed werden
                                if (info.status == Score.EINHEITENFEHLER || info.status == Score.EINHEITENFEHLER_Lehrer || (info.status == Score.FALSCH_Lehrer && !schuelerErgebnisseEinsetzen)) {
                                    if (info.status!=Score.EINHEITENFEHLER) sbHtmlParserOutput.append(HTMLtool.redText("Fehler in Angabe"));
                                    sbHtmlParserOutput.append("<br>");
                                    return info;
                                }
                                ret = info;
                                ret.setHtmlScoreInfo(a.scoreFeedback());
                                // Status nach erreichten Punkten setzen
                                if (ret.punkte > 0.98 * grade) ret.status = Score.OK;
                                else if (ret.punkte > 0.02) ret.status = Score.TEILWEISE_OK;
                                else ret.status = Score.FALSCH;
                                ret.feedback = a.scoreFeedback();
                                sbHtmlParserOutput.append("<br>");
                                return ret;
                            }
                        } else {
                            // Loesung nicht berechenbar und nicht von Schuelereingaben abhaengig: Abbruch
                            if (!schuelerErgebnisseEinsetzen) {
                                if (wert == null)
                                    sbHtmlParserOutput.append("NULL" + " - ANGABEFEHLER - ABBRUCH<br>");
                                else
                                    sbHtmlParserOutput.append("CALCERROR - ANGABEFEHLER - ABBRUCH<br>");
                                return new ScoreInfoDto(
                                        eingabewert == null ? CalcErgebnis.parse(serverEingabe, cp) : eingabewert
                                        , new ZielEinheit()
                                        , 0.0
                                        , grade
                                        , Score.ANGABEFEHLER_EH
                                        , a.scoreFeedback());
                            }
                        }
                    } catch (Exception e) {
                        sbHtmlParserOutput.append("EXCEPTION!!");
                    }
                    sbHtmlParserOutput.append("<br>");
                    sbTimeInfo.append((System.currentTimeMillis()-time) + ",");
                    time = System.currentTimeMillis();
                }

                sbTimeInfo.append("e" + (System.currentTimeMillis()-time) + ",");
                time = System.currentTimeMillis();
                try {
                    sq.scoreName();
                    sbTimeInfo.append("n" + (System.currentTimeMillis()-time) + ",");
                    time = System.currentTimeMillis();
                    varsQuestion.getVars();
                    sbTimeInfo.append("v" + (System.currentTimeMillis()-time) + ",");
                    time = System.currentTimeMillis();
                    sbTimeInfo.append("f" + (System.currentTimeMillis()-time) + ",");
                    time = System.currentTimeMillis();
                } catch (Exception ignored) { }
                // Wenn keine schon gerechnete Eingabe vorhanden ist vom String parsen ...
                CalcErgebnis schuelerErgebnis = eingabewert == null ? CalcErgebnis.parse(serverEingabe, cp) : eingabewert;
                sbTimeInfo.append("d" + (System.currentTimeMillis()-time));
                time = System.currentTimeMillis();
                return new ScoreInfoDto(
                        schuelerErgebnis
                        ,new ZielEinheit()
                        ,0.0
                        , grade
                        ,Score.FALSCH
                );
            case ZUORDNUNG:
                sbTimeInfo.append("ZO" + (System.currentTimeMillis()-time) + "-");
                time = System.currentTimeMillis();
                {
                int k = 0;
                // Only answers that have both an HTML answer and an HTML text count as pairs. Each
                // correct pair is worth 1/anz, for example 0.25 with four pairs.
                long anz = sq.scoreAnswerList().stream().filter(p -> (!Cmd.isEmpty(p.scoreHtmlAnswer()) && !Cmd.isEmpty(p.scoreHtmlText()))).count();
                double pts = 1.0/anz;
                double erg = 0;
                for (AnswerScoreInterface a : sq.scoreMatchingInfosAnsweredList() ) {
                    String input = a.scoreInput();
                    // A pair is correct when some answer in the question has the same short answer
                    // and HTML text as the student's choice.
                    if (sq.scoreAngabeAnswerList().stream().anyMatch(p -> (p.getShortAnswer().equals(input) && p.getHtmlText().equals(a.scoreHtmlText())))) {
                        erg += pts;
                        continue;
                    }
                    Schwierigkeit schw = sq.scoreSchwierigkeit();
                    if (schw == null) schw = Schwierigkeit.Normal;
                    // A wrong pair costs one share under Normal. Under Streng it costs 10000,
                    // which forces the result to zero. A null difficulty counts as Normal.
                    switch (schw) {
                        case Mild: erg-=k*pts; break;
                        case Streng: erg-=10000; break;
                        case Normal: erg-=pts; break;
                    }
                }
                // A negative total gives 0%. For example, three correct and one wrong out of four
                // under Normal gives 0.5, which is 50%.
                double zoProz = erg > 0 ? 100*erg : 0.0;
                /* Streng, wenn kleiner 99% dann alle Fehler */
                if (sq.scoreSchwierigkeit() == Schwierigkeit.Streng && zoProz < 99.0) {
                    zoProz = 0.0;
                }
                return new ScoreInfoDto(
                        null
                        , zoProz
                        ,grade
                );
                }
        }
        // Wenn ScoreMode not implemented
        return new ScoreInfoDto(
                null
                , Double.valueOf(0.0)
                ,Score.NotScored
                );
    }


    /**
     * Builds the answer string that scoreSubquestion logs, compares between attempts and passes to
     * scoreEingabe. An empty string means the student gave no answer, and that makes calculated
     * subquestions count as not scored.
     */
    public static String getAnswerTextSubQuest(SubQuestionScoreInterface sq) {
        QuestionScoreInterface parent = sq.scoreGetParent();
        SQMODE mode = sq.scoreMode();
        // In calculated-multi questions with a parent, every answer's input is joined, for example
        // "3<n>4.5".
        if (parent != null && sq.scoreQuestionType() == QuestionType.MoodleCalculated_Multi) {
            StringBuilder sb = new StringBuilder();
            for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                if (sb.length() > 0) sb.append(splitAnswer);
                sb.append(a.scoreInput());
            }
            return sb.toString();
        }
        else if (mode == SQMODE.ZUORDNUNG) {
            // Matching answers list the left-hand inputs in unsorted order, followed by ":Rf:" and
            // both display orders. The display orders are part of the string, so a different order
            // counts as a different answer.
            StringBuilder s = new StringBuilder();
            int i=0;
            boolean answerd=false;
            for (AnswerScoreInterface an : sq.scoreMatchingInfosLeftUnsortedList()) {
                if (i>0) s.append(splitAnswer);
                String ans = an.scoreInput();
                if (ans != null && !ans.isEmpty()) answerd=true;
                s.append(ans);
                i++;
            }
            // If no left-hand item has input, the answer counts as empty.
            if (!answerd) return "";
            return s.toString() + ":Rf:" +
                    Arrays.toString(sq.getReihenfolgeLinks()) +
                    Arrays.toString(sq.getReihenfolgeRechts());
        }
        else if (mode == SQMODE.MULTICHOICE) {
            StringBuilder s = new StringBuilder();
            boolean empty = true;

            // Antworten fuer empty screenen
            for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                if (a.scoreServerCB())  {
                    empty = false;
                    break;
                }
                if (!empty) break;
            }

            // Encodes each checkbox as 1 or 0, for example "1<n>0<n>1". If no box is checked, an
            // empty string is returned.
            for (AnswerScoreInterface a : sq.scoreAnswerList()) {
                // ein gesetztes Haekchen bedeutet: Eingabe ist nicht leer
                if (a.scoreServerCB()) empty = false;
                if (s.length() > 0) s.append(splitAnswer);
                s.append(a.scoreServerCB() ? 1 : 0);
            }
            if (empty) return "";
            return s.toString();
        }
        else {
            // sonst erste Antwort
            if (sq.scoreMatrixInp() != null) sq.scoreFirstAnswerSetInput(matrixInputToString(sq));
            // An empty answer list throws on get(0) and gives an empty string.
            try {
                return sq.scoreAnswerList().get(0).scoreInput();
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Writes the matrix in row order as nested brackets, for example [[1,2],[3,4]]. A null matrix
     * gives an empty string.
     */
    public static String matrixInputToString(SubQuestionScoreInterface sq) {
        List<List<MatrixValueInterface>> matrixInp = sq.scoreMatrixInp();
        if (matrixInp == null) return "";
        StringBuilder sb = new StringBuilder();
        for (List<MatrixValueInterface> line : matrixInp) {
            if (sb.length() > 0) sb.append(","); else sb.append("[");
            StringBuilder l = new StringBuilder();
            for (MatrixValueInterface el:line) {
                if (l.length() > 0) l.append(","); else l.append("[");
                l.append(el.getVal());
            }
            l.append("]");
            sb.append(l);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Rebuilds the answer string from a stored answer record, in the same form as the subquestion
     * overload, so scoreSubquestion can compare attempts.
     */
    public static String getAnswerTextSubQuest(
            ScoreTestAntwortSqInterface sq
            , SQMODE mode
    ) {
        StringBuilder sb = new StringBuilder();
        boolean allEmpty = true;
        int i = 0;
        for (ScoreTestAnswerDetailInterface a : sq.scoreAnswers()) {
            if (i++ > 0 ) sb.append(Scorer.splitAnswer);
            // Outside CALCULATED, an input of "0" is an unchecked box, so it does not make the
            // answer non-empty. For example "0<n>0" in MULTICHOICE gives an empty string.
            if (!Cmd.isEmpty(a.getInput())) {
                if (mode.equals(SQMODE.CALCULATED)) allEmpty = false;
                else if (!a.getInput().equals("0")) allEmpty = false;
            }
            sb.append(a.getInput());
        }
        return allEmpty ? "" : sb.toString();
    }


}
