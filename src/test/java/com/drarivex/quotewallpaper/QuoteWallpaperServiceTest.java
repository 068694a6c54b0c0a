/*
 * Drives a QuoteWallpaperService engine against a fake holder whose lockCanvas counts calls and
 * hands out a canvas over a 1600x1200 bitmap. Colour, position and timing are then checked from
 * the pixels. Native graphics mode makes the text really rasterise into the bitmap.
 */
package com.drarivex.quotewallpaper;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteWallpaperServiceTest {

	Bitmap bitmap;
	int draws;
	QuoteRepository repository;
	WallpaperService.Engine engine;
	ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			draws++;
			return new Canvas(bitmap);
		}
	};

	@Before
	public void start() {
		QuoteWallpaperService service = Robolectric.setupService(QuoteWallpaperService.class);
		repository = new QuoteRepository(service);
		bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		engine = service.onCreateEngine();
		engine.onSurfaceCreated(holder);
		// This surface change comes before the engine is visible, so it draws nothing and draws
		// counts only visible draws.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1600, 1200);
	}

	/** The first and last rows that hold a pixel of exactly the given colour. */
	int[] rowsOf(int color) {
		int[] pixels = new int[1600 * 1200];
		bitmap.getPixels(pixels, 0, 1600, 0, 0, 1600, 1200);
		int[] rows = { -1, -1 };
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] != color) continue;
			// Pixel i lies on row i / 1600, so pixel 1,280,000 starts row 800. Both rows stay -1
			// when the colour is absent.
			if (rows[0] < 0) rows[0] = i / 1600;
			rows[1] = i / 1600;
		}
		return rows;
	}

	@Test
	public void drawsSavedStyleAndNextQuoteEachIntervalWhileVisible() {
		repository.setPreference("FontColor", "" + Color.RED);
		repository.setPreference("FontSize", "60");
		repository.setPreference("TextPosition", "2");
		repository.setPreference("UpdateInterval", "5");
		engine.onVisibilityChanged(true);
		int[] rows = rowsOf(Color.RED);
		// With TextPosition 2 the red text must start in the bottom third, at row 800 or below.
		assertTrue(rows[0] >= 800);
		assertTrue(rows[1] - rows[0] >= 36 && rows[1] - rows[0] <= 78);
		Bitmap first = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// Five seconds matches the saved interval, so the posted redraw runs once and paints a
		// different quote.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(2, draws);
		assertFalse(first.sameAs(bitmap));
		engine.onVisibilityChanged(false);
		// Hiding removed the pending redraw, so a minute of idle time adds no draw.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(2, draws);
	}

	@Test
	public void unsetStyleIsWhiteInTheCentreAndPositionZeroIsTheTop() {
		engine.onVisibilityChanged(true);
		int[] rows = rowsOf(Color.WHITE);
		assertTrue(rows[0] >= 400 && rows[1] < 800);
		repository.setPreference("TextPosition", "0");
		// A second visible call redraws at once. The black fill erases the centred text, so only
		// the new top text is found.
		engine.onVisibilityChanged(true);
		rows = rowsOf(Color.WHITE);
		assertTrue(rows[0] >= 0 && rows[1] < 400);
	}
}
