package at.letto.math.awt;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public class AwtPlot {

    public static BufferedImage generateAwtImage(AwtPaintable paintable, int width, int height) {
        // ARGB keeps pixels that the paintable never touches transparent in the PNG.
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        paintable.paint(g, width, height);
        // The context is released after painting, so the paintable must not keep g for later use.
        g.dispose();
        return out;
    }

    /**
     * erzeugt aus einer awt-Fläche ein Base64 Bild
     * @param paintable   awt-Plot
     * @param width   Breite
     * @param height  Höhe
     * @return  Base64 String für generiertes Bild
     */
    public static String generateBase64Image(AwtPaintable paintable, int width, int height) {
        BufferedImage image = generateAwtImage(paintable,width,height);
        String b64image = generateBase64Image(image);
        return b64image;
    }

    /**
     * konvertiert ein awt-Bild in einen Base64 String für ein PNG-Image
     * @param image Bild das konvertiert werden soll
     * @return      Base64 String mit dem Bild
     */
    public static String generateBase64Image(BufferedImage image) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            String extension = "png";
            // The bytes are PNG regardless of the image type, so the Base64 text can go straight
            // into an image/png data URI.
            ImageIO.write(image, extension, os);
            byte[] byteArray = os.toByteArray();
            String base64image = Base64.getEncoder().encodeToString(byteArray);
            return base64image;
        } catch (Exception e) {
            // Any encoding failure yields an empty string instead of an exception, so callers must
            // check for "".
            return "";
        }
    }
}
