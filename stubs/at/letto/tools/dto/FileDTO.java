// Stand-in for the maker's DTO at.letto.tools.dto.FileDTO: a file a plugin hands back, e.g. the
// image of LettoPlugin.getImage, with its name and its content as Base64 text.
package at.letto.tools.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data @NoArgsConstructor @AllArgsConstructor
public class FileDTO {
	/** file name, its extension gives the type, e.g. "plot.png" */
	private String name;
	/** content of the file, Base64 encoded */
	private String data;
}
