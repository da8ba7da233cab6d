/*
 * Unchecked parse error carrying a numeric code and optional extra info. The message comes from a
 * resource lookup on "Fehler-" plus the code through the server configuration, followed by the
 * info. getMessage falls back to plain text if that lookup throws.
 */
package at.letto.math.parser;

import at.letto.ServerConfiguration;
import at.letto.math.parser.parse.ParseableClass;

import java.io.PrintStream;

/**
 * Exception-Objekt fuer Parsefehler
 */
public class FormelParserException extends java.lang.RuntimeException
{
  /**
   * Codes used as the number in the resource key.
   */
  public static final int ParsingError = 0;
  public static final int WhiteSpaceError = 1;


  protected int nr;
  protected String info;
  protected ParseableClass ausdruck; 
  
    
  public FormelParserException(ParseableClass ausdruck,int nr)
  {
    this.nr = nr;
    this.info = "";
  }

  public FormelParserException(ParseableClass ausdruck,int nr, String info)
  {
    this.nr = nr;
    this.info = (info==null)?"":info;
  }

  public FormelParserException(ParseableClass ausdruck,String info)
  {
	nr = ParsingError;
    this.info = info;
  }

  public String getFehlerMeldung()
  {
    
    // For nr 1 the key is "Fehler-1"; with info "x", the result is the looked-up text followed by
    // " : x".
    String meldung = ServerConfiguration.service.Res("Fehler-" + nr);
    if (info.length()>0) meldung += " : "+info;
    return meldung;
  }

  public void printStackTrace()
  {
    System.err.println(getFehlerMeldung());
    super.printStackTrace();
  }

  public void printStackTrace(PrintStream s)
  {
    // The message always goes to standard error, whatever stream is passed; only the trace goes to
    // s.
    System.err.print(getFehlerMeldung()+" ");
    super.printStackTrace(s);
  }

  public int getFehlerNummer() { return nr; }
  public String getInfo() { return info; }

  public String getMessage() { 
	// Any exception from the resource lookup falls back to the form "Fehler-1:x".
	try { return getFehlerMeldung(); }
	catch(Exception ex) { return "Fehler-"+nr+":"+info; }
  }
}
