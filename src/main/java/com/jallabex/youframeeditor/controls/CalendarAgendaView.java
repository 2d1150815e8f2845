/*
 * Builds a calendar widget inside one child FrameLayout from template sub-item groups, which are
 * looked up by nSubGroupIdx. The template's calendar type picks the arrangement: 2 draws a month
 * grid with today highlighted, 3 draws a title with the current date and time, and any other
 * non-zero type stacks a date header, a focus image and two schedule rows. initViewData must run
 * first: it stores the device and view sizes, copies the group list, creates the child container
 * and, for type 1, preloads three icon bitmaps. updateCalendarView then passes the previous
 * children to the release step and rebuilds them from the stored groups, and uninit releases the
 * list, icons and views. Positions and sizes are template values on a 1920 by 1080 reference,
 * scaled to the device.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarAgendaView extends FrameLayout {

	private Context mContext;
	
	/**
	 * Root directory under which the YouFrameDevice fonts, default images and template resources
	 * are looked up.
	 */
	private String msdCardPath;
	/**
	 * Device dimensions used as scaling targets for 1920-wide and 1080-high template values.
	 */
	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	/**
	 * Size of the calendar container, and also of every full-size wrapper layout that carries a
	 * child's offset as padding.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Layout selector copied from the template: 0 stops initViewData, 2 and 3 pick the grid and
	 * title layouts, and any other value picks the stacked agenda.
	 */
	private int mnCalendarType = 0;
	/**
	 * Vertical gap in device pixels, added after the date header and after each schedule row.
	 */
	private int mnSpacingY = 0;
	/**
	 * A new list, but it holds the template's own group objects, so edits made to them (as the
	 * grid highlight does) also reach the template data.
	 */
	private ArrayList<SubItemGroupData> marSubItemGroupData = null;
	
	/**
	 * The only container that receives generated children; initViewData creates it and
	 * releaseCalendarView tears it down.
	 */
	private FrameLayout mfloCalendar = null;

	/**
	 * Template id used to build the Temp and SaveTemplate resource paths.
	 */
	private String mTmpltId;

	/**
	 * Schedule-row icons from groups 22, 23 and 24, loaded only for type 1 and recycled in uninit.
	 */
	private Bitmap mbmpAll = null;
	private Bitmap mbmpAm = null;
	private Bitmap mbmpPm = null;
/****************************************************************************************
 * 
 * COMMENT :
 * 
 *   CONSTRUCTOR
 *  
 ****************************************************************************************/	
	public CalendarAgendaView(Context context, String sdCardPath) {
		super(context);
		mContext = context;
		msdCardPath = sdCardPath;
	}

