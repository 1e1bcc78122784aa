/*
 * Checks Exif orientation handling in both directions. The EXIF values 6, 8 and 1 read from
 * in-memory JPEG bytes as 90, 270 and 0 degrees. On a file, setOrientation writes a degree value
 * that getOrientation reads back. The jpeg helper builds the test bytes with the chosen
 * orientation value.
 */
package com.tencent.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExifTest {

    /**
     * A JPEG with a JFIF segment, then an Exif segment (little-endian TIFF) whose IFD0 holds the
     * orientation tag with the given EXIF value, and no image data.
     */
    private static byte[] jpeg(int exifOrientation) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] bytes = {
            0xFF, 0xD8,
            0xFF, 0xE0, 0x00, 0x10, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0,
            0xFF, 0xE1, 0x00, 0x22, 'E', 'x', 'i', 'f', 0, 0,
            'I', 'I', 0x2A, 0x00, 0x08, 0x00, 0x00, 0x00,
            0x01, 0x00,
            0x12, 0x01, 0x03, 0x00, 0x01, 0x00, 0x00, 0x00, exifOrientation, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0xFF, 0xD9
        };
        // ByteArrayOutputStream.write(int) keeps only the low eight bits, so values like 0xFF each
        // become one byte. The int[] table holds chars and values above 127 without casts.
        for (int b : bytes) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void orientationIsReadFromJpegBytes() {
        assertEquals(90, Exif.getOrientation(jpeg(6)));
        assertEquals(270, Exif.getOrientation(jpeg(8)));
        assertEquals(0, Exif.getOrientation(jpeg(1)));
    }

    @Test
    public void rotationIsAddedToTheFileOrientation() throws Exception {
        File file = File.createTempFile("exif", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg(6));
        out.close();

        // setOrientation takes degrees: the file reads 90, and 90 + 90 = 180 is written and then
        // read back.
        Exif.setOrientation(90 + Exif.getOrientation(file.getPath()), file.getPath());
        assertEquals(180, Exif.getOrientation(file.getPath()));
        // The temp file is removed only after the check passes.
        file.delete();
    }
}
