/*
 * Robolectric tests that drive MainActivity through its views and menu and then check what
 * QuoteRepository stored, which toast appeared or which intent was started. Each test starts a
 * fresh activity. Rows are reached through list() and tap(), and dialogs are read back with
 * ShadowDialog. The category test also reads quotes.db directly, so it can trace each quote the
 * repository returns back to its category.
 */
package com.drarivex.quotewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity activity;
	QuoteRepository repository;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(MainActivity.class);
		repository = new QuoteRepository(activity);
	}

	/**
	 * Measures and lays out the list by hand so its rows exist as child views. The 2000-pixel
	 * height lets every row be laid out and then reached by index.
	 */
	ListView list() {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/**
	 * Clicks a row, runs the queued main-looper work so any dialog it opens is shown, and returns
	 * the newest dialog.
	 */
	MaterialDialog tap(int position) {
		ListView list = list();
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void startShowsSixEntriesAndInstallsDatabase() {
		ListView list = list();
		assertEquals(6, list.getChildCount());
		assertEquals("Categories", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Rate this application in play store", ((TextView) list.getChildAt(5).findViewById(android.R.id.text2)).getText().toString());
		// DBVersion "1" and four categories show that the bundled database was installed when the
		// activity started.
		assertEquals("1", repository.getPreference("DBVersion"));
		assertEquals(4, repository.getCategories().size());
	}

	@Test
	public void intervalAndFontSizeDialogsSaveInRange() {
		MaterialDialog dialog = tap(1);
		assertEquals("25", dialog.getInputEditText().getText().toString());
		dialog.getInputEditText().setText("");
		assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
		dialog.getInputEditText().setText("120");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("120", repository.getPreference("UpdateInterval"));
		assertEquals("Time interval set to 120 seconds", ShadowToast.getTextOfLatestToast());

		dialog = tap(2);
		// Nine is refused for the font size while forty is accepted, so this dialog checks a range
		// before it enables saving.
		dialog.getInputEditText().setText("9");
		assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
		dialog.getInputEditText().setText("40");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("40", repository.getPreference("FontSize"));
		assertEquals("Font size set to 40 sp", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colorPickReachesActivity() {
		GridView grid = (GridView) tap(3).findViewById(com.afollestad.materialdialogs.commons.R.id.md_grid);
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 2000);
		// The third swatch, then the positive button of the newest dialog, lead to
		// MainActivity.onColorSelection storing the colour, which must equal the text after the
		// swatch tag's colon.
		grid.getChildAt(2).performClick();
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(grid.getChildAt(2).getTag().toString().split(":")[1], repository.getPreference("FontColor"));
	}

	@Test
	public void textPositionSavesPickAndReopensOnIt() {
		MaterialDialog dialog = tap(4);
		// Index 1, the centre, is preselected while TextPosition is unset. After 2 is saved,
		// reopening must preselect the bottom.
		assertEquals(1, dialog.getSelectedIndex());
		dialog.setSelectedIndex(2);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("2", repository.getPreference("TextPosition"));
		assertEquals("Text position set to bottom", ShadowToast.getTextOfLatestToast());
		assertEquals(2, tap(4).getSelectedIndex());
	}

	@Test
	public void rateOpensMarketOrWebStore() {
		// With checkActivities, an intent that nothing resolves cannot be started. With only the
		// web link resolvable, the rate row has to fall back to it, and once the market link
		// resolves it must be chosen.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.drarivex.quotewallpaper"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		tap(5);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarivex.quotewallpaper"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		tap(5);
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void setWallpaperActionOpensChooserOnService() {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, "Set Wallpaper", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(activity, QuoteWallpaperService.class), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	/**
	 * Reads the subscribed ids as a comma-separated string through the repository's database, then
	 * closes it.
	 */
	String subscribedIds() {
		String ids = repository.openDatabase().getSubscribedIds();
		repository.closeDatabase();
		return ids;
	}

	@Test
	public void categoryTicksRewriteSubscriptionsAndQuotesFollowThem() {
		HashMap<String, Integer> categoryOf = new HashMap<String, Integer>();
		// Maps each quote's text to its category id, so the quotes returned later can be traced to
		// their categories.
		Cursor cursor = SQLiteDatabase.openDatabase(activity.getDatabasePath("quotes.db").getPath(), null, SQLiteDatabase.OPEN_READONLY)
				.rawQuery("SELECT quote, cid FROM quotestable", null);
		while (cursor.moveToNext()) categoryOf.put(cursor.getString(0), cursor.getInt(1));
		tap(0);
		// The categories screen now holds the list under the same id, so list() returns its four
		// unticked rows.
		ListView list = list();
		assertEquals(4, list.getChildCount());
		assertEquals(0, list.getCheckedItemCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Rows 0 and 2 hold categories 1 and 3, both odd, which the quote checks below rely on.
		assertEquals("1,3", subscribedIds());
		HashSet<String> seen = new HashSet<String>();
		// The test expects six different quotes from odd categories and then a repeat. The two
		// ticked categories hold six quotes between them, and all of them are served before any
		// repeats.
		for (int i = 0; i < 6; i++) {
			String quote = repository.getNextQuote();
			assertTrue(seen.add(quote));
			assertTrue(categoryOf.get(quote) % 2 == 1);
		}
		assertTrue(seen.contains(repository.getNextQuote()));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("3", subscribedIds());
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Removing the last tick stores every category as subscribed, since no tick means all
		// categories. Twenty-four quotes must then reach all four.
		assertEquals("1,2,3,4", subscribedIds());
		HashSet<Integer> categories = new HashSet<Integer>();
		for (int i = 0; i < 24; i++) categories.add(categoryOf.get(repository.getNextQuote()));
		assertEquals(4, categories.size());
		// Back pops the categories screen off the back stack and brings the settings list back.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
	}
}
