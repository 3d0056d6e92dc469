package znq.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import znq.android.utils.logging.DebugLog;

public class Utils {

	private static final String TAG = "znq :: Utils";

	/**
	 * Getting Rounded Corner Bitmap
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Corner radius is a tenth of the width; a 200-pixel-wide bitmap gets 20-pixel corners.
		final float roundPx = (float)(bitmap.getWidth() / 10.0);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the colour
		// value is just a mask and the corners come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Returns the screen display logical density.
	 * 
	 * @param c
	 *            The activity context
	 * @return The screen display logical density
	 */
	public static float getDisplayDensity(Context c) {
		return c.getResources().getDisplayMetrics().density;
	}

	/**
	 * Converts dip to pixels.
	 * 
	 * @param c
	 *            The activity context
	 * @param dip
	 *            The dip value
	 * @return Pixel value
	 */
	public static int getPixelsFromDip(Context c, int dip) {
		// The cast truncates toward zero; 10 dip at density 1.5 is 15.0 and gives 15, but 3 dip at
		// 1.33 gives 3, not 4.
		return (int)getPixelsFromDip(c, (float)dip);
	}

	/**
	 * Converts dip to pixels.
	 * 
	 * @param c
	 *            The activity context
	 * @param dip
	 *            The dip value
	 * @return Pixel value
	 */
	public static float getPixelsFromDip(Context c, float dip) {
		float scale = Utils.getDisplayDensity(c);
		return (dip * scale);
	}

	/**
	 * Converts pixels to dip.
	 * 
	 * @param c
	 *            The activity context
	 * @param pixels
	 *            The pixel value
	 * @return Dip value
	 */
	public static int getDipFromPixels(Context c, int pixels) {
		// Also truncates; 5 pixels at density 2.0 gives 2, not 3.
		return (int)getDipFromPixels(c, (float)pixels);
	}

	/**
	 * Converts pixels to dip.
	 * 
	 * @param c
	 *            The activity context
	 * @param pixels
	 *            The pixel value
	 * @return Dip value
	 */
	public static float getDipFromPixels(Context c, float pixels) {
		final float scale = c.getResources().getDisplayMetrics().density;
		// A density of zero would give infinity or NaN; the code does not guard against it.
		return (pixels / scale);
	}

	/**
	 * Returns the Screen Width.
	 * 
	 * @param con
	 *            The activity context
	 * @return Screen Width
	 */
	public static int getScreenWidth(Context con) {
		Display display = ((WindowManager)con
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	/**
	 * Returns the Screen Height.
	 * 
	 * @param con
	 *            The activity context
	 * @return Screen Height
	 */
	public static int getScreenHeight(Context con) {
		Display display = ((WindowManager)con
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();
		return height;
	}

	/**
	 * Returns the height of the phones system UI elements
	 * 
	 * @return Status Bar Height
	 */
	@SuppressWarnings("rawtypes")
	public static int getStatusBarHeight(Context con) {

		int statusBarHeight;

		try {
			// Reads the status bar height through reflection on an internal resource class; when
			// that lookup fails, the 25 dip fallback below is used.
			Class c = Class.forName("com.android.internal.R$dimen");
			int x = c.getField("status_bar_height").getInt(null);
			statusBarHeight = con.getResources().getDimensionPixelSize(x);
		}
		catch (Exception e) {
			// Fallback goes through the truncating int conversion; at density 1.5 it gives 37
			// pixels.
			statusBarHeight = Utils.getPixelsFromDip(con, 25);
		}

		return statusBarHeight;
	}

	/**
	 * Returns the Rect of Desktop. Desktop Rect will be the position of the
	 * Desktop (i.e. status bar space excluded) in the phones screen.
	 */
	public static Rect getDesktopRect(Context con) {

		WindowManager manager = (WindowManager)con
				.getSystemService(Context.WINDOW_SERVICE);
		Display m_display;
		m_display = manager.getDefaultDisplay();

		int x = 0;
		int y = getStatusBarHeight(con);
		int w = m_display.getWidth();
		int h = m_display.getHeight();

		// Rect takes left, top, right and bottom, so w and h are the right and bottom edges, and
		// the height of this rect is the screen height minus the status bar.
		Rect rect = new Rect(x, y, w, h);

		return rect;
	}

	/**
	 * Returns the Phones Orientation.
	 * 
	 * The Orientation can be one of the following value :
	 * 'Configuration.ORIENTATION_LANDSCAPE' or
	 * 'Configuration.ORIENTATION_PORTRAIT'
	 */
	public static int getOrientation(Context con) {
		int orientation = con.getResources().getConfiguration().orientation;

		DebugLog.v(TAG, "getOrientation(): " + orientation);

		return orientation;
	}

	/**
	 * Returns a LinearLayout-Params with given margins
	 * 
	 * @param left
	 *            left margin
	 * @param top
	 *            top margin
	 * @param right
	 *            right margin
	 * @param bottom
	 *            bottom margin
	 */
	public static LinearLayout.LayoutParams createLinearLayoutParams(int left, int top,
			int right, int bottom) {

		// Both dimensions wrap content; only the margins vary between calls.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(left, top, right, bottom);

		return params;
	}

}
