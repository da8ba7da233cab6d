/*
 * Holds a parsed complex number: the typed-in parts as text (real and imaginary, or magnitude and
 * angle), whether the form is cartesian, and the notation mode, next to the evaluated value kept
 * in the base class. The target-unit check first tests each non-empty text part on its own, then,
 * if the target forces complex format, tests that the input's mode belongs to the family the
 * target mode allows. The copy methods build new instances that share the text parts.
 */
package at.letto.math.calculate.score.parseResult;

import static at.letto.math.einheiten.ZielEinheit.COMPLEXMODE.*;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.einheiten.ZielEinheit.COMPLEXMODE;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor	
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, 
include=JsonTypeInfo.As.PROPERTY, 
property="type")
public class ComplexParseResult extends CalcErgebnisParseResult {

	@Getter @Setter private String re,im,abs,arg;
	@Getter @Setter private boolean kart;
	@Getter @Setter private COMPLEXMODE mode;
	
	/*
	 * Die Felder müssen nicht alle gleichzeitig gefüllt sein,
	 * entweder re-im oder abs-arg werden gefüllt. 
	 */
	
	public ComplexParseResult(String re, String im, String abs,String arg, boolean kart, COMPLEXMODE mode, CalcErgebnis e, boolean parseable) {
		super(e,parseable);
		// Null parts become empty strings, so checkZieleinheit skips absent parts and toString
		// prints them as nothing; polar, for example, passes empty re and im.
		this.re=re==null?"":re; this.im=im==null?"":im; this.abs=abs==null?"":abs;this.arg=arg==null?"":arg;this.kart=kart;this.mode=mode;
	}
	public static  ComplexParseResult karthesisch(String re, String im, COMPLEXMODE mode, CalcErgebnis e, boolean parseable) { return new ComplexParseResult(re, im, "", "", true,  mode, e, parseable); }
	public static  ComplexParseResult polar(String abs, String arg, COMPLEXMODE mode, CalcErgebnis e, boolean parseable) { return new ComplexParseResult("", "", abs, arg, false,  mode, e, parseable); }
	/**
	 * The mode is null here, so it matches none of the accepted modes in the forced-format switch
	 * of checkZieleinheit.
	 */
	public static ComplexParseResult fail() { return new ComplexParseResult("","","","",true,null,null,false); }
	
	@Override
	public String toString() {
		String s,g="";
		// Only the three degree modes get a degree sign after the angle.
		if (mode==poldeg)  g="°";
		if (mode==polideg) g="°";
		if (mode==poljdeg) g="°";
		// For example, polar with abs "5", arg "30" and mode poldeg renders as "5arg(30°)",
		// wrapped in brackets with mode, value, parseable flag and, if a value exists, its class.
		s = ( kart?(re+"+%i*"+im):(abs+"arg("+arg+(g)+")")); s = "["+ s +", mode:"+mode+", e:"+getE()+", parseable:"+isParseable()+(getE()==null?"":(", typ:"+getE().getClass()))+ "]";
		return s;
	}
	/**
	 * Both copies go through the super constructor, so the given value is linked back to the new
	 * instance rather than the old one.
	 */
	public ComplexParseResult createWithParseable( boolean parseable) { return new ComplexParseResult(re, im, abs, arg, kart,  mode, getE(), parseable);  }
	public ComplexParseResult createWithE( CalcErgebnis e) { return new ComplexParseResult(re, im, abs, arg, kart,  mode, e, isParseable());}
	
	@Override
	public boolean checkZieleinheit(ZielEinheit ze) {
		// Prüfen ob die einzelnen DoubleParseResult passen
		boolean ret=true;
		// A part is checked only if non-empty, so a polar result is judged on abs and arg alone.
		if (re!=null && re.length()>0) ret = ret && DoubleParseResult.checkZieleinheit(re,ze);
		if (im!=null && im.length()>0) ret = ret && DoubleParseResult.checkZieleinheit(im,ze);
		if (abs!=null && abs.length()>0) ret = ret && DoubleParseResult.checkZieleinheit(abs,ze);
		if (arg!=null && arg.length()>0) ret = ret && DoubleParseResult.checkZieleinheit(arg,ze);
		
		// For example, target poldeg accepts poldeg, poljdeg and polideg but rejects polrad; a
		// target mode not named in the switch leaves ret unchanged.
		if (ze.forceComplexFormat) {
			// es wird eine Komplexeinheit erwartet
			switch (ze.getComplexMode()) {
			case pol:   ret = ret && (mode==pol || mode==poldeg || mode==polrad || mode == poljdeg || mode==poljrad || mode==polj || mode== polideg || mode==polirad ||  mode==poli); break;
			case poli:  ret = ret && (mode==polideg || mode==polirad || mode==poli); break;
			case polj:  ret = ret && (mode==poljdeg || mode==poljrad || mode==polj); break;
			case poldeg: ret = ret && (mode==poldeg || mode==poljdeg || mode==polideg); break;
			// Plain pol counts as radians here, while polj and poli are not accepted.
			case polrad: ret = ret && (mode==pol|| mode==polrad|| mode==poljrad|| mode==polirad); break;
			case polirad: ret = ret && (mode==ZielEinheit.COMPLEXMODE.polirad); break;
			case polideg: ret = ret && (mode==ZielEinheit.COMPLEXMODE.polideg); break;
			case poljrad: ret = ret && (mode==ZielEinheit.COMPLEXMODE.poljrad); break;
			case poljdeg: ret = ret && (mode==ZielEinheit.COMPLEXMODE.poljdeg); break;
			case kart:   ret = ret && ( mode==ZielEinheit.COMPLEXMODE.kart || mode==ZielEinheit.COMPLEXMODE.karti || mode==ZielEinheit.COMPLEXMODE.kartj); break;
			case karti:   ret = ret && ( mode==ZielEinheit.COMPLEXMODE.karti); break;
			case kartj:   ret = ret && ( mode==ZielEinheit.COMPLEXMODE.kartj); break;
			}
		} 
		return ret; 
	}
	
	@Override
	public String validate(ValidationInfoDto validationInfoDto){
	    // Adds no complex-specific rule: only an unparseable result yields a message.
	    return super.validate(validationInfoDto);
	}
}
