package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import com.jallabex.youframeeditor.controls.GridItemView2;
import com.jallabex.youframeeditor.data.FontData;
import com.jallabex.youframeeditor.data.TemplateGroupData;
import com.jallabex.youframeeditor.data.TemplateTypeData;
import com.jallabex.youframeeditor.data.ViewerFileData;
import com.jallabex.youframeeditor.data.YouTubeVideoData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import java.util.ArrayList;

/**
 * Activity holding a grid adapter for slides, groups, files, fonts and videos, plus the worker
 * threads that fill in its thumbnails.
 */
public class TagSlideManagementActicity extends Activity {

	private boolean mbLandscape = false;
	private String mLocale;
	private int mnWidth;
	private int mnSelectedTab = 0;
	private int mnSlideSort = 0;
	private ArrayList<String> marTmpltId;
	private boolean mStopThread = false;
	private boolean mnThumbThreadRunning = false;
	
	private int mnValidThumbCount = 0;
	
	ArrayList<ThumbnailItem> marThumbnailItem = new ArrayList<ThumbnailItem>();
	private boolean mbThumbnailMakeThreadRunning = false;
	
	/**
	 * Keeps several parallel lists. getCount() follows arBitmaps, so every add must also grow the
	 * bitmap and check lists by one slot, which addSubItem() does. Index i in arBitmaps,
	 * arBitmaps2 to arBitmaps4 and arChecked all refer to the same grid cell.
	 */
	class TemplateSlideAdapter extends BaseAdapter {
		
		private Context maincon;
		private ArrayList<TemplateGroupData> arGroupItems;
		private ArrayList<String> arGpDisplay;
		private ArrayList<TemplateTypeData> arSlideItems;
		private ArrayList<ViewerFileData> arViewerFileItems;
		private ArrayList<FontData> arFontItems;
		private ArrayList<YouTubeVideoData> arYouTubeVideoItems;
		private ArrayList<Bitmap> arBitmaps;
		private ArrayList<Bitmap> arBitmaps2;
		private ArrayList<Bitmap> arBitmaps3;
		private ArrayList<Bitmap> arBitmaps4;
		private ArrayList<Integer> arChecked;
		private int mcell_width;
		private int mcell_height;
		
		private int mdisplay_width;
		private float mDensity;
		private int mPageType;
		/**
		 * Copied from the activity field when the adapter is built. Later changes to mnWidth do
		 * not change this value or the cell size.
		 */
		private int deviceW = mnWidth;
		
		private int mnLastBmpAddedIdx = -1;
		
		public TemplateSlideAdapter(Context c, int pagetype, int display_width, float density) {
			maincon = c;
			mPageType = pagetype;
			mdisplay_width = display_width;
			mDensity = density;
			mcell_width =  getCurrentVlaue(mbLandscape ? 429 : 351, deviceW);
			// Cell height keeps a fixed ratio to the width. For example, a width of 100 gives
			// (int)(146.62) = 146.
			mcell_height =  (int)(mcell_width * 1.4662005f);
			arGroupItems = new ArrayList<TemplateGroupData>();
			arGpDisplay = new ArrayList<String>();
			arSlideItems = new ArrayList<TemplateTypeData>();
			arViewerFileItems = new ArrayList<ViewerFileData>();
			arFontItems = new ArrayList<FontData>();
			arYouTubeVideoItems = new ArrayList<YouTubeVideoData>();
			arBitmaps = new ArrayList<Bitmap>();
			arBitmaps2 = new ArrayList<Bitmap>();
			arBitmaps3 = new ArrayList<Bitmap>();
			arBitmaps4 = new ArrayList<Bitmap>();
			arChecked = new ArrayList<Integer>();
		}
		
		public void setPageType( int pagetype )
		{
			mPageType = pagetype;
		}
		
