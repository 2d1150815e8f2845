/*
 * Shows an animated GIF from a stream: construction decodes the stream with GifDecoder and at once
 * shows frame 0. Start, stop and looping only set flags. drawGifBitmap shows a frame only when it
 * is the pending first frame or while playing.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.InputStream;

public class GifDecoderView extends ImageView {

	private boolean mIsPlayingGif = false;
	private boolean mbGifAniLooping = true;
	
	private boolean mIsGifLoaded = false;
	private GifDecoder mGifDecoder = null;
	private Bitmap mTmpBitmap = null;
	
	private boolean mbThreadRunning = false;
	private boolean mbShowFirstFrame = false;
	
	public GifDecoderView(Context context, InputStream stream) {

		super(context);
		
		loadGifImage(stream);
	}
	
	private void loadGifImage(InputStream stream) {

		mIsGifLoaded = false;
		mGifDecoder = new GifDecoder(this);
		mGifDecoder.read(stream);
		mIsGifLoaded = true;
		
		updateFirstGifFrame();
	}

	public void startGifAnimation() {

		mIsPlayingGif = true;	// play
	}
	
	public void stopGifAnimation(boolean bClear) {	// pause or end

		mIsPlayingGif = false;	// pause
		
		// With bClear the decoder also stops reading bitmaps; without it the call is only a pause.
		if (bClear && mGifDecoder != null) {
			mGifDecoder.stopReadBitmap();
		}
	}
	
	public void clearGifBitmap() {
		
		if (mGifDecoder != null) {
			mGifDecoder.clearGifBitmap();
		}
	}
	
	public void setGifAniLooping(boolean bSet) {
		
		mbGifAniLooping = bSet;
	}
	
	private void startGifPlayThread() {
	}
	
	public void updateFirstGifFrame() {

		// The flag is set before drawing so frame 0 appears even while paused.
		mbShowFirstFrame = true;
		mTmpBitmap = mGifDecoder.getFrame(0, false);
		drawGifBitmap();
	}
	
	private void drawGifBitmap() {

		if (mTmpBitmap != null && !mTmpBitmap.isRecycled()) {

			// The first-frame flag is used once, so later draws need playing to be on.
			if (mbShowFirstFrame) {
				mbShowFirstFrame = false;
			}
			else if (!mIsPlayingGif) {
				return;
			}
			
			setImageBitmap(mTmpBitmap);
		}
	}
	
	public boolean isThreadRunning() {
		
		return mbThreadRunning;
	}
}
