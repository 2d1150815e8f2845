/*
 * Builds an overlay of up to three widget groups (weather, date and time) from template item data,
 * placing each part at pixel positions scaled from a 1920 by 1080 layout to the device size.
 * initView walks the groups in order, stacking a background rectangle, an icon and styled text for
 * each; group 0 may also get a separate city label. Icons come from bitmaps on external storage,
 * located through the template id. updateDateTime then fills the date and time labels, and can be
 * called again later to refresh them. uninit recycles the icon bitmaps.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.utils.YouFrameFontUtils;
import com.jallabex.youframeeditor.utils.YouFrameUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each placed element sits inside its own full-size FrameLayout whose left and top padding act as
 * its coordinates, so children are added in drawing order: later elements appear above earlier
 * ones.
 */
public class WeatherTimeView extends FrameLayout
{
	private Context		mContext;
	/**
	 * Real device size, used as the target of every horizontal (1920) or vertical (1080) scaling
	 * call.
	 */
	private int			m_nDeviceWidth, m_nDeviceHeight;
	private int			mWidth, mHeight;
	private String		mTmpltId;
	private boolean		mbThumb;
	
	private ImageView	mivWeather, mivDate, mivTime;
	/**
	 * Bitmaps behind the three icons, kept only so uninit can recycle them.
	 */
	private	Bitmap		mbmpWeather, mbmpDate, mbmpTime;
	private TextViewPlus	mtvpWeather, mtvpDate, mtvpTime, mtvpCity;
	/**
	 * Storage root under which the font, default image and template resource folders are resolved.
	 */
	private String		msdCardPath;
	
	/**
	 * Set during group 0 when it has more than one text entry; once true it stays true for this
	 * instance.
	 */
	private boolean		mbNeedCityTvp = false;
	
	/**
	 * Creates no children; nothing is shown until initView runs.
	 */
	public WeatherTimeView(Context context, String sdCardPath)
	{
		super(context);
		
		mContext = context;
		msdCardPath = sdCardPath;
	}
	
