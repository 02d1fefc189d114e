// Stands in for the card and plate recognition engine (outside code, not in the tree) that the OCR members of
// BaseActivity hand the photographed image to: this stand-in recognises nothing, so the app takes its
// "not recognised, type it in" path.
package ocr;

public class CardOcr {
	/** The texts read from the image at imagePath for the given card type, in field order; null when nothing is read. */
	public static String[] recognize(String imagePath, int ocrType) {
		return null;
	}
}
