/*
 * Declares an empty public class with no fields or methods.
 */
package at.letto.math.calculate.functions.gleichungen;

public class Gleichung {
}
