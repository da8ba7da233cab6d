/*
 * Holds file data in string fields, with Lombok generating accessors, equals, hashCode, toString
 * and both constructors; the two web methods always return an empty string.
 */
package at.letto.math.html;

import at.letto.globalinterfaces.LettoFile;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PluginTexFileDto implements LettoFile {
    /**
     * Each field starts as an empty string, so the no-argument constructor leaves none of them
     * null; the all-arguments constructor takes them in declaration order.
     */
    private String filename       = "";
    private String absolutePath   = "";
    private String inhalt         = "";
    private String imgSizeTex     = "";
    private String tmpFile        = "";
    private String imgTag         = "";
    private String webPath        = "";


    @Override
    public String getLinkWeb(int nr, String attribs) {
        return "";
    }

    public String getImageWeb(boolean dblClick) {
        return "";
    }

}
