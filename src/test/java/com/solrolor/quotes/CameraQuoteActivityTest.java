/*
 * Robolectric tests of the camera screen, which lays the shown quote over a photo and saves it. By
 * default every test shadows Camera with WhiteJpegCamera, so a capture produces a white JPEG at
 * the camera's picture size, and the saved file is read back from the public Pictures folder to
 * check its size and overlay. Tests reach the screen either through the main screen's camera
 * button, reusing the intent it starts, or with a hand-built intent holding a single quote.
 * Robolectric never creates the preview surface by itself, so each test calls showSurface after
 * setup, and that starts the preview takePicture requires.
 */
package com.solrolor.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode gives real JPEG encoding and decoding and real pixel reads, which the size
 * and overlay checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraQuoteActivityTest.WhiteJpegCamera.class)
public class CameraQuoteActivityTest {

	/**
	 * The device's camera: it takes a picture only while previewing, stops the preview, and a moment
	 * later its JPEG callback gets a white photo of the picture size.
	 */
	@Implements(Camera.class)
	public static class WhiteJpegCamera extends ShadowCamera {
		/**
		 * The Camera being shadowed, whose parameters supply the size of the photo.
		 */
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A capture tried before showSurface, or tried again before the screen restarts the
			// preview, throws here, so a test catches a preview that did not come back.
			if (!isPreviewing()) {
				throw new RuntimeException("takePicture failed");
			}
			stopPreview();
			// The photo takes whatever picture size the parameters hold at this moment, and the
			// tests expect 468 by 640.
			Camera.Size size = camera.getParameters().getPictureSize();
			Bitmap photo = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.WHITE);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			// The JPEG arrives 500 ms later on the main looper, so while the clock stands still
			// the picture stays pending; capture advances one second to deliver it.
			new Handler(Looper.getMainLooper()).postDelayed(() -> jpeg.onPictureTaken(bytes.toByteArray(), camera), 500);
		}
	}

	@Implements(Camera.class)
	public static class NoCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Opening the camera throws, so the screen must handle having no camera.
			throw new RuntimeException("no camera");
		}
	}

	private static File folder() {
		// The folder where the screen's saved photos are looked for; capture expects exactly one
		// file in it each time.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "muttinantha-maatu");
	}

	private static ActivityController<CameraQuoteActivity> openFromMainScreen(Activity main) {
		// Clicking the button and then building the screen from the very intent it started means
		// the quote list and index come from the main screen, as in the app.
		main.findViewById(R.id.cameraButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CameraQuoteActivity.class, intent).setup();
	}

	private static Activity openWith(String quote) {
		// Each entry has the asset's quote##description shape, with a description of just d, and
		// index 0 selects this single quote.
		Intent intent = new Intent().putStringArrayListExtra("AllQuotes", new ArrayList<String>(Arrays.asList(quote + "##d")))
				.putExtra("CurrentIndex", 0).putExtra("Quote", quote);
		Activity camera = Robolectric.buildActivity(CameraQuoteActivity.class, intent).setup().get();
		showSurface(camera);
		return camera;
	}

	/** The preview's surface appears, as it does each time the screen shows. */
	private static CameraPreview showSurface(Activity camera) {
		// The last CameraPreview child is kept; if there is none, cameraPreview stays null and the
		// holder lookup below throws.
		ViewGroup preview = (ViewGroup) camera.findViewById(R.id.camera_preview);
		CameraPreview cameraPreview = null;
		for (int i = 0; i < preview.getChildCount(); i++) {
			if (preview.getChildAt(i) instanceof CameraPreview) {
				cameraPreview = (CameraPreview) preview.getChildAt(i);
			}
		}
		// The first registered callback is told the surface was created, normally the one the
		// CameraPreview constructor added, which sets the preview display and starts the preview.
		shadowOf(cameraPreview).getFakeSurfaceHolder().getCallbacks().iterator().next().surfaceCreated(cameraPreview.getHolder());
		return cameraPreview;
	}

	/** A finger's tap, which a disabled button ignores. */
	private static void tap(View button) {
		// Touch dispatch goes through the view's enabled check, unlike performClick, which calls
		// the listener even on a disabled button.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// idle runs posted work without moving the clock, so a picture requested by this tap is
		// still on its way afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of the photo's lower quarter that the overlay darkens at its left edge. */
	private static int overlayHeight(Bitmap photo) {
		int rows = 0;
		// Only the lower quarter is scanned: for a 640-row photo that is rows 480 to 639, 160 rows
		// in all, read at x = 2.
		for (int y = photo.getHeight() * 3 / 4; y < photo.getHeight(); y++) {
			// The photo is white, with red at 255, so a red value under 165 marks a row the
			// overlay darkened.
			if (Color.red(photo.getPixel(2, y)) < 165) {
				rows++;
			}
		}
		return rows;
	}

	private static Bitmap capture(Activity camera) {
		// Mounted storage lets the screen write the photo; the storage test sets it unmounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(camera.findViewById(R.id.captureButton));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File[] saved = folder().listFiles();
		// Exactly one file, so a second, unignored picture or a file left by an earlier capture
		// fails here.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
		// Deleting the file keeps the folder empty for the next capture.
		saved[0].delete();
		return photo;
	}

	@Test
	public void opensWithThePreviewAndTheMainScreensQuote() throws Exception {
		Activity main = DisplayQuoteActivityTest.startApp();
		List<String> lines = DisplayQuoteActivityTest.assetLines(main);
		int index = DisplayQuoteActivityTest.shownIndex(main, lines);
		Activity camera = openFromMainScreen(main).get();

		SurfaceHolder holder = showSurface(camera).getHolder();
		// The activity's private camera field, read by reflection to inspect its shadow.
		ShadowCamera device = shadowOf((Camera) ReflectionHelpers.getField(camera, "camera"));
		assertTrue(device.isPreviewing());
		assertEquals(holder, device.getPreviewDisplay());

		assertEquals(lines.get(index).split("##")[0], DisplayQuoteActivityTest.shownQuote(camera));
		DisplayQuoteActivityTest.flingNext(camera);
		// At the last line a fling does not move, so the expected index stays clamped at the end.
		int next = Math.min(index + 1, lines.size() - 1);
		assertEquals(lines.get(next).split("##")[0], DisplayQuoteActivityTest.shownQuote(camera));
	}

	@Test
	public void captureSavesThePhotoWithTheQuoteOverItsLowerQuarter() throws Exception {
		Activity camera = openFromMainScreen(DisplayQuoteActivityTest.startApp()).get();
		showSurface(camera);
		Bitmap photo = capture(camera);
		assertEquals(468, photo.getWidth());
		assertEquals(640, photo.getHeight());
		// Row 400 lies above the lower quarter, which starts at row 480, so it is still pure white
		// there.
		assertEquals(255, Color.red(photo.getPixel(2, 400)));
		assertTrue(overlayHeight(photo) > 0);
		// The saved photo is also inserted into the MediaStore's external images table.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(camera.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void longerQuotesGetALowerOverlay() throws Exception {
		// Under 25, 35 and 50 characters and longer, each tier sets its own text size and height.
		assertEquals(52, overlayHeight(capture(openWith("Play the ball."))), 1);
		assertEquals(40, overlayHeight(capture(openWith("Play the ball, not the badge."))), 1);
		assertEquals(36, overlayHeight(capture(openWith("Every pass is a promise to a teammate."))), 1);
		assertEquals(42, overlayHeight(capture(openWith("A clean sheet is written by eleven pairs of hands, not one."))), 1);
	}

	@Test
	public void aSecondTapWhileThePictureIsTakenIsIgnored() throws Exception {
		Activity camera = openFromMainScreen(DisplayQuoteActivityTest.startApp()).get();
		showSurface(camera);
		// This tap starts a picture and stops the preview; the JPEG is still pending when capture
		// taps again, and a second takePicture at that point would throw in WhiteJpegCamera.
		tap(camera.findViewById(R.id.captureButton));
		// capture taps again before that picture is saved; the tap is ignored and one photo is saved.
		assertEquals(468, capture(camera).getWidth());
		// Once the picture is saved, Capture takes the next one.
		assertEquals(468, capture(camera).getWidth());
	}

	@Test
	public void comingBackToTheScreenOpensTheCameraAgain() throws Exception {
		ActivityController<CameraQuoteActivity> screen = openFromMainScreen(DisplayQuoteActivityTest.startApp());
		showSurface(screen.get());
		// Leaving the screen and coming back runs the pause, stop, restart and resume callbacks,
		// after which the surface is created again.
		screen.pause().stop().restart().resume();
		showSurface(screen.get());
		assertEquals(468, capture(screen.get()).getWidth());
	}

	@Test
	public void captureWithoutWritableStorageSavesNothing() throws Exception {
		Activity camera = openFromMainScreen(DisplayQuoteActivityTest.startApp()).get();
		showSurface(camera);
		// Storage is made unwritable after the preview starts, so the screen gets as far as taking
		// the picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(camera.findViewById(R.id.captureButton));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Sorry! The external media is not writable", ShadowToast.getTextOfLatestToast());
		// The folder is never created when storage is unwritable.
		assertFalse(folder().exists());
		// The preview comes back, so Capture works once the media is writable.
		assertEquals(468, capture(camera).getWidth());
	}

	@Test
	public void cancelClosesTheScreen() throws Exception {
		Activity camera = openFromMainScreen(DisplayQuoteActivityTest.startApp()).get();
		camera.findViewById(R.id.cancelButton).performClick();
		assertTrue(camera.isFinishing());
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void withoutACameraItSaysSo() throws Exception {
		Activity camera = openFromMainScreen(DisplayQuoteActivityTest.startApp()).get();
		// The toast comes from the failed camera open during setup; the screen stays open until
		// Cancel is pressed.
		assertEquals("Unable to work with Camera!", ShadowToast.getTextOfLatestToast());
		camera.findViewById(R.id.cancelButton).performClick();
		assertTrue(camera.isFinishing());
	}
}
