/*
 * Pairs a number-formatting mode with a digit count and renders the pair as a short code such as
 * "r3" or "Z". The mode enum looks up localized help and display texts through
 * ServerConfiguration.service.Res, using keys built from the constant's name. It also assembles an
 * HTML help table covering all modes.
 */
package at.letto.math.einheiten;

import at.letto.ServerConfiguration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class PrintPrecision
{   public enum PRECISIONMODE {
        NONE, GANZ, BRUCH, NORMAL,
        ABS,ABSFIX,REL,RELFIX,EXP,EXPFIX,POT,POTFIX,DEZ,DEZFIX,TEC,TECFIX;


        public String getHelp() {
            // The key is the constant's name after a fixed prefix, so ABS looks up
            // "PRECISIONMODE.ABS".
            String resname = "PRECISIONMODE."+toString();
            return ServerConfiguration.service.Res(resname);
        }

        public String getText() {
            String resname = "PRECISIONMODE.TEXT."+toString();
            return ServerConfiguration.service.Res(resname);
        }

        public static String getGeneralHelp() {
            String resname = "PRECISIONMODE.GENERAL";
            String ret =  ServerConfiguration.service.Res(resname)+"<br>";
            ret+="<table><tr><td>"+ServerConfiguration.service.Res("Modus")+"</td><td>"+ServerConfiguration.service.Res("Beschreibung")+"</td></tr><hr><br><hr>";
            // Adds one table row per constant in declaration order, so all 16 modes are listed.
            for (PRECISIONMODE o : PRECISIONMODE.values()) {
                ret+="<tr><td>"+o.getText()+"</td><td>"+o.getHelp()+"</td></tr>";
            }
            ret+="</table>";
            return ret;
        }
    };

    public PRECISIONMODE mode;
    public int stellen;

    /**
     * Defaults to MATHJAX for every instance and is left out of JSON.
     */
    @JsonIgnore public TexDialekt texDialekt=TexDialekt.MATHJAX;

    public PrintPrecision(PRECISIONMODE mode,int stellen)
    { this.mode=mode;
      this.stellen=stellen;
    }

    public PrintPrecision(int stellen)
    {  mode=PRECISIONMODE.NORMAL;
       this.stellen=stellen;
    }

    /**
     * The default is NONE with 0 digits, which toString renders as an empty string.
     */
    public PrintPrecision()
    {  this(PRECISIONMODE.NONE,0);
    }

    public String toString() {
        // Plain modes give a lowercase letter and their FIX variants the uppercase letter,
        // followed by the digit count, so REL with 3 gives "r3" and RELFIX gives "R3". A null mode
        // makes this switch throw a NullPointerException.
        switch (mode) {
            case ABS: return "a"+stellen; // Kommastellen
            case ABSFIX: return "A"+stellen;
            case REL: return "r"+stellen; // Anzahl Stellen (relativ)
            case RELFIX: return "R"+stellen;
            case EXP: return "e"+stellen; // Anzahl Stellen
            case EXPFIX: return "E"+stellen;
            case POT: return "f"+stellen; // Potenz für die immer der gleich Exponent verwendet wird
            case POTFIX: return "F"+stellen;
            case DEZ: return "d"+stellen;
            case DEZFIX: return "D"+stellen;
            case TEC: return "t"+stellen;   // Techn. Genauigkeit
            case TECFIX: return "T"+stellen;
            case NORMAL:
                // A count of 0 yields "", while 4 yields "4".
                return ""+(stellen==0?"":stellen); // Anzahl der Stellen, Dezimalstellen abhängig der Grösse
            case GANZ:
                return "Z"; // nur ganze Zahlen
            case BRUCH:
                // BRUCH with 8 gives "Z8", whereas GANZ gives "Z" whatever the count.
                return "Z"+stellen;  // vorgegebener Nenner
            case NONE:
                return "";
            default: return "";
        }
    }

}
