package com.brirelin.swing.ui.tools;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.RGBImageFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;

/**
 * Helper class to convert components to images and to combine and filter images.
 * 
 */
public class ImageTools extends Component {
	/**
	 * Mode values for the int-based merge; any other value is handled like MERGE_MODE_HORIZONTAL.
	 */
	public final static int MERGE_MODE_HORIZONTAL = 1;
	public final static int MERGE_MODE_VERTICAL = 2;
	public final static int MERGE_MODE_MELT = 3;

	public class BrightnessImageFilter extends RGBImageFilter {
		int percent;

		public BrightnessImageFilter(int pct) {
			// the filter's operation does not depend on the
			// pixel's location, so IndexColorModels can be
			// filtered directly.
			canFilterIndexColorModel = true;
			percent = pct;
		}

		public int filterRGB(int x, int y, int rgb) {
			// scale each color channel by the given percentage
			// and leave the alpha bits alone.

			int r = (rgb & 0x00ff0000) >> 16;
			int g = (rgb & 0x0000ff00) >> 8;
			int b = (rgb & 0x000000ff);
			// Results above 255 are clamped, e.g. channel 200 at 150 percent gives 300, stored as
			// 255; at 50 percent it gives 100.
			r = Math.min(255, (r * percent) / 100);
			g = Math.min(255, (g * percent) / 100);
			b = Math.min(255, (b * percent) / 100);
			// With a non-negative percent each channel stays within 0..255, so the sums do not
			// carry into the neighbouring byte.
			return (rgb & 0xff000000) + (r << 16) + (g << 8) + b;
		}
	}
	
	class RedBlueSwapFilter extends RGBImageFilter {
		public RedBlueSwapFilter() {
			// the filter's operation does not depend on the
			// pixel's location, so IndexColorModels can be
			// filtered directly.
			canFilterIndexColorModel = true;
		}

		/**
		 * Example: 0xFF112233 becomes 0xFF332211. The masks run before the shifts, so the sign bit
		 * cannot spread into the result.
		 */
		public int filterRGB(int x, int y, int rgb) {
			// swap the red and blue channels and leave
			// the alpha and green bits alone.
			return (rgb & 0xff00ff00)
					| ((rgb & 0x00ff0000) >> 16)
					| ((rgb & 0x000000ff) << 16);
		}
	}

	private static final byte[] NULL_IMAGE_DEF = { 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0};

	/**
	 * The instance serves as the Component for createImage and as the enclosing object for
	 * BrightnessImageFilter in changeBrightness.
	 */
	private static ImageTools _instance;

	private ImageTools() {
	}

	/**
	 * Singleton instance to access the converters.
	 * 
	 * @return singleton instance.
	 */
	public static ImageTools getInstance() {
		if (_instance == null)
			_instance = new ImageTools();
		return _instance;
	}

	/**
	 * Packt zwei Graphiken aneinander. Mit horizontal=true werden die
	 * Graphiken nebeneinander, mit vertical=true untereinander, sonst
	 * uebereinander gesetzt. Wenn die Graphiken unterschiedliche Groesse
	 * haben, so wird der "uebergelaufene" Bereich mit der Hintergrundfarbe
	 * (siehe Color) uebermalt.
	 * 
	 * @param observer
	 *            ein Observer-Objekt oder null
	 * @return ein neues, zusammengesetztes Image
	 */
	public static Image merge(Image image1, Image image2,
			ImageObserver observer, Color background, boolean horizontal,
			boolean vertical) {
		int w = 0;
		int h = 0;
		int x2 = 0;
		int y2 = 0;
		// If exactly one image is null, the other is returned as is rather than copied. With both
		// null, the size calls below dereference null.
		if ((image1 == null) && (image2 != null)) {
			return image2;
		} else if ((image1 != null) && (image2 == null)) {
			return image1;
		}
		// horizontal wins if both flags are true, and neither flag overlays the images. Example:
		// 10x20 and 30x5 side by side give 40x20, with the second image at x=10.
		if (horizontal) {
			// getWidth and getHeight return -1 while an image is still loading, so the images
			// should be fully loaded before merging.
			w = image1.getWidth(observer) + image2.getWidth(observer);
			h = image1.getHeight(observer) > image2.getHeight(observer) ? image1
					.getHeight(observer)
					: image2.getHeight(observer);
			x2 = image1.getWidth(observer);
		} else if (vertical) {
			w = image1.getWidth(observer) > image2.getWidth(observer) ? image1
					.getWidth(observer) : image2.getWidth(observer);
			h = image1.getHeight(observer) + image2.getHeight(observer);
			y2 = image1.getHeight(observer);
		} else {
			w = image1.getWidth(observer) > image2.getWidth(observer) ? image1
					.getWidth(observer) : image2.getWidth(observer);
			h = image1.getHeight(observer) > image2.getHeight(observer) ? image1
					.getHeight(observer)
					: image2.getHeight(observer);
		}
		// TYPE_INT_RGB has no alpha, so transparent source pixels show the background, or black
		// when background is null.
		BufferedImage myImage = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		fill(myImage, background);
		Graphics2D g2 = myImage.createGraphics();
		// image1 is drawn first, so in overlay mode image2 covers it where both overlap.
		g2.drawImage(image1, 0, 0, observer);
		g2.drawImage(image2, x2, y2, observer);
		return myImage;
	}