	/**
	 * Returns without touching any field when weatherItem is null or has no groups. Each group's
	 * image and text lists must be non-null, because only their sizes are checked. Group index
	 * decides the role: 0 weather, 1 date, 2 time; groups past index 2 still get a background and
	 * text view, but no field keeps them.
	 */
	public void initView(int deviceW, int deviceH, int w, int h, TemplateWeatherItemData weatherItem, String tmpltId, boolean bThumb)
	{
		if(weatherItem != null)
		{
			if(weatherItem.arSubItemGroupData == null || weatherItem.arSubItemGroupData.size() == 0)
				return;
		}
		else
			return;
		
		// mTmpltId must be stored before loadIconImage runs below, since getImagePath builds
		// template resource paths from it.
		m_nDeviceWidth = deviceW;
		m_nDeviceHeight = deviceH;
		mWidth = w;
		mHeight = h;
		mTmpltId = tmpltId;
		mbThumb = bThumb;
		
		if(weatherItem != null)
		{
			if(weatherItem.arSubItemGroupData == null || weatherItem.arSubItemGroupData.size() == 0)
				return;
		}
		else
			return;
		
		for(int i = 0; i < weatherItem.arSubItemGroupData.size(); i ++)
		{
			SubItemGroupData subItemGroupData = weatherItem.arSubItemGroupData.get(i);
			
			if(subItemGroupData != null)
			{
				int width, height, left, top;
				
				//load background rect and color
				if(subItemGroupData.arSubItemImageData.size() >= 1)
				{
					// Image entry 0 is the group's background box; only its colour is applied, and
					// it has no bitmap.
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(0);
					if(subItemImageData != null)
					{
						width = YouFrameUtils.res_px2device_px(1920, subItemImageData.nWidth, m_nDeviceWidth);
						height = YouFrameUtils.res_px2device_px(1080, subItemImageData.nHeight, m_nDeviceHeight);
						
						FrameLayout floDummy = new FrameLayout(mContext);
						LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						// The wrapper is attached first and its child added after, so the
						// background sits beneath this group's icon and text.
						addView(floDummy, param);
						left = YouFrameUtils.res_px2device_px(1920, subItemImageData.nX, m_nDeviceWidth);
						top = YouFrameUtils.res_px2device_px(1080, subItemImageData.nY, m_nDeviceHeight);
						floDummy.setPadding(left, top, 0, 0);
						
						ImageView ivBack = new ImageView(mContext);
						LayoutParams param1 = new LayoutParams(width, height);
						floDummy.addView(ivBack, param1);
						if(subItemImageData.strBGColor != null)
						{
							ivBack.setBackgroundColor(Color.parseColor(subItemImageData.strBGColor));
						}
					}
				}
				
				//load icon image
				if(subItemGroupData.arSubItemImageData.size() >= 2)
				{
					// Image entry 1 is the icon; the matching ImageView field is created before
					// loadIconImage, which skips any index whose view is still null.
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(1);
					if(subItemImageData != null)
					{
						width = YouFrameUtils.res_px2device_px(1920, subItemImageData.nWidth, m_nDeviceWidth);
						height = YouFrameUtils.res_px2device_px(1080, subItemImageData.nHeight, m_nDeviceHeight);
						if(i == 0)
							mivWeather = new ImageView(mContext);
						else if(i == 1)
							mivDate = new ImageView(mContext);
						else if(i == 2)
							mivTime = new ImageView(mContext);
						
						FrameLayout floDummy = new FrameLayout(mContext);
						LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						addView(floDummy, param1);
						left = YouFrameUtils.res_px2device_px(1920, subItemImageData.nX, m_nDeviceWidth);
						top = YouFrameUtils.res_px2device_px(1080, subItemImageData.nY, m_nDeviceHeight);
						floDummy.setPadding(left, top, 0, 0);
						LayoutParams param = new LayoutParams(width, height);
						
						if(i == 0)
							floDummy.addView(mivWeather, param);
						else if(i == 1)
							floDummy.addView(mivDate, param);
						else if(i == 2)
							floDummy.addView(mivTime, param);
						
						loadIconImage(i, subItemImageData);
					}
				}
				
				//load text
				if(subItemGroupData.arSubItemTextData.size() >= 1)
				{
					// With a second text entry, the weather label shows only the temperature and
					// the city gets its own view further down.
					if(i == 0 && subItemGroupData.arSubItemTextData.size() > 1)
						mbNeedCityTvp	= true;
					
					SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(0);
					if(subItemTextData != null)
					{
						width = YouFrameUtils.res_px2device_px(1920, subItemTextData.nWidth, m_nDeviceWidth);
						height = YouFrameUtils.res_px2device_px(1080, subItemTextData.nHeight, m_nDeviceHeight);
						TextViewPlus tvp = new TextViewPlus(mContext);
						if(i == 0)
							mtvpWeather = tvp;
						else if(i == 1)
							mtvpDate = tvp;
						else if(i == 2)
							mtvpTime = tvp;
						
						if(subItemTextData.strStrokeColor != null && subItemTextData.fStrokeWidth > 0)
						{
							tvp.setStrokeWidth(subItemTextData.fStrokeWidth);
							tvp.setStrokeColor(subItemTextData.strStrokeColor);
						}
						
						tvp.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType, 
								subItemTextData.nFontStyle);
						
						// For center alignment, gravity only centres vertically; the horizontal
						// centring is done later by shifting the left padding once the text width
						// is known.
						if(subItemTextData.strAlign != null && subItemTextData.strAlign.equals("center") == true)
							tvp.setGravity(Gravity.CENTER_VERTICAL);
						else
							tvp.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));
						
						// Thumbnails use the scaled box height as it is, like the city text;
						// doubling it only made up for the second scaling.
						int objH = height;
						
						// Target glyph height is a percentage of the box height; for example a 100
						// px box with nFontSize 80 asks findActualFontSize for an 80 px font,
						// which is then converted to sp for setTextSize.
						int fontHeight = objH*subItemTextData.nFontSize/100;
						int fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType);
						tvp.setTextSize(YouFrameUtils.pixelsToSp(mContext, (float) fontsize));
						
						if(subItemTextData.strFontColor != null)
						{
							tvp.setTextColor(Color.parseColor(subItemTextData.strFontColor));
						}
						
						if(subItemTextData.strBGColor != null)
						{
							tvp.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));
						}
						
						if(subItemTextData.strShadowColor != null && subItemTextData.fShadowRadius > 0)
						{
							// Radius and both offsets are all scaled against the 1920 width, even
							// the vertical offset.
							tvp.setShadowLayer(
									YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowRadius, m_nDeviceWidth), 
									YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDX, m_nDeviceWidth), 
									YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDY, m_nDeviceWidth), 
									Color.parseColor(subItemTextData.strShadowColor));
						}
						// Single line keeps the measured width used for centring equal to the
						// drawn width.
						tvp.setSingleLine(true);
						
						// Without a city name, or with nTempFormat other than 0 or 1, the
						// template's own text is shown unchanged.
						String info = subItemTextData.strText;
						if(i == 0 && weatherItem.strCityName != null)
						{
							if(mbNeedCityTvp == true)
							{
								if(weatherItem.nTempFormat == 0)
									info = "0\uc9f8C";
								else if(weatherItem.nTempFormat == 1)
									info = "0\uc9f8F";
							}
							else
							{
								// No separate city view exists here, so the city name follows the
								// placeholder temperature after one space.
								if(weatherItem.nTempFormat == 0)
									info = "0\uc9f8C " + weatherItem.strCityName;
								else if(weatherItem.nTempFormat == 1)
									info = "0\uc9f8F " + weatherItem.strCityName;
							}
						}
						
						tvp.setText(info);
						
						FrameLayout floDummy = new FrameLayout(mContext);
						LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						addView(floDummy, param1);
						left = YouFrameUtils.res_px2device_px(1920, subItemTextData.nX, m_nDeviceWidth);
						top = YouFrameUtils.res_px2device_px(1080, subItemTextData.nY, m_nDeviceHeight);
						// Width is measured with the view's own paint after font and size are set,
						// so the set calls above must come first. Example: a 400 px box holding
						// text 150 px wide moves left by (400 - 150) / 2 = 125.
						if(info != null && subItemTextData.strAlign != null && subItemTextData.strAlign.equals("center") == true)
						{
							int nTextWidth = YouFrameFontUtils.getTextWidth(info, tvp.getPaint());
							left += (width - nTextWidth)/2;
						}
						
						floDummy.setPadding(left, top, 0, 0);
						LayoutParams param2 = new LayoutParams(width, height);
						floDummy.addView(tvp, param2);
					}
					
					if(i == 0 && mbNeedCityTvp == true)
					{
						// Text entry 1 styles the city label; it repeats the main text setup
						// except that it takes the box height directly and allows multiple lines.
						subItemTextData = subItemGroupData.arSubItemTextData.get(1);
						if(subItemTextData != null)
						{
							width = YouFrameUtils.res_px2device_px(1920, subItemTextData.nWidth, m_nDeviceWidth);
							height = YouFrameUtils.res_px2device_px(1080, subItemTextData.nHeight, m_nDeviceHeight);
							mtvpCity= new TextViewPlus(mContext);
							
							if(subItemTextData.strStrokeColor != null && subItemTextData.fStrokeWidth > 0)
							{
								mtvpCity.setStrokeWidth(subItemTextData.fStrokeWidth);
								mtvpCity.setStrokeColor(subItemTextData.strStrokeColor);
							}
							
							mtvpCity.setFont(msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType, 
									subItemTextData.nFontStyle);
							
							if(subItemTextData.strAlign != null && subItemTextData.strAlign.equals("center") == true)
								mtvpCity.setGravity(Gravity.CENTER_VERTICAL);
							else
								mtvpCity.setGravity(YouFrameUtils.getGravity(subItemTextData.strAlign));
							
							int fontHeight = height*subItemTextData.nFontSize/100;
							int fontsize = YouFrameFontUtils.findActualFontSize(fontHeight, msdCardPath + "/YouFrameDevice/Fonts/" + subItemTextData.strFontType);
							mtvpCity.setTextSize(YouFrameUtils.pixelsToSp(mContext, (float) fontsize));
							
							if(subItemTextData.strFontColor != null)
							{
								mtvpCity.setTextColor(Color.parseColor(subItemTextData.strFontColor));
							}
							
							if(subItemTextData.strBGColor != null)
							{
								mtvpCity.setBackgroundColor(Color.parseColor(subItemTextData.strBGColor));
							}
							
							if(subItemTextData.strShadowColor != null && subItemTextData.fShadowRadius > 0)
							{
								mtvpCity.setShadowLayer(
										YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowRadius, m_nDeviceWidth), 
										YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDX, m_nDeviceWidth), 
										YouFrameUtils.res_px2device_px(1920, subItemTextData.fShadowDY, m_nDeviceWidth), 
										Color.parseColor(subItemTextData.strShadowColor));
							}
							// Multi-line lets a long city name wrap inside its box, though the
							// centring below still uses the single-line text width.
							mtvpCity.setSingleLine(false);
							
							mtvpCity.setText(weatherItem.strCityName);
							
							FrameLayout floDummy = new FrameLayout(mContext);
							LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							addView(floDummy, param1);
							left = YouFrameUtils.res_px2device_px(1920, subItemTextData.nX, m_nDeviceWidth);
							top = YouFrameUtils.res_px2device_px(1080, subItemTextData.nY, m_nDeviceHeight);
							// City text is centred the same way, from its measured width against
							// the box width.
							if(weatherItem.strCityName != null && subItemTextData.strAlign != null && subItemTextData.strAlign.equals("center") == true)
							{
								int nTextWidth = YouFrameFontUtils.getTextWidth(weatherItem.strCityName, mtvpCity.getPaint());
								left += (width - nTextWidth)/2;
							}
							floDummy.setPadding(left, top, 0, 0);
							LayoutParams param = new LayoutParams(width, height);
							floDummy.addView(mtvpCity, param);
						}
					}
				}
			}
		}
		
		// Fills the date and time labels straight away, so they are not left holding the template
		// text until the first refresh.
		updateDateTime(weatherItem.nDateFormat, weatherItem.nTimeFormat);
	}
	
	/**
	 * Safe to call repeatedly: each bitmap is recycled once and its field cleared, and later calls
	 * find null.
	 */
	public void uninit()
	{
		if(mbmpWeather != null)
		{
			mbmpWeather.recycle();
			mbmpWeather = null;
		}
		
		if(mbmpDate != null)
		{
			mbmpDate.recycle();
			mbmpDate = null;
		}
		
		if(mbmpTime != null)
		{
			mbmpTime.recycle();
			mbmpTime = null;
		}
	}
	
	/**
	 * Each argument must be 0, 1 or 2, since both formatters are used without a null check. Date
	 * formats are year-month-day, month-day-year or day-month-year, each separated by dots; time
	 * formats are AM/PM marker first, AM/PM marker last (both 12-hour) or 24-hour "HH:mm".
	 */
	public void updateDateTime(int nDateFormat, int nTimeFormat)
	{
		SimpleDateFormat dateformatter = null;
		if(nDateFormat == 0)
		{
			String strDate = "yyyy.MM.dd";
			dateformatter = new SimpleDateFormat(strDate);
		}
		else if(nDateFormat == 1)
		{
			String strDate = "MM.dd.yyyy";
			dateformatter = new SimpleDateFormat(strDate);
		}
		else if(nDateFormat == 2)
		{
			String strDate = "dd.MM.yyyy";
			dateformatter = new SimpleDateFormat(strDate);
		}
		
		SimpleDateFormat timeformatter = null;
		if(nTimeFormat == 0)
		{
			String strTime = "aa hh:mm";
			timeformatter = new SimpleDateFormat(strTime);
		}
		else if(nTimeFormat == 1)
		{
			String strTime = "hh:mm aa";
			timeformatter = new SimpleDateFormat(strTime);
		}
		else if(nTimeFormat == 2)
		{
			String strTime = "HH:mm";
			timeformatter = new SimpleDateFormat(strTime);
		}
		
		// Both strings come from the same instant, so date and time cannot fall on either side of
		// midnight.
		Date rightNow = new Date(System.currentTimeMillis());
		String dateString = dateformatter.format(rightNow);
		String timeString = timeformatter.format(rightNow);
		
		// Labels are null when their group had no text entry, or when initView returned early.
		if(mtvpDate != null)
			mtvpDate.setText(dateString);
		if(mtvpTime != null)
			mtvpTime.setText(timeString);
	}
	
	/**
	 * ivIdx matches the group index; when loading fails, the bitmap field and the image view are
	 * both left unchanged.
	 */
	private void loadIconImage(int ivIdx, SubItemImageData subItemImageData)
	{
		if(subItemImageData == null || subItemImageData.strSrcUrl == null)
			return;
		
		Bitmap bm = YouFrameUtils.loadBitmap(getImagePath(subItemImageData.strSrcUrl, subItemImageData.nIsDefault), false);
		BitmapDrawable		drawable = null;
		
		if(bm != null)
		{
			drawable = new BitmapDrawable(getResources(), bm);
			
			// The bitmap is kept in a field so uninit can recycle it.
			if(ivIdx == 0)
				mbmpWeather = bm;
			else if(ivIdx == 1)
				mbmpDate	= bm;
			else if(ivIdx == 2)
				mbmpTime	= bm;
		}
		
		if(drawable != null)
		{
			drawable.setFilterBitmap(true);
			drawable.setAntiAlias(true);
			drawable.setDither(true);
			
			if(ivIdx == 0 && mivWeather != null)
				mivWeather.setImageDrawable(drawable);
			else if(ivIdx == 1 && mivDate != null)
				mivDate.setImageDrawable(drawable);
			else if(ivIdx == 2 && mivTime != null)
				mivTime.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Returns null for a null filename. Default images (isDefault 1) come from the shared default
	 * folder. Other images are looked up first under the working Temp copy of the template and
	 * otherwise under SaveTemplate, and that second path is returned without checking that it
	 * exists.
	 */
	private String getImagePath(String filename, int isDefault)
	{
		String imgPath;
		
		if(filename == null)
		{
			imgPath = null;
		}
		else
		{
			if(isDefault == 1)
			{
				imgPath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + filename;
			}
			else
			{
				imgPath = msdCardPath + "/YouFrameDevice/Temp/" + mTmpltId + "/resource/" + filename;
				if(YouFrameUtils.FileExists(imgPath) == false)
				{
					imgPath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTmpltId + "/resource/" + filename;
				}
			}
		}
		
		return imgPath;
	}
}
