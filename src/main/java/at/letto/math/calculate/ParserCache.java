package at.letto.math.calculate;

import at.letto.ServerConfiguration;
import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.EinheitenParser;
import at.letto.math.parser.parse.ParseableClass;
import at.letto.tools.ENCRYPT;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/** Diese Klasse funktioniert als Cache für den Parser
 *
 */
public class ParserCache implements Serializable {
	/**
	 * Process-wide parse cache. The mode and the single instance are static, so setMode affects
	 * every caller.
	 */
	private static final long serialVersionUID = 7828678742535580959L;
	
	private static final int maxSize=1000;
	private Date startDate; //Datum der Erstellung des Cache
	
	public static enum CACHEMODE {NONE,CALC,EINHEIT,ALL};
	// statische Instanz des Caches
	static private ParserCache staticCache=null;
	static private CACHEMODE mode = CACHEMODE.ALL;
	/**
	 * Lazy creation without synchronization. Concurrent first calls can each create their own
	 * instance, and only the last assignment stays.
	 */
	public static ParserCache getCache() {
		if(staticCache!=null) return staticCache; 
		return staticCache=new ParserCache();
	}
	
	
	private ConcurrentHashMap<String,Einheit> ehCache=new ConcurrentHashMap<>();
	private ConcurrentHashMap<String,Vector<CalcCalcable>> cache=new ConcurrentHashMap<>();
	//Liste der Einträge des Caches (um die Cache-Größe im Auge zu behalten)
	private Vector<String> list=new Vector<>();
	
	private ParserCache() {
		startDate=new Date();
	}
	
	/** Einheit aus dem Cache holen (als Klon)
	 */
	private Einheit getEinheitfromCache(String eh) {
		// Returns a clone, so callers may modify the result without corrupting the cached entry.
		if(mode==CACHEMODE.ALL || mode==CACHEMODE.EINHEIT) {
			Einheit ret=null;
			try {
				Einheit e=ehCache.get(eh);
				if(e!=null) ret=e.clone(); 
			} catch (CloneNotSupportedException e) {
				ServerConfiguration.service.Msg1("Einheit "+eh+" kann aus dem Parser heraus nicht geklont werden!!");
				return null;
			} 
			// When there are more than 10000 units, the whole unit cache is cleared after the
			// lookup. The entry just read is still returned.
			if(ehCache.size()>10000)	{ehCache.clear(); ServerConfiguration.service.Msg1("Einheitencache wurde geleert!");}
			return ret;
		}
		return null;
	}
	
	/** Einheit in den Cache legen
	 * @param eh
	 * @param e
	 */
	private void putEinheitInCache(String eh,Einheit e) {
		// The first stored value for a key wins, and null results are never cached. A clone is
		// stored so later changes by the caller do not leak in.
		if((mode==CACHEMODE.ALL || mode==CACHEMODE.EINHEIT)  &&  ehCache.get(eh)==null && e!=null) {
			try {
				Einheit ep = e.clone();
				ehCache.put(eh,ep);
			} catch (CloneNotSupportedException e1) {
				ServerConfiguration.service.Msg1("Einheit "+eh+" kann nicht geklont werden!!");
			}
		}
	}
	
	/**
	 * Whitespace is normalized first, so "m / s" and " m  /\ts " share one cache entry. Line
	 * breaks are removed entirely rather than turned into blanks.
	 */
	public Einheit getEinheit(String eh) {
		// Nun wird der String für den Cache vorbereitet (Leerzeichen am Anfang und Ende, Tabs, etc raus)
		// 1 oder mehrere Zeichen zu 1 Blank umwandeln
		eh=eh.replaceAll("\\r", "");
		eh=eh.replaceAll("\\n", "");
		eh=eh.replaceAll("\\s+", " ");
		eh=eh.trim();
		// Einheit im Cache suchen
		Einheit ret = getEinheitfromCache(eh);
		if(ret==null) {
			// Einheit aus dem Parser holen und im Cache ablegen
			try {
				ret=EinheitenParser.parseSIEinheitWithoutCache(eh);
			} catch (Exception e) {
				// Parse exceptions propagate to the caller, and nothing is cached for the failing
				// string.
				throw e;
			}
			// Ergebnis in den Cache schreiben
			putEinheitInCache(eh,ret);
		}
		return ret;
	}

