/*
 * Holds one input/output pair of a Maxima session with its line number and an optional info or
 * error text, and renders it as aligned plain text or as coloured HTML. Input, output and info can
 * be built up piece by piece with the add methods, and setError decides whether the info text
 * counts as an error or as plain info. On demand, the output text is evaluated with Calculate into
 * a double, a long or a CalcErgebnis, and the CalcErgebnis is cached.
 */
package at.letto.math;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

public class MaximaLine{
	  private int nr;
	  private String in;
	  private String out;
	  private String  info;
	  /**
	   * Decides whether info is reported by getError or by getInfo; both read the same text.
	   */
	  private boolean isError;
	  /**
	   * Cache for getCalcErgebnis; null means not yet computed.
	   */
	  private CalcErgebnis ergebnis;
	  
	  /**
	   * Leaves in, out and info null, so the getters return empty strings.
	   */
	  MaximaLine() {
	    nr=0;
	    this.in=null;
	    this.out=null;
	    this.info=null;
	  }
	  
	  /**
	   * in must not be null here because it is trimmed.
	   */
	  MaximaLine(int nr, String in) {
	    this.nr=nr;
	    this.in=in.trim();
	    this.out=null;
	    this.info=null;
	    this.isError=false;
	  }

	  MaximaLine(int nr, String in, String out) {
	    this.nr=nr;
	    this.in=in.trim();
	    this.out=out.trim();
	    this.info=null;
	   this.isError=false;
	  }

	  MaximaLine(int nr, String in, String out, String info) {
		    this.nr=nr;
		    this.in=in.trim();
		    this.out=out.trim();
		    this.info=info.trim();
		    this.isError=false;
		  }

	  /**
	   * Line without a number and without input that only carries an info text (not an error),
	   * e.g. a message of CalcMaxima.addMaximaMsgLine.
	   */
	  public static MaximaLine newInfoLine(String info) {
	    MaximaLine line=new MaximaLine(0,"");
	    line.addInfo(info);
	    return line;
	  }

	  public int getLineNumber() {
	    return nr;
	  }
	  
	  public String getIn() {
	    if(in==null) return "";
	    return in;
	  }

	  public String getOut() {
		if(out==null) return "";
	    return out;
	  }
	  
	  public String getError() {
			if(isError && info!=null) return info;
			return "";
	  }

	  public String getInfo() {
			if(!isError && info!=null) return info;
			return "";
	  }

	  public boolean isError() {
			return isError;
	  }

	  /**
	   * The first text is stored as given, and later ones are trimmed and appended without a
	   * separator: addIn(" a ") then addIn(" b ") gives " a b".
	   */
	  void addIn(String in) {
	    if(this.in==null) {
	      this.in=in;
	    }else {
	      this.in+=in.trim();
	    }
	  }

	  void addOut(String out) {
	    if(this.out==null) {
	      this.out=out;
	    }else {
	      this.out+=out.trim();
	    }
	  }

	  void addInfo(String info) {
		if(this.info==null) {
			this.info=info;
		}else {
			this.info+=info.trim();
		}
	  }
	  
	  void setError() {
		  this.isError=true;
	  }
	  
	  /**
	   * Pads the input part to 30 characters and, when info exists, everything up to 60: nr 3 with
	   * in "x:2" gives "(%i3) x:2" (9 characters) followed by 21 spaces before the output label.
	   */
	  public String toString() {
	    int len=30;
	    String ret="";
	    ret="(%i"+nr+") ";
	    if(in!=null) ret+=in;
	    while(ret.length()<len){ret+=" ";}
	    if(out!=null) ret+="(%o"+nr+") "+out;
	    if(info!=null) {
	    	while(ret.length()<len*2){ret+=" ";}
	    	if(isError) ret+="error: ";
	    	ret+=info;
	    }
	    return ret;
	  }
	  
	  /**
	   * & must be replaced first; otherwise the & of "&lt;" would become "&amp;lt;". $ is written
	   * as "\\$" because replaceAll takes a regex, where $ is the end anchor.
	   */
	  public static String mHTML(String s) {
	    s=s.replaceAll("&", "&amp;");
	    s=s.replaceAll("<", "&lt;");
	    s=s.replaceAll(">", "&gt;");
	    s=s.replaceAll("\n", "<br>");
	    s=s.replaceAll("ü", "&uuml;");
	    s=s.replaceAll("ö", "&ouml;");
	    s=s.replaceAll("ä", "&auml;");
	    s=s.replaceAll("ß", "&szlig;");
	    s=s.replaceAll("Ü", "&Uuml;");
	    s=s.replaceAll("Ö", "&Ouml;");
	    s=s.replaceAll("Ä", "&Auml;");
	    s=s.replaceAll("\\$", "&dollar;");    
	    return s;
	  }
	  
	  public String toHTML() {
	    String ret="";
	    ret="<span style=\"font-family:Courier New;\">";
	    // Input is blue, errors go in magenta and infos in green preformatted blocks, and output
	    // is orange; every text passes through mHTML first.
	    ret+="<span style=\"color:red;\">(%i"+nr+")</span> <span style=\"color:blue;\">"+mHTML(in)+"</span><br>";
	    if(info!=null) {
	    	if(isError) {
	    		ret+="<pre style=\"color:magenta;\">"+mHTML(info)+"</pre>";
	    	}else {
	    		ret+="<pre style=\"color:green;\">"+mHTML(info)+"</pre>";
	    	}
	    }
	    if(out!=null) ret+="<span style=\"color:orange;\">(%o"+nr+")</span> "+mHTML(out)+"<br>";
	    ret+="</span>\n";
	    return ret;
	  }

	  public double getDouble() throws NumberFormatException{
		  try {
			  // Evaluates out numerically with Maxima syntax; any exception, and any result that
			  // is neither CalcLong nor CalcDouble, ends in the NumberFormatException below.
			  CalcErgebnis e=Calculate.calculate(out, null, new CalcParams(ZielEinheit.OPTMODE.NUMERIC,CALCMODE.MAXIMA));
			  if(e instanceof CalcLong || e instanceof CalcDouble) {
					return e.toDouble();		  
			  }
		  }catch(Exception e1) {}
		throw  new NumberFormatException(out+" cannot convert to double!");
	  }
	  
	  public long getLong() throws NumberFormatException{
		  try {
			  	CalcErgebnis e=Calculate.calculate(out, null, new CalcParams(ZielEinheit.OPTMODE.NUMERIC,CALCMODE.MAXIMA));
			  	// Only a CalcLong is accepted, so a CalcDouble result fails here even when
			  	// getDouble would succeed.
			  	if(e instanceof CalcLong){
					return e.toLong();		  
			  	}
		  }catch(Exception e1) {}
		throw  new NumberFormatException(out+" cannot convert to long!");
	  }

		public CalcErgebnis getCalcErgebnis() throws NumberFormatException{
			// Das Ergebnis wird beim ersten Aufruf berechnet und in der Instanz zwischengespeichert
		  	if(ergebnis==null) ergebnis = Calculate.calculate(out, null, new CalcParams(ZielEinheit.OPTMODE.NONE,CALCMODE.MAXIMA));
			return ergebnis;
	  }

	/**
	 * Overrides the cache; passing null makes the next getCalcErgebnis recompute from out.
	 */
	public void setCalcErgebnis(CalcErgebnis e){
		ergebnis=e ;
	}

}
