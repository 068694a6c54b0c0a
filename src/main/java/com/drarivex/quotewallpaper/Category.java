package com.drarivex.quotewallpaper;

/**
 * One row of the categories table, as QuoteRepository.getCategories fills it; selected is true
 * where the category is in the subscribed table.
 */
public class Category {
	public int id;
	public String name;
	/**
	 * Read once when the list is built; ticking rows does not update it.
	 */
	public boolean selected;
}
