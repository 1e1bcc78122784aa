/*
 * Checks several Util helpers on small inputs that each test builds for itself: splitting a key
 * into its name and trailing slot number, spotting an emoji cut by a length limit, unzipping a
 * template archive, turning a place list into bytes and back, and reading the EXIF date and GPS
 * position after writeExifInfo. Files live under the TemporaryFolder rule, so each test starts
 * from its own empty root, which JUnit deletes afterwards.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import com.tencent.zebra.util.data.database.LocNameAndType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logicKeyNameIsTheNameBeforeTheSlotNumber() {
		assertArrayEquals(new String[] {"mood", "0"}, Util.matchLogicKeyName("mood0"));
		// The split takes only the trailing digits, so a trailing underscore stays part of the
		// name.
		assertArrayEquals(new String[] {"dayLife_", "12"}, Util.matchLogicKeyName("dayLife_12"));
		// Plain keys name no logic key, but still give a first element.
		assertEquals("", Util.matchLogicKeyName("placeOrCity")[0]);
		assertEquals("", Util.matchLogicKeyName("moodString")[0]);
		// Even though it ends in a digit, a key with a dot gives an empty name.
		assertEquals("", Util.matchLogicKeyName("second.sec0")[0]);
		// Null input still gives an array whose first element is empty, not null.
		assertEquals("", Util.matchLogicKeyName(null)[0]);
	}

	@Test
	public void boundaryExpressionIsAnEmojiCutByTheLimit() {
		String emoji = new String(Character.toChars(0x1F600));
		// "ab" plus the emoji is four chars, because the emoji is a surrogate pair. A limit of 3
		// falls between the pair's two halves, so the result is true. A limit of 4 keeps the pair
		// whole.
		assertTrue(Util.isBoundaryExpressionExist("ab" + emoji, 3));
		assertFalse(Util.isBoundaryExpressionExist("ab" + emoji, 4));
		assertFalse(Util.isBoundaryExpressionExist("abcd", 3));
		// Here the chars are a, the high half, the low half and d, so a limit of 3 ends right
		// after the pair and splits nothing.
		assertFalse(Util.isBoundaryExpressionExist("a" + emoji + "d", 3));
	}

	@Test
	public void unZipExtractsTheTemplateAndNamesItsMainFile() throws Exception {
		File zip = tmp.newFile("s1.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("s1/"));
		zos.putNextEntry(new ZipEntry("s1/bg.png"));
		zos.write(new byte[] {1, 2, 3});
		zos.putNextEntry(new ZipEntry("s1/s1.wmc"));
		zos.write("{\"watermark\":{}}".getBytes("UTF-8"));
		// This entry's path climbs out of the target folder. It would resolve to the temporary
		// root, next to "out", and the later check asserts that no such file appears there.
		zos.putNextEntry(new ZipEntry("../evil"));
		zos.write(9);
		zos.close();
		File dest = tmp.newFolder("out");

		// unZip returns the path of the .wmc entry relative to the target folder.
		assertEquals("s1/s1.wmc", Util.unZip(zip.getPath(), dest.getPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dest, "s1/bg.png").toPath()));
		assertEquals("{\"watermark\":{}}", new String(Files.readAllBytes(new File(dest, "s1/s1.wmc").toPath()), "UTF-8"));
		assertFalse(new File(tmp.getRoot(), "evil").exists());
		// A missing archive gives null rather than an exception.
		assertNull(Util.unZip(new File(tmp.getRoot(), "missing.zip").getPath(), dest.getPath()));
	}

	@Test
	public void placeListSurvivesTheDatabaseBlob() {
		LocNameAndType place = new LocNameAndType();
		place.name = "西湖";
		List<LocNameAndType> back = Util.toObjectList(Util.toByteArray(Arrays.asList(place)));
		assertEquals(1, back.size());
		assertEquals("西湖", back.get(0).name);
		// A null blob gives an empty list, not null.
		assertTrue(Util.toObjectList(null).isEmpty());
	}

	@Test
	public void exifDateAndPositionRoundTrip() throws Exception {
		File jpeg = tmp.newFile("p.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// A JPEG fresh from ImageIO has no EXIF date or GPS tags, so both readers return null.
		assertNull(Util.readExifDate(jpeg.getPath()));
		assertNull(Util.readExifPosition(jpeg.getPath()));

		ExifInterface exif = new ExifInterface(jpeg.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2013:05:20 14:03:09");
		// 39.9042 N, 116.4074 E in degrees, minutes and seconds
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,1512/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,24/1,2664/100");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		// The EXIF tags are saved first, so writeExifInfo works on a file that already carries a
		// date and position. The checks below show that both survive it and that it leaves the
		// orientation tag at normal.
		Util.writeExifInfo(jpeg.getPath());

		assertEquals("2013:05:20 14:03:09", Util.readExifDate(jpeg.getPath()));
		double[] pos = Util.readExifPosition(jpeg.getPath());
		// The position comes back in millionths of a degree. Latitude is 39 + 54/60 + 15.12/3600 =
		// 39.9042, or 39904200. Longitude is 116 + 24/60 + 26.64/3600 = 116.4074, or 116407400.
		// The tolerance is 5 units.
		assertEquals(39904200, pos[0], 5);
		assertEquals(116407400, pos[1], 5);
		assertEquals(ExifInterface.ORIENTATION_NORMAL,
				new ExifInterface(jpeg.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
	}
}
