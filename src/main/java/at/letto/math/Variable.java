/*
 * Parses a line-based table that maps variable-name prefixes to default units and dataset
 * initialisers. Lookups match a name against these prefixes, and toString writes the table back in
 * the same Bez;Einheit;Replace;DatasetInit format. getMaxVars also scans question text for "name =
 * number" assignments and stores the parsed values in a VarHash. Prefixes are checked in insertion
 * order, so the first matching prefix wins.
 */
package at.letto.math;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.EinheitenParser;
import at.letto.math.einheiten.PhysicalDimension;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.Cmd;
import at.letto.tools.EH_Erg;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * Liste der Einheiten-Ergaenzungen fuer Variablen,
 * zeilenweise im Format Bez;Einheit;Replace;DatasetInit
 */
public class Variable {
  protected String MaximaVariable = "";
  private LinkedHashMap<String, EH_Erg> ehErgaenzung = new LinkedHashMap<>();
  @Getter @Setter
  private boolean useEinheiten=true;

  public Variable(String text) {
    ehErgaenzung.clear();
    text=text.trim();
    int i=1;
    for (String line : text.split("\n")) {
       try {
         // A line that contains KeineEinheiten anywhere turns units off, and that line is not read
         // as a table entry.
         if (line.contains("KeineEinheiten")) {
            useEinheiten=false;
         } else
         {
            // String.split drops trailing empty parts, so without the added space "a;m;1;" would
            // give three parts and be skipped.
            line = line + " ";
            String[] teil = line.split(";");

            // Lines with any other number of fields are ignored without a message.
            if (teil.length == 4) {
              String Bez=teil[0];
              // Replace is true only when the third field, trimmed, is exactly "1".
              boolean replace = teil[2].trim().equals("1");
              ehErgaenzung.put(Bez, new EH_Erg(Bez,teil[3], replace, teil[1]));
            }
         }
         i++;
       } catch(Exception e) {
          System.out.println("Fehler in Zeile "+i+"\n"+line);
       }
    }
  }

  @Override
  public String toString() {
    String ret="";
    if (!useEinheiten) {
       ret="KeineEinheiten\n";
    }
    for (String bez : ehErgaenzung.keySet()) {
      EH_Erg x = ehErgaenzung.get(bez);
      String line = x.getBez() + ";" + x.getEinheit() + ";" + (x.isReplace() ? 1 : 0) + ";" + x.getDatasetInit();
      ret  += line + "\n";
    }
    return ret;
  }

  public String getDefaultEH(String varBez) {
    for (String bez : ehErgaenzung.keySet()) {
      // This is a prefix match, so an entry "U" also serves "U1" and "Uab".
      if (varBez.startsWith(bez)) {
        return ehErgaenzung.get(bez).getEinheit();
      }
    }
    // With no matching prefix, the base unit of the SI dimension found for the name is used, or ""
    // if none is found.
    PhysicalDimension eh = EinheitenParser.getSIDimension(varBez);
    String einheit = eh != null ? eh.getGrundEinheit().toString() : "";
    return einheit;
  }

  public String getDefaultDS(String varBez) {
    for (String bez : ehErgaenzung.keySet()) {
       if (varBez.startsWith(bez)) {
          return ehErgaenzung.get(bez).getDatasetInit();
    }
    }
    // If there is no "default" entry, the resulting exception is caught and "" is returned.
    try {
      return ehErgaenzung.get("default").getDatasetInit();
    } catch(Exception e) { return ""; }
  }
  
  public String getDefaultDS() {
     return getDefaultDS("default");
  }


  public static void getMaxVars(String questionText,VarHash vars) {
      // The value is either hex digits after 0x, or a signed decimal with a point or comma and an
      // optional exponent, followed by an optional percent sign.
      String pWert="(?<hex>0x)?(?<val>(?<=0x)[0-9a-fA-F]+|[+-]?\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?)\\s*(?<proz>\\%)?";
      // This is the braced form {value, unit}, where the unit may contain nested braces.
      String pWertKl="\\{(?<hex>0x)?(?<val>(?<=0x)[0-9a-fA-F]+|[+-]?\\d+([,.]\\d+)?((e|E)(-|\\+)?\\d+)?)\\s*(?<proz>\\%)?\\s*(,\\s*(?<EH>(([ \\w\\-\\°\\/\\\\\\^]|(\\{[^\\{\\}]+\\}))+))\\s*)?\\}?";
      String pBez="(?<Bez>[a-zA-Z][a-zA-Z0-9_{},äöüÄÖÜß\\\\]*)";

      String pattern=pBez+"\\s*=\\s*"+pWertKl;
      getVars(pattern,questionText,vars);

      // The braced pattern runs first, so its results take precedence because getVars keeps only
      // the first value stored for each name.
      pattern=pBez+"\\s*=\\s*"+pWert;
      getVars(pattern,questionText,vars);
  }

  private static void getVars(String pattern, String questionText,VarHash vars) {
    Pattern p=Pattern.compile(pattern);
    Matcher m=p.matcher(questionText);

    while(m.find()) {
      try{
        CalcParams cp=new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA);

        String bez=Cmd.removeUmlaute(m.group("Bez"));

        // A decimal comma becomes a point, so "2,5" becomes "2.5".
        String val=m.group("val").replace(",",".");

        if (m.group("hex")!=null) { val=""+new CalcString("0x"+val).toLong();}
        // A percent value is divided by 100, so "5%" becomes 0.05.
        if (m.group("proz")!=null) { val=new CalcDouble(val).div(cp,new CalcDouble(100.0)).toString(new PrintPrecision());

        }

        CalcErgebnis wert;

        try {
          if (m.group("EH")!=null)
            wert=CalcErgebnis.parse(val+" "+m.group("EH"),cp);
          else wert=CalcErgebnis.parse(val,cp);
        } catch(Exception e)
        {
          // If parsing with the unit fails, the value is parsed again without the unit.
          wert=CalcErgebnis.parse(val,cp);
        }
        if (!vars.containsKey(bez)) {
         vars.put(bez,wert);
        }

      }catch (Exception e) {
        e.printStackTrace();
      }


    }

  }

  public LinkedHashMap<String, EH_Erg> getEhErgaenzung() {
    return ehErgaenzung;
  }

  public void setEhErgaenzung(LinkedHashMap<String, EH_Erg> ehErgaenzung) {
    this.ehErgaenzung = ehErgaenzung;
  }

}
