package at.letto.math.calculate;

import at.letto.math.Werte;
import at.letto.math.einheiten.PrintPrecision;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Werkzeuge zur Berechnung von Winkel
 */
public class Winkel {

    /**
     * erzeugt aus einem Winkel-rad-Wert in Radianten eine Winkel-Grad-Angabe mit °,','
     * erzeugt einen CalcVector mit drei Komponenten: Grad (mit Vorzeichen), Minuten, Sekunden
     * @param rad Winkel in Radianten
     * @return [(°,'),'',]
     */
    public static CalcVector degMix(double rad) {
        double deg = rad*180.0/Math.PI;
        int vz = 1;
        // The sign is split off so truncation works on the magnitude. It is reapplied to the
        // degrees, or below 1° to the minutes (below 1' to the seconds).
        if (deg < 0) {deg = -deg; vz = -1;}
        // The small offset keeps values like 30° that convert to 29.999… from truncating to 29.
        deg += 1E-10;
        long grad = (long)deg;
        deg -= grad;
        while (grad >= 360) grad -= 360;
        deg *= 60;
        int g = (int)grad;
        int m = (int)deg;
        deg -= m;
        deg *= 60;
        // Seconds that round to 60 carry into minutes, and 60 minutes carry into degrees.
        if (deg + 0.0000001 >= 60)  {
            deg = 0;
            m++;
            if (m == 60) {
                m = 0; g++;
            }
        }
        return new CalcVector(
                new CalcLong(vz * g),
                new CalcLong(g == 0 ? vz * m : m),
                new CalcDouble(g == 0 && m == 0 ? vz * deg : deg));
    }


    public static CalcVector degMix(String s) {
        // reine Zahl wird als Winkel in Radianten interpretiert
        Matcher m;
        // A plain number is read as an angle in radians, as in the overload above.
        m = Pattern.compile("^([\\-+]?[0-9\\.]+)$").matcher(s);
        if (m.matches()) {
            return degMix(Double.parseDouble(m.group(1)));
        }
        // Degrees are required, while minutes and seconds are optional. Seconds end in two
        // apostrophes or a double quote. Signs before minutes or seconds are accepted but dropped.
        // Example: "12°30'15''" gives (12,30,15.0).
        m = Pattern.compile("^((?<grad>[\\-+]?[0-9]+)°)\\s*[\\-+]?((?<min>[0-9]+)')?\\s*[\\-+]?((?<sec>[0-9\\.]+)('\'|\"))?$").matcher(s);
        if (m.matches()) {
            long g = 0;
            if (m.group("grad")!=null) g = Long.parseLong(m.group("grad"));
            long min = 0;
            if (m.group("min")!=null) min = Long.parseLong(m.group("min"));
            double sec = 0.0;
            if (m.group("sec")!=null) sec = Double.parseDouble(m.group("sec"));
            if (g == 0 && m.group("grad").startsWith("-")) { min = -min; sec = -sec; }
            return new CalcVector(new CalcLong(g),new CalcLong(min),new CalcDouble(sec));
        }

        throw new RuntimeException("String kann nicht geparst werden!");
    }


    /**
     * Liefert einen Winkel in grad aus einem im 60-er System codierten CalcVector aus der mixedWinkel-Funktion
     */
	private static double deg(long g, long m, double s) {
        // The sign comes from the degrees, or for 0° from the minutes (then the seconds).
        // Otherwise minutes and seconds count by magnitude. Example: (-12,30,0) gives -12.5.
        double vz = (g<0 || g==0 && (m<0 || m==0 && s<0) ? -1.0 : 1.0);
        double r = vz * (Math.abs(g)+(Math.abs(m)+Math.abs(s)/60.0)/60.0);
        return r;
    }
	private static double deg(double g, double m, double s) {
		double vz = (g<0 || g==0 && (m<0 || m==0 && s<0) ? -1.0 : 1.0);
		double r = vz * (Math.abs(g)+(Math.abs(m)+Math.abs(s)/60.0)/60.0);
		return r;
	}
    /**
     * wandelt einen Winkel-Vektor in eine Winkel-Zahlangabe um in Grad
     */
    public static CalcDoubleEinheit deg(CalcVector v) {
        int d= v.getDimension();
        if (d==3) {
			double deg = 0.0;
			// The long overload is used only when degrees and minutes are both CalcLong.
			if (v.get(0) instanceof CalcLong && v.get(1) instanceof CalcLong) deg=deg(v.get(0).toLong(), v.get(1).toLong(), v.get(2).toDouble());
			else deg=deg(v.get(0).toDouble(), v.get(1).toDouble(), v.get(2).toDouble());
			return new CalcDoubleEinheit(deg,"°");
		}
        else throw new RuntimeException("zu viele Parameter für deg");
    }

	public static String degString(CalcVector v) {
		return degString(v,false);
	}
	public static String degTex(CalcVector v) {
		return degString(v,true);
	}
    /**
     * Winkel in Grad°minuten'sekunden'' als "vw°min'sek'"
     */
    public static String degString(CalcVector v, boolean tex) {
        int d= v.getDimension();
        String
                gs = "",
                ms = "",
				ss = "";
        String
                gradSymbol = (tex?"^{\\circ}":"°"),
                minuteSymbol = (tex?"'":"'"),
                secondSymbol = (tex?"''":"''"),
                space = (tex?"\\,":"");
        if (d==3) {
			// The integer branch needs all three components as CalcLong. Vectors from degMix carry
			// CalcDouble seconds and so go to the else branch.
			if (v.get(0) instanceof CalcLong && v.get(1) instanceof CalcLong && v.get(2) instanceof CalcLong) {
				gs = ""+v.get(0).toLong()+gradSymbol;
				ms = ""+Math.abs(v.get(1).toLong());
				PrintPrecision pr = new PrintPrecision(PrintPrecision.PRECISIONMODE.ABS,3);
				ss = ""+Werte.doubleToString(Math.abs(v.get(2).toDouble()),pr,false);
			} else {
				gs = ""+Werte.doubleToString(v.get(0).toDouble(),new PrintPrecision(PrintPrecision.PRECISIONMODE.ABS,3),false)+gradSymbol;
				ms = ""+Werte.doubleToString(v.get(1).toDouble(),new PrintPrecision(PrintPrecision.PRECISIONMODE.ABS,3),false);
				ss = ""+Werte.doubleToString(v.get(2).toDouble(),new PrintPrecision(PrintPrecision.PRECISIONMODE.ABS,3),false);
			}
			// Zero minutes or seconds are left out together with their symbol.
			if (ms.equals("0") || ms.equals("0.0")) ms="";
			else ms += minuteSymbol;
			if (ss.equals("0") || ss.equals("0.0")) ss="";
			else ss += secondSymbol;
			return gs+space+ms+space+ss;
        }
        else throw new RuntimeException("zu viele Parameter für deg");
    }


}
