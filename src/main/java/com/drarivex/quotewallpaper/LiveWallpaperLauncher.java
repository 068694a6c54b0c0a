/*
 * Contract for a component that opens the live wallpaper picker.
 */
package com.drarivex.quotewallpaper;

public interface LiveWallpaperLauncher {
	public void launchWallpaperPicker();
}
