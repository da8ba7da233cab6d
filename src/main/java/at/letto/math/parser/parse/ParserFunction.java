/*
 * Binds an operator or function element and turns its operands into a vector of Parseable objects,
 * on which the calculation then works. setParserElement fixes the argument order by operator type.
 * clone deeply copies the element and the arguments, so it needs a prior setParserElement call.
 * checkElement only tests the type.
 */
package at.letto.math.parser.parse;

import at.letto.math.parser.Block;
import at.letto.math.parser.Element;
import at.letto.math.parser.Function;
import at.letto.math.parser.Operator;

import java.util.Vector;

/**
 * Enthält Vector<Parseable>, die die Argumente darstellen
 */
public abstract class ParserFunction extends ParseableClass {
    protected Element parserElement=null;
    protected Vector<Parseable> arguments;
    public ParserFunction clone() throws CloneNotSupportedException {
        ParserFunction ret=(ParserFunction)super.clone();
        // parserElement and arguments must already be set; if they are still null the clone fails.
        ret.parserElement=parserElement.clone();
        ret.arguments=new Vector<Parseable>();
        // Arguments that are ParseableClass get cloned, while other Parseable implementations are
        // shared between the clone and the original.
        for (Parseable a:arguments) if (a instanceof ParseableClass) ret.arguments.add(((ParseableClass)a).clone()); else ret.arguments.add(a);
        return ret;
    }
    public Element getParserElement() {
        return parserElement;
    }
    public void setParserElement(Element e) {
        if (!((e instanceof Operator) || (e instanceof Function))) throw new RuntimeException("Klasse der Funktion passt nicht");
        this.parserElement=e;
        // The argument vector is rebuilt on each call, so binding again discards the previous
        // arguments.
        arguments =new Vector<Parseable>();
        // Prefix operators take only their right operand and suffix operators only their left;
        // infix adds left before right, so "a-b" yields [a, b]. An operator of any other type gets
        // no arguments.
        if ((parserElement instanceof Operator) && (((Operator)parserElement).getType()== Operator.OperatorMode.PREFIX)) arguments.add(((Operator)parserElement).getRight().getParseableObject());
        if ((parserElement instanceof Operator) && (((Operator)parserElement).getType()== Operator.OperatorMode.SUFFIX)) arguments.add(((Operator)parserElement).getLeft().getParseableObject());
        if ((parserElement instanceof Operator) && (((Operator)parserElement).getType()== Operator.OperatorMode.INFIX))  {arguments.add(((Operator)parserElement).getLeft().getParseableObject()); arguments.add(((Operator)parserElement).getRight().getParseableObject());  }

        if (parserElement instanceof Function) {
            Vector<Element> args=((Function)parserElement).getArguments();
            // Null function arguments are skipped, so a list [a, null, b] produces two Parseables
            // and the later indices move down.
            for (Element pe:args) if (pe!=null) arguments.add(pe.getParseableObject());
        }
    }
    public void checkElement(Element e) {
        if (e instanceof Function) return;
        if (e instanceof Operator) return;
        if (e instanceof Block) return;
        throw new RuntimeException("Element-Typ passt nicht zu ParserFunction!");
    }
}