	/**
	 * Packt zwei Graphiken aneinander. Mit mode=MERGE_MODE_VERTICAL werden
	 * die Graphiken vertikal zusammengefuegt, bei mode=MERGE_MODE_MELT
	 * uebereinander gesetzt, sonst horizontal. Wenn die Graphiken
	 * unterschiedliche Groesse haben, so wird der "uebergelaufene" Bereich
	 * mit der Hintergrundfarbe (siehe Color) uebermalt.
	 * 
	 * @param observer
	 *            ein Observer-Objekt oder null
	 * @return ein neues, zusammengesetztes Image
	 */
	public static Image merge(Image image1, Image image2,
			ImageObserver observer, Color background, int mode) {
		int w = 0;
		int h = 0;
		int x2 = 0;
		int y2 = 0;
		// Null handling is the same as in the boolean variant.
		if ((image1 == null) && (image2 != null)) {
			return image2;
		} else if ((image1 != null) && (image2 == null)) {
			return image1;
		}
		switch (mode) {
		case MERGE_MODE_HORIZONTAL: {
			w = image1.getWidth(observer) + image2.getWidth(observer);
			h = image1.getHeight(observer) > image2.getHeight(observer) ? image1
					.getHeight(observer)
					: image2.getHeight(observer);
			x2 = image1.getWidth(observer);
			break;
		}
		case MERGE_MODE_VERTICAL: {
			w = image1.getWidth(observer) > image2.getWidth(observer) ? image1
					.getWidth(observer) : image2.getWidth(observer);
			h = image1.getHeight(observer) + image2.getHeight(observer);
			y2 = image1.getHeight(observer);
			break;
		}
		case MERGE_MODE_MELT: {
			w = image1.getWidth(observer) > image2.getWidth(observer) ? image1
					.getWidth(observer) : image2.getWidth(observer);
			h = image1.getHeight(observer) > image2.getHeight(observer) ? image1
					.getHeight(observer)
					: image2.getHeight(observer);
			break;
		}
		default: {
			w = image1.getWidth(observer) + image2.getWidth(observer);
			h = image1.getHeight(observer) > image2.getHeight(observer) ? image1
					.getHeight(observer)
					: image2.getHeight(observer);
			x2 = image1.getWidth(observer);
			break;
		}
		}
		BufferedImage myImage = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		fill(myImage, background);
		Graphics2D g2 = myImage.createGraphics();
		g2.drawImage(image1, 0, 0, observer);
		g2.drawImage(image2, x2, y2, observer);
		return myImage;
	}

	/**
	 * Entfernt die uebergebene Farbe aus dem BufferedImage.
	 */
	public static void makeTransparent(BufferedImage bImage, Color color) {
		// Alpha is forced to 0xFF on both sides, so only the RGB part is compared. Matching pixels
		// keep their RGB and get alpha 0.
		int markColor = color.getRGB() | 0xFF000000;
		for (int y = 0; y < bImage.getHeight(); y++) {
			for (int x = 0; x < bImage.getWidth(); x++) {
				int col = bImage.getRGB(x, y);
				// On images without an alpha channel, such as those returned by merge, setRGB
				// drops the alpha and the pixel stays opaque.
				if ((col | 0xFF000000) == markColor)
					bImage.setRGB(x, y, 0x00FFFFFF & col);
			}
		}
	}

	public static void clear(BufferedImage bImage) {
		for (int y = 0; y < bImage.getHeight(); y++) {
			for (int x = 0; x < bImage.getWidth(); x++) {
				// 0x00FFFFFF is white with alpha 0, so the result is transparent in alpha images
				// and white in RGB images.
				bImage.setRGB(x, y, 0xFFFFFF);
			}
		}
	}

