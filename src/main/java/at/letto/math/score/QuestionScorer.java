/*
 * Scores one question by sending each result-bearing subquestion to Scorer.scoreSubquestion and
 * summing the achieved and maximum points. Accepted student answers are written into qVars, and
 * qVars is passed to every later subquestion call and used for the debug-variable output. The
 * overall status is derived from the totals and the subquestion statuses, then optionally
 * tightened by strict scoring. HTML trace output and per-step timings accumulate in the caller's
 * builder, and the builder's full text becomes the result's HTML output. The method also changes
 * `inp` itself (points, grade, mode) before scoring.
 */
package at.letto.math.score;

import at.letto.globalinterfaces.CalcParamsQuestionInfo;
import at.letto.globalinterfaces.LettoVarHash;
import at.letto.globalinterfaces.QuestionScoreInterface;
import at.letto.globalinterfaces.SubQuestionScoreInterface;
import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcNumber;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.ScoreInfoDto;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.interfaces.TestDetailInterface;
import at.letto.plugins.restclient.PluginManagerService;
import at.letto.tools.Cmd;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.enums.Score;
import at.letto.tools.logging.LettoLoggerInterface;

import java.util.List;
import java.util.Optional;
import java.util.Vector;

public class QuestionScorer {

    /**
     * Text already in sbHtmlParserOutput ends up in the result, because the whole builder is
     * copied into it at the end. mvars may be null, in which case no debug variables are printed.
     */
    public static ScoreInfoDto scoreQuestion(QuestionScoreInterface inp, StringBuilder sbHtmlParserOutput, LettoVarHash qVars, CalcParamsQuestionInfo questionInfo, PluginManagerService pm, LettoLoggerInterface logger, boolean abzugMehrfachbeantwortung, VarHash mvars) {
        StringBuilder sbTimeInfo = new StringBuilder();
        long start = System.currentTimeMillis();
        VarHash vars = qVars.getVars();
        sbTimeInfo.append("getVars-"+(System.currentTimeMillis()-start)+"ms,");

        QuestionType questionType = inp.scoreQuestionType();
        TestDetailInterface td = inp.scoreTestDetail();
        if (questionType==QuestionType.MoodleEssay) {
            // wird nicht behandelt
            ScoreInfoDto ret = new ScoreInfoDto(null, 0d, inp.scorePunkte(), Score.NotScored);
            ret.setHtmlParserOutput("Essey Frage wird nicht automatisch korrigiert!");
            logger.debug("Essay not corrected. ("+(System.currentTimeMillis()-start)+"ms)");
            return ret;
        }

        // fehlende Grundeinstellungen werden für Fragetyp und Punkte gesetzt
        if (questionType != QuestionType.MoodleClozeCalc && questionType != QuestionType.MoodleCloze) {
            // wenn Punkte nicht gesetzt sind, wird 1 Punkt vergeben
            if (inp.scorePunkte() < 0.001) inp.scoreSetPunkte(1d);
            // This overwrites any existing grade with the point value for every non-cloze type,
            // including the 1-point default set just above.
            inp.scoreSetGrade(inp.scorePunkte());
            if (questionType.equals(QuestionType.MoodleMultichoice)) inp.scoreSetMode(SQMODE.MULTICHOICE);
            if (questionType.equals(QuestionType.MoodleMatching)) inp.scoreSetMode(SQMODE.ZUORDNUNG);
        }

        double erg = 0; // erreichte Punkte
        double pts = 0; // maximal erreichbare Punkte
        ScoreInfoDto res = new ScoreInfoDto(null, null, null);
        VarHash schuelerErgebnisse = qVars.getSchuelerErgebnisse();
        double punkteTestfrage = td.getPoints();
        // calculate Points
        double pointsQuestion = 0;
        // Subquestions without a result do not count toward the question's total.
        for (SubQuestionScoreInterface sq:inp.scoreSubQuestions()) if (sq.hasErgebnis()) pointsQuestion+=sq.scoreGrade();
        double korr=1;
        try {
            // korr rescales subquestion grades to the test detail's points. For example, with test
            // points 10 and subquestion grades 2 + 3 = 5, korr = 2. A zero total keeps korr at 1
            // and so avoids dividing by zero.
            korr=pointsQuestion==0?1:punkteTestfrage/pointsQuestion;
        } catch (Exception ex) {}

        boolean penalty = abzugMehrfachbeantwortung && !Cmd.isEmpty(inp.scoreAbzug());

        // The scoring order follows scoreErgebnisSubQuestions. For each name, the first
        // result-bearing subquestion whose scoreSqName matches is added. Names with no match are
        // skipped, an exception for one name is swallowed, and a name listed twice adds the same
        // subquestion twice.
        List<SubQuestionScoreInterface> sqs = new Vector<>();
        inp.scoreErgebnisSubQuestions().stream().map(sq -> sq.getSqName()).forEach(
        name -> {
            try {
                Optional<SubQuestionScoreInterface> tf = inp.scoreSubQuestions().stream().filter(s -> s.hasErgebnis() && name.equals(s.scoreSqName())).findFirst();
                tf.map(t -> {sqs.add(t);return t;});
            } catch (Exception ex) {}
        }
        );

        long t=System.currentTimeMillis();
        sbTimeInfo.append((t-start)+"ms(SQ");
        for (SubQuestionScoreInterface sq:sqs) {
            if (sq.hasErgebnis()) {
                SQMODE mode = sq.scoreMode();
                sbHtmlParserOutput.append(sq.scoreName()+": "+mode+"<br>");
                sbTimeInfo.append("(");
                // korr is handed on so each subquestion's points already come back scaled to the
                // test detail's points.
                ScoreInfoDto i = Scorer.scoreSubquestion(sq, korr, td, qVars, abzugMehrfachbeantwortung, questionInfo, logger, pm, sbHtmlParserOutput, sbTimeInfo);
                sbTimeInfo.append(")");
                erg = erg + i.punkte;
                pts = pts + i.sollpunkte;
                // Müssen nun noch die Ergebnisse aufgelistet werden.
                if (i.getSchuelerErgebnis()!=null) {
                    // Nicht zum Ausfüllen der Formel verwenden bei Fehler, leerer Eingabe oder nicht korrekt gewerteter null-Eingabe
                    boolean saveSchuelereingabe=false;
                    CalcErgebnis se = i.getSchuelerErgebnis();
                    // Only non-blank strings, non-null numbers, null numbers graded OK,
                    // TEILWEISE_OK or EINHEITENFEHLER, and any other non-error result are stored.
                    // For example, a CalcString of only spaces is discarded.
                    if (se == null || se instanceof CalcError) saveSchuelereingabe=false;
                    else if (se instanceof CalcString) saveSchuelereingabe = se.toStringUnquoted().trim().length()>0;
                    else if (se instanceof CalcNumber n) {
                        if (n.isNull()) saveSchuelereingabe = i.status==Score.OK|| i.status==Score.TEILWEISE_OK || i.status==Score.EINHEITENFEHLER;
                        else saveSchuelereingabe = true;
                    } else saveSchuelereingabe = true;
                    if (saveSchuelereingabe) {
                        schuelerErgebnisse.put(sq.scoreName(),i.getSchuelerErgebnis());
                        // The answer goes into both schuelerErgebnisse and the question variables.
                        // The later subquestion calls and the debug-variable evaluation read the
                        // question variables.
                        if (qVars.getVars()==null) qVars.setVars(new VarHash());
                        qVars.getVars().put(sq.scoreName(), i.getSchuelerErgebnis());
                        sbHtmlParserOutput.append(sq.scoreName()+" = ");
                        String m = i.getStatus().htmlColor(i.getSchuelerErgebnis().toStringUnquoted());
                        sbHtmlParserOutput.append(m+" ("+Werte.doubleToString(i.getPunkte())+" Punkte) "+i.getStatus());
                    }
                }
                i.sq=sq.scoreName();
                res.subInfo.put(sq.scoreName(),i);
                // ANGABEFEHLER_EH from any subquestion blocks the status calculation below.
                if (i.status==Score.ANGABEFEHLER_EH) res.status=i.status;
                // Only PLUGIN and BOOLSCH subquestions get the scorer's HTML score info as their
                // score text.
                if (sq.scoreMode()==SQMODE.PLUGIN || sq.scoreMode()==SQMODE.BOOLSCH) sq.scoreSetScoreText(i.getHtmlScoreInfo());
                sbHtmlParserOutput.append("<br><hr>\n");
            }
            sbTimeInfo.append(" "+(System.currentTimeMillis()-t)+"ms");
            t=System.currentTimeMillis();
        }
        sbTimeInfo.append(")");

        // An achieved total within 0.015 of the maximum, or above it, is set to the maximum. For
        // example, pts 2 with erg 1.99 gives 2, and erg 2.5 gives 2.
        res.punkte = pts-erg<0.015?pts:erg;
        res.sollpunkte = pts;
        // Status bei strenger Wertung setzen
        if (res.status==null || res.status!=Score.ANGABEFEHLER_EH) {
            // Strict scoring applies only when no subquestion is OK or MEHRFACHANTWORT_OK. In that
            // case anything below 99% of the maximum becomes 0; for example, 1.5 of 2 points
            // becomes 0.
            if (inp.scoreIsStreng() && !res.subInfo.values().stream().anyMatch(i -> i.status==Score.MEHRFACHANTWORT_OK || i.status==Score.OK)) if (res.punkte<0.99*res.sollpunkte) res.punkte=0d; // strenge Wertung
            // Status bestimmen
            res.status = Score.OK;
            // The order is FALSCH when something was achievable but nothing was achieved, then
            // TEILWEISE_OK when below the maximum, otherwise OK. The next line then forces OK
            // whenever every subquestion is OK or MEHRFACHANTWORT_OK, which is also true when
            // there are no subquestions.
            if (pts>0 && res.punkte==0) res.status=Score.FALSCH;
            else if (pts>res.punkte) res.status=Score.TEILWEISE_OK;
            // Status MEHRFACHANTWORT entfernen, falls es gewünscht ist
            if (res.subInfo.values().stream().allMatch(i -> Score.MEHRFACHANTWORT_OK.equals(i.status) || Score.OK.equals(i.status))) res.status=Score.OK;
        }
        // Whatever the calculation above produced, a single subquestion with ANGABEFEHLER_EH makes
        // that the final status.
        for (ScoreInfoDto si:res.subInfo.values()) if (si.getStatus()!=null && si.getStatus()==Score.ANGABEFEHLER_EH) { res.status=Score.ANGABEFEHLER_EH; break; }
        // CAS Debugvars ausgeben
        if (mvars!=null) for (String v:mvars.getVars().keySet()) {
            String vname = v;
            if (v.toLowerCase().startsWith("debug")) try {
                CalcErgebnis debugvar = mvars.get(v).ergebnis();
                CalcErgebnis e = debugvar.insertOptimize(qVars.getVars(), new CalcParams(ZielEinheit.OPTMODE.FULL));
                String texDebugVar = debugvar.toTex();
                String texE = e.toTex();
                if (texDebugVar.trim().equals(texE.trim())) sbHtmlParserOutput.append(vname + " = $"+texE+"$");
                else sbHtmlParserOutput.append(vname+" : $"+texDebugVar+"$ = $"+texE+"$");
                sbHtmlParserOutput.append("<br>");
            } catch (Exception ex) { sbHtmlParserOutput.append(vname + " =&lt; ERROR<br>"); }
        }
        // TimeInfo auswerten
        sbTimeInfo.append((System.currentTimeMillis()-t)+"ms");
        String timeInfo = sbTimeInfo.toString();
        sbHtmlParserOutput.append("<hr>\n");
        // The statistics line shows the total elapsed time followed by the bracketed per-step
        // breakdown.
        sbHtmlParserOutput.append("<div><span style='color:green;'>Statistik: </span>"+(System.currentTimeMillis()-start)+"ms["+timeInfo+"]</div>\n");

        String htmlParserOutput = sbHtmlParserOutput.toString();
        res.setHtmlParserOutput(htmlParserOutput);

        logger.debug("Question corrected (" + (System.currentTimeMillis() - start) + "ms["+timeInfo+"])");
        return res;
    }



}
