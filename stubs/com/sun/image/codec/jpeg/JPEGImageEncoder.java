// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder, which is gone from the JDK.
// It hands the encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an image as JPEG to the stream it was created for.
 */
public class JPEGImageEncoder {

    private OutputStream _out;

    JPEGImageEncoder(OutputStream out) {
        _out = out;
    }

    public void encode(BufferedImage image) throws IOException {
        ImageIO.write(image, "jpg", _out);
    }
}
