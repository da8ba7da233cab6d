package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

/**
 * Operator, der vor seinem Argument steht (zB Minus), das Argument liegt in right
 */

public class OperatorPrefix extends Operator {

    public OperatorPrefix(String text, int priority, Parseable operation, String help) {
        // Only the prefix priority and prefix operation slots are filled; the argument of a prefix
        // operator is stored in right.
        super(text, null, ASSOZIATIV.LINKS, priority, 0, 0, operation, null, null, help);
    }

    public OperatorPrefix(String text, String alternativfunc, int priority, Parseable operation, String help) {
        // Same as above, but an alternative function name performs the operation.
        super(text, alternativfunc, ASSOZIATIV.LINKS, priority, 0, 0, operation, null, null, help);
    }


}
