package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place. A drag starts when a row is pressed inside
 * the drag handle (dragWidth pixels wide, starting initPosX from the left edge) and moved past the
 * touch slop; a picture of the row then follows the finger. Each time it enters another row the
 * drag listener gets (current position, new position), and on release the drop listener gets
 * (first position, last position). Moving the data is left to the listeners.
 */
public class TouchInterceptor extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener mDragListener = null;
	private DropListener mDropListener = null;
	private boolean mbDragEnable = false;
	private int mDragWidth = 0;
	private int mInitPosX = 0;
	private int mTouchSlop = 0;

	// row pressed in the handle, not dragged yet
	private int mCandidatePos = INVALID_POSITION;
	private int mDownY = 0;

	private Bitmap mDragBitmap = null;
	private Paint mDragPaint = new Paint();
	private int mDragPointY = 0;	// finger offset inside the dragged row
	private int mDragY = 0;
	private int mSrcDragPos = INVALID_POSITION;
	private int mDragPos = INVALID_POSITION;

	public TouchInterceptor(Context context, int dragWidth) {
		super(context);
		mDragWidth = dragWidth;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(0xB0);
	}

	public void setInitPosX(int x) {
		mInitPosX = x;
	}

	public void setDragEnable(boolean bEnable) {
		mbDragEnable = bEnable;
		if (!bEnable) stopDragging();
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (handleDragTouch(ev)) return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleDragTouch(ev)) return true;
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns true while a drag owns the gesture.
	 */
	private boolean handleDragTouch(MotionEvent ev) {
		if (!mbDragEnable || (mDragListener == null && mDropListener == null)) return false;

		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopDragging();
			mCandidatePos = INVALID_POSITION;
			if (x >= mInitPosX && x < mInitPosX + mDragWidth) {
				mCandidatePos = pointToPosition(x, y);
				mDownY = y;
			}
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mDragBitmap == null) {
				if (mCandidatePos == INVALID_POSITION || Math.abs(y - mDownY) <= mTouchSlop) return false;
				if (!startDragging(mCandidatePos, mDownY)) {
					mCandidatePos = INVALID_POSITION;
					return false;
				}
			}
			dragTo(y);
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCandidatePos = INVALID_POSITION;
			if (mDragBitmap == null) return false;
			int from = mSrcDragPos;
			int to = mDragPos;
			stopDragging();
			if (mDropListener != null) mDropListener.drop(from, to);
			return true;

		default:
			return mDragBitmap != null;
		}
	}

	private boolean startDragging(int pos, int downY) {
		View item = getChildAt(pos - getFirstVisiblePosition());
		if (item == null || item.getWidth() <= 0 || item.getHeight() <= 0) return false;

		mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mDragBitmap));
		mDragPointY = downY - item.getTop();
		mSrcDragPos = pos;
		mDragPos = pos;
		// the list stops its own press and scroll handling for this gesture
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private void dragTo(int y) {
		mDragY = y;
		int height = getHeight();
		// near the top or bottom edge the list scrolls under the row
		if (y < height / 6) {
			smoothScrollBy(-height / 12, 50);
		} else if (y > height * 5 / 6) {
			smoothScrollBy(height / 12, 50);
		}

		int pos = pointToPosition(getWidth() / 2, y);
		if (pos == INVALID_POSITION) {
			if (y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop())) {
				pos = getFirstVisiblePosition();
			} else if (getChildCount() > 0 && y >= getChildAt(getChildCount() - 1).getBottom()) {
				pos = getLastVisiblePosition();
			}
		}
		if (pos != INVALID_POSITION && pos != mDragPos) {
			int from = mDragPos;
			mDragPos = pos;
			if (mDragListener != null) mDragListener.drag(from, pos);
		}
		invalidate();
	}

	private void stopDragging() {
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mSrcDragPos = INVALID_POSITION;
		mDragPos = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v != null) v.setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// the row at the drag position is left empty, whichever view shows it once the data moves
		if (mDragBitmap != null && getPositionForView(child) == mDragPos) return false;
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null && !mDragBitmap.isRecycled()) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointY, mDragPaint);
		}
	}
}
