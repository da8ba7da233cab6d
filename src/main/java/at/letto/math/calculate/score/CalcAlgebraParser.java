package at.letto.math.calculate.score;

import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.score.parseResult.CalcErgebnisParseResult;
import at.letto.math.calculate.score.parseResult.ComplexParseResult;
import at.letto.math.calculate.score.parseResult.DoubleParseResult;
import at.letto.math.calculate.score.parseResult.ListParseResult;
import at.letto.math.calculate.score.parseResult.NumericalParseResult;
import at.letto.math.einheiten.Einheit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses vector and matrix input such as "[1,2]" or "[[1,2],[3,4]]" into a ListParseResult whose
 * value is a CalcVector. Nested groups become vectors of vectors. Any exception or error leaves
 * result as ListParseResult.fail().
 */
public class CalcAlgebraParser {
	public final String s;   // Formalausdruck als String

	/**
	 * pos is shared by all recursive parseGroup calls. A nested call leaves it just after its
	 * closing bracket, and the caller continues from there.
	 */
	private int pos=0;       // aktuelle geparste Position
	public CalcErgebnisParseResult result; // Ergebnis nach geparsed


	public CalcAlgebraParser(String s) {
		result=ListParseResult.fail();
		s=s.trim();
		// geschweifte Klammern durch eckige ersetzen
		s=s.replaceAll("\\{","[").replaceAll("\\}","]");

		this.s=s;
		try {
			// Worked example: "{1,2} m" becomes "[1,2] m". The inner group yields the items 1 and
			// 2, and the trailing " m" is read as the unit of both. The single outer group is then
			// unwrapped, giving a vector of 1 m and 2 m.
			pos=0; result = parseGroup(s,null);
		} catch (Exception | Error e) {
			result=ListParseResult.fail(); // Fehler - kein Ergebnis parsebar
		}
	}

