/*
 * Implements the scoring interfaces with plain mutable fields, so a test can build a question tree
 * by hand and pass it to the scorer. A Question holds SubQuestions. Each SubQuestion holds Answers
 * plus two Stored records, one for the current input and one for the earlier input, while Vars
 * carries the dataset VarHash and a separate VarHash for student results. Tests set fields such as
 * Answer.input, Answer.cb or SubQuestion.schwierigkeit before a scoring call, then read back what
 * the scorer wrote through the setters, for example Stored.ist or SubQuestion.scored. Many getters
 * return fixed values, and setters whose effect no test checks drop their argument.
 */
package at.letto.math.score;

import at.letto.globalinterfaces.AnswerScoreInterface;
import at.letto.globalinterfaces.LettoDatasetDefinition;
import at.letto.globalinterfaces.LettoPlugin;
import at.letto.globalinterfaces.LettoVarHash;
import at.letto.globalinterfaces.QuestionScoreInterface;
import at.letto.globalinterfaces.SubQuestionScoreInterface;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.interfaces.MatrixValueInterface;
import at.letto.math.interfaces.ScoreTestAnswerDetailInterface;
import at.letto.math.interfaces.ScoreTestAntwortSqInterface;
import at.letto.math.interfaces.TestDetailInterface;
import at.letto.plugins.dto.PluginAnswerDto;
import at.letto.plugins.dto.PluginDto;
import at.letto.plugins.restclient.PluginManagerService;
import at.letto.tools.enums.LueckentextMode;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.enums.Schwierigkeit;
import at.letto.tools.enums.Score;
import at.letto.tools.logging.LettoLoggerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Small question data of a calling server for the scoring tests: only the members the
 * scoring code calls are filled, the rest return null or empty.
 */
class ScoreHost {

    /** logger that keeps its lines */
    static class Logger implements LettoLoggerInterface {
        /**
         * Info and error messages are collected in call order in separate lists so a test can
         * inspect them afterwards; debug output is dropped.
         */
        final List<String> info = new ArrayList<>();
        final List<String> error = new ArrayList<>();
        @Override public void debug(String msg) { }
        @Override public void info(String msg) { info.add(msg); }
        @Override public void error(String msg) { error.add(msg); }
    }

    /**
     * The dataset VarHash can be swapped through setVars, but schuelerErgebnisse is one fixed
     * instance created empty, so results the scorer writes into it stay readable after the call.
     */
    static class Vars implements LettoVarHash {
        VarHash vars;
        final VarHash schuelerErgebnisse = new VarHash();
        Vars(VarHash vars) { this.vars = vars; }
        @Override public VarHash getVars() { return vars; }
        @Override public void setVars(VarHash vars) { this.vars = vars; }
        @Override public VarHash getSchuelerErgebnisse() { return schuelerErgebnisse; }
    }

    /** stored result of a sub-question; its answers are the inputs stored before */
    static class Stored implements ScoreTestAntwortSqInterface {
        /**
         * Boxed Doubles stay null until the scorer calls the matching setter, so a test can tell
         * an unset value from 0.
         */
        Double ist, origIst, soll;
        /**
         * Number of inputs counted so far; the scorer raises it only when the input differs from
         * the stored one, as ScorerTest checks with 1 staying 1 and then becoming 2.
         */
        double scoreAnzahl;
        String scoreInfo;
        Score scored;
        final List<ScoreTestAnswerDetailInterface> answers = new ArrayList<>();
        /**
         * Each input string becomes a one-method lambda answer detail, so new Stored("1", "0")
         * models the ticks of a two-answer multiple choice.
         */
        Stored(String... inputs) { for (String i : inputs) answers.add(() -> i); }
        @Override public Double getIst() { return ist; }
        @Override public void setIst(double ist) { this.ist = ist; }
        @Override public Double getOrigIst() { return origIst; }
        @Override public void setOrigIst(double origIst) { this.origIst = origIst; }
        @Override public Double getSoll() { return soll; }
        @Override public void setSoll(double soll) { this.soll = soll; }
        @Override public double getScoreAnzahl() { return scoreAnzahl; }
        @Override public void setScoreAnzahl(double scoreAnzahl) { this.scoreAnzahl = scoreAnzahl; }
        @Override public String getScoreInfo() { return scoreInfo; }
        @Override public void setScoreInfo(String scoreInfo) { this.scoreInfo = scoreInfo; }
        /**
         * Score text, teacher flag and feedback are discarded; only the Score passed to setScored
         * is kept.
         */
        @Override public void setScoreText(String scoreText) { }
        @Override public void setScored(Score scored) { this.scored = scored; }
        @Override public void setLehrerScored(boolean lehrerScored) { }
        @Override public void setFeedback(String feedback) { }
        @Override public List<ScoreTestAnswerDetailInterface> scoreAnswers() { return answers; }
    }