	private Vector<CalcCalcable> getCalcablefromCache(String key) {
		if(mode==CACHEMODE.ALL || mode==CACHEMODE.CALC) {
			Vector<CalcCalcable> ret,cv;
			cv=cache.get(key);
			// Each component is deep-cloned because callers modify the parsed tree. A single
			// component that cannot be cloned makes the whole lookup a miss.
			if(cv!=null) {
				ret=new Vector<CalcCalcable>();
				try {
					for(CalcCalcable cc:cv) {
						if(cc instanceof CalcErgebnis) {
							ret.add(((CalcErgebnis)cc).clone());
						} else if(cc instanceof ParseableClass) {
							ret.add((CalcCalcable)((ParseableClass)cc).clone());
						} else {
							ServerConfiguration.service.Msg1("Ausdruck "+key+" kann aus dem Parser heraus nicht geklont werden, da der Type nicht CalcErgebnis oder Parseable ist!!");
							return null;
						}
					}
				} catch (Exception e) {
					ServerConfiguration.service.Msg1("Ausdruck "+key+" kann aus dem Parser heraus nicht geklont werden!!");
					return null;
				}
			} else ret=null;
			// Der Cache soll nicht größer als maxSize werden
			if(list.size()>maxSize) {
				// The oldest entry is always at index 0, so the first 100 are dropped in a row.
				for(int i=0;i<100;i++) {
					cache.remove(list.get(0));
					list.remove(0);
				}
				ServerConfiguration.service.Msg1("Calcable Parser-Cache gekürzt um 100 älteste Einträge");
			}
			if(ret!=null) return ret;
		}
		return null;
	}
	
	/** das eigentliche Ergebnis der Parsen-Anfrage für einen Ausdruck wird im Cache in der Klasse Vector - jede Syntax Komponente
	 *   ist ein einzelner Eintrag in dieser Calcable-Liste.
	 * @param key
	 * @param c
	 */
	private void putCalcableInCache(String key,Vector<CalcCalcable> c) {
		// Same rules as for units: only the first non-null value is stored, always as clones. One
		// component that cannot be cloned means nothing is stored.
		if((mode==CACHEMODE.ALL || mode==CACHEMODE.CALC)  && cache.get(key)==null && c!=null) {
			Vector<CalcCalcable> v=new Vector<CalcCalcable>();
			try {
				for(CalcCalcable x:c) {
					if(x instanceof CalcErgebnis) {
						v.add(((CalcErgebnis)x).clone());
					} else if(x instanceof ParseableClass) {
						v.add((CalcCalcable)((ParseableClass)x).clone());
					} else {
						System.out.println("Ausdruck "+key+" kann aus dem Parser heraus nicht geklont werden, da der Type nicht CalcErgebnis oder Parseable ist!!");
						ServerConfiguration.service.Msg1("Ausdruck "+key+" kann aus dem Parser heraus nicht geklont werden, da der Type nicht CalcErgebnis oder Parseable ist!!");
						return;
					}
				}
				cache.put(key,v);
				list.add(key);
			} catch (CloneNotSupportedException e) {
				System.out.println("Ausdruck "+key+" kann aus dem Parser heraus nicht geklont werden!");
				ServerConfiguration.service.Msg1("Ausdruck "+key+" kann aus dem Parser heraus nicht geklont werden!");
			}
		}
	}
	
	
	
	/** Es wird der Ausdruck als CalcCalcable über den Cache geparst (Ergbiss kommt als Vektor von CalcCalcable heraus)
	 * @param ausdruck
	 * @see #calculate(String, VarHash, CalcParams)
	 */
	public Vector<CalcCalcable> getCalcable(String ausdruck) throws Exception {
		Vector<CalcCalcable> ret=null;
		// Nun wird der String für den Cache vorbereitet (Leerzeichen am Anfang und Ende, Tabs, etc raus)
		// 1 oder mehrere Leerzeichen zu 1 Blank umwandeln
		ausdruck=ausdruck.replaceAll("\\r", "");
		ausdruck=ausdruck.replaceAll(" +", " ");
		ausdruck=ausdruck.trim();
		// mit diesem String wird die Tabelle indexiert
		String key="";
		// Expressions longer than 100 characters are keyed by a hash to keep keys short. Shorter
		// ones are their own key: blanks are kept, since "a b" and "a_b" are different texts
		// (e.g. in a string "a b").
		if(ausdruck.length()>100) {
			key=ENCRYPT.md5falsch(ausdruck);
		} else {
			key=ausdruck;
		}
		// wenn die Daten schon im Cache sind, dann werden Sie direkt ausgelesen, wenn nicht,
		// dann werden Sie durch den Parser berechnet.
		ret=getCalcablefromCache(key);
		// On a miss the result is parsed and stored in the cache for the next call.
		if(ret==null) {
			ret=Calculate.getCalcable(ausdruck);
			putCalcableInCache(key,ret);
		}
		return ret;
	}
	
	/** Ausdruck wird über einen Cache berechnet (Ergbebiss besteht aus einem oder mehreren CalcErgebniss abhängig von der Syntax
	 * @param ausdruck
	 * @see #getCalcable(String)
	 */
	public CalcErgebnis calculate(String ausdruck,VarHash vars,CalcParams cp) throws Exception {
		return Calculate.calcableToCalcErgebnis(getCalcable(ausdruck), vars, cp);
	}
	
	// das Datum des Starts des Cache
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public static CACHEMODE getMode() {
		return mode;
	}

	public static void setMode(CACHEMODE mode) {
		ParserCache.mode = mode;
	}

}
