/*
 * Draws one wall display in the editor as a scaled view. The outer frame is the display's total
 * size divided by a resolution ratio; the active screen inside it is offset by the scaled left and
 * top bezels, and a one-pixel marker sits at the centre. The view shares its CWDisplayMatrix with
 * the caller and writes position and angle straight into it as the user drags, nudges or rotates.
 * calculateDisplayMatrix turns those editor values into wall coordinates, and getXmlDataString
 * wraps the data and matrix XML in one display element.
 */
package com.jallabex.connectedwall;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class CWDisplayView extends FrameLayout {
public static float DFT_SCR_WIDTH = 1920.0f;
public static float EDT_SCR_RATIO = 0.1f;
private FrameLayout mfloDisplayBezel = null;
private FrameLayout mfloDisplayScreen = null;
private FrameLayout mfloCenterSquare = null;
private TextViewPlus mtvpDpName = null;
private TextViewPlus mtvpDpDegree = null;
private CWDisplayData mCWDisplayData = null;
private CWDisplayMatrix mCWDisplayMatrix = null;
private int mnWidth = 0;
private int mnHeight = 0;
/**
 * mbDragging is false until the first onDragging call after onDragFinished; mnDragPosX/Y hold the
 * last pointer position seen.
 */
private boolean mbDragging = false;
private int mnDragPosX = 0;
private int mnDragPosY = 0;
private float mfDpResRatio = 4.854f;
private Context mContext;

public CWDisplayView(Context context, CWDisplayData dpData, CWDisplayMatrix dpMatrix, float dpResRatio, int nIndex) {
	super(context);
	mContext = context;
	mCWDisplayData = dpData;
	mCWDisplayMatrix = dpMatrix;
	mfDpResRatio = dpResRatio;
	// Values are rounded to the nearest pixel by adding 0.5 before truncating; a total width of
	// 1221 at ratio 10 gives 122.1 + 0.5, which truncates to 122.
	mnWidth = (int)((mCWDisplayData.getTotalWidth() / mfDpResRatio) + 0.5f);
	mnHeight = (int)((mCWDisplayData.getTotalHeight() / mfDpResRatio) + 0.5f);
	
	// 數発 鯵滴
	FrameLayout.LayoutParams fLoParams = new FrameLayout.LayoutParams(mnWidth, mnHeight);
	fLoParams.leftMargin = (int)(mCWDisplayMatrix.mfPosX + 0.5f);
	fLoParams.topMargin = (int)(mCWDisplayMatrix.mfPosY + 0.5f);
	setLayoutParams(fLoParams);
	
	// 覗褕楚 悳停 伉戚紬
	mfloDisplayBezel = (FrameLayout)View.inflate(mContext, R.layout.connected_wall_dp, null);
	addView(mfloDisplayBezel);
	
	// 覗褕楚 轟希聖 哘舛 淩属
	mfloDisplayScreen = (FrameLayout)findViewById(R.id.flo_actual_screen);
	FrameLayout.LayoutParams fLoParams1 = (FrameLayout.LayoutParams)mfloDisplayScreen.getLayoutParams();
	fLoParams1.width = (int)((mCWDisplayData.actual_dp_w / mfDpResRatio) + 0.5f);
	fLoParams1.height = (int)((mCWDisplayData.actual_dp_h / mfDpResRatio) + 0.5f);
	fLoParams1.leftMargin = (int)((mCWDisplayData.actual_bz_l / mfDpResRatio) + 0.5f);
	fLoParams1.topMargin = (int)((mCWDisplayData.actual_bz_t / mfDpResRatio) + 0.5f);
	mfloDisplayScreen.setLayoutParams(fLoParams1);
	float fFontResizeRatio = fLoParams1.width / 192.0f;
	
	// 掻焼 塰暢
	mfloCenterSquare = (FrameLayout)findViewById(R.id.flo_center_square);
	FrameLayout.LayoutParams fLoParams2 = (FrameLayout.LayoutParams)mfloCenterSquare.getLayoutParams();
	fLoParams2.width = 1;
	fLoParams2.height = fLoParams2.width;
	// Centres the one-pixel marker: a 122×69 frame gives a leftMargin of 60.5 + 0.5, truncated to
	// 61, and a topMargin of 34 + 0.5, truncated to 34.
	fLoParams2.leftMargin = (int)((mnWidth - fLoParams2.width) / 2.0f + 0.5f);
	fLoParams2.topMargin = (int)((mnHeight - fLoParams2.width) / 2.0f + 0.5f);
	mfloCenterSquare.setLayoutParams(fLoParams2);
	
	// Display 送軌
	mtvpDpName = (TextViewPlus)findViewById(R.id.tvp_dp_name);
	mtvpDpName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
	mtvpDpName.setText(getDisplayName(nIndex));
	// Display 陥亜疑送軌
	mtvpDpDegree = (TextViewPlus)findViewById(R.id.tvp_dp_degree);
	mtvpDpDegree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	updatePosDegreeText();
	// Display Angle 
	setRotation(-1 * mCWDisplayMatrix.dp_angle);
}

/**
 * Returns the divisor for display sizes: a screen width of 960 gives 960 / 192 = 5, so a total
 * width of 1000 is drawn 200 pixels wide.
 */
public static float getDisplayResRatio(float fScrnWidth) {
	return fScrnWidth / (DFT_SCR_WIDTH * EDT_SCR_RATIO);
}

/**
 * Recomputes every size from the new ratio and scales the label fonts by screen width over 192; a
 * 96-pixel screen gets 12 and 8 sp. The position is reapplied from the matrix without rescaling.
 */
public void applyDisplayResRatio(float fDpResRatio) {
	mfDpResRatio = fDpResRatio;
	mnWidth = (int)((mCWDisplayData.getTotalWidth() / mfDpResRatio) + 0.5f);
	mnHeight = (int)((mCWDisplayData.getTotalHeight() / mfDpResRatio) + 0.5f);
	
	// 悳停曇惟 鯵滴
	FrameLayout.LayoutParams fLoParams = (FrameLayout.LayoutParams)getLayoutParams();
	fLoParams.width = mnWidth;
	fLoParams.height = mnHeight;
	fLoParams.leftMargin = (int)(mCWDisplayMatrix.mfPosX + 0.5f);
	fLoParams.topMargin = (int)(mCWDisplayMatrix.mfPosY + 0.5f);
	setLayoutParams(fLoParams);
	
	// 悳停曇惟淩属 獅帖
	FrameLayout.LayoutParams fLoParams1 = (FrameLayout.LayoutParams)mfloDisplayScreen.getLayoutParams();
	fLoParams1.width = (int)((mCWDisplayData.actual_dp_w / mfDpResRatio) + 0.5f);
	fLoParams1.height = (int)((mCWDisplayData.actual_dp_h / mfDpResRatio) + 0.5f);
	fLoParams1.leftMargin = (int)((mCWDisplayData.actual_bz_l / mfDpResRatio) + 0.5f);
	fLoParams1.topMargin = (int)((mCWDisplayData.actual_bz_t / mfDpResRatio) + 0.5f);
	mfloDisplayScreen.setLayoutParams(fLoParams1);
	float fFontResizeRatio = fLoParams1.width / 192.0f;
	
	// 掻焼塰暢 獅帖
	FrameLayout.LayoutParams fLoParams2 = (FrameLayout.LayoutParams)mfloCenterSquare.getLayoutParams();
	fLoParams2.width = 1;
	fLoParams2.height = fLoParams2.width;
	fLoParams2.leftMargin = (int)((mnWidth - fLoParams2.width) / 2.0f + 0.5f);
	fLoParams2.topMargin = (int)((mnHeight - fLoParams2.width) / 2.0f + 0.5f);
	mfloCenterSquare.setLayoutParams(fLoParams2);
	
	// Display 送軌
	mtvpDpName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24 * fFontResizeRatio);
	// Display 陥亜疑送軌
	mtvpDpDegree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * fFontResizeRatio);
}