    /** an answer (solution) of a sub-question with the student's input */
    static class Answer implements AnswerScoreInterface {
        final String text;          // solution formula or text
        /**
         * A value of 100 gives full points; negative values such as -50 take points off in
         * multiple choice.
         */
        final double fraction;      // percent of the points
        final String einheit;       // ZielEinheit as text
        /**
         * Stays null unless the test fills it, as the calculated helper in ScorerTest does.
         */
        CalcErgebnis erg;           // precomputed solution
        String input = "";          // student's input
        boolean cb;                 // student's tick (multiple choice)
        Answer(String text, double fraction, String einheit) { this.text = text; this.fraction = fraction; this.einheit = einheit; }
        @Override public String scoreText() { return text; }
        @Override public String scoreHtmlText() { return text; }
        @Override public String scoreHtmlAnswer() { return ""; }
        @Override public String getHtmlText() { return text; }
        @Override public String getShortAnswer() { return text; }
        @Override public double scoreFraction() { return fraction; }
        @Override public String scoreEinheit() { return einheit; }
        /**
         * A new ZielEinheit is parsed from the unit text on every call.
         */
        @Override public ZielEinheit scoreZielEinheit() { return new ZielEinheit(einheit); }
        /**
         * Every answer uses the same 1% tolerance that ScorerTest also passes to CalcLoesung.
         */
        @Override public CalcToleranz toleranz() { return new CalcToleranz("1%"); }
        @Override public CalcErgebnis scoreErg() { return erg; }
        @Override public String scoreFeedback() { return ""; }
        @Override public String scoreInput() { return input; }
        @Override public boolean scoreServerCB() { return cb; }
        @Override public PluginAnswerDto toPluginAnswerDto(boolean allowJson) { return null; }
    }

