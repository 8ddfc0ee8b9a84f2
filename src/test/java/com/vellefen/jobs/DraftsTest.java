/*
 * Drives compose, More's drafts row and the drafts list to check that a draft keeps its text,
 * picture, crop and turn, that it is listed and counted only for its own account, and that it can
 * be reopened, saved over, dropped or sent. Private helpers wrap the shared steps: saving goes
 * through back and the save button of the dialog that back raises, and opening a row expects
 * compose to start for a result from the drafts screen. That compose is later handed back through
 * ComposeGroup.returnResult before the list is read again. Tests read the list only through
 * listed, which skips the blank rows.
 */
package com.vellefen.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellefen.AppDriver;
import com.vellefen.R;
import com.vellefen.activity.MainActivity;
import com.vellefen.databases.DraftDbAdapter;
import com.vellefen.weibo.WeiboOnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weibo4j.Status;

/** J19 drafts: saved from compose, listed under More, opened in compose again. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

	/** Writes the text in compose and keeps it as a draft with back, save. */
	private static void saveDraft(Activity compose) {
		// Back on compose raises a dialog instead of leaving, and the latest dialog is the one
		// just shown, so its save button is clicked at once.
		compose.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
	}

	/** More's drafts row. */
	private static View draftsRow(MainActivity main) {
		// The drafts row sits in the host's tab 3, and the position arguments 0, 0 pick it;
		// callers read its theme view without opening the row.
		return MoreJobs.moreRow(MoreJobs.tab(main, 3), 0, 0);
	}

	/**
	 * Opens the screen behind the same row that draftsRow only looks at, and returns it.
	 */
	private static Activity openDrafts(MainActivity main) {
		return MoreJobs.open(MoreJobs.tab(main, 3), 0, 0);
	}

	/** The texts the drafts list shows (blank rows fill it up to 21). */
	private static List<String> listed(Activity drafts) {
		ListView list = (ListView) drafts.findViewById(R.id.listDraft);
		// Runs pending work for 50 ms so the rows show the latest drafts before they are read.
		AppDriver.idle(50);
		List<String> texts = new ArrayList<String>();
		// Only rows laid out as children are read, and each row is itself a TextView.
		for (int i = 0; i < list.getChildCount(); i++) {
			String t = ((TextView) list.getChildAt(i)).getText().toString();
			// Blank rows are skipped, so an empty drafts list gives an empty list here, not a run
			// of blanks.
			if (t.length() > 0)
				texts.add(t);
		}
		return texts;
	}

	/** Opens the draft at the row in compose (mode 5). */
	private static Activity open(Activity drafts, int row) {
		((ListView) drafts.findViewById(R.id.listDraft)).getChildAt(row).performClick();
		// The tap starts compose for a result from the drafts screen; the compose returned must
		// later go back through returnResult so the list reflects what it did.
		return ComposeGroup.startForResult(drafts);
	}

	/**
	 * Native graphics mode makes the picture a real bitmap, so it can be turned, cropped and
	 * measured after sending.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void draftOpensInComposeWithItsPictureAndIsSent() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		Activity c = ComposeGroup.compose(main);
		ComposeGroup.shoot(c, 400, 300);
		ComposeGroup.turnAndCropTopLeft(c);
		ComposeGroup.type(c, " from the hill");
		saveDraft(c);
		// Read after saving, so later checks compare the whole text compose held, not only the
		// typed part.
		String text = ComposeGroup.text(c);

		// the crop is kept on the photo as it was taken: the turned top left quarter is its bottom left one
		DraftDbAdapter db = new DraftDbAdapter(c).open();
		// Drafts are fetched by the login's part before the at sign.
		Cursor d = db.fetchByUserName("amy");
		assertTrue(d.moveToFirst());
		float[] crop = new float[4];
		for (int i = 0; i < 4; i++)
			crop[i] = d.getFloat(d.getColumnIndex(new String[] { "startX", "startY", "width", "height" }[i]));
		// Crop and rotation are joined into one string, so a failure shows both at once.
		assertEquals("[0.0, 75.0, 100.0, 75.0] 90", Arrays.toString(crop) + " " + d.getInt(d.getColumnIndex("rotationRate")));
		d.close();
		db.close();

		// The drafts row's theme view shows how many drafts the account has, one here.
		assertEquals("1", ((TextView) draftsRow(main).findViewById(R.id.theme)).getText().toString());
		Activity drafts = openDrafts(main);
		assertEquals(Arrays.asList(text), listed(drafts));
		c = open(drafts, 0);
		assertEquals(text, ComposeGroup.text(c));
		// A visible picture view shows the picture came back with the reopened draft.
		assertEquals(View.VISIBLE, c.findViewById(R.id.showPic).getVisibility());
		// Sending a reopened draft removes it: once the result goes back, the list is empty.
		c.findViewById(R.id.sendMsg).performClick();
		AppDriver.idle(100);
		ComposeGroup.returnResult(drafts, c);
		assertEquals(Arrays.asList(), listed(drafts));
		// The newest status of the own timeline is the one just sent.
		Status sent = WeiboOnlineManager.getInstance().getUserTimeLine().get(0);
		assertEquals(text, sent.getText());
		// The 400 by 300 shot turned a quarter is 300 by 400, and its top-left quarter is 150 by
		// 200, the size checked here.
		BufferedImage picture = ComposeGroup.picture(sent);
		assertEquals(150, picture.getWidth());
		assertEquals(200, picture.getHeight());
	}

	/**
	 * Saving a reopened draft replaces it, choosing not to save drops it, and another account sees
	 * none of them.
	 */
	@Test
	public void draftSavedAgainOrDroppedAndOnlyTheAccountsOwn() throws Exception {
		MainActivity main = ComposeGroup.signIn("amy@example.com");
		Activity c = ComposeGroup.compose(main);
		ComposeGroup.type(c, "plan A");
		saveDraft(c);
		c = ComposeGroup.compose(main);
		ComposeGroup.type(c, "plan B");
		saveDraft(c);

		Activity drafts = openDrafts(main);
		// Drafts are listed oldest first.
		assertEquals(Arrays.asList("plan A", "plan B"), listed(drafts));
		c = open(drafts, 0);
		ComposeGroup.type(c, " and C");
		saveDraft(c);
		ComposeGroup.returnResult(drafts, c);
		// Saving a reopened draft again updates its row rather than adding one: there are still
		// two entries, the first extended.
		assertEquals(Arrays.asList("plan A and C", "plan B"), listed(drafts));

		c = open(drafts, 1);
		c.onBackPressed();
		// Choosing not to save on a reopened draft removes it from the list, not only the unsaved
		// edit.
		ShadowDialog.getLatestDialog().findViewById(R.id.unSave).performClick();
		ComposeGroup.returnResult(drafts, c);
		assertEquals(Arrays.asList("plan A and C"), listed(drafts));

		// A new draft goes after the kept one, so it becomes row 1.
		c = ComposeGroup.compose(main);
		ComposeGroup.type(c, "plan [D");
		saveDraft(c);
		assertEquals("plan [D", ComposeGroup.text(open(openDrafts(main), 1))); // an unclosed bracket is kept as written

		// The first account still has two drafts, yet the new account's row hides the count and
		// its list is empty.
		main = ComposeGroup.signIn("bob@example.com");
		assertEquals(View.GONE, draftsRow(main).findViewById(R.id.theme).getVisibility());
		assertEquals(Arrays.asList(), listed(openDrafts(main)));
	}
}
