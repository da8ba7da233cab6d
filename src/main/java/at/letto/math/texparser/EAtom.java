/*
 * Subclasses write parser text into a StringBuilder; the no-argument form returns it.
 */
package at.letto.math.texparser;

public abstract class EAtom {

    public String toParserString() {
        StringBuilder sb = new StringBuilder();
        toParserString(sb);
        return sb.toString();
    }
    public abstract void toParserString(StringBuilder sb);

}