public int getDisplayWidth() { return mnWidth; }
public int getDisplayHeight() { return mnHeight; }
public int getDisplayPosX() { return (int)(mCWDisplayMatrix.mfPosX + 0.5f); }
public int getDisplayPosY() { return (int)(mCWDisplayMatrix.mfPosY + 0.5f); }

public void setFocsuedDisplay(boolean bFocused)
{
	mfloDisplayBezel.setBackgroundColor(bFocused ? 0xFFFF0000 : 0xFF000000);
}

public boolean ptInRect(int x, int y)
{
	int[] location = new int[2];
	mfloCenterSquare.getLocationOnScreen(location);
	int nViewPosX = location[0];
	int nViewPosY = location[1];
	// The hit area is a square around the marker's on-screen point, whose half-side is two fifths
	// of the smaller frame side: 122×69 gives 27. x and y must therefore be screen coordinates.
	int nAreaSize = ((mnWidth > mnHeight) ? mnHeight : mnWidth) * 2 / 5;
	if (x > nViewPosX - nAreaSize && x < nViewPosX + nAreaSize &&
		y > nViewPosY - nAreaSize && y < nViewPosY + nAreaSize)
	{
		return true;
	}
	return false;
}

/**
 * The first call only records the pointer; later calls shift the stored position by the pointer
 * delta, so the view follows the pointer's movement rather than jumping to it. The position text
 * is not refreshed here.
 */