/****************************************************************************************
 * 
 * COMMENT :
 * 
 *   PUBLIC METHODS
 *  
 ****************************************************************************************/	
	public void initViewData(int deviceW, int deviceH,
								int w, int h,
								TemplateImageExItemData imgExItem, 
								String tmpltId,
								boolean bThumb)
	{
		// With no item or no groups nothing is stored; a type of 0 below also returns, after
		// mnCalendarType has been set.
		if(imgExItem == null) return;
		if(imgExItem.arSubItemGroupData == null || imgExItem.arSubItemGroupData.size() == 0) return;

		mnCalendarType = imgExItem.nCalendarType;
		if(mnCalendarType == 0) return;

		m_nDeviceWidth = deviceW;
		m_nDeviceHeight = deviceH;

		mWidth = w;
		mHeight = h;
		mTmpltId = tmpltId;

		// Spacing is a height, so it is scaled against the 1080 reference and the device height.
		mnSpacingY = YouFrameUtils.res_px2device_px(1080, imgExItem.nSpacingY, m_nDeviceHeight);

		mfloCalendar = new FrameLayout(mContext);
		LayoutParams param = new LayoutParams(mWidth, mHeight);
		addView(mfloCalendar, param);

		marSubItemGroupData = new ArrayList<SubItemGroupData>();
		if(imgExItem != null && imgExItem.arSubItemGroupData != null)
		{
			for(int i = 0; i < imgExItem.arSubItemGroupData.size(); i++)
				marSubItemGroupData.add(imgExItem.arSubItemGroupData.get(i));
		}

		// Only type 1's schedule rows use the icons, so the other types leave all three null.
		if(mnCalendarType == 1)
		{
			for(int i = 0; i < marSubItemGroupData.size(); i++)
			{
				SubItemGroupData subItemGroupData = marSubItemGroupData.get(i);
				if(subItemGroupData == null) continue;

				if(subItemGroupData.nSubGroupIdx == 22)
					mbmpAll = loadIconBitmap(subItemGroupData);
				else if(subItemGroupData.nSubGroupIdx == 23)
					mbmpAm = loadIconBitmap(subItemGroupData);
				else if(subItemGroupData.nSubGroupIdx == 24)
					mbmpPm = loadIconBitmap(subItemGroupData);
			}
		}
	}
	
	public void uninit()
	{
		// After this the group list is empty, so a later updateCalendarView finds no groups and
		// adds no views.
		if(marSubItemGroupData != null)
		{
			marSubItemGroupData.clear();
		}

		if(mbmpAll != null) { mbmpAll.recycle(); mbmpAll = null; }
		if(mbmpAm != null) { mbmpAm.recycle(); mbmpAm = null; }
		if(mbmpPm != null) { mbmpPm.recycle(); mbmpPm = null; }

		releaseCalendarView();
	}

	public void updateCalendarView()
	{
		// Each build appends fresh wrappers to mfloCalendar, so the previous children go through
		// recursiveRecycle first.
		releaseCalendarView();

		if(mnCalendarType == 2)
			updateCalendarDateView();
		else if(mnCalendarType == 3)
			updateCalendarTitleTimeView();
		else
		{
			// Each step returns its height plus spacing, and the sum becomes the next top offset.
			// For example, a 200 px header with 20 px spacing puts the first row at 220, and a 150
			// px row puts the second row at 390. A missing group returns 0, so the next part
			// starts at the same offset.
			int nOffsetY = 0;
			nOffsetY += addCalendarDateLayout(nOffsetY);
			// The focus image gets the first schedule row's offset and adds nothing to it, so it
			// overlays that row.
			addCalendarFocusLayout(nOffsetY);
			nOffsetY += addCalendarScheduleLayout(nOffsetY, 0);
			nOffsetY += addCalendarScheduleLayout(nOffsetY, 1);
		}
	}

