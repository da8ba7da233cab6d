/*
 * Enum of four Maxima calculation modes; the constants carry no behaviour of their own.
 */
package at.letto.math;

public enum MAXIMACALCMODE {
    NORMAL,
    NOOPT,
    PARSER,
    OPT
}