	// parsed eine Liste mit Vector oder Matrix
	// Ergebnis wird als ListParseResult mit einem CalcVector als Ergebnis abgespeichert
	// 
	// Vector: [a,b,...]
	// Matrix: [[a,b],[...]]
	//   Elemente können sein:
	//    jeder andere Result Typ und ebenfalls wieder Gruppenergebnis
	private ListParseResult parseGroup(String s,	String end ) {
		List<CalcErgebnisParseResult> list=new ArrayList<CalcErgebnisParseResult>();
		String substring="";   // Zwischenspeicher für bereits eingelesene Zeichen
		// einzelne Elemente müssen durch Komma getrennt werden
		Pattern p = Pattern.compile("([\"'\\[\\],])");
		Matcher m = p.matcher(s);			
		// added is true right after a bracketed group was stored. This keeps the following comma
		// or closing bracket from adding the empty text as an extra item.
		boolean added=false;              // Teilliste wurde bereits zur Liste hinzugefügt
		
		// testen ab aktuellem pos-Index
		while (m.find(pos)) {
			String c=m.group(1);
			final String pre=s.substring(pos, m.start()); // String bis zum gefundenen Begrenzer
			pos=m.end(); // Position zum Weiterparsen updaten
			if (pre.length()>0) substring+=pre; // allfälligen Preteil vor Begrenzer hinzufügen
			// At top level end is null, so a stray "]" falls through to the default case and
			// aborts the parse.
			if (c.equals(end)) {
				// Endzeichen gefunden -> Gruppe abschließen
				if (!added) list.add(CalcErgebnisParser.parseCalcErgebnis(substring, false)); // Item zur Liste hinzufügen
				ListParseResult result=new ListParseResult(list, listParseResultToVector(list), true);
				return result; // Ergebnis -> das Suchende Zeichen wurde gefunden
			} else {
				// Items durch Beistriche trennen oder [ ... ] ineinander geschachtelt
				switch (c) {
				case ",":
					// Komma gefunden -> Item zum Parsen hinzufügen
					if (!added) list.add(CalcErgebnisParser.parseCalcErgebnis(substring, false));
					substring=""; added=false; // neuen substring beginnen
					break;
				case "\""	:
					// alles nach " bis zum nächsten " Zeichen hinzufügen
					Matcher m2=Pattern.compile("\"").matcher(s);
					boolean b=m2.find(pos);
					if (b) {
						// Zeichen zwischen den beiden Hochkommas wird nicht geparsed
						substring+="\""+s.substring(pos, m2.start())+"\"";
						// Searching from pos with a separate matcher skips commas and brackets
						// inside the quotes. Without a closing quote the exception makes the
						// constructor return fail().
						pos=m2.end(); added=false;
					} else {
						// kein schließender " Begrenzer gefunden -> Fehler
						throw new RuntimeException("Fehler mit Hochkomma!");
					}
					break;
				case "'"	:
					// alles nach "'" bis zum nächsten "'" Zeichen hinzufügen
					Matcher m3=Pattern.compile("'").matcher(s);
					boolean b3=m3.find(pos);
					if (b3) {
						// Zeichen zwischen den beiden Hochkommas wird nicht geparsed
						substring+="'"+s.substring(pos, m3.start())+"'";
						pos=m3.end(); added=false;
					} else {
						// kein schließender ' Begrenzer gefunden -> Fehler
						throw new RuntimeException("Fehler mit Hochkomma!");
					}
					break;
				case "["	:
					// bei Klammer wird neuer rekursiver Aufruf mit dem Klammerendzeichen durchgeführt
					ListParseResult sublist=parseGroup(s,"]");  // schick die nachfolgenden Zeichen zum Parser bis ] gefunden worden ist
					// prüfen ob eine Einheit folgt
					Matcher m4=Pattern.compile("([\\],])").matcher(s);
					boolean b2=m4.find(pos);           // ab index pos nach erstem Vorkommen eines Beistriches oder einer schließenden eckigen Klammer suchen
					String einheit="";
					if (b2) {
						// Einheit bis zu Trennzeichen (das Trennzeichen wird mit parsed)
						einheit=s.substring(pos, m4.start());
						pos=m4.end()-1; // parsing fortführen ab dem Endzeichen der Einheit
						// pos-1, damit das Trennzeichen als nächstes geparst wird
					} else {
						// Keine weiteren Trennzeichen gefunden -> Einheit ist bis zum Ende des Strings
						einheit=s.substring(pos);
						pos=s.length(); // pos darf jetzt nur maximal string-länge haben, damit Prüfungen nicht überlaufen !
					}
					if (einheit.trim().length()>0) {
						// prefix mit Einheit abschließen
						Einheit eh=Einheit.parseEinheit(einheit.trim()); // Einheit lösen
						// The group is rebuilt so that its vector value carries the unit as well.
						List<CalcErgebnisParseResult>       list2 = addEinheitToList(sublist.getList(), eh);
						sublist = new ListParseResult(list2, listParseResultToVector(list2), true);
					}
					// Liste mit Ergebnis zur bisherigen Liste hinzufügen
					list.add(sublist); added=true;
					break;
				default:
					// unzulässiges Zeichen
					throw new RuntimeException("Fehler mit Klammer oder Hochkomma!");
				}
			}
		}
		// nach letztem Zeichen wurde die Endklammer nicht gefunden
		if (end!=null) throw new RuntimeException("Fehler mit Klammer oder Hochkomma!");  // END nicht gefunden
		
		// kein weiterer Begrenzer gefunden ->  Rest des String und das Item hinzufügen damit ergibt sich das Ergebnis
		String suf=s.substring(pos);  // Rest-String nach pos-index
		// A single top-level group such as "[a,b]" is unwrapped, so the result is the vector a,b
		// and not a vector holding one vector.
		if (list.size()==1) {
			// nur ein Element gefunden - ist es eine geklammerte Gruppe [..],
			// dann wird diese auf oberster Ebene entfernt, z.B.: [a,b]
			if (list.get(0) instanceof ListParseResult) {
				substring+=suf;
				list=((ListParseResult)list.get(0)).getList();
				// wenn substring mehr als Leerzeichen enthält, ist das die Einheit der Gruppe
				if (substring.trim().length()>0) {
					// prefix mit Einheit abschließen
					Einheit eh=Einheit.parseEinheit(substring.trim()); // Einheit lösen
					list = addEinheitToList(list, eh);
				}
				ListParseResult result=new ListParseResult(list, listParseResultToVector(list), true);
				return result; // Ergebnis -> die äußere Gruppe

			} else {
				// A lone item that is not a bracketed group is rejected here.
				throw new RuntimeException("kein Vektor oder Matrix - Abbruch");
			}
		} else {
			substring+=suf;
			// Text after the last delimiter becomes the last item. A bare "5" with no delimiters
			// gives a one-element vector.
			if (!added) list.add(CalcErgebnisParser.parseCalcErgebnis(substring, false));
			
			ListParseResult result=new ListParseResult(list, listParseResultToVector(list), true);
			return result; // Ergebnis -> es wurde kein schließender Begrenzer gefunden

		}
		    			  
	}
	