/****************************************************************************************
 *  
 *   PRIVATE METHODS
 *  
 *****************************************************************************************/
	private void updateCalendarDateView()
	{
		if(marSubItemGroupData == null) return;

		// One timestamp feeds every field, so the month, the day and the grid position agree.
		long rightNow = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(rightNow);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int monthday = cal.get(Calendar.DAY_OF_MONTH);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);

		Calendar calFirst = Calendar.getInstance();
		// Steps back monthday-1 whole days to the first of the month. nDummy is that day's weekday
		// counted from 0 for Sunday, which is the number of blank cells before day 1 in a
		// Sunday-first grid.
		calFirst.setTimeInMillis(rightNow - (monthday - 1) * 24L * 3600L * 1000L);
		int nDummy = calFirst.get(Calendar.DAY_OF_WEEK)-1;

		// For example, a month starting on Wednesday gives nDummy 3, and the 15th (also a
		// Wednesday) lands in column 3, row (15+3-1)/7 = 2.
		int nPosX = weekday - 1;
		int nPosY = (monthday + nDummy -1)/7;

		// The month's last day is found by parsing the first of the next month and stepping back
		// one day; month 12 rolls over to 01-01 of year+1.
		String nextMonth = null;
		if(month == 12)
			nextMonth = String.format("%d-01-01", year + 1);
		else
			nextMonth = String.format("%d-%02d-01", year, month + 1);

		long ltime = 0;
		Calendar calEnd = Calendar.getInstance();
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date dateTime = formatter.parse(nextMonth);
			ltime = dateTime.getTime();	
		} catch (Exception e) {}
		calEnd.setTimeInMillis(ltime - 24L * 3600L * 1000L);
		int nMonthEnd = calEnd.get(Calendar.DAY_OF_MONTH);
		SubItemGroupData subItemGroupData = null; 

		// Group 1's text is replaced by month and year only when group 1 has exactly two text
		// items.
		subItemGroupData = getSubItemGroupData(1);
		if(subItemGroupData != null)
		{
			addGroupViewSubImage(mfloCalendar, subItemGroupData, 0, null);

			SubItemGroupData subItemGroupData2 = getSubItemGroupData(11);
			if(subItemGroupData2 != null)
				addGroupViewSubImage(mfloCalendar, subItemGroupData2, 0, null);

			ArrayList<String> arString = new ArrayList<String>();
			{
			    arString.add(Integer.toString(month));
			    arString.add(Integer.toString(year));

				addGroupViewSubText(mfloCalendar, subItemGroupData, 0, arString);
				arString.clear();				
			}
		}

		subItemGroupData = getSubItemGroupData(2);
		if(subItemGroupData != null)
		{
			SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
			if(subItemImageData != null)
			{
				// The image data is edited in place, so the modulo first strips the cell offset
				// left by an earlier call. For example, width 100 and nX 30 become 330 for column
				// 3, and the next call reduces 330 back to 30. This restores the base only while
				// the base is smaller than the cell size.
				if(subItemImageData.nX >= subItemImageData.nWidth)
					subItemImageData.nX %= subItemImageData.nWidth;
				if(subItemImageData.nY >= subItemImageData.nHeight)
					subItemImageData.nY %= subItemImageData.nHeight;

				subItemImageData.nX += subItemImageData.nWidth * nPosX;
				subItemImageData.nY += subItemImageData.nHeight * nPosY;
			}
			addGroupViewSubImage(mfloCalendar, subItemGroupData, 0, null);
		}

		// Groups 3 and 12 show their template text unchanged.
		subItemGroupData = getSubItemGroupData(3);
		if(subItemGroupData != null)
			addGroupViewSubText(mfloCalendar, subItemGroupData, 0, null);

		subItemGroupData = getSubItemGroupData(12);
		if(subItemGroupData != null)
			addGroupViewSubText(mfloCalendar, subItemGroupData, 0, null);

		subItemGroupData = getSubItemGroupData(13);
		if(subItemGroupData != null)
		{
			ArrayList<String> arString = new ArrayList<String>();
			{			
				// Builds 42 cells for six rows: nDummy blanks, this month's days, then next
				// month's days from 1 until the list holds 42. With 0 to 6 blanks and 28 to 31
				// days, 5 to 14 trailing numbers are needed; for example, 3 blanks and 30 days
				// take 9. The list replaces the cell texts only if group 13 has exactly 42 text
				// items.
				for(int i = 0; i < nDummy; i++)
					arString.add("");

				for(int i = 0; i < nMonthEnd; i++)
					arString.add(Integer.toString(i+1));

				for(int i = 0; i < 15; i++)
				{
					arString.add(Integer.toString(i+1));
					if(arString.size() >= 6 * 7)
						break;
				}

			    addGroupViewSubText(mfloCalendar, subItemGroupData, 0, arString);
				arString.clear();
			}
		}
	}

	private void updateCalendarTitleTimeView()
	{
		if(marSubItemGroupData == null) return;

		// This container is attached to mfloCalendar only through addGroupViewImageBg for group 1,
		// and group 2's text goes into the same container.
		FrameLayout floCalendarTitle = new FrameLayout(mContext);

		SubItemGroupData subItemGroupData = null; 
		
		subItemGroupData = getSubItemGroupData(1);
		if(subItemGroupData != null)
		{
			addGroupViewImageBg(floCalendarTitle, subItemGroupData, 0);
			addGroupViewSubText(floCalendarTitle, subItemGroupData, 0, null);
		}

		subItemGroupData = getSubItemGroupData(2);
		if(subItemGroupData != null)
		{
			ArrayList<String> arString = new ArrayList<String>();
			
			// Uses the locale's medium date and short time, which become group 2's texts when it
			// has exactly two text items.
			long rightNow = System.currentTimeMillis();	
			DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		    arString.add(dateformat.format(rightNow));

		    DateFormat timeformat = DateFormat.getTimeInstance(DateFormat.SHORT); 
		    arString.add(timeformat.format(rightNow));

			addGroupViewSubText(floCalendarTitle, subItemGroupData, 0, arString);
			arString.clear();
		}
	}

	private void releaseCalendarView()
	{
		YouFrameUtils.recursiveRecycle(mfloCalendar);
	}

	/**
	 * Returns the background's device height plus spacing, or 0 without spacing when group 1 or
	 * its images are missing.
	 */
	private int addCalendarDateLayout(int posY)
	{
		if(marSubItemGroupData == null) return 0;

		SubItemGroupData subItemGroupData = getSubItemGroupData(1);
		if(subItemGroupData == null || subItemGroupData.arSubItemImageData.size() == 0) return 0;

		FrameLayout floCalendarDate = new FrameLayout(mContext);
		int offsetY = addGroupViewImageBg(floCalendarDate, subItemGroupData, posY);
		addGroupViewSubText(floCalendarDate, subItemGroupData, posY, null);

		offsetY += mnSpacingY;

		return offsetY;
	}

	/**
	 * idx 0 builds the all-day row and any other idx builds the AM/PM row; group 21's icons and
	 * labels are layered over group 2's background.
	 */
	private int addCalendarScheduleLayout(int posY, int idx)
	{
		if(marSubItemGroupData == null) return 0;

		SubItemGroupData subItemGroupData = getSubItemGroupData(2);
		if(subItemGroupData == null || subItemGroupData.arSubItemImageData.size() == 0) return 0;

		FrameLayout floCalendarSchedule = new FrameLayout(mContext);
		int offsetY = addGroupViewImageBg(floCalendarSchedule, subItemGroupData, posY);
		addGroupViewSubText(floCalendarSchedule, subItemGroupData, posY, null);


		subItemGroupData = getSubItemGroupData(21);
		if(subItemGroupData != null)
		{
			if(subItemGroupData.arSubItemImageData.size() > 0)
			{
				// The bitmaps replace group 21's images only when it has exactly two image items.
				// In the all-day row the second slot is null, so that view gets no drawable.
				ArrayList<Bitmap> arBitmap = new ArrayList<Bitmap>();
				if(idx == 0)
				{
					arBitmap.add(mbmpAll);
					arBitmap.add(null);
				}
				else
				{
					arBitmap.add(mbmpAm);
					arBitmap.add(mbmpPm);
				}
				addGroupViewSubImage(floCalendarSchedule, subItemGroupData, posY, arBitmap);
				arBitmap.clear();
			}

			if(idx != 0)
			{
				addGroupViewSubText(floCalendarSchedule, subItemGroupData, posY, null);
			}
			else
			{
				// The all-day row overrides group 21's two texts; the other row keeps the template
				// texts.
				ArrayList<String> arString = new ArrayList<String>();
				arString.add("All Day");
				arString.add("");

				addGroupViewSubText(floCalendarSchedule, subItemGroupData, posY, arString);
				arString.clear();
			}
		}

		offsetY += mnSpacingY;

		return offsetY;
	}

	/**
	 * Adds group 3's background only; no text is added and its height is not returned.
	 */
	private void addCalendarFocusLayout(int posY)
	{
		if(marSubItemGroupData == null) return;

		SubItemGroupData subItemGroupData = getSubItemGroupData(3);
		if(subItemGroupData == null || subItemGroupData.arSubItemImageData.size() == 0) return;

		FrameLayout floCalendarFocus = new FrameLayout(mContext);
		addGroupViewImageBg(floCalendarFocus, subItemGroupData, posY);
	}