public void onDragging(int x, int y) {
	if (!mbDragging)
	{
		mbDragging = true;
		mnDragPosX = x;
		mnDragPosY = y;
		return;
	}
	if (mnDragPosX == x && mnDragPosY == y) return;
	mCWDisplayMatrix.mfPosX += x - mnDragPosX;
	mCWDisplayMatrix.mfPosY += y - mnDragPosY;
	mnDragPosX = x;
	mnDragPosY = y;
	
	FrameLayout.LayoutParams fLoParams = (FrameLayout.LayoutParams)getLayoutParams();
	fLoParams.leftMargin = (int)(mCWDisplayMatrix.mfPosX + 0.5f);
	fLoParams.topMargin = (int)(mCWDisplayMatrix.mfPosY + 0.5f);
	setLayoutParams(fLoParams);
}

public void onDragFinished() {
	mbDragging = false;
}

public void onDisplayMove(float fLeft, float fRight, float fTop, float fBottom) {
	// Moves by right minus left and by bottom minus top, rounded to one decimal: mfPosX 10.0 with
	// fRight 0.25 gives round(102.5) / 10 = 10.3.
	int nValue = Math.round((mCWDisplayMatrix.mfPosX + fRight - fLeft) * 10.0f);
	mCWDisplayMatrix.mfPosX = nValue / 10.0f;
	nValue = Math.round((mCWDisplayMatrix.mfPosY + fBottom - fTop) * 10.0f);
	mCWDisplayMatrix.mfPosY = nValue / 10.0f;
	
	FrameLayout.LayoutParams fLoParams = (FrameLayout.LayoutParams)getLayoutParams();
	fLoParams.leftMargin = (int)(mCWDisplayMatrix.mfPosX + 0.5f);
	fLoParams.topMargin = (int)(mCWDisplayMatrix.mfPosY + 0.5f);
	setLayoutParams(fLoParams);
	
	updatePosDegreeText();
}
public void onDisplayRotate(float fFromDegree, float fToDegree) {
	// Adds from minus to and rounds to one decimal. Angles of 360 or more drop by 360 and exactly
	// -360 becomes 0; 359.5 + 1.0 is stored as 0.5.
	int nValue = Math.round((mCWDisplayMatrix.dp_angle + fFromDegree - fToDegree) * 10.0f);
	mCWDisplayMatrix.dp_angle = nValue / 10.0f;
	if (mCWDisplayMatrix.dp_angle >= 360)
		mCWDisplayMatrix.dp_angle -= 360;
	else if (mCWDisplayMatrix.dp_angle == -360)
		mCWDisplayMatrix.dp_angle += 360;
	setRotation(-1 * mCWDisplayMatrix.dp_angle);
	updatePosDegreeText();
}

public void setDisplayIndex(int idx) {
	if (mtvpDpName != null)
		mtvpDpName.setText(getDisplayName(idx));
}

public String getDisplayName(int idx) {
	// With no device id, the label falls back to the 1-based index, so idx 0 shows "1".
	return (YouFrameUtils.isEmpty(mCWDisplayMatrix.device_id)) ? ("" + (idx+1)) : mCWDisplayMatrix.device_id;
}

private void updatePosDegreeText()
{
	mtvpDpDegree.setText("(" + mCWDisplayMatrix.mfPosX + "," + mCWDisplayMatrix.mfPosY + ") "
			+ mCWDisplayMatrix.dp_angle + mContext.getString(R.string.degree));
}

public String getXmlDataString()
{
	String string = "<display>\n";
	string += mCWDisplayData.getXmlDataString();
	string += mCWDisplayMatrix.getXmlDataString();
	string += "</display>\n";
	return string;
}

/**
 * Only the device identity is copied over and the geometry is left untouched; the label keeps its
 * old text when the new id is empty.
 */
public void applyDisplayMapping(CWDisplayMatrix dpMatrix) {
	if (dpMatrix != null) {
		mCWDisplayMatrix.device_id = dpMatrix.device_id;
		mCWDisplayMatrix.mac_addr = dpMatrix.mac_addr;
		if (!YouFrameUtils.isEmpty(mCWDisplayMatrix.device_id)) {
			if (mtvpDpName != null)
				mtvpDpName.setText(mCWDisplayMatrix.device_id);
		}
	}
}

