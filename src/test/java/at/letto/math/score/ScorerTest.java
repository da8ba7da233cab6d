/*
 * Exercises CalcLoesung and the Scorer and QuestionScorer entry points on question trees built
 * from ScoreHost, using the dataset U = 10 V and R = 5 Ohm, so U/R is 2 A and U*R is 50. The
 * loesung helper computes a solution from that dataset, calculated wraps it into a full-credit
 * Answer that carries the student's input, and assertScore and assertPoints compare status and
 * points of a ScoreInfoDto. The tests cover calculated, multiple-choice and regular-expression
 * sub-questions, a whole question with mixed results, and the rule that an unchanged
 * multiple-choice answer isn't counted again.
 */
package at.letto.math.score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.ScoreInfoDto;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.score.ScoreHost.Answer;
import at.letto.math.score.ScoreHost.Logger;
import at.letto.math.score.ScoreHost.Question;
import at.letto.math.score.ScoreHost.Stored;
import at.letto.math.score.ScoreHost.SubQuestion;
import at.letto.math.score.ScoreHost.Vars;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.enums.Schwierigkeit;
import at.letto.tools.enums.Score;

import org.junit.jupiter.api.Test;

/** Scoring of solutions, sub-questions and questions */
class ScorerTest {

    /**
     * Variables separated by semicolons, each written as name:value with its unit.
     */
    private static final String DATEN = "U:10V;R:5Ohm;";

    private static CalcErgebnis loesung(String formel, String ze, boolean preCalc) {
        // Only the formula, target unit and preCalc flag vary; the tolerance is fixed at 1% and
        // the other arguments are null or empty.
        return CalcLoesung.calcLoesung(new VarHash(DATEN), formel, new ZielEinheit(ze), new CalcToleranz("1%"), null, new VarHash(), null, false, preCalc, null, null);
    }

    /** calculated answer with its solution computed from the dataset and the student's input */
    private static Answer calculated(String formel, String ze, String input) {
        Answer a = new Answer(formel, 100, ze);
        // The solution is computed without preCalc.
        a.erg = loesung(formel, ze, false);
        a.input = input;
        return a;
    }

    private static void assertScore(double points, double soll, Score status, ScoreInfoDto info) {
        assertEquals(status, info.getStatus());
        assertEquals(points, info.getPunkte(), 1e-9);
        assertEquals(soll, info.getSollpunkte(), 1e-9);
    }

    @Test
    void calcLoesungComputesTheSolutionForTheZielEinheit() {
        CalcErgebnis i = loesung("U/R", "mA", false);
        assertInstanceOf(CalcDoubleEinheit.class, i);
        assertEquals(2.0, i.toDouble(), 1e-12);
        // With no target unit the result prints with its own unit; "string" yields a quoted text
        // and "symbolic" keeps the formula.
        assertEquals("2A", loesung("U/R", "", false).toString());
        assertEquals("\"2A\"", loesung("U/R", "string", false).toString());
        assertEquals("U/R", loesung("U/R", "symbolic", false).toString());
        // The "hex" target gives a CalcError for this value, and so does the unbalanced bracket
        // below.
        assertInstanceOf(CalcError.class, loesung("U/R", "hex", false));
        assertInstanceOf(CalcError.class, loesung("U/(R", "", false));
        // with preCalc the dataset values are inserted as well
        assertEquals(2.0, loesung("U/R", "mA", true).toDouble(), 1e-12);
    }

    @Test
    void scoreSubquestionAndScoreEingabe() {
        SubQuestion sq = new SubQuestion("Q1", SQMODE.CALCULATED, 1, calculated("U/R", "A", "2000 mA"));
        StringBuilder html = new StringBuilder();
        // In these tests the target points equal the grade times the lambda's value: 1 × 2 here,
        // and 2 × 1 in the multiple-choice and regex tests.
        ScoreInfoDto info = Scorer.scoreSubquestion(sq, 2, () -> 2, new Vars(new VarHash(DATEN)), false, null, new Logger(), null, html, new StringBuilder());
        assertScore(2, 2, Score.OK, info);
        // The accepted input keeps the student's unit, written without the space.
        assertEquals("2000mA", info.getSchuelerErgebnis().toString());
        assertEquals(Score.OK, sq.scored);
        // The scorer writes points and attempt count back into the current Stored record.
        assertEquals(2.0, sq.input.ist);
        assertEquals(2.0, sq.input.soll);
        assertEquals(1.0, sq.input.scoreAnzahl);
        // the parser output shows the status of the answer
        assertTrue(html.toString().contains(Score.OK.htmlColor("OK ")), html.toString());

        Vars vars = new Vars(new VarHash(DATEN));
        // "2 V" is scored as a unit error and gets the 0.5 unit penalty; "3 A" has the right unit
        // but the wrong value and scores 0.
        assertScore(0.5, 1, Score.EINHEITENFEHLER, Scorer.scoreEingabe("2 V", () -> 1, vars, sq, null, null, new Logger(), new StringBuilder(), new StringBuilder()));
        assertScore(0, 1, Score.FALSCH, Scorer.scoreEingabe("3 A", () -> 1, vars, sq, null, null, new Logger(), new StringBuilder(), new StringBuilder()));
    }

