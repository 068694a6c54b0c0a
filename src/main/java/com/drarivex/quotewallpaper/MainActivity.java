package com.drarivex.quotewallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

public class MainActivity extends AppCompatActivity implements ColorChooserDialog.ColorCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The settings list is the first screen; the fragment manager restores it after a restart.
		if (savedInstanceState == null) {
			// The "settings" tag is how onOptionsItemSelected finds this fragment again.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment(), "settings").commit();
		}
	}

	/**
	 * Puts the given fragment in place of the current one; Back returns to the settings list.
	 */
	public void showFragment(Fragment fragment)
	{
		// The back stack entry is what lets Back pop this fragment and bring the settings list
		// back.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Set Wallpaper").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * The menu holds only "Set Wallpaper", so every selection goes to the picker.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		((LiveWallpaperLauncher) getSupportFragmentManager().findFragmentByTag("settings")).launchWallpaperPicker();
		return true;
	}

	@Override
	public void onColorSelection(ColorChooserDialog dialog, int selectedColor) {
		// Stored as the decimal ARGB int, which can be negative (Color.RED gives "-65536"); the
		// wallpaper service reads it back with Integer.parseInt.
		new QuoteRepository(this).setPreference("FontColor", "" + selectedColor);
	}

	/**
	 * Dismissing without a pick leaves FontColor as it was.
	 */
	@Override
	public void onColorChooserDismissed(ColorChooserDialog dialog) { }
}
