/*
 * Paints a quote onto the live wallpaper surface and repaints it on a timer while the wallpaper is
 * visible. Each QuoteEngine keeps the surface holder from the surface callbacks and a visible flag
 * from onVisibilityChanged. On every call, drawQuote reads the style preferences and the next
 * quote from a fresh QuoteRepository, then, if still visible, posts drawNext to run it again.
 * Hiding or destroying the surface removes the pending drawNext, which ends the cycle.
 */
package com.drarivex.quotewallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.SurfaceHolder;

/**
 * Shows the next quote from QuoteRepository in the font size, colour and position saved in the
 * "Quotes" preferences, and a new one every UpdateInterval seconds while visible.
 */
public class QuoteWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new QuoteEngine();
	}

	class QuoteEngine extends Engine {

		private final Handler handler = new Handler();
		private final Runnable drawNext = new Runnable() {
			@Override
			public void run() { drawQuote(); }
		};
		private SurfaceHolder holder;
		private boolean visible;

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			this.holder = holder;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.holder = holder;
			if (visible) drawQuote();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) drawQuote();
			else handler.removeCallbacks(drawNext);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawNext);
		}

		void drawQuote()
		{
			// Cancelling first means a draw set off by a visibility or size change replaces the
			// pending timed draw instead of adding a second one.
			handler.removeCallbacks(drawNext);
			QuoteRepository repository = new QuoteRepository(QuoteWallpaperService.this);
			Canvas canvas = holder == null ? null : holder.lockCanvas();
			if (canvas != null) {
				TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(intPreference(repository, "FontColor", Color.WHITE));
				paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, intPreference(repository, "FontSize", 25), getResources().getDisplayMetrics()));
				StaticLayout layout = new StaticLayout(repository.getNextQuote(), paint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
				canvas.drawColor(Color.BLACK);
				// Filling black wipes the previous quote, and save and restore keep the
				// translation from outliving this draw. On a 1200-row canvas with a 100-row
				// layout, the offset is (1200-100)*2/2 = 1100 for the bottom, 550 for the centre
				// and 0 for the top.
				canvas.save();
				// TextPosition 0 puts the quote at the top, 1 in the centre and 2 at the bottom.
				canvas.translate(0, (canvas.getHeight() - layout.getHeight()) * intPreference(repository, "TextPosition", 1) / 2f);
				layout.draw(canvas);
				canvas.restore();
				holder.unlockCanvasAndPost(canvas);
			}
			// Seconds become milliseconds as a long, so with the unset default of 25 the next
			// quote comes 25000 ms later.
			if (visible) handler.postDelayed(drawNext, intPreference(repository, "UpdateInterval", 25) * 1000L);
		}

		/**
		 * Returns unset when the stored string is empty; any other stored value has to parse as an
		 * integer.
		 */
		private int intPreference(QuoteRepository repository, String key, int unset)
		{
			String value = repository.getPreference(key);
			return value.equalsIgnoreCase("") ? unset : Integer.parseInt(value);
		}
	}
}
