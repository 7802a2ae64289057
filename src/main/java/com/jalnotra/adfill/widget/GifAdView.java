/*
 * Draws one ad image into the view, scaled to cover it and centred. setGifStream reads the whole
 * stream. Data that starts with the GIF signature is cut into frames by ImageSlicer; anything
 * else, or a GIF that yields no frames, is decoded as a single bitmap. When there are two or more
 * frames, a self-reposting Runnable advances the slicer and redraws every FRAME_DELAY
 * milliseconds. onDraw reads whichever of the still bitmap or the current frame is set.
 */
package com.jalnotra.adfill.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.galribex.interstitial.gif.ImageSlicer;
import com.jalnotra.adfill.ad.KyAdBaseView;

import java.io.InputStream;

/**
 * Shows an ad image: a GIF's frames one after another when it has several, else a still image.
 */
public class GifAdView extends View {

	public enum ScaleType {
		/** Fills the view, keeping the image's proportions and cropping what overflows. */
		COVER
	}

	/**
	 * Milliseconds between frames of an animated GIF.
	 */
	private static final int FRAME_DELAY = 150;

	private ScaleType scaleType = ScaleType.COVER;
	private ImageSlicer slicer = null;
	private Bitmap still = null;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;

	private final Runnable nextFrame = new Runnable() {
		public void run() {
			slicer.nextFrame();
			invalidate();
			// Reposting itself keeps the animation going until setGifStream removes the callback
			// for the next image.
			postDelayed(this, FRAME_DELAY);
		}
	};

	public GifAdView(Context context) {
		super(context);
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		// Re-runs measuring so onMeasure applies the new fixed size.
		requestLayout();
	}

	/** The size that the GIF's frames are scaled to; 0 keeps their own. */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void setGifStream(InputStream is) {
		// Stops the previous image's frame loop so that no more than one loop runs at a time.
		removeCallbacks(nextFrame);
		try {
			byte[] data = KyAdBaseView.input2byte(is);
			// At least four bytes are needed and the first three must read "GIF", or the data goes
			// to BitmapFactory instead.
			boolean gif = data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
			slicer = gif ? ImageSlicer.decode(data, imageWidth, imageHeight) : null;
			// The still bitmap is only set when there is no slicer or it has no frames. When
			// BitmapFactory cannot decode the data, still is null too and onDraw draws nothing.
			still = slicer == null || slicer.size() == 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If reading the stream threw, slicer and still keep their values from the previous image,
		// so an earlier multi-frame GIF starts animating again here.
		if (slicer != null && slicer.size() > 1)
			postDelayed(nextFrame, FRAME_DELAY);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size only applies when both dimensions are positive; otherwise the layout's measure
		// specs decide.
		if (viewWidth > 0 && viewHeight > 0)
			setMeasuredDimension(viewWidth, viewHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap frame = still != null ? still : slicer == null ? null : slicer.currentFrame();
		if (frame == null)
			return;
		// Taking the larger ratio makes the image cover both dimensions. For example, a 320x50
		// view and a 640x200 frame give max(0.5, 0.25) = 0.5, which draws it 320x100 at top -25,
		// cropping 25 pixels above and below.
		float scale = Math.max((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
		float w = frame.getWidth() * scale;
		float h = frame.getHeight() * scale;
		float left = (getWidth() - w) / 2;
		float top = (getHeight() - h) / 2;
		canvas.drawBitmap(frame, null, new RectF(left, top, left + w, top + h), null);
	}

	/** A copy of the bitmap with its corners rounded to the radius in pixels; null for null. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is painted first; SRC_IN then keeps the bitmap's pixels only where
		// that shape was drawn, so the corners outside it stay transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