    static class SubQuestion implements SubQuestionScoreInterface {
        final String name;
        final SQMODE mode;
        final double grade;
        final List<AnswerScoreInterface> answers = new ArrayList<>();
        /**
         * Empty deduction text and normal difficulty by default; tests change schwierigkeit to
         * Streng to get strict scoring.
         */
        String abzug = "";
        Schwierigkeit schwierigkeit = Schwierigkeit.Normal;
        /**
         * Both records start empty; a test replaces inputOld to simulate an earlier submission.
         */
        Stored input = new Stored();
        Stored inputOld = new Stored();
        Score scored;
        SubQuestion(String name, SQMODE mode, double grade, Answer... answers) {
            this.name = name; this.mode = mode; this.grade = grade; this.answers.addAll(List.of(answers));
        }
        @Override public String scoreName() { return name; }
        @Override public String scoreSqName() { return name; }
        @Override public String getSqName() { return name; }
        @Override public SQMODE scoreMode() { return mode; }
        @Override public QuestionType scoreQuestionType() { return QuestionType.MoodleCloze; }
        @Override public QuestionScoreInterface scoreGetParent() { return null; }
        @Override public boolean hasErgebnis() { return true; }
        @Override public double scoreGrade() { return grade; }
        @Override public String scoreAbzug() { return abzug; }
        /**
         * With this fixed factor, a right value in the wrong unit earns half the points, for
         * example 0.5 of 1 for "2 V" in ScorerTest.
         */
        @Override public double unitPenalty() { return 0.5; }
        @Override public Schwierigkeit scoreSchwierigkeit() { return schwierigkeit; }
        @Override public LueckentextMode scoreLueckentextMode() { return null; }
        @Override public List<AnswerScoreInterface> scoreAnswerList() { return answers; }
        /**
         * The given-answer list is the same list as the answer list.
         */
        @Override public List<AnswerScoreInterface> scoreAngabeAnswerList() { return answers; }
        @Override public List<AnswerScoreInterface> scoreMatchingInfosAnsweredList() { return List.of(); }
        @Override public List<AnswerScoreInterface> scoreMatchingInfosLeftUnsortedList() { return List.of(); }
        @Override public double[] getReihenfolgeLinks() { return null; }
        @Override public double[] getReihenfolgeRechts() { return null; }
        /**
         * Reads the first answer's input, so a sub-question with no answers throws
         * IndexOutOfBoundsException here.
         */
        @Override public String firstAnswerInput() { return answers.get(0).scoreInput(); }
        /**
         * Ignored, so the input changes only through the Answer.input field.
         */
        @Override public void scoreFirstAnswerSetInput(String input) { }
        @Override public List<List<MatrixValueInterface>> scoreMatrixInp() { return null; }
        @Override public String scoreFirstHtmlAnswer() { return ""; }
        @Override public String scoreAngabeFirstHtmlAnswer() { return ""; }
        @Override public ScoreTestAntwortSqInterface scoreInput() { return input; }
        @Override public ScoreTestAntwortSqInterface scoreInputOld() { return inputOld; }
        /**
         * Kept so tests can check the status the scorer chose.
         */
        @Override public void scoreSetScored(Score score) { scored = score; }
        @Override public void scoreSetScoreText(String text) { }
        @Override public String scoreMaxima() { return ""; }
        @Override public VarHash maximaConst() { return new VarHash(); }
        @Override public List<LettoDatasetDefinition> datasetDefinitions() { return List.of(); }
        @Override public boolean useSymbolicMode() { return false; }
        @Override public boolean precalc() { return false; }
        /**
         * Always reports that no student results were substituted.
         */
        @Override public boolean schuelerErgebnisseEinsetzen(LettoVarHash vars, String ausdruck) { return false; }
        @Override public LettoPlugin scorePlugin(PluginManagerService pluginManagerService) { return null; }
        @Override public PluginDto scorePluginDto() { return null; }
    }

    static class Question implements QuestionScoreInterface {
        final List<SubQuestionScoreInterface> subQuestions = new ArrayList<>();
        final double punkte;
        /**
         * The points are fixed at construction, because scoreSetPunkte ignores its argument.
         */
        Question(double punkte, SubQuestion... sqs) { this.punkte = punkte; subQuestions.addAll(List.of(sqs)); }
        @Override public QuestionType scoreQuestionType() { return QuestionType.MoodleCloze; }
        /**
         * The lambda hands back the same points as scorePunkte.
         */
        @Override public TestDetailInterface scoreTestDetail() { return () -> punkte; }
        @Override public double scorePunkte() { return punkte; }
        @Override public void scoreSetPunkte(double punkte) { }
        @Override public void scoreSetGrade(double grade) { }
        @Override public void scoreSetMode(SQMODE mode) { }
        @Override public String scoreAbzug() { return ""; }
        @Override public boolean scoreIsStreng() { return false; }
        @Override public List<SubQuestionScoreInterface> scoreSubQuestions() { return subQuestions; }
        /**
         * The result sub-questions are the same list as all sub-questions.
         */
        @Override public List<SubQuestionScoreInterface> scoreErgebnisSubQuestions() { return subQuestions; }
    }
}
