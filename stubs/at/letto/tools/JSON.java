// Stand-in for the maker's helper class at.letto.tools.JSON: objects to JSON text and back with
// Jackson.
package at.letto.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JSON {

	/**
	 * Properties the JSON holds but the class cannot take (e.g. values of computed getters) are
	 * skipped; objects without properties are written as {}.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	/**
	 * @throws IllegalArgumentException when the object cannot be written as JSON
	 */
	public static String objToJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("JSON cannot be written: " + e.getOriginalMessage(), e);
		}
	}

	/**
	 * @throws IllegalArgumentException when the JSON cannot be read as an object of the class
	 */
	public static <T> T jsonToObj(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("JSON cannot be read: " + e.getOriginalMessage(), e);
		}
	}
}
