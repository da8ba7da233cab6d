package at.letto.math.analysis;

import at.letto.math.parser.parse.ParserFunction;

/**
 * abstrakte Basisklasse für berechenbare Funktionen des Analysisparsers.
 */
public abstract class AnalysisFunction extends ParserFunction implements Calcable
{
}
