import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;

/**
 * Rechnet eine Formel mit Einheiten und gibt das Ergebnis in einer Zieleinheit aus.
 * Start nach dem Bauen der Bibliothek (siehe README):
 * java -cp "target/classes:$(cat target/cp.txt)" examples/FormelMitEinheit.java
 */
public class FormelMitEinheit {
	public static void main(String[] args) {
		// Values are name:value pairs separated by ';', and each value carries its own unit.
		VarHash vars = new VarHash("U:12V;R:470Ohm");
		// With NUMERIC, two numeric operands are computed directly, so U/R becomes a value with a
		// unit rather than a symbolic fraction.
		CalcErgebnis i = Calculate.calculate("U/R", vars, new CalcParams(ZielEinheit.OPTMODE.NUMERIC));
		// Zieleinheit mA (erzwungen mit "="), 3 signifikante Stellen
		System.out.println("I = U/R = " + i.toString(new ZielEinheit("=mA,r3")));
	}
}
