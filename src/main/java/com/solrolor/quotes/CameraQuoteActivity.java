package com.solrolor.quotes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CameraQuoteActivity extends Activity implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory {
	private TextSwitcher textSwitcher;

	private GestureDetector myGesture;

	private String quoteToDisplay;

	private ArrayList<String> quotes;

	private int currentQuoteIndex;

	private Camera camera;

	private CameraPreview mPreview;

	private Button captureButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera_display);

		// Add a listener to the Cancel button
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Create an instance of Camera
		camera = getCameraInstance();
		// Without a camera, setup stops here with no preview, quotes, gestures or capture
		// listener; only Cancel works.
		if (camera == null) {
			Toast.makeText(CameraQuoteActivity.this, "Unable to work with Camera!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Create our Preview view and set it as the content of our activity.
		mPreview = new CameraPreview(this, camera);
		RelativeLayout preview = (RelativeLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);

		quotes = getIntent().getStringArrayListExtra("AllQuotes");
		currentQuoteIndex = getIntent().getIntExtra("CurrentIndex", -1);
		// makeView reads quoteToDisplay, so it must be set from the intent before setFactory
		// creates the views.
		quoteToDisplay = getIntent().getStringExtra("Quote");

		// Set the text switcher.
		textSwitcher = (TextSwitcher) findViewById(R.id.textSwitcher1);
		textSwitcher.setFactory(this);

		// This raises the switcher above later-added siblings in its parent, so the quote draws
		// over them.
		textSwitcher.bringToFront();
		// FRESH_QUOTE keeps the index from CurrentIndex, so the caller must pass it together with
		// AllQuotes; -1 or a missing list fails here.
		displayQuote(DisplayQuoteActivity.FRESH_QUOTE);

		// instantiating our gesture detector
		myGesture = new GestureDetector(this, this);

		// takePicture takes shutter, raw and JPEG callbacks in that order; only the JPEG one
		// does any work.
		final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

			public void onShutter() {

			}
		};

		final Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

			public void onPictureTaken(byte[] data, Camera camera) {

			}
		};

		final Context context = this;
		final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

			public void onPictureTaken(byte[] data, Camera camera) {

				String sdState = Environment.getExternalStorageState();

				// Only the fully mounted state allows writing; read-only or absent media ends the
				// callback without saving.
				if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
					Toast.makeText(context, "Sorry! The external media is not writable", Toast.LENGTH_LONG).show();
					camera.startPreview();
					captureButton.setEnabled(true);
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];

				Camera.Parameters params = camera.getParameters();

				// get the image size
				Camera.Size sz = params.getPictureSize();
				int h = sz.height;
				int w = sz.width;

				// getting total megapixel
				int megaPixels = (w * h) / 1024000;

				if (megaPixels > 4) {
					options.inSampleSize = 4;
				} else if (megaPixels > 3) {
					options.inSampleSize = 2;
				}

				// with compression
				Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);

				Matrix matrix = new Matrix();
				matrix.postRotate(90);

				int resizedWidth;
				int resizedHeight;

				if (w > 640)
					resizedWidth = 640;
				else
					resizedWidth = w;

				if (h > 468)
					resizedHeight = 468;
				else
					resizedHeight = h;

				// This takes at most a 640x468 region from the top-left of the decoded bitmap and
				// rotates it 90 degrees, so a full crop comes out 468 wide and 640 high.
				b = Bitmap.createBitmap(b, 0, 0, resizedWidth, resizedHeight, matrix, true);

				int mWidth = b.getWidth();
				int mHeight = b.getHeight();
				Bitmap composedBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();

				double textSize;

				Canvas bmpCanvas = new Canvas(composedBitmap);
				bmpCanvas.drawBitmap(b, 0f, 0f, paint);
				// The overlay starts three quarters of the way down: for a 640-high bitmap, text
				// is drawn from y=480.
				bmpCanvas.translate(0f, mHeight - mHeight / 4);

				TextView tv = new TextView(context);

				tv.setBackgroundColor(getResources().getColor(R.color.OverlayLabelBackground));

				tv.setTextColor(getResources().getColor(R.color.LabelOverlayText));

				tv.setShadowLayer(.9f, 0, 1, Color.BLACK);

				int padding = mWidth / 12;
				int normalizedLimit = mWidth - padding;

				// With mWidth 468, padding is 39, the limit is 429 and the constant is 21. The
				// four length tiers then give text sizes 21, 10, 9 and 7 and heights 52, 40, 36
				// and 42 px.
				int textSizeConstant = normalizedLimit / 20;

				if (quoteToDisplay.length() < 25) {
					textSize = textSizeConstant;
					tv.setTextSize((int) textSize);
					int height = textSizeConstant * 5 / 2;

					// The view is laid out by hand with no measure pass, so these bounds set the
					// size of the drawing cache bitmap.
					tv.layout(0, 0, normalizedLimit, height);
				} else if (quoteToDisplay.length() < 35) {
					textSize = textSizeConstant / 2;
					tv.setTextSize((int) textSize);
					int height = (int) textSize * 2 * 2;

					tv.layout(0, 0, normalizedLimit, height);
				} else if (quoteToDisplay.length() < 50) {
					textSize = textSizeConstant / 2.25;
					tv.setTextSize((int) textSize);
					int height = (int) textSize * 2 * 2;

					tv.layout(0, 0, normalizedLimit, height);
				} else {
					textSize = textSizeConstant / 3;
					tv.setTextSize((int) textSize);
					int height = (int) textSize * 3 * 2;

					tv.layout(0, 0, normalizedLimit, height);
				}

				// left, top, right, bottom
				tv.setPadding(textSizeConstant, 1, 1, 1);

				tv.setDrawingCacheEnabled(true);
				tv.setText(quoteToDisplay);

				Typeface tf = Typeface.createFromAsset(getAssets(), "Vagisha.ttf");
				tv.setTypeface(tf);

				tv.buildDrawingCache();
				// This is taken while the drawing cache is still enabled, because disabling the
				// cache below discards it.
				Bitmap immutableTextBitmap = Bitmap.createBitmap(tv.getDrawingCache());
				// The alpha is set after the photo is drawn, so only the quote overlay is
				// translucent (200 of 255).
				paint.setAlpha(200);

				bmpCanvas.drawBitmap(immutableTextBitmap, 0f, 0f, paint);
				tv.setDrawingCacheEnabled(false);

				// Create a media file name
				File imageFolder = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "muttinantha-maatu" + File.separator);
				// Create directory if doesn't exists.
				if (!imageFolder.exists()) {
					imageFolder.mkdirs();
				}

				// The file is named by capture time in milliseconds.
				File mediaFile = new File(imageFolder, Long.toString(System.currentTimeMillis()) + ".jpg");

				try {
					FileOutputStream fos = new FileOutputStream(mediaFile);
					try {
						// Only the composed bitmap with its overlay is saved, as a JPEG at quality 80;
						// the raw capture is not kept. A failed write, such as a full card, makes
						// compress return false.
						if (!composedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
							throw new IOException("The picture could not be written");
						}
						fos.flush();
					} finally {
						fos.close();
					}

					// Android indexing to make it available to other apps
					MediaStore.Images.Media.insertImage(getContentResolver(), mediaFile.getAbsolutePath(), mediaFile.getName(), mediaFile.getName());

				} catch (IOException e) {
					Toast.makeText(context, "Sorry! The picture could not be saved", Toast.LENGTH_LONG).show();
				}

				// takePicture stops the preview, so it is restarted here and Capture is enabled
				// again to allow further captures.
				camera.startPreview();
				captureButton.setEnabled(true);
				composedBitmap.recycle();
				b.recycle();
			}
		};

		// Add a listener to the Capture button
		captureButton = (Button) findViewById(R.id.captureButton);
		captureButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// get an image from the camera; takePicture needs the preview, which stays stopped
				// until jpegCallback restarts it, so Capture is off until then.
				captureButton.setEnabled(false);
				camera.takePicture(shutterCallback, rawCallback, jpegCallback);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera(); // release the camera immediately on pause event
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause released the camera, so coming back opens it again behind a new preview.
		if (mPreview != null && camera == null) {
			RelativeLayout preview = (RelativeLayout) findViewById(R.id.camera_preview);
			preview.removeView(mPreview);
			camera = getCameraInstance();
			if (camera != null) {
				mPreview = new CameraPreview(this, camera);
				preview.addView(mPreview);
				textSwitcher.bringToFront();
			}
			captureButton.setEnabled(camera != null);
		}
	}

	/**
	 * Null means the camera is in use or absent; callers must check for it.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release(); // release the camera for other applications
			camera = null;
		}
	}

	@Override
	public View makeView() {
		TextView tv = new TextView(this);
		Typeface tf = Typeface.createFromAsset(getAssets(), "Vagisha.ttf");
		tv.setTypeface(tf);
		tv.setTextSize(30);

		tv.setText(quoteToDisplay); // set first quote on the screen

		tv.setBackgroundColor(getResources().getColor(R.color.OverlayLabelBackground));
		tv.setTextColor(getResources().getColor(R.color.LabelOverlayText));
		tv.setShadowLayer(.9f, 0, 1, Color.BLACK);
		tv.setAlpha(0.8f);
		tv.setMinHeight(60);
		tv.setPadding(10, 10, 10, 10);
		return tv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return myGesture.onTouchEvent(event);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Flings drifting more than 250 px vertically are ignored, and a swipe needs over 120
			// px horizontally and over 200 px/s. Exceptions are swallowed and the fling is never
			// consumed.
			if (Math.abs(e1.getY() - e2.getY()) > DisplayQuoteActivity.SWIPE_MAX_OFF_PATH)
				return false;
			// right to left swipe
			if (e1.getX() - e2.getX() > DisplayQuoteActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > DisplayQuoteActivity.SWIPE_THRESHOLD_VELOCITY) {
				displayQuote(DisplayQuoteActivity.SWIPE_LEFT);
			} else if (e2.getX() - e1.getX() > DisplayQuoteActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > DisplayQuoteActivity.SWIPE_THRESHOLD_VELOCITY) {
				displayQuote(DisplayQuoteActivity.SWIPE_RIGHT);
			}
		} catch (Exception e) {
			// nothing
		}
		return false;
	}

	/**
	 * Modes are DisplayQuoteActivity's SWIPE_LEFT, SWIPE_RIGHT and FRESH_QUOTE.
	 * At either end of the list the index is clamped and the text is left unchanged.
	 */
	private void displayQuote(int mode) {

		switch (mode) {
		case DisplayQuoteActivity.SWIPE_LEFT:
			currentQuoteIndex++;
			if (currentQuoteIndex >= quotes.size()) {
				currentQuoteIndex = quotes.size() - 1;
				return;
			} else {
				Animation outanim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
				Animation inanim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
				textSwitcher.setInAnimation(inanim);
				textSwitcher.setOutAnimation(outanim);
			}
			break;
		case DisplayQuoteActivity.SWIPE_RIGHT:
			currentQuoteIndex--;
			if (currentQuoteIndex < 0) {
				currentQuoteIndex = 0;
				return;
			} else {
				Animation outanim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
				Animation inanim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
				textSwitcher.setInAnimation(inanim);
				textSwitcher.setOutAnimation(outanim);

			}
			break;
		case DisplayQuoteActivity.FRESH_QUOTE:
			break;
		default:
			currentQuoteIndex = 0;
		}

		// Only the part before the first "##" is shown; a line without "##" is shown whole.
		String[] quoteAndDescription = quotes.get(currentQuoteIndex).split("##");
		
		quoteToDisplay = quoteAndDescription[0];

		textSwitcher.setText(quoteToDisplay);

	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
