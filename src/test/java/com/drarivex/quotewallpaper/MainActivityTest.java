package com.drarivex.quotewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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

	ListView list() {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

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
		dialog.getInputEditText().setText("9");
		assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
		dialog.getInputEditText().setText("40");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals("40", repository.getPreference("FontSize"));
		assertEquals("Font size set to 40 sp", ShadowToast.getTextOfLatestToast());
	}
}
