/*
 * Implements an assignment whose first argument names the target and whose second is the
 * expression. optimize evaluates the right side and puts the result into the VarHash under the
 * target name, so later expressions can read it. insertVars does not store anything; it builds a
 * pair of target variable and right side with variables inserted. It rewrites an assignment to a
 * vector element into a vsetmaxima call. toEinheit records the unit of the right side under the
 * target name in the unit map. If the right side is a noopt call, it is evaluated with
 * optimization switched off.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcWert;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.CalculateVariable;
import at.letto.math.calculate.CalculateWert;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.calculate.symbolic.SymbolicUserFunction;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Element;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Variable;
import at.letto.math.parser.parse.Parseable;

import java.util.HashMap;

/**
 * Zuweisungsfunktion: weist den Wert der rechten Seite der Variablen links zu.
 */
public class Zuweisung extends CalculateFunction {


    @Override
    public CalcErgebnis optimize(VarHash vars, CalcParams cp) {   
       if (arguments.size()==2) {
          // The name is resolved before the right side is evaluated. An invalid left side
          // therefore throws before vars is changed.
          String name = getErgebnisVarName();
          CalcCalcable w = (CalcCalcable)arguments.get(1);
          CalcErgebnis erg;
          if (istNoopt(w)) {
             cp = cp.setOptmode(ZielEinheit.OPTMODE.NONE);
          }
          erg = w.optimize( vars, cp);
          // The optimized value, not the raw expression, is stored under the name and also
          // returned.
          vars.put(name, erg);
          return erg;
       } else throw new FormelParserException(this,"Falsche Parameteranzahl");
    }
    
    /** true, wenn die rechte Seite noopt(...) ist und daher ohne Optimierung berechnet wird */
    private static boolean istNoopt(CalcCalcable w) {
       // True either for a NoOpt calculation node or for a parser Function whose text is "noopt".
       // Because && binds tighter than ||, the cast is reached only after the instanceof check on
       // Function has passed.
       return (w instanceof CalculateFunctions.NoOpt) || w instanceof at.letto.math.parser.Function && ((at.letto.math.parser.Function) w).getText().equals("noopt");
    }

    /**
     * Variablen in die Zuweisung einsetzen.
     * Eine Zuweisung an ein Vektorelement a[i] wird zu vsetmaxima umgebaut.
     * @param vars Variablen
     * @param cp Parameter fuer Optimierung
     * @return Zuweisung mit eingesetzten Variablen
     */
    @Override
    public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
        if (arguments.size()==2) {
           Element e = arguments.get(0).getParserElement();
           // A vector element target is a SymbolicUserFunction whose parser element is a Function
           // written with square brackets, such as a[i].
           if (arguments.get(0) instanceof SymbolicUserFunction && e instanceof at.letto.math.parser.Function && ((at.letto.math.parser.Function)e).getKlammer().getText().equals("[")) {
              SymbolicUserFunction sf = (SymbolicUserFunction)arguments.get(0);
              String vektorName = sf.getFunctionName();
              String functionName="vsetmaxima";
              CalcErgebnis vektor = new SymbolVariable(vektorName);
              CalcErgebnis[] params = sf.getArgumentsInsertVars(vars,cp);
              // The layout is the vector first, then the index arguments, then the value. For
              // a[2,3]=x this gives vsetmaxima(a, 2, 3, x), with 2 indices + 2 = 4 slots.
              CalcErgebnis[] newparameter = new CalcErgebnis[params.length+2];
              newparameter[0] =  vektor.insertVars(vars, cp);
              // In this branch the noopt check is not applied; the right side is inserted with cp
              // as passed in.
              newparameter[newparameter.length-1] =  ((CalcCalcable)arguments.get(1)).insertVars(vars, cp);
              for (int i=0;i<params.length; i++) newparameter[i+1]=params[i];
              SymbolFunction s = new SymbolFunction(functionName,newparameter);
              // The result pairs the plain vector variable with the vsetmaxima call, so the whole
              // vector is the assigned value.
              return toCalcErgebnis(new SymbolVariable(vektorName),s);
           } else { // keine Zuweisung an ein Vektorelement
              String name = getErgebnisVarName();
              CalcErgebnis erg;
              CalcCalcable w = (CalcCalcable) arguments.get(1);
              // The same noopt rule as in optimize applies, so insertion also runs without
              // optimization for noopt(...).
              if (istNoopt(w)) {
                 cp = cp.setOptmode(ZielEinheit.OPTMODE.NONE);
              }
              erg = w.insertVars(vars, cp);
              return toCalcErgebnis(new SymbolVariable(name), erg);
           }                             
        } else throw new FormelParserException(this,"Falsche Parameteranzahl");
    }    
    

    /**
     * Einheit der rechten Seite bestimmen und unter dem Variablennamen speichern.
     * @param vars Einheiten der Variablen
     * @param cp Parameter fuer Optimierung
     * @return Einheit der rechten Seite
     */
    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
       if (arguments.size()==2) {
          CalcCalcable w = (CalcCalcable)arguments.get(1);                 
          // The unit is computed first and stored only after the name is resolved. A bad left side
          // therefore leaves the unit map unchanged.
          RechenEinheit e = w.toEinheit(vars, cp);
          String name =  getErgebnisVarName();
          vars.put(name, e);
          return e;
       } else throw new RuntimeException("Falsche Parameteranzahl bei Zuweisung");
    } 
    
    /**
     * Variablenname aufbauen.
     * @return String als varname
     */
    private String getErgebnisVarName()  {
      String name;
      Parseable p1 = arguments.get(0);
      // A plain variable on the left is read through its parser element, which this cast requires
      // to be a Variable.
      if (p1 instanceof CalculateVariable) {
         Variable v = (Variable)((CalculateVariable)p1).getParserElement();
         name=v.getName();
      } else {
         // A value node is accepted only if its parser element is a CalcWert holding a
         // SymbolVariable. Every other shape ends in the same FormelParserException.
         if (p1 instanceof CalculateWert) {
            Element pe = p1.getParserElement();
            if (pe instanceof CalcWert) {
                CalcErgebnis e = ((CalcWert)pe).getWert();
                if (e instanceof SymbolVariable) name = ((SymbolVariable)e).getName();
                else throw new FormelParserException(this,"Bei der Zuweisung muss links eine Variable stehen!");
            } else throw new FormelParserException(this,"Bei der Zuweisung muss links eine Variable stehen!");
         } else {
             throw new FormelParserException(this,"Bei der Zuweisung muss links eine Variable stehen!");
         }
      }                    
      return name;
   }
    
    public Parseable getLeft() {
        return arguments.get(0);
    }

    public Parseable getRight() {
        return arguments.get(1);
    }

    /**
     * Replacing the right side changes what optimize, insertVars and toEinheit evaluate later.
     */
    public void setRight(Parseable p) {
        arguments.set(1, p);
    }
}
