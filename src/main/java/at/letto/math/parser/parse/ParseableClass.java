/*
 * Base for the parser classes. clone is the shallow Object.clone, and getNewElement builds a
 * fresh, unbound instance of the runtime subclass by reflection instead of cloning.
 */
package at.letto.math.parser.parse;

import java.lang.reflect.Constructor;

/**
 * Basisklasse der Parser-Elemente
 */
public abstract class ParseableClass implements Parseable,Cloneable  {
    public ParseableClass clone() throws CloneNotSupportedException {
        ParseableClass ret=(ParseableClass)super.clone();
        return ret;
    }

    @Override
    final public Parseable getNewElement() { // Cloning nicht nötig
            try {
                // Reflection über den parameterlosen Konstruktor
                Class<?> c=this.getClass();
                // Any reflection failure, for example a subclass without a public no-argument
                // constructor, ends in a RuntimeException with a fixed message.
                Constructor<?> constructor=c.getConstructor();
                Parseable ret=(Parseable) constructor.newInstance();
                return ret;
            } catch (Exception e) { throw new RuntimeException("Parser kann Parseable-Element nicht erzeugen!"); }
    }
}