		public void insertItemAt( int idx, TemplateTypeData itemdata )
		{
			// if idx < 0 or idx >= size then append item.
			if( arSlideItems != null )
			{
				if(idx >= 0 && idx < arSlideItems.size())
					arSlideItems.add(idx, itemdata);
				else
					arSlideItems.add(itemdata);
			}
			if (arBitmaps != null && idx >= 0 && idx < arSlideItems.size()) {
				arBitmaps.add(idx, null);
			}
			if (arChecked != null && idx >= 0 && idx < arSlideItems.size()) {
				arChecked.add(idx, 0);
			}
		}
		
		/**
		 * Removes the same index from the slide, primary bitmap and check lists so they stay
		 * aligned. arBitmaps2 to arBitmaps4 are left unchanged. Out-of-range indexes are ignored
		 * for each list separately.
		 */
		public void removeAt( int idx )
		{
			if( arSlideItems != null && idx >= 0 && idx < arSlideItems.size())
				arSlideItems.remove(idx);
			if (arBitmaps != null && idx >= 0 && idx < arBitmaps.size()) {
				arBitmaps.remove(idx);
			}
			if (arChecked != null && idx >= 0 && idx < arChecked.size()) {
				arChecked.remove(idx);
			}
		}
		
		public void addItem( TemplateGroupData itemdata )
		{
			if( arGroupItems != null )
				arGroupItems.add(itemdata);
			addSubItem();
		}
		
		public void addGpDisplayString( String sDsp)
		{
			if( arGpDisplay != null )
				arGpDisplay.add(sDsp);
		}
		
		public void setGpDisplayString( int idx, String sDsp)
		{
			if( arGpDisplay != null && idx >= 0 && idx < arGpDisplay.size() )
				arGpDisplay.set(idx, sDsp);
		}
		
		public void addItem( TemplateTypeData itemdata )
		{
			if( arSlideItems != null )
				arSlideItems.add(itemdata);
			addSubItem();
		}
		
		public void addItem( ViewerFileData itemdata )
		{
			if( arViewerFileItems != null )
				arViewerFileItems.add(itemdata);
			addSubItem();
		}
		
		public void addItem( FontData itemdata )
		{
			if( arFontItems != null )
				arFontItems.add(itemdata);
			addSubItem();
		}
		
		public void addItem( YouTubeVideoData itemdata )
		{
			if( arFontItems != null )
				arYouTubeVideoItems.add(itemdata);
			addSubItem();
		}

		/**
		 * Adds one empty slot to each of the four bitmap lists and one unchecked (0) entry. Each
		 * addItem overload calls this once so getCount() grows by exactly one per item.
		 */
		public void addSubItem()
		{
			if( arBitmaps != null)
				arBitmaps.add(null);
			if( arBitmaps2 != null)
				arBitmaps2.add(null);
			if( arBitmaps3 != null)
				arBitmaps3.add(null);
			if( arBitmaps4 != null)
				arBitmaps4.add(null);
			if( arChecked != null)
				arChecked.add(0);
		}
		
		/**
		 * The count comes from the bitmap slots, not from any data list, so the grid length stays
		 * equal to the number of addItem calls since the last release.
		 */
		public int getCount()
		{
			return arBitmaps != null ? arBitmaps.size() : 0;
		}
		
