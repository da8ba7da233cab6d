/*
 * Holds the inputs for one calculation: a path string, two variable tables, three flags and
 * question info. All of them are final and set once in the constructor, and a separate, non-final
 * variable table can be read through a getter.
 */
package at.letto.math;

import at.letto.globalinterfaces.CalcParamsQuestionInfo;

import lombok.Getter;

public class QuestionCalcMaxima {
    private final String maximaPath;
    private final VarHash vars;
    private final VarHash cvars;
    private final boolean precalc;
    private final boolean sendToParser;
    private final boolean useSymbolicMode;
    private final CalcParamsQuestionInfo questionInfo;
    /**
     * Lombok generates getMvars() for this field. Unlike the other fields it is not final, so it
     * can be reassigned after construction.
     */
    @Getter
    private VarHash mvars;
    /**
     * Stores each argument as given without any checks, so null values are kept as they are.
     */
    public QuestionCalcMaxima(String maximaPath, VarHash vars, VarHash cvars, boolean precalc, boolean sendToParser, boolean useSymbolicMode, CalcParamsQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        this.maximaPath = maximaPath;
        this.vars = vars;
        this.cvars = cvars;
        this.precalc = precalc;
        this.useSymbolicMode = useSymbolicMode;
        this.sendToParser = sendToParser;
    }
    public void calc() {

    }
}
