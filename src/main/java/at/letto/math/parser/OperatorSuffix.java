package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

/**
 * Operator, der nach seinem Argument steht, das Argument liegt in left
 */

public class OperatorSuffix extends Operator {

    /**
     * Erzeugt einen Suffix-Operator, der hinter seinem Argument steht
     */
    public OperatorSuffix(String text, int priority, Parseable operation, String help) {
        // Suffix operators are right-associative and fill only the third priority slot and the
        // suffix operation; their argument is stored in left.
        super(text, null, ASSOZIATIV.RECHTS, 0, 0, priority, null, null, operation, help);
    }

    public OperatorSuffix(String text, String alternativfunc, int priority, Parseable operation, String help) {
        // Same as above, but an alternative function name performs the operation.
        super(text, alternativfunc, ASSOZIATIV.RECHTS, 0, 0, priority, null, null, operation, help);
    }

}