	/**
	 * Fuellt das BufferedImage mit der uebergebenen Farbe, sofern sie nicht
	 * null ist.
	 */
	public static void fill(BufferedImage bImage, Color color) {
		// A null color leaves the image unchanged; merge and createStringImage depend on this for
		// an optional background.
		if (color != null)
			for (int y = 0; y < bImage.getHeight(); y++) {
				for (int x = 0; x < bImage.getWidth(); x++) {
					bImage.setRGB(x, y, color.getRGB());
				}
			}
	}

	/**
	 * Fuegt icon1 und icon2 zusammen. Wenn ein Icon null ist, wird nur das
	 * andere zurueckgegeben.
	 * 
	 * @param observer
	 *            ein Observer-Objekt oder null
	 * @return ein neues, zusammengesetztes ImageIcon
	 */
	public static ImageIcon merge(ImageIcon icon1, ImageIcon icon2,
			ImageObserver observer, Color background, int mode) {
		// Only one icon may be null; with both null, getImage below throws NullPointerException.
		if ((icon1 == null) && (icon2 != null)) {
			return icon2;
		} else if ((icon1 != null) && (icon2 == null)) {
			return icon1;
		}
		Image image1 = icon1.getImage();
		Image image2 = icon2.getImage();
		return new ImageIcon(merge(image1, image2, observer, background, mode));
	}

	/**
	 * Fuegt icon1 und icon2 zusammen. Wenn ein Icon null ist, wird nur das
	 * andere zurueckgegeben.
	 * 
	 * @param observer
	 *            ein Observer-Objekt oder null
	 * @return ein neues, zusammengesetztes ImageIcon
	 */
	public static ImageIcon merge(ImageIcon icon1, ImageIcon icon2,
			ImageObserver observer, Color background, boolean horizontal,
			boolean vertical) {
		if ((icon1 == null) && (icon2 != null)) {
			return icon2;
		} else if ((icon1 != null) && (icon2 == null)) {
			return icon1;
		}
		Image image1 = icon1.getImage();
		Image image2 = icon2.getImage();
		return new ImageIcon(merge(image1, image2, observer, background,
				horizontal, vertical));
	}

	public static void main(String[] args) {
	}

	/**
	 * Erzeugt ein "Default"-ImageIcon.
	 */
	public static ImageIcon createEmptyImageIcon() {
		return new ImageIcon(NULL_IMAGE_DEF);
	}
	
	public static Image createEmptyImage() {
		return createEmptyImageIcon().getImage();
	}

	/**
	 * Erzeugt ein Bild mit anderer Helligkeit.
	 * 
	 * @param brightness %
	 */
	public static Image changeBrightness(Image aImage, int brightness) {
		// A brightness of 100 keeps the image as it is. The pixels are produced lazily from the
		// source image through the filter.
		return getInstance()
				.createImage(
						new FilteredImageSource(aImage.getSource(), getInstance()
								.new BrightnessImageFilter(brightness)));
	}

	/**
	 * Speichert eine Komponente als JPEG-Graphik ab.
	 */
	public static void saveComponentAsJPEG(Component myComponent,
			String filename) {
		BufferedImage myImage = createImageFromComponent(myComponent);
		// Errors are printed to standard output and are not rethrown, so the caller gets no
		// failure signal.
		try {
			OutputStream out = new FileOutputStream(filename);
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			encoder.encode(myImage);
			out.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public static BufferedImage createImageFromComponent(final Component myComponent) {
		// A zero width or height makes the BufferedImage constructor throw
		// IllegalArgumentException, so the component must already be laid out.
		Dimension size = myComponent.getSize();
		return createImageFromComponent(myComponent, size.width, size.height);
	}

	public static BufferedImage createImageFromComponent(final Component myComponent, final int width, final int height) {
		BufferedImage myImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = myImage.createGraphics();
		// paintAll paints the component together with its children; any area it leaves unpainted
		// stays black.
		myComponent.paintAll(g2);
		return myImage;
	}

	public static BufferedImage createOfflineImage(final int width, final int height) {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public static BufferedImage createStringImage(final String text, final int width, final int height, final Font font, final Color fontColor, final Color background) {
		BufferedImage myImage = createOfflineImage(width, height);
		fill(myImage, background);
		Graphics2D g2 = myImage.createGraphics();
		// A null font color falls back to black.
		g2.setColor(fontColor != null ? fontColor : Color.black);
		g2.setFont(font);
		// The text's top is at y=5 (its baseline one ascent lower) and the left edge at x=5; the
		// text is neither wrapped nor fitted to width and height.
		g2.drawString(text, 5, 5 + g2.getFontMetrics().getAscent());
		return myImage;
	}

}
