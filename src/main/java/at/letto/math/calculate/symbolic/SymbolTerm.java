/*
 * Declares an empty public class whose only member is the implicit no-argument constructor.
 */
package at.letto.math.calculate.symbolic;

public class SymbolTerm  {
}