/****************************************************************************************
 * 
 * COMMENT :
 * 
 *   Add group view
 *  
 ****************************************************************************************/
	private int addGroupViewImageBg(FrameLayout frameLayout, SubItemGroupData subItemGroupData, int posY)
	{
		// Places a group's first image as a background, puts frameLayout at the same spot, and
		// returns the scaled height that the stacking layouts use as their step.
		if(frameLayout == null || subItemGroupData == null || subItemGroupData.arSubItemImageData.size() == 0) return 0;

		SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
		if(subItemImageData == null) return 0;

		LayoutParams param = getLayoutParams(subItemImageData.nX, subItemImageData.nY, subItemImageData.nWidth, subItemImageData.nHeight);
		// posY is added after scaling, so it is already in device pixels.
		param.topMargin += posY;

		// Instead of using margins, a full-size wrapper takes the left and top offsets as padding
		// and the child is added at zero margins; every generated view follows this pattern.
		FrameLayout floDummy = new FrameLayout(mContext);
		LayoutParams paramFull = new LayoutParams(mWidth, mHeight);
		mfloCalendar.addView(floDummy, paramFull);

		floDummy.setPadding(param.leftMargin, param.topMargin, 0, 0);
		param.leftMargin = 0;
		param.topMargin = 0;
		
		floDummy.addView(frameLayout, param);

		ImageView iv = new ImageView(mContext);
		// param is replaced by the image's own size at the origin, so the returned height is the
		// scaled nHeight and does not include posY.
		param = getLayoutParams(0, 0, subItemImageData.nWidth, subItemImageData.nHeight);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		frameLayout.addView(iv, param);

		if(subItemImageData.strBGColor != null)
			iv.setBackgroundColor(Color.parseColor(subItemImageData.strBGColor));

		if(subItemImageData.strSrcUrl != null)
		{
			Bitmap bmp = YouFrameUtils.loadBitmap(getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault), false);

			// When loadBitmap gives null, the view shows only the background colour, if one is
			// set.
			if(bmp != null)
			{
				BitmapDrawable drawable =  new BitmapDrawable(getResources(), bmp);
				drawable.setFilterBitmap(true);
				drawable.setAntiAlias(true);
				drawable.setDither(true);				
				iv.setImageDrawable(drawable);
			}
		}

		return param.height;
	}

	private void addGroupViewSubImage(FrameLayout frameLayout, SubItemGroupData subItemGroupData, int posY, ArrayList<Bitmap> arBitmap)
	{
		if(frameLayout == null || subItemGroupData == null || subItemGroupData.arSubItemImageData.size() == 0) return;

		for(int j = 0; j < subItemGroupData.arSubItemImageData.size(); j++)
		{
			SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
			if(subItemImageData == null) continue;

			ImageView iv = new ImageView(mContext);
			LayoutParams param = getLayoutParams(subItemImageData.nX, subItemImageData.nY, subItemImageData.nWidth, subItemImageData.nHeight);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			FrameLayout floDummy = new FrameLayout(mContext);
			LayoutParams paramFull = new LayoutParams(mWidth, mHeight);
			frameLayout.addView(floDummy, paramFull);

			floDummy.setPadding(param.leftMargin, param.topMargin, 0, 0);
			param.leftMargin = 0;
			param.topMargin = 0;
			
			floDummy.addView(iv, param);

			Bitmap bmp;
			// Supplied bitmaps are matched by index and used only when their count equals the
			// image item count; in that case the colour and file loading are skipped for every
			// item.
			if(arBitmap != null && arBitmap.size() > 0 && subItemGroupData.arSubItemImageData.size() == arBitmap.size())
				bmp = arBitmap.get(j);
			else
			{
				if(subItemImageData.strBGColor != null)
					iv.setBackgroundColor(Color.parseColor(subItemImageData.strBGColor));

				if(subItemImageData.strSrcUrl != null)
					bmp = YouFrameUtils.loadBitmap(getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault), false);
				else
					bmp = YouFrameUtils.loadBitmap(getImagePath(null, subItemImageData.nIsDefault), false);
			}

			if(bmp != null)
			{
				BitmapDrawable drawable =  new BitmapDrawable(getResources(), bmp);
				drawable.setFilterBitmap(true);
				drawable.setAntiAlias(true);
				drawable.setDither(true);				
				iv.setImageDrawable(drawable);
			}
		}
	}

	private void addGroupViewSubText(FrameLayout frameLayout, SubItemGroupData subItemGroupData, int posY, ArrayList<String> arString)
	{
		if(frameLayout == null || subItemGroupData == null || subItemGroupData.arSubItemTextData.size() == 0) return;

		for(int j = 0; j < subItemGroupData.arSubItemTextData.size(); j++)
		{
			SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
			if(subItemTextData == null) continue;
			
			TextViewPlus tvp = new TextViewPlus(mContext);
			LayoutParams param = getLayoutParams(subItemTextData.nX, subItemTextData.nY, subItemTextData.nWidth, subItemTextData.nHeight);

			FrameLayout floDummy = new FrameLayout(mContext);
			LayoutParams paramFull = new LayoutParams(mWidth, mHeight);
			frameLayout.addView(floDummy, paramFull);

			floDummy.setPadding(param.leftMargin, param.topMargin, 0, 0);
			param.leftMargin = 0;
			param.topMargin = 0;
			
			floDummy.addView(tvp, param);

			// Stroke is applied only when both a colour and a positive width are given; the shadow
			// below follows the same rule with its radius.
			if(subItemTextData.strStrokeColor != null &&
			   subItemTextData.fStrokeWidth > 0.0)
			{
				tvp.setStrokeWidth(subItemTextData.fStrokeWidth);
				tvp.setStrokeColor(subItemTextData.strStrokeColor);
			}

			tvp.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType, subItemTextData.nFontStyle);

			if(subItemTextData.strAlign != null)
				tvp.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));

			// Font height is nFontSize percent of the scaled box height. For example, a box scaled
			// to 120 px with nFontSize 50 targets 60 px; findActualFontSize converts that for the
			// font file, and the result is turned into sp.
			int fontHeight = YouFrameUtils.res_px2device_px(1080, subItemTextData.nHeight, m_nDeviceHeight) * subItemTextData.nFontSize / 100;

			int fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType);
			tvp.setTextSize(YouFrameUtils.pixelsToSp(mContext, (float)fontsize));

			if(subItemTextData.strFontColor != null)
				tvp.setTextColor(Color.parseColor(subItemTextData.strFontColor));

			if(subItemTextData.strBGColor != null)
				tvp.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));

			if(subItemTextData.fTextLineSpacing > 0.0)
				tvp.setLineSpacing(0.0f, subItemTextData.fTextLineSpacing);

			if(subItemTextData.strShadowColor != null &&
			   subItemTextData.fShadowRadius > 0.0)
			{
				// Shadow radius and offsets are all scaled horizontally, against 1920 and the
				// device width.
				tvp.setShadowLayer(YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowRadius, m_nDeviceWidth), 
								   YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDX, m_nDeviceWidth), 
								   YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDY, m_nDeviceWidth), 
								   Color.parseColor(subItemTextData.strShadowColor));
			}
				
			tvp.setSingleLine(false);

			// Strings replace the template text by index only when their count equals the text
			// item count; otherwise each view shows strText.
			if(arString != null && arString.size() != 0 && subItemGroupData.arSubItemTextData.size() == arString.size())
				tvp.setText(arString.get(j));
			else
				tvp.setText(subItemTextData.strText);
		}
	}

	/**
	 * Linear search that returns the first non-null group with that index, or null. The list must
	 * be non-null, which every caller checks first.
	 */
	private SubItemGroupData getSubItemGroupData(int nSubGroupIdx)
	{
		SubItemGroupData subItemGroupData = null;

		for(int i = 0; i < marSubItemGroupData.size(); i++)
		{
			subItemGroupData = marSubItemGroupData.get(i);
			if(subItemGroupData != null)
			{
				if(subItemGroupData.nSubGroupIdx == nSubGroupIdx) break;
			}
			// Clears a non-matching entry so the loop ends with null; on a match, break skips this
			// line.
			subItemGroupData = null;
		}

		return subItemGroupData;
	}

	/**
	 * Scales the width and left edge against 1920 and the device width, and the height and top
	 * edge against 1080 and the device height.
	 */
	private LayoutParams getLayoutParams(int l, int t, int w, int h)
	{
		int width = YouFrameUtils.res_px2device_px(1920, w, m_nDeviceWidth);
		int height = YouFrameUtils.res_px2device_px(1080, h, m_nDeviceHeight);
		LayoutParams param = new LayoutParams(width, height);
		param.leftMargin = YouFrameUtils.res_px2device_px(1920, l, m_nDeviceWidth);
		param.topMargin = YouFrameUtils.res_px2device_px(1080, t, m_nDeviceHeight);

		return param;
	}

	private Bitmap loadIconBitmap(SubItemGroupData subItemGroupData)
	{
		// Returns null when the group has no images or its first image has no source.
		if(subItemGroupData == null || subItemGroupData.arSubItemImageData.size() == 0) return null;

		SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
		if(subItemImageData == null || subItemImageData.strSrcUrl == null) return null;

		String imgPath = getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault);
		return YouFrameUtils.loadBitmap(imgPath, false);
	}

	private String getImagePath(String filename, int isDefault)
    {
		String imgPath = null;
		
        // A null name stays null; nIsDefault 1 selects the default ETC images, and any other value
        // selects the template resources.
        if(filename == null)
    	    imgPath = null;
		else if(isDefault == 1)
			imgPath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + filename;
		else
		{
			imgPath = msdCardPath + "/YouFrameDevice/Temp/" + mTmpltId + "/resource/" + filename;			
			// When the file is missing from the Temp copy, the path falls back to the SaveTemplate
			// copy without checking that it exists.
			if(!YouFrameUtils.FileExists(imgPath))
				imgPath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltId + "/resource/" + filename;
		}

		return imgPath;
    }
}
