/*
 * Shows the wallpaper settings menu as a two-line list and routes each row to an editor. Row taps
 * open the categories screen, number or choice dialogs that write strings into the "Quotes" shared
 * preferences, a color chooser tied to MainActivity, or the store listing. The keys written here
 * (UpdateInterval, FontSize, TextPosition) share the preferences file that QuoteRepository also
 * reads and writes. It implements LiveWallpaperLauncher by starting the system live wallpaper
 * change screen for QuoteWallpaperService.
 */
package com.drarivex.quotewallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

public class SettingsFragment extends ListFragment implements LiveWallpaperLauncher {

	/**
	 * Titles and summaries are parallel arrays: index i of each fills row i, and the row position
	 * picks the action in onListItemClick.
	 */
	String[] menuTitles = new String[]
	{
			"Categories",
			"Update Interval",
			"Font Size",
			"Font Color",
			"Text Position",
			"Rate"	
	};
	
	String[] menuSummaries = new String[]
	{
			"To change quote categories",
			"Change time interval for updating wallpaper",
			"Set displayed font size",
			"Change the font color",
			"Change the position of quote to be displayed",
			"Rate this application in play store"	
	};
	
	QuoteRepository repository; 
	
	/**
	 * Tries the market: URI first and falls back to the web store page when no activity handles
	 * it.
	 */
	private void openMarketPage()
	{
		Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());
	    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
	    try {
	            startActivity(marketIntent);
	    } catch (ActivityNotFoundException e) {
	            startActivity(new Intent(Intent.ACTION_VIEW,
	                       Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
	    }
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions follow menuTitles order; any other position does nothing.
		switch(position)
		{
		// The host activity must be MainActivity, or the cast throws.
		case 0: ((MainActivity)getActivity()).showFragment(new CategoriesFragment())	; break;
		case 1: showUpdateIntervalDialog(); break;
		case 2: showFontSizeDialog(); break;
		case 3: showColorDialog(); break;
		case 4: showTextPositionDialog(); break;
		case 5: openMarketPage(); break;
		}
		
	}

	/**
	 * commit writes synchronously, so the value is stored before the confirming toast appears.
	 */
	public void savePreference(String key,String value)
	{
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value); 
		editor.commit();
	}
	
	public String getPreference(String key)
	{
		try {
			return getPreferences().getString(key, "");
		} catch (NullPointerException e) {
			return null;
		} 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repository = new QuoteRepository(getActivity());
		// This call also runs ensureDatabaseReady, so the bundled database is installed on first
		// use of the settings screen.
		repository.getCategories();
		
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, menuTitles) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView fills only text1, since ArrayAdapter binds one text view, so both
				// lines are set here from the parallel arrays.
				View view = super.getView(position, convertView, parent);
				TextView text1 = view.findViewById(android.R.id.text1);
				TextView text2 = view.findViewById(android.R.id.text2);
				text2.setTextColor(Color.parseColor("#757575"));
				text1.setText(menuTitles[position]);
				text2.setText(menuSummaries[position]);

				return view;
			}
		});
	}
	 
	@Override
	public void launchWallpaperPicker() {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// Names QuoteWallpaperService so the system screen opens with this wallpaper preselected.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity(), QuoteWallpaperService.class));
		startActivity(intent);
	}
	
	public SharedPreferences getPreferences()
	{
		return getActivity().getSharedPreferences("Quotes", Context.MODE_PRIVATE);
	}
	
	public void showFontSizeDialog()
	{
		String fsize = getPreference("FontSize");
		// An unset preference reads as "", so the dialog pre-fills 25.
		if(fsize.equalsIgnoreCase("")) fsize = "25";
		new MaterialDialog.Builder(getActivity())
                .title(menuTitles[2])
                .content(menuSummaries[2])
                .inputRangeRes(2, 2, R.color.md_edittext_error)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("enter font size (2 Digits)", fsize, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    	savePreference("FontSize",input.toString());
                    	Toast.makeText(getActivity(), "Font size set to "+input.toString()+" sp",Toast.LENGTH_SHORT).show();
                    }
                }).show();
	}
	
	public void showColorDialog()
	{
		// The chosen color comes back through the activity's ColorChooserDialog callback, which is
		// why the builder gets MainActivity; this fragment saves nothing for it.
		ColorChooserDialog.Builder builder = new ColorChooserDialog.Builder((MainActivity)getActivity(), R.string.app_name);
		builder.accentMode(false);
		builder.doneButton(R.string.md_done_label);
		builder.cancelButton(R.string.md_cancel_label);
	
		builder.backButton(R.string.md_back_label);
		builder.dynamicButtonColor(false);
		builder.show();
	}
	
	public void showTextPositionDialog()
	{
		String vpos = getPreference("TextPosition");
		// Defaults to index 1, Center; the stored value is the item index written by onSelection,
		// 0 for Top through 2 for Bottom.
		int selected = 1;
		if(!vpos.equalsIgnoreCase("")) selected = Integer.parseInt(vpos);
		MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
		dialog.title(menuTitles[4]);
		dialog.items(new String[]{ "Top","Center","Bottom"});
		dialog.itemsCallbackSingleChoice(selected, new MaterialDialog.ListCallbackSingleChoice(){
			
			@Override
			public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				// Saves the index rather than the label so showTextPositionDialog can parse it
				// back.
				savePreference("TextPosition",""+which);
            	Toast.makeText(getActivity(), "Text position set to "+text.toString().toLowerCase(),Toast.LENGTH_SHORT).show();
            	// Returning true accepts the selection.
            	return true;
			}
		});
		dialog.positiveText("OK");
		dialog.negativeText("Cancel");
		dialog.show();
	}
	
	public void showUpdateIntervalDialog()
	{
		String timeinterval = getPreference("UpdateInterval");
		// An unset interval pre-fills 25 seconds.
		if(timeinterval.equalsIgnoreCase("")) timeinterval = "25";
		new MaterialDialog.Builder(getActivity())
                .title(menuTitles[1])
                .content(menuSummaries[1])
                .inputRangeRes(1, 6, R.color.md_edittext_error)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input("Interval in seconds", timeinterval, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    	savePreference("UpdateInterval",input.toString());
                    	Toast.makeText(getActivity(), "Time interval set to "+input.toString()+" seconds",Toast.LENGTH_SHORT).show();
                    }
                }).show();
	}

}
