/*
 * Decodes every frame of GIF data up front into a list of bitmaps, optionally scaled, then cycles
 * through them one at a time.
 */
package com.galribex.interstitial.gif;

import android.graphics.Bitmap;

import java.util.Vector;

public final class ImageSlicer {

	private Vector<Bitmap> frames = new Vector<Bitmap>(1);
	private int index = 0;

	public static ImageSlicer decode(byte[] data, int frameW, int frameH) {
		try {
			ImageSlicer slicer = new ImageSlicer();
			GifDecoder decoder = new GifDecoder(data);

			while (decoder.hasMoreData()) {
				try {
					Bitmap bitmap = decoder.nextBitmap();
					// Scales only when both sizes are non-zero; a null frame then throws in
					// createScaledBitmap and the catch ends decoding.
					if (frameW != 0 && frameH != 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, frameW, frameH, false);
					}
					if (bitmap != null) {
						slicer.frames.addElement(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				decoder.advance();
			}
			decoder.clear();
			return slicer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void nextFrame() {
		// Wraps to the first frame after the last.
		if (index + 1 < frames.size()) {
			index++;
		} else {
			index = 0;
		}
	}

	public final Bitmap currentFrame() {
		return (frames.size() == 0 ? null : frames.elementAt(index));
	}

	public final int size() {
		return frames.size();
	}
}
