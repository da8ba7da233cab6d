/*
 * Serializes four VarHash sets to JSON by three routes, reads each back, and logs how big and how
 * slow each route is. It then checks whether the values survive the round trip. The routes are
 * direct VarHash JSON, a two-step route through VarHashDto, and a one-step route that converts to
 * VarHashDto and serializes in one expression. One timestamp `ts` is shared by the whole method,
 * and each block relies on the block before it having reset it. After the timing log, each
 * original entry's toString is compared with the same entry in each read-back hash, and every
 * difference is logged as an error.
 */
package at.letto.math.score;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.dto.VarHashDto;
import at.letto.tools.JSON;
import at.letto.tools.logging.LettoLoggerInterface;

/** Diese Klasse testet das Erstellen, Marshalling, Unmarshalling und Weiterverarbeitung von VarHash und VarHashDto
 *
 */
public class CheckVarHashDto {

    /**
     * All four hashes must be non-null, because toVarHashDto is called on each of them before
     * anything is caught. The method returns nothing: every finding goes to the logger, errors
     * included.
     */
    public static void check(LettoLoggerInterface logger, VarHash vars, VarHash mvars, VarHash maximaVars, VarHash cvars) {
        // Every measured statement is followed by a reset of `ts`, so each t-variable holds only
        // the milliseconds of the one statement before it. Inserting code between a measurement
        // and its reset adds that code's time to the next value. At millisecond resolution, small
        // hashes often measure 0.
        long ts = System.currentTimeMillis();
        String jsonVars  = JSON.objToJson(vars);
        long tToVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonMVars = JSON.objToJson(mvars);
        long tToMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonMaxVars = JSON.objToJson(maximaVars);
        long tToMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonCVars   = JSON.objToJson(cvars);
        long tToCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // This timing covers only the conversion to VarHashDto. The timeJsonD line adds it to the
        // separate JSON time so it can be compared with the one-step path.
        VarHashDto dtoVars = vars.toVarHashDto();
        long tToDtoVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHashDto dtoMVars = mvars.toVarHashDto();
        long tToDtoMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHashDto dtoMaxVars = maximaVars.toVarHashDto();
        long tToDtoMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHashDto dtoCVars = cvars.toVarHashDto();
        long tToDtoCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // These calls serialize the DTOs built in the previous block. Their times form the second
        // addend of the timeJsonD sum.
        String jsonDVars  = JSON.objToJson(dtoVars);
        long tToJDtoVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonDMVars = JSON.objToJson(dtoMVars);
        long tToJDtoMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonDMaxVars = JSON.objToJson(dtoMaxVars);
        long tToJDtoMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonDCVars   = JSON.objToJson(dtoCVars);
        long tToJDtoCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // Conversion and serialization are timed together here, so these values are logged
        // directly as timeJsonDT. These strings are read back separately into the vdT* hashes.
        String jsonDTVars  = JSON.objToJson(vars.toVarHashDto());
        long tToDtoTVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonDTMVars = JSON.objToJson(mvars.toVarHashDto());
        long tToDtoTMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonDTMaxVars = JSON.objToJson(maximaVars.toVarHashDto());
        long tToDtoTMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        String jsonDTCVars   = JSON.objToJson(cvars.toVarHashDto());
        long tToDtoTCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // The direct route parses the JSON straight into VarHash, so its timing includes only JSON
        // mapping.
        VarHash vVars  = JSON.jsonToObj(jsonVars, VarHash.class);
        long tFromVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vMVars = JSON.jsonToObj(jsonMVars, VarHash.class);
        long tFromMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vMaxVars = JSON.jsonToObj(jsonMaxVars, VarHash.class);
        long tFromMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vCVars   = JSON.jsonToObj(jsonCVars, VarHash.class);
        long tFromCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // The DTO route times parsing into VarHashDto and the VarHash constructor together, so the
        // constructor's cost is part of timefromJsonD.
        VarHash vdVars  = new VarHash(JSON.jsonToObj(jsonDVars, VarHashDto.class));
        long tFromDtoVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vdMVars = new VarHash(JSON.jsonToObj(jsonDMVars, VarHashDto.class));
        long tFromDtoMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vdMaxVars = new VarHash(JSON.jsonToObj(jsonDMaxVars, VarHashDto.class));
        long tFromDtoMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vdCVars   = new VarHash(JSON.jsonToObj(jsonDCVars, VarHashDto.class));
        long tFromDtoCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        VarHash vdTVars  = new VarHash(JSON.jsonToObj(jsonDTVars, VarHashDto.class));
        long tFromDtoTVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vdTMVars = new VarHash(JSON.jsonToObj(jsonDTMVars, VarHashDto.class));
        long tFromDtoTMVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vdTMaxVars = new VarHash(JSON.jsonToObj(jsonDTMaxVars, VarHashDto.class));
        long tFromDtoTMaxVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();
        VarHash vdTCVars   = new VarHash(JSON.jsonToObj(jsonDTCVars, VarHashDto.class));
        long tFromDtoTCVars = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // The looked-up value is not used. The loop exists to time the first getErgebnis call for
        // each key of a hash rebuilt from the one-step DTO string. Each of the four hashes gets
        // its own timing.
        for (String key:vdTVars.keySet()) {
            CalcErgebnis ev = vdTVars.getErgebnis(key);
        }
        long tparseDtoTVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        for (String key:vdTMVars.keySet()) {
            CalcErgebnis ev = vdTMVars.getErgebnis(key);
        }
        long tparseDtoTMVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        for (String key:vdTMaxVars.keySet()) {
            CalcErgebnis ev = vdTMaxVars.getErgebnis(key);
        }
        long tparseDtoTMaxVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        for (String key:vdTCVars.keySet()) {
            CalcErgebnis ev = vdTCVars.getErgebnis(key);
        }
        long tparseDtoTCVars  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // Nochmals parsen, um zu sehen, wie lange beim wiederholten Parsen dauert
        for (String key:vdTVars.keySet()) {
            CalcErgebnis ev = vdTVars.getErgebnis(key);
        }
        for (String key:vdTMVars.keySet()) {
            CalcErgebnis ev = vdTMVars.getErgebnis(key);
        }
        for (String key:vdTMaxVars.keySet()) {
            CalcErgebnis ev = vdTMaxVars.getErgebnis(key);
        }
        for (String key:vdTCVars.keySet()) {
            CalcErgebnis ev = vdTCVars.getErgebnis(key);
        }
        // Unlike the first pass, the repeated lookups of all four hashes share one timing, so only
        // a single total is logged for them.
        long tparseAllRepeated  = System.currentTimeMillis() - ts; ts = System.currentTimeMillis();

        // These are character counts of the JSON strings, not encoded byte counts.
        long sizeJsonVars = jsonVars.length();
        long sizeJsonMVars = jsonMVars.length();
        long sizeJsonMaxVars = jsonMaxVars.length();
        long sizeJsonCVars = jsonCVars.length();
        long sizeJDtoVars  = jsonDVars.length();
        long sizeJDtoMVars  = jsonDMVars.length();
        long sizeJDtoMaxVars  = jsonDMaxVars.length();
        long sizeJDtoCVars  = jsonDCVars.length();
        long sizeJDTVars  = jsonDTVars.length();
        long sizeJDTMVars  = jsonDTMVars.length();
        long sizeJDTMaxVars  = jsonDTMaxVars.length();
        long sizeJDTCVars  = jsonDTCVars.length();



        // Each logged line lists its values in the fixed order vars, mvars, maximaVars, cvars.
        logger.info("sizeJson   :"+sizeJsonVars+","+sizeJsonMVars+","+sizeJsonMaxVars+","+sizeJsonCVars);
        logger.info("sizeDJson  :"+sizeJDtoVars+","+sizeJDtoMVars+","+sizeJDtoMaxVars+","+sizeJDtoCVars);
        logger.info("sizeDTJson :"+sizeJDTVars+","+sizeJDTMVars+","+sizeJDTMaxVars+","+sizeJDTCVars);
        logger.info("timeJson   :"+tToVars+","+tToMVars+","+tToMaxVars+","+tToCVars);
        // Summing the two separately measured steps makes this line comparable with timeJsonDT,
        // which measured the same work in one step.
        logger.info("timeJsonD  :"+(tToDtoVars+tToJDtoVars)+","+(tToDtoMVars+tToJDtoMVars)+","+(tToDtoMaxVars+tToJDtoMaxVars)+","+(tToDtoCVars+tToJDtoCVars));
        logger.info("timeJsonDT :"+(tToDtoTVars)+","+(tToDtoTMVars)+","+(tToDtoTMaxVars)+","+(tToDtoTCVars));
        logger.info("timefromJson :"+tFromVars+","+tFromMVars+","+tFromMaxVars+","+tFromCVars);
        logger.info("timefromJsonD:"+tFromDtoVars+","+tFromDtoMVars+","+tFromDtoMaxVars+","+tFromDtoCVars);
        logger.info("timefromJsonDT:"+tFromDtoTVars+","+tFromDtoTMVars+","+tFromDtoTMaxVars+","+tFromDtoTCVars);
        logger.info("parseJsonDT:"+tparseDtoTVars+","+tparseDtoTMVars+","+tparseDtoTMaxVars+","+tparseDtoTCVars);
        logger.info("parseRepeatedJsonDT:"+tparseAllRepeated);

        // Test if all CalcErgebnisse are correctly parsed
        for (String key:vars.keySet()) {
            // Lookups and toString calls for vars are not wrapped in try. An exception from any
            // read-back hash therefore ends check, and the remaining sets are never compared.
            CalcErgebnis e = vars.getErgebnis(key);
            CalcErgebnis ev = vVars.getErgebnis(key);
            CalcErgebnis evd  = vdVars.getErgebnis(key);
            CalcErgebnis evdT = vdTVars.getErgebnis(key);
            String s = e.toString();
            String sv = ev.toString();
            String svd  = evd.toString();
            String svdT = evdT.toString();
            if (!s.equals(sv) || !s.equals(svd) || !s.equals(svdT))
                logger.error("Fehler bei Vars "+key+" : "+s+" != "+sv+" != "+svd+" != "+svdT);
        }

        // Here each read-back lookup is wrapped separately. A failed lookup leaves its string at
        // the initial value, and the key is then reported as a mismatch against the original's
        // toString.
        for (String key:mvars.keySet()) {
            String s = "";
            String sv = "";
            String svd  = "";
            String svdT = "";
            CalcErgebnis e = mvars.getErgebnis(key);
            s = e.toString();
            try {
                CalcErgebnis ev = vMVars.getErgebnis(key);
                sv = ev.toString();
            } catch (Exception ex) {}
            try {
                CalcErgebnis evd  = vdMVars.getErgebnis(key);
                svd  = evd.toString();
            } catch (Exception ex) {}
            try {
                CalcErgebnis evdT = vdTMVars.getErgebnis(key);
                svdT = evdT.toString();
            } catch (Exception ex) {}
            if (!s.equals(sv) || !s.equals(svd) || !s.equals(svdT))
                logger.error("Fehler bei MVars "+key+" : "+s+" != "+sv+" != "+svd+" != "+svdT);
        }

        // vdMaxVars können eventuell nicht als VarHashDto geparst werden
        if (vdMaxVars.size()==0) logger.error("maximsVars können nicht als VarHashDto geparst werden!");
        // An empty rebuilt hash is reported once here. The key loops below then skip the DTO-path
        // comparison, so the error is not repeated for every key.
        if (vdCVars.size()==0) logger.error("cvars können nicht als VarHashDto geparst werden!");
        // This follows the same scheme as mvars. The one-step route vdTMaxVars is still compared
        // even when vdMaxVars is empty, so a hash that cannot be rebuilt can still produce one
        // error per key through svdT.
        for (String key:maximaVars.keySet()) {
            String s = "";
            String sv = "";
            String svd  = "";
            String svdT = "";
            CalcErgebnis e = maximaVars.getErgebnis(key);
            s = e.toString();
            try {
                CalcErgebnis ev = vMaxVars.getErgebnis(key);
                sv = ev.toString();
            } catch (Exception ex) {}
            try {
                CalcErgebnis evd  = vdMaxVars.getErgebnis(key);
                svd  = evd.toString();
            } catch (Exception ex) {}
            try {
                CalcErgebnis evdT = vdTMaxVars.getErgebnis(key);
                svdT = evdT.toString();
            } catch (Exception ex) {}
            if (!s.equals(sv) || ((vdMaxVars.size()>0) && !s.equals(svd)) || !s.equals(svdT))
                logger.error("Fehler bei maximaVars "+key+" : "+s+" != "+sv+" != "+svd+" != "+svdT);
        }

        // The cvars check mirrors the maximaVars check: the vdCVars comparison is skipped when
        // that hash is empty, but the vCVars and vdTCVars comparisons always run.
        for (String key:cvars.keySet()) {
            String s = "";
            String sv = "";
            String svd  = "";
            String svdT = "";
            CalcErgebnis e = cvars.getErgebnis(key);
            s = e.toString();
            try {
                CalcErgebnis ev = vCVars.getErgebnis(key);
                sv = ev.toString();
            } catch (Exception ex) {}
            try {
                CalcErgebnis evd  = vdCVars.getErgebnis(key);
                svd  = evd.toString();
            } catch (Exception ex) {}
            try {
                CalcErgebnis evdT = vdTCVars.getErgebnis(key);
                svdT = evdT.toString();
            } catch (Exception ex) {}
            if (!s.equals(sv) || ((vdCVars.size()>0) && !s.equals(svd)) || !s.equals(svdT))
                logger.error("Fehler bei cvars"+key+" : "+s+" != "+sv+" != "+svd+" != "+svdT);
        }

    }

}
