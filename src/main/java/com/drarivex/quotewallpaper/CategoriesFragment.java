package com.drarivex.quotewallpaper;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists every category with a tick on the subscribed ones; no tick at all means quotes come from
 * every category.
 */
public class CategoriesFragment extends ListFragment {

	QuoteRepository repository;
	ArrayList<Category> categories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once here, so the ticks shown stay as read now; later taps change only the
		// subscribed table.
		repository = new QuoteRepository(getActivity());
		categories = repository.getCategories();
		ArrayList<String> names = new ArrayList<String>();
		for (Category category : categories) names.add(category.name);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list ignores setItemChecked until a choice mode is set, so this must come first.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Row i is categories.get(i), because the adapter names were built in the same order.
		for (int i = 0; i < categories.size(); i++) getListView().setItemChecked(i, categories.get(i).selected);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list has already flipped the tapped row, so the ticked rows are the new subscriptions.
		SparseBooleanArray checked = l.getCheckedItemPositions();
		// Every tap rewrites the whole subscription set from the current ticks rather than
		// toggling one id.
		repository.clearSubscriptions();
		for (int i = 0; i < categories.size(); i++) {
			if (checked.get(i)) repository.subscribe(categories.get(i).id);
		}
	}
}
