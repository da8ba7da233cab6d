// Stand-in for the maker's DTO at.letto.plugins.dto.PluginScoreInfoDto: the result of scoring as
// a plugin sends it, converted from and to at.letto.math.calculate.ScoreInfoDto.
package at.letto.plugins.dto;

import at.letto.math.dto.CalcErgebnisDto;
import at.letto.tools.enums.Score;

import lombok.Getter;

@Getter
public class PluginScoreInfoDto {
	/** the student's result as text, null: none */
	private final String schuelerErgebnis;
	/** target unit, null: none */
	private final String zielEinheit;
	private final double punkteIst;
	private final double punkteSoll;
	private final Score status;
	private final String htmlScoreInfo;
	private final String feedback;

	/**
	 * @param schuelerErgebnis the student's result; its text form is kept
	 * @param punkteIst        reached points, null: 0
	 * @param punkteSoll       full points, null: 0
	 */
	public PluginScoreInfoDto(CalcErgebnisDto schuelerErgebnis, String zielEinheit, Double punkteIst, Double punkteSoll, Score status, String htmlScoreInfo, String feedback) {
		this.schuelerErgebnis = schuelerErgebnis == null ? null : schuelerErgebnis.getString();
		this.zielEinheit = zielEinheit;
		this.punkteIst = punkteIst == null ? 0 : punkteIst;
		this.punkteSoll = punkteSoll == null ? 0 : punkteSoll;
		this.status = status;
		this.htmlScoreInfo = htmlScoreInfo;
		this.feedback = feedback;
	}
}