	// Symbolische Liste in numerischen Vektor überführen
	private CalcErgebnis listParseResultToVector(List<CalcErgebnisParseResult> list) {
		// A nested ListParseResult contributes its own CalcVector, so a matrix becomes a vector of
		// row vectors.
		CalcErgebnis[] v = new CalcErgebnis[list.size()];
		for (int i = 0; i < list.size(); i++) {
			v[i] = list.get(i).getE();
		}
		return new CalcVector(v);
	}
	
	// Einheit zu allen Elementen in der Liste hinzufügen
	private List<CalcErgebnisParseResult> addEinheitToList(List<CalcErgebnisParseResult> list, Einheit eh) {
		// Returns a new list and leaves the input unchanged. Groups are handled recursively, so
		// every matrix entry gets the unit. An element that cannot take a unit throws, which
		// aborts the whole parse.
		List<CalcErgebnisParseResult>    result=new ArrayList<CalcErgebnisParseResult>();
		for (CalcErgebnisParseResult cer:list) {
			if (cer instanceof ListParseResult) {
				List<CalcErgebnisParseResult> sublist=addEinheitToList(((ListParseResult)cer).getList(), eh);
				result.add(new ListParseResult(sublist, listParseResultToVector(sublist), true));
			} else {
				// Einheit zu allen Elementen der bisherigen Liste hinzufügen
				CalcErgebnis e = cer.getE();
				CalcErgebnisParseResult subresult=null;
				// Whole numbers become CalcDoubleEinheit but keep their digits as text, e.g. 5
				// stays "5".
				if (e instanceof CalcLong && cer instanceof NumericalParseResult) { 
					// Zahl muss DOUBLE werden => umwandeln in DoubleParseResult
					long l = ((CalcLong)e).toLong();
					e=new CalcDoubleEinheit(e.toDouble(), eh);
					subresult=new DoubleParseResult(""+l,e,true); // CalcDoubleEinheit übernehmen
				} else if (e instanceof CalcRational && cer instanceof NumericalParseResult) {
					// Bruchformat beibehalten
					long z=((CalcRational)e).getZ();
					long n=((CalcRational)e).getN();
					e=new CalcDoubleEinheit(e.toDouble(), eh);
					subresult=new DoubleParseResult(z+"/"+n,e,true); // CalcDoubleEinheit übernehmen
				} else if (cer instanceof DoubleParseResult && (e instanceof CalcDouble || e instanceof CalcRational || e instanceof CalcLong)) {
					DoubleParseResult db=(DoubleParseResult)cer;
					e=new CalcDoubleEinheit(e.toDouble(), eh);
					subresult=new DoubleParseResult(db.getS(),e,true); // CalcDoubleEinheit übernehmen
				} else if (cer instanceof ComplexParseResult && !(e instanceof CalcPhysical)) {
					ComplexParseResult cb=(ComplexParseResult)cer;
					e=new CalcComplexEinheit(e.toComplex(), eh);
					subresult=new ComplexParseResult(cb.getRe(), cb.getIm(), cb.getAbs(), cb.getArg(), cb.isKart(), cb.getMode(), e, true); 
				} else {
					// es ist kein zulässiges Element vorhanden -> Abbruch
					throw new RuntimeException("Fehler mit Einheit");
				}
				result.add(subresult);
			}
		}
		return result;
	}

}