    @Test
    void scoreQuestionWithARightAndAWrongSubquestion() {
        SubQuestion q1 = new SubQuestion("Q1", SQMODE.CALCULATED, 1, calculated("U/R", "A", "2000 mA"));
        SubQuestion q2 = new SubQuestion("Q2", SQMODE.CALCULATED, 1, calculated("U*R", "", "40"));
        Vars vars = new Vars(new VarHash(DATEN));
        // The 4 points are split over two sub-questions of grade 1, so each is worth 2. Q2 expects
        // 50 and receives 40, so the total is 2 of 4.
        ScoreInfoDto info = QuestionScorer.scoreQuestion(new Question(4, q1, q2), new StringBuilder(), vars, null, null, new Logger(), false, null);
        assertScore(2, 4, Score.TEILWEISE_OK, info);
        assertScore(2, 2, Score.OK, info.subInfo.get("Q1"));
        assertScore(0, 2, Score.FALSCH, info.subInfo.get("Q2"));
        // the accepted answer is kept for the other sub-questions
        assertEquals("2000mA", vars.getSchuelerErgebnisse().getErgebnis("Q1").toString());
        // The accepted answer is also written into the dataset VarHash.
        assertEquals("2000mA", vars.getVars().getErgebnis("Q1").toString());
    }

    @Test
    void multipleChoiceScoresByTheFractionsOfTheTickedAnswers() {
        // Fractions of 50, 50 and -50 percent.
        Answer a = new Answer("a", 50, ""), b = new Answer("b", 50, ""), c = new Answer("c", -50, "");
        SubQuestion sq = new SubQuestion("MC", SQMODE.MULTICHOICE, 2, a, b, c);
        a.cb = true;
        b.cb = true;
        // The ticks are joined in answer order as 1 or 0, separated by "<n>".
        assertEquals("1<n>1<n>0", Scorer.getAnswerTextSubQuest(sq));
        // a and b ticked: 50 + 50 = 100% of grade 2, which is 2 points. Only a ticked: 50% gives 1
        // point. a and c ticked: 50 - 50 = 0.
        assertPoints(2, Score.OK, eingabe(sq));
        b.cb = false;
        assertPoints(1, Score.TEILWEISE_OK, eingabe(sq));
        c.cb = true;
        assertPoints(0, Score.FALSCH, eingabe(sq));
        // strict: a ticked wrong answer gives no points at all
        sq.schwierigkeit = Schwierigkeit.Streng;
        b.cb = true;
        // Normal scoring would give 50 + 50 - 50 = 50% here; strict scoring gives 0 because the
        // wrong answer c is ticked.
        assertPoints(0, Score.FALSCH, eingabe(sq));
    }

    private static void assertPoints(double points, Score status, ScoreInfoDto info) {
        assertEquals(status, info.getStatus());
        assertEquals(points, info.getPunkte(), 1e-9);
    }

    private static ScoreInfoDto eingabe(SubQuestion sq) {
        // Multiple choice needs no dataset, so an empty VarHash is passed.
        return Scorer.scoreEingabe(Scorer.getAnswerTextSubQuest(sq), () -> 1, new Vars(new VarHash()), sq, null, null, new Logger(), new StringBuilder(), new StringBuilder());
    }

    /** an unchanged multiple-choice answer is not counted as a new input */
    @Test
    void unchangedMultipleChoiceAnswerIsNotCountedAgain() {
        Answer a = new Answer("a", 100, ""), b = new Answer("b", 0, "");
        SubQuestion sq = new SubQuestion("MC", SQMODE.MULTICHOICE, 1, a, b);
        a.cb = true;
        // The stored ticks "1","0" match the current ticks, with a ticked and b not, so the next
        // call sees no change.
        sq.inputOld = new Stored("1", "0");
        sq.inputOld.soll = 1.0;
        sq.input.scoreAnzahl = 1;
        Scorer.scoreSubquestion(sq, 1, () -> 1, new Vars(new VarHash()), false, null, new Logger(), null, new StringBuilder(), new StringBuilder());
        // The count stays at 1 for the unchanged answer, then becomes 2 once ticking b makes the
        // answer "1<n>1".
        assertEquals(1.0, sq.input.scoreAnzahl);
        b.cb = true;
        Scorer.scoreSubquestion(sq, 1, () -> 1, new Vars(new VarHash()), false, null, new Logger(), null, new StringBuilder(), new StringBuilder());
        assertEquals(2.0, sq.input.scoreAnzahl);
    }

    /** a regular-expression answer gives its share of the points out of the grade */
    @Test
    void regexpAnswerGivesItsShareOfTheGrade() {
        SubQuestion sq = new SubQuestion("RE", SQMODE.REGEXP, 2, new Answer("Ohm|Ω", 100, ""), new Answer("Volt", 50, ""));
        // "volt" matches the pattern "Volt" despite the case, so it gets that answer's 50% of
        // grade 2, which is 1 point.
        ScoreInfoDto teil = Scorer.scoreEingabe("volt", () -> 1, new Vars(new VarHash()), sq, null, null, new Logger(), new StringBuilder(), new StringBuilder());
        assertScore(1, 2, Score.TEILWEISE_OK, teil);
        // The student result is kept as a string.
        assertEquals(new CalcString("volt").toString(), teil.getSchuelerErgebnis().toString());
        assertScore(2, 2, Score.OK, Scorer.scoreEingabe("ohm", () -> 1, new Vars(new VarHash()), sq, null, null, new Logger(), new StringBuilder(), new StringBuilder()));
        // "Ampere" matches neither pattern and scores 0.
        assertScore(0, 2, Score.FALSCH, Scorer.scoreEingabe("Ampere", () -> 1, new Vars(new VarHash()), sq, null, null, new Logger(), new StringBuilder(), new StringBuilder()));
    }
}