public void calculateDisplayMatrix() {
	// Editor values are undone by dividing by the ratio and by EDT_SCR_RATIO: an active width of
	// 1210 at ratio 10 gives 121 / 0.1 = 1210. The height is derived from the width and the pixel
	// aspect, not from actual_dp_h.
	mCWDisplayMatrix.dp_w = (mCWDisplayData.actual_dp_w / mfDpResRatio) / EDT_SCR_RATIO;
	mCWDisplayMatrix.dp_h = (mCWDisplayMatrix.dp_w * mCWDisplayData.res_h) / mCWDisplayData.res_w;
	mCWDisplayMatrix.dp_l = (mCWDisplayMatrix.mfPosX / EDT_SCR_RATIO) + ((mCWDisplayData.actual_bz_l / mfDpResRatio) / EDT_SCR_RATIO);
	mCWDisplayMatrix.dp_t = (mCWDisplayMatrix.mfPosY / EDT_SCR_RATIO) + ((mCWDisplayData.actual_bz_t / mfDpResRatio) / EDT_SCR_RATIO);
	if (mfDpResRatio != 0) {
		// The top-left corner relative to the centre is (-w/2, h/2). Rotating it by dp_angle about
		// the unrotated centre moves dp_l and dp_t to the rotated corner, and at angle 0 the shift
		// is zero.
		float fDpCenterX = mCWDisplayMatrix.dp_l + mCWDisplayMatrix.dp_w / 2;
		float fDpCenterY = mCWDisplayMatrix.dp_t + mCWDisplayMatrix.dp_h / 2;
		float fPtX = mCWDisplayMatrix.dp_w / 2 * -1;
		float fPtY = mCWDisplayMatrix.dp_h / 2;
		double dTheta = Math.atan((double)fPtY / fPtX);
		float fTheta0 = (float)Math.toDegrees(dTheta) * -1;
		float fTheta = (180 - fTheta0) + mCWDisplayMatrix.dp_angle;
		float fR = (float)Math.sqrt(fPtX * fPtX + fPtY * fPtY);
		float fCalPtX0 = fR * (float)Math.cos(Math.toRadians(fTheta));
		float fCalPtY0 = fR * (float)Math.sin(Math.toRadians(fTheta));
		mCWDisplayMatrix.dp_l += fCalPtX0 - fPtX;
		mCWDisplayMatrix.dp_t -= fCalPtY0 - fPtY;
		
		// mirror the corner angle to get the adjacent corner
		fTheta -= 180 - 2 * fTheta0;
		// fTheta is now the corner angle plus dp_angle, which gives the rotated top-right corner.
		// The larger absolute x and y of the two corners are the half-extents of the rotated
		// bounding box.
		float fCalPtX1 = fR * (float)Math.cos(Math.toRadians(fTheta));
		float fCalPtY1 = fR * (float)Math.sin(Math.toRadians(fTheta));
		
		// The bounds are centred on the screen's centre, so at 90 degrees a 1210×680 screen gives
		// a box 680 wide and 1210 tall.
		mCWDisplayMatrix.l = fDpCenterX - ((Math.abs(fCalPtX0)>Math.abs(fCalPtX1)) ? Math.abs(fCalPtX0) : Math.abs(fCalPtX1));
		mCWDisplayMatrix.r = ((Math.abs(fCalPtX0)>Math.abs(fCalPtX1)) ? Math.abs(fCalPtX0) : Math.abs(fCalPtX1)) + fDpCenterX;
		mCWDisplayMatrix.t = fDpCenterY - ((Math.abs(fCalPtY0)>Math.abs(fCalPtY1)) ? Math.abs(fCalPtY0) : Math.abs(fCalPtY1));
		mCWDisplayMatrix.b = ((Math.abs(fCalPtY0)>Math.abs(fCalPtY1)) ? Math.abs(fCalPtY0) : Math.abs(fCalPtY1)) + fDpCenterY;
	} else {
		// When the ratio is zero, the bounds are simply the unrotated screen rectangle.
		mCWDisplayMatrix.l = mCWDisplayMatrix.dp_l;
		mCWDisplayMatrix.r = mCWDisplayMatrix.dp_l + mCWDisplayMatrix.dp_w;
		mCWDisplayMatrix.t = mCWDisplayMatrix.dp_t;
		mCWDisplayMatrix.b = mCWDisplayMatrix.dp_t + mCWDisplayMatrix.dp_h;
	}
}

public CWDisplayData getDisplayData() {
	return mCWDisplayData;
}
public CWDisplayMatrix getDisplayMatrix() {
	return mCWDisplayMatrix;
}
public void setSceneRect(float l, float t, float w, float h) {
	// The scene rectangle is stored as given; in this view only the matrix XML output reads it.
	mCWDisplayMatrix.scene_l = l;
	mCWDisplayMatrix.scene_t = t;
	mCWDisplayMatrix.scene_w = w;
	mCWDisplayMatrix.scene_h = h;
}

}
