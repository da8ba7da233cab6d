/*
 * Holds the scoring result of one answer: achieved and target points, a Score status, the stored
 * student result, target unit, HTML explanations, feedback and optional nested sub-results keyed
 * by name. The constructors derive the status either from a percentage or from comparing achieved
 * with target points, and a non-null status argument overrides the derived one. Conversion to and
 * from PluginScoreInfoDto carries result, unit, points, status, HTML score info and feedback, but
 * not the parser output, sub-infos or sq.
 */
package at.letto.math.calculate;

import at.letto.math.einheiten.ZielEinheit;
import at.letto.plugins.dto.PluginScoreInfoDto;
import at.letto.tools.enums.Score;

import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ScoreInfoDto {
	public Double punkte 			    = 0.0;					// erreichte Punkte
	public Double sollpunkte 			= 0.0;					// Soll-Punkte
	public Score status							= Score.NotScored;		// Score Status
	public CalcErgebnis schuelerErgebnis;						// gespeichertes Schülerergebnis
	public ZielEinheit zielEinheit;								// Ergebniseinheit
	public String htmlScoreInfo					= "";			// html mit Erklärungen
	public String htmlParserOutput				= "";			// html mit der Parser-Ausgabe
	public String feedback						= "";			// unspezifisches Feedback

	public HashMap<String,ScoreInfoDto> subInfo = new HashMap<String,ScoreInfoDto>();	// eventuelle Teilinfos

	public String sq = null;

	/**
	 * The percentage is clamped to 0..100 and scaled to 0..1; above 0.98 is OK, above 0.001
	 * partially OK, else FALSCH, and the points are scaled by it. Example: proz 50, punkte 4 gives
	 * TEILWEISE_OK with 2.0 points. sollpunkte stays 0.0 here.
	 */
	public ScoreInfoDto(CalcErgebnis schuelerErgebnis, double proz, double punkte) {
		this.schuelerErgebnis=schuelerErgebnis;
		if (proz>100) proz=100;
		if (proz<0) proz=0;
		proz=proz*0.01;
		if (proz > 0.98) status = Score.OK;
		else if (proz > 0.001) status = Score.TEILWEISE_OK;
		else status = Score.FALSCH;
		this.punkte=punkte*proz;
	}

	public ScoreInfoDto(CalcErgebnis schuelerErgebnis, Double punkte, Score status) {
		this.schuelerErgebnis=schuelerErgebnis;
		this.punkte=punkte;
		this.status=status;
	}
	/**
	 * Status starts as OK, drops to TEILWEISE_OK below the target and to FALSCH below 5% of it.
	 * Example: target 10, achieved 0.4 is below 0.5, so FALSCH.
	 */
	public ScoreInfoDto(CalcErgebnis schuelerErgebnis, Double punkteIst, double punkteSoll, Score Err) {
		this.schuelerErgebnis = schuelerErgebnis;
		this.punkte = punkteIst;
		sollpunkte = punkteSoll;
		status = Score.OK;
		if (punkteIst < punkteSoll) status = Score.TEILWEISE_OK;
		if (punkteIst < 0.05*punkteSoll) status = Score.FALSCH;
		if (Err!=null) status = Err;
	}
    public ScoreInfoDto(CalcErgebnis schuelerErgebnis, ZielEinheit ze, double punkteIst, double punkteSoll, Score Err) {
        this.schuelerErgebnis = schuelerErgebnis;
        this.zielEinheit=ze;
        this.punkte = punkteIst;
        status = Score.OK;
        sollpunkte = punkteSoll;
        if (punkteIst < punkteSoll) status = Score.TEILWEISE_OK;
        if (punkteIst < 0.05*punkteSoll) status = Score.FALSCH;
        if (Err!=null) status = Err;
    }

    public ScoreInfoDto(CalcErgebnis schuelerErgebnis, ZielEinheit ze, double punkteIst, double punkteSoll, Score Err, String feedback) {
        this.schuelerErgebnis = schuelerErgebnis;
        this.zielEinheit=ze;
        this.punkte = punkteIst;
        status = Score.OK;
        sollpunkte = punkteSoll;
        if (punkteIst < punkteSoll) status = Score.TEILWEISE_OK;
        if (punkteIst < 0.05*punkteSoll) status = Score.FALSCH;
        if (Err!=null) status = Err;
        this.feedback = feedback;
    }

    /**
     * Chains to the six-argument constructor, so the status comes from the DTO when non-null and
     * is otherwise derived from its points; the HTML score info is set afterwards.
     */
    public ScoreInfoDto(PluginScoreInfoDto dto) {
        this(	dto.getSchuelerErgebnis()!=null ? CalcErgebnis.parse(dto.getSchuelerErgebnis()):null,
                dto.getZielEinheit()!=null ? new ZielEinheit(dto.getZielEinheit()):null,
                dto.getPunkteIst(), dto.getPunkteSoll(), dto.getStatus(), dto.getFeedback()
        );
        this.setHtmlScoreInfo(dto.getHtmlScoreInfo());
    }


    public PluginScoreInfoDto toPluginScoreInfoDto(boolean allowJson) {
        PluginScoreInfoDto dto = new PluginScoreInfoDto(
                schuelerErgebnis!=null ? schuelerErgebnis.toCalcErgebnisDto(allowJson) : null,
                zielEinheit!=null ? zielEinheit.toString() : null,
                punkte, sollpunkte, status,
                htmlScoreInfo, feedback);
        return dto;
    }

	@Override
	public String toString() {
	    String statusTxt = "";
	    // Statuses without a case here, such as TEILWEISE_OK, leave the text empty, so only
	    // "(points)" is returned.
	    switch (status) {
        case NotScored: statusTxt = "nicht beurteilt"; break;
        case EINHEITENFEHLER: statusTxt = "Einheitenfehler"; break;
        case FALSCH: statusTxt = "falsche Eingabe"; break;
        case OK: statusTxt = "richtig beantwortet"; break;
        }
	    return statusTxt+"("+punkte+")";
    }
}
