/*
 * Tests open the big picture screen the way a user does. The setup uploads a 400 x 300 JPEG as
 * eve's status, opens that status's detail from the home tab, taps its picture and starts the
 * activity the tap asked for. The tests check the zoom steps and their limits, and they check that
 * saving writes the original image to external storage and the MediaStore, or shows a warning when
 * there is no card.
 */
package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.vellefen.AppDriver;
import com.vellefen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** J10: the big picture, opened from the picture of a status's detail. */
@RunWith(RobolectricTestRunner.class)
public class BigPictureTest {

	private Activity big;
	private ImageView image;

	@Before
	public void openFromDetail() throws Exception {
		File pic = AppDriver.picture(File.createTempFile("pic", ".jpg"), 400, 300);
		AppDriver.as("eve@example.com", () -> AppDriver.wom().uploadStatus("eve pic", pic));
		Activity detail = JobsC.detailFromHome("eve@example.com", 0);
		detail.findViewById(R.id.my_weibo_detail_image).performClick();
		// The detail only records the intent it started; AppDriver.start launches it as the next
		// screen.
		big = AppDriver.start(Shadows.shadowOf(detail).getNextStartedActivity());
		AppDriver.idle(100);
		image = big.findViewById(R.id.bigImage);
	}

	/**
	 * Clicks the view with this id the given number of times, without checking whether it is
	 * enabled.
	 */
	private void press(int id, int times) {
		for (int i = 0; i < times; i++)
			big.findViewById(id).performClick();
	}

	@Test
	public void showsTheOriginalZoomsAndSavesToSdcardAndMediaStore() throws Exception {
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(400, shown.getWidth());
		assertEquals(300, shown.getHeight());
		press(R.id.big, 1);
		// 480 is 1.2 times the 400 px width, and two presses of small then give 0.8 times, or 320,
		// so each press moves the scale by 0.2.
		assertEquals(480, AppDriver.shownWidth(image));
		press(R.id.small, 2);
		assertEquals(320, AppDriver.shownWidth(image));

		big.findViewById(R.id.save).performClick();
		assertEquals(big.getString(R.string.save_image), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		List<ShadowContentResolver.InsertStatement> rows = Shadows.shadowOf(big.getContentResolver()).getInsertStatements();
		assertEquals(1, rows.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.get(0).getUri());
		assertEquals("image/jpeg", rows.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		// The DATA column holds the path of the written file; the saved JPEG keeps the original
		// 400 x 300 size, although the view was zoomed to 320.
		File saved = new File(rows.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		assertEquals("vellefen", saved.getParentFile().getName());
		BufferedImage jpeg = ImageIO.read(saved);
		assertEquals(400, jpeg.getWidth());
		assertEquals(300, jpeg.getHeight());
	}

	@Test
	public void zoomStopsAtThreeTimesAndAtTwoFifths() {
		press(R.id.big, 11);
		assertFalse(big.findViewById(R.id.big).isEnabled());
		// From 1.0, ten steps of 0.2 reach 3.0, or 1200 px; the eleventh press checks that the
		// zoom goes no further.
		assertEquals(1200, AppDriver.shownWidth(image));
		press(R.id.small, 20);
		assertFalse(big.findViewById(R.id.small).isEnabled());
		assertTrue(big.findViewById(R.id.big).isEnabled());
		// Down from 3.0, thirteen steps reach 0.4, or 160 px, and the other seven presses find it
		// stopped there.
		assertEquals(160, AppDriver.shownWidth(image));
	}

	@Test
	public void saveWithoutSdcardWarnsAndWritesNothing() {
		// With external storage marked removed, saving shows sd_unavailable and inserts no
		// MediaStore row.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		big.findViewById(R.id.save).performClick();
		assertEquals(big.getString(R.string.sd_unavailable), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(Shadows.shadowOf(big.getContentResolver()).getInsertStatements().isEmpty());
	}
}
