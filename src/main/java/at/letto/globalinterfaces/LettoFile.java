package at.letto.globalinterfaces;

/**
 * Eine zur Frage hochgeladene Datei (Bild, Link), die im Fragetext mit [IMGn] bzw. [LINKn]
 * verwendet wird.
 */
public interface LettoFile {

    public String getFilename();						// Dateiname ohne Pfad
    /**
     * A local path is needed because TeX reads the file from disk.
     */
    public String getTmpFile();							// Pfad einer lokalen Kopie der Datei (für die TeX-Ausgabe)
    public String getImgSizeTex();						// Größenangabe für \includegraphics, z.B. "[width=5cm]"
    public String getImgTag();							// weitere Attribute des img-Tags, z.B. " width=\"200\""
    /**
     * nr is the n of the [LINKn] tag, so the link points to the matching uploaded file.
     */
    public String getLinkWeb(int nr, String attribs);	// HTML-Link auf die Datei nr mit den Attributen des [LINK]-Tags

}
