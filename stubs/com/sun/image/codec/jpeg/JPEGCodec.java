// Stand-in for com.sun.image.codec.jpeg.JPEGCodec, which is gone from the JDK.
// It hands the encoding on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Creates JPEG encoders writing to a stream.
 */
public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
