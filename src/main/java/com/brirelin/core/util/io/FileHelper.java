package com.brirelin.core.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes text into files.
 */
public class FileHelper {

    private Writer _writer;

    /**
     * Opens the file for writing in UTF-8, replacing its content.
     */
    public FileHelper(File file) throws IOException {
        // An existing file is emptied at once. The writer buffers, so text only surely reaches the
        // file after closeFileEntry.
        _writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
    }

    public void writeIntoFile(String text) throws IOException {
        _writer.write(text);
    }

    /**
     * Closes the file; closing again does nothing.
     */
    public void closeFileEntry() throws IOException {
        _writer.close();
    }

    /**
     * Writes the text into the file in the encoding, replacing its content.
     */
    public static void save(String text, File file, String encoding) throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
            writer.write(text);
        }
    }
}
