package at.letto.globalinterfaces;

import at.letto.tools.dto.FileDTO;

/**
 * Service of the calling server that stores the images a plugin draws and shows them on a web page.
 */
public interface ImageService {

    /** HTML tag that shows the stored image file, dblClick: image may be opened by a double click */
    public String getImageWeb(FileDTO file, boolean dblClick);

}