		/**
		 * Counts only entries equal to 1. Any other stored value counts as unchecked, which
		 * matches getView, where only 1 shows as checked.
		 */
		public int getCheckedCount()
		{
			int cnt = 0;
			if( arChecked != null )
			{
				for( int i=0;i<arChecked.size();i++ )
					if( arChecked.get(i) == 1 )
						cnt++;
			}
			
			return cnt;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Group pages, and pages 789 or 802 when mnSlideSort is 1, index into the group list.
		 * Every other page indexes into the slide list. An out-of-range index returns null.
		 */
		public Object getItem( int idx )
		{
			if( mPageType == 512 || (mPageType == 789 && mnSlideSort == 1) || (mPageType == 802 && mnSlideSort == 1) )
			{
				if( arGroupItems != null && idx >= 0 && idx < arGroupItems.size() )
					return arGroupItems.get(idx);
				else
					return null;
			}
			else
			{
				if( arSlideItems != null && idx >= 0 && idx < arSlideItems.size() )
					return arSlideItems.get(idx);
				else
					return null;
			}
		}
		
		public YouTubeVideoData getYouTubeDataItem( int idx )
		{
			if( arGpDisplay != null && idx >= 0 && idx < arYouTubeVideoItems.size() )
				return arYouTubeVideoItems.get(idx);
			else
				return null;
		}
		
		public String getGpDisplayStringAt( int idx )
		{
			if( arGpDisplay != null && idx >= 0 && idx < arGpDisplay.size() )
				return arGpDisplay.get(idx);
			else
				return null;
		}
		
		public ViewerFileData getFileDataItem( int idx )
		{
			if( arViewerFileItems != null && idx >= 0 && idx < arViewerFileItems.size() )
				return arViewerFileItems.get(idx);
			else
				return null;
		}
		
		public FontData getFontDataItem( int idx )
		{
			if( arFontItems != null && idx >= 0 && idx < arFontItems.size() )
				return arFontItems.get(idx);
			else
				return null;
		}
		
		public int getCurAddedBmpSize()
		{
			return 0;
		}
		
		public Bitmap getBitmapAt( int idx )
		{
			if( arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
				return arBitmaps.get(idx);
			else
				return null;
		}
		
		/**
		 * Records the index of the most recent successful store. Out-of-range calls change neither
		 * the list nor the index.
		 */
		public void setBitmapAt( int idx, Bitmap bitmap )
		{
			if( arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
			{
				arBitmaps.set(idx, bitmap);
				mnLastBmpAddedIdx = idx;
			}
		}
		
		/**
		 * thumbidx selects one of the four per-cell thumbnail lists (0 to 3). Any other value, or
		 * an out-of-range idx, yields null.
		 */
		public Bitmap getGpBitmapAt( int idx, int thumbidx )
		{
			if( thumbidx == 0 && arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
				return arBitmaps.get(idx);
			else if( thumbidx == 1 && arBitmaps2 != null && idx >= 0 && idx < arBitmaps2.size() )
				return arBitmaps2.get(idx);
			else if( thumbidx == 2 && arBitmaps3 != null && idx >= 0 && idx < arBitmaps3.size() )
				return arBitmaps3.get(idx);
			else if( thumbidx == 3 && arBitmaps4 != null && idx >= 0 && idx < arBitmaps4.size() )
				return arBitmaps4.get(idx);
			else
				return null;
		}
		
		/**
		 * Uses the same 0 to 3 selection as getGpBitmapAt. A bad thumbidx or idx is silently
		 * ignored.
		 */
		public void setGpBitmapAt( int idx, int thumbidx, Bitmap bitmap )
		{
			if( thumbidx == 0 && arBitmaps != null && idx >= 0 && idx < arBitmaps.size() )
				arBitmaps.set(idx, bitmap);
			else if( thumbidx == 1 && arBitmaps2 != null && idx >= 0 && idx < arBitmaps2.size() )
				arBitmaps2.set(idx, bitmap);
			else if( thumbidx == 2 && arBitmaps3 != null && idx >= 0 && idx < arBitmaps3.size() )
				arBitmaps3.set(idx, bitmap);
			else if( thumbidx == 3 && arBitmaps4 != null && idx >= 0 && idx < arBitmaps4.size() )
				arBitmaps4.set(idx, bitmap);
		}
		
		/**
		 * Returns 0 (unchecked) for an out-of-range index, so callers need no bounds check.
		 */
		public int getCheckedAt( int idx )
		{
			if( arChecked != null && idx >= 0 && idx < arChecked.size() )
				return arChecked.get(idx);
			else
				return 0;
		}
		
		public void setCheckedAt( int idx, int value )
		{
			if( arChecked != null && idx >= 0 && idx < arChecked.size() )
			{
				arChecked.set(idx, value);
			}
		}
		
		/**
		 * Empties every list, so getCount() becomes 0. Non-null bitmaps are recycled before the
		 * lists are cleared. A recycled bitmap can no longer be drawn, so no view may still be
		 * showing one after this call. mnLastBmpAddedIdx returns to its "none" value of -1.
		 */
		public void releaseAdapter()
		{
			if( arGroupItems != null )
				arGroupItems.clear();
			if( arGpDisplay != null )
				arGpDisplay.clear();
			if( arSlideItems != null )
				arSlideItems.clear();
			if( arViewerFileItems != null )
				arViewerFileItems.clear();
			if( arYouTubeVideoItems != null )
				arYouTubeVideoItems.clear();
			if( arFontItems != null )
				arFontItems.clear();
			if( arChecked != null )
				arChecked.clear();
			if( arBitmaps != null )
			{
				for( int i=0;i<arBitmaps.size();i++ )
				{
					Bitmap bitmap = arBitmaps.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps.clear();
			}
			if( arBitmaps2 != null )
			{
				for( int i=0;i<arBitmaps2.size();i++ )
				{
					Bitmap bitmap = arBitmaps2.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps2.clear();
			}
			if( arBitmaps3 != null )
			{
				for( int i=0;i<arBitmaps3.size();i++ )
				{
					Bitmap bitmap = arBitmaps3.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps3.clear();
			}
			if( arBitmaps4 != null )
			{
				for( int i=0;i<arBitmaps4.size();i++ )
				{
					Bitmap bitmap = arBitmaps4.get(i);
					if( bitmap != null )
					{
						bitmap.recycle();
					}
				}
				arBitmaps4.clear();
			}
			mnLastBmpAddedIdx = -1;
		}

		public View getView(int position, View convertview, ViewGroup parent) {
			
			boolean bFolder = false;
			if( mPageType == 512 )
				bFolder = true;
			else if( mPageType == 789 || mPageType == 802 )
			{
				if( (mnSelectedTab == 0 && mnSlideSort == 1) || 
					(mnSelectedTab == 1) ||
					(mnSelectedTab == 2) ||
					(mnSelectedTab == 5) ||
					(mnSelectedTab == 6) )
				{
					// On tab 6 the folder layout depends on each item: a play list is shown as a
					// folder, a single video is not.
					if( mnSelectedTab == 6 )
					{
						if( arYouTubeVideoItems.get(position).youtube_play_list == 1 )
							bFolder = true;
						else
							bFolder = false;
					}
					else
						bFolder = true;
				}
				else
				{
					bFolder = false;
				}
			}
			boolean bGroupThumbnail = isGroupThumbnailNeeded( position );
			boolean bHideCheck = false;
			if( mPageType == 789 && mnSelectedTab == 5 )
				bHideCheck = true;
			
			GridItemView2 giv = null;
			if( convertview != null )
				giv = (GridItemView2)convertview;

			// A recycled view is reused only when its folder layout and checkbox visibility match
			// this cell. Otherwise a new view is built, because those are fixed when the view is
			// constructed.
			if( giv == null || giv.isMySlideFolder() != bFolder || giv.isHideCheckBox() != bHideCheck )
			{
				if( !bFolder )
					giv = new GridItemView2(maincon, mPageType, mnWidth, mDensity, mcell_width, mcell_height, mbLandscape, bGroupThumbnail, bHideCheck);
				else
					giv = new GridItemView2(maincon, mPageType, mnWidth, mDensity, mcell_width, mcell_height, true, position, mbLandscape, bGroupThumbnail, bHideCheck);
			}
			if( bFolder )
				giv.setFolderIdx(position);
			
			giv.setGroupThumb(bGroupThumbnail);
			if( mnSelectedTab == 0 )
			{
				if( mPageType == 512 )
				{
					TemplateGroupData item = (TemplateGroupData)adapter.getItem(position);
					if( item != null )
						giv.showUpdateReleased( isUpdateReleased(item.nGroupID ));
					String title = "";
					if( position < arGpDisplay.size() )
						title = arGpDisplay.get(position);
					
					giv.setTitle(title);
				}
				else if( mnSlideSort == 1 && (mPageType == 789 || mPageType == 802) )
				{
					giv.setVisibility(View.VISIBLE);
					String title = "";
					if( position < arGpDisplay.size() )
						title = arGpDisplay.get(position);
					
					giv.setTitle(title);
				}
				else if( mnSlideSort == 0 || mPageType == 528 || mPageType == 790 || mPageType == 803 )
				{
					TemplateTypeData item = (TemplateTypeData)adapter.getItem(position);
					if( item != null )
					{
						// placeholder entries stay hidden
						if( item.nTemplateGroup == 998 || item.nTemplateType == 998 )
						{
							giv.setVisibility(View.INVISIBLE);
							// Returns before the thumbnail, scale type, check state and id are
							// set, so a hidden placeholder keeps whatever its reused view last
							// held.
							return giv;
						}
						else
							giv.setVisibility(View.VISIBLE);
						
						if( mPageType == 528 )
						{
							giv.showTemplateIcon( item.nTemplateGroup == 999 ? false : true );
						}
						String sTitle = item.TemplateNameEng;

						if( mPageType == 528 )
						{
							// Only page 528 switches to the Korean name, and only when the locale
							// string is exactly "kor".
							if( mLocale.equals( "kor") )
								sTitle = item.TemplateNameKor;
						}
						sTitle = YouFrameUtils.convertXmlString(sTitle);
						giv.setTitle(sTitle );
	
						if( item.nTemplateGroup == 999 )
						{
							giv.setStepInfo( getActualTmpltStep( item.nTemplateType, item.nTemplateSteps ) );
							String title = "";
							if( position < marTmpltId.size() )
								title = marTmpltId.get(position);
							giv.setDateInfo(title);
						}
						else
							giv.setStepInfo(item.nTemplateSteps);
					}
				}
			}
			else if( mnSelectedTab == 1 || mnSelectedTab == 2 )
			{
				ViewerFileData item = (ViewerFileData)adapter.getFileDataItem(position);
				if( item != null )
				{
					giv.setVisibility(View.VISIBLE);
					
					if( mPageType == 789 || mPageType == 802 )
					{
						String title = "";
						if( position < arGpDisplay.size() )
							title = arGpDisplay.get(position);
						
						giv.setTitle(title);
					}
					else
					{
						String title = item.file_name;
						
						title = YouFrameUtils.convertXmlString(title);
						giv.setTitle(title);
						
						if( mPageType == 789 || mPageType == 790 )
						{
							// Integer division truncates the byte count. For example, 2047 bytes
							// shows as "1KB".
							giv.setInfo01( new StringBuilder(Long.toString(YouFrameUtils.getSafeLong(item.file_info_01)/1024)).append("KB").toString() );
							giv.setInfo02( "" );
						}
						else
						{
							giv.setInfo01( item.file_info_01 );
							
							if( mnSelectedTab == 2 )
								giv.setInfo02( "" );
							else
								giv.setInfo02( item.file_info_02 );
						}
					}
				}
			}
			else if( mnSelectedTab == 6 )
			{
				YouTubeVideoData item = (YouTubeVideoData)adapter.getYouTubeDataItem(position);
				if( item != null )
				{
					if( item.youtube_play_list == 0 )
					{
						giv.setTitle(item.youtube_title);
						// Splits the play time in seconds into two-digit fields. For example, 3725
						// seconds gives 01:02:05. Hours above 99 simply show more digits.
						int h = item.youtube_play_time / 3600;
						int m = (item.youtube_play_time %3600) / 60;
						int s = (item.youtube_play_time %3600) % 60;
						giv.setInfo01( new StringBuilder().append(h <= 9 ? "0" + h : h).append(":").append(m <= 9 ? "0" + m : m).append(":").append(s <= 9 ? "0" + s : s).toString() );
					}
					else
					{
						// For a play list, the number in parentheses is youtube_play_time shown
						// without any conversion.
						giv.setTitle(new StringBuilder(String.valueOf(item.youtube_title)).append(" (").append(item.youtube_play_time).append(")").toString());
					}
					
				}
			}
			else if( mnSelectedTab == 4 )
			{
				FontData item = (FontData)adapter.getFontDataItem(position);
				if( item != null )
				{
					giv.setVisibility(View.VISIBLE);
					giv.setTitle(item.msFontTitle);
					giv.setFontFileSize(item.msFileSize);
					giv.setFontFileDate(item.msFileDate);
				}
			}
			else if( mnSelectedTab == 5 )
			{
				ViewerFileData item = (ViewerFileData)adapter.getFileDataItem(position);
				if( item != null )
				{
					giv.setVisibility(View.VISIBLE);
					giv.setTitle(item.file_info_01);
					giv.setInfo01( item.file_info_02 );
				}
			}

			if( bGroupThumbnail )
			{
				giv.setThumbnailBitmap( getGpBitmapAt(position, 0), 0 );
				giv.setThumbnailBitmap( getGpBitmapAt(position, 1), 1 );
				giv.setThumbnailBitmap( getGpBitmapAt(position, 2), 2 );
				giv.setThumbnailBitmap( getGpBitmapAt(position, 3), 3 );
			}
			else
				giv.setThumbnailBitmap( getValidBitmap(position) );
			
			// Video thumbnails fill the cell and are cropped. All other thumbnails are fitted
			// whole inside it.
			giv.setThumbnailScaleType( mnSelectedTab == 6 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE );

			giv.setChecked( getCheckedAt(position) == 1 );

			// The view id is set to the position so click handling can map a view back to its
			// cell.
			giv.setId(position);
			return giv;
		}
		
	}
	
	private TemplateSlideAdapter adapter;
	
	/**
	 * One queued thumbnail request: the cell index plus the two flags passed on to
	 * onThumbnailMakeThread.
	 */
	private class ThumbnailItem
	{
		public int idx = 0;
		public boolean check_cnt = false;
		public boolean thumb_request = false;
		
		ThumbnailItem( int nIndex, boolean bCheckCnt, boolean bRequestThumb )
		{
			idx = nIndex;
			check_cnt = bCheckCnt;
			thumb_request = bRequestThumb;
		}
	}

	class ThumbnailThread extends Thread
	{
		@Override
		public void run()
		{
			// The flag is true only while MakeThumbnail() runs on this thread.
			mnThumbThreadRunning = true;
			MakeThumbnail();
			mnThumbThreadRunning = false;
		}
	}
	
	/**
	 * Drains marThumbnailItem from the front until it is empty or mStopThread is set. Queue access
	 * and the running flag are guarded by the activity's monitor, so producers must lock the same
	 * object.
	 */
	private class ThumbnailMakeThread extends Thread
	{
		@Override
		public void run()
		{
			while(!mStopThread) 
			{
				ThumbnailItem item = null;
				
				synchronized(TagSlideManagementActicity.this)
				{
					if( marThumbnailItem.size() == 0 )
					{
						// Clears the flag under the same lock as the empty check. A producer that
						// then finds the flag false knows no consumer remains and must start a new
						// thread.
						mbThumbnailMakeThreadRunning = false;
						return;
					}
					item = marThumbnailItem.get(0);
					marThumbnailItem.remove(0);
				}
				
				if( item == null )
					continue;

				int nLast = mnValidThumbCount;
				// Runs outside the lock so producers can keep queuing while a thumbnail is built.
				// The count is sampled first to detect whether this call added a valid thumbnail.
				onThumbnailMakeThread(item.idx, item.check_cnt, item.thumb_request);
				
				if( !mStopThread )
				{
					// Recycles only when this request changed the count, more than 70 thumbnails
					// are held, and the index is not 0.
					if( item.idx != 0 && nLast != mnValidThumbCount && mnValidThumbCount > 70 )
					{
						recycleThumbnail(item.idx);
					}
				}
				else
				{
					// A stop request ends the loop at once and leaves any queued items
					// unprocessed.
					synchronized(TagSlideManagementActicity.this) {

						mbThumbnailMakeThreadRunning = false;
					}
				
					return;
				}
			}
			
			synchronized(TagSlideManagementActicity.this) {
				mbThumbnailMakeThreadRunning = false;
			}
		}
	}
	
	private class YouTubeListRefreshRunnable implements Runnable
	{
		public void run()
		{
			// Only posts message 3 to m_ParsingHandler, so the refresh itself runs on that
			// handler's thread.
			m_ParsingHandler.sendEmptyMessage(3);
		}
	}
}
