package at.letto.globalinterfaces;

/**
 * Definition eines Datensatzes einer Frage, deren Maxima-Feld QuestionCalcMaxima.calc berechnet.
 */
public interface CalcMaximaDatasetInterface {

    /**
     * The value of each dataset is read per set number through
     * CalcMaximaQuestionInterface.cmGetWert.
     */
    public String getName();		// Name des Datensatzes (Variablenname)

}
