package at.letto.math.vektor;

public class Polygon2D {  // Vieleck

    /**
     * Starts as an empty array, so a new polygon has no corners.
     */
    Vekt2D p[] = {};      // Ecken
}
