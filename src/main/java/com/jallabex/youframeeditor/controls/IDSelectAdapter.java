/*
 * Renders a list of IDSelectData entries for a selection popup. The layout, thumbnail and text of
 * each row depend on the integer popup type passed to the constructor. Below SDK 11 each row is a
 * plain TextView built on every call. Otherwise a layout is inflated or reused, then filled with a
 * thumbnail, a title and a radio-style check mark. getView stores the parent and gives each row
 * its position as view id, which applyCheckChange needs before it can find a row and set its check
 * state.
 */
package com.jallabex.youframeeditor.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.IDSelectData;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class IDSelectAdapter extends BaseAdapter
{
	private Context mContext = null;
	private ArrayList<IDSelectData> marIdData = null;
	/**
	 * 211 appends a video count, 215 and 222 use the page layout with a subtitle, 226 shows a
	 * folder icon without a check mark, and other values use the user layout.
	 */
	private int mPopupType = 0;
	
	/**
	 * Holds the latest parent given to getView and stays null until a row has been rendered, so
	 * applyCheckChange does nothing before then.
	 */
	private ViewGroup mParent = null;
	
	public IDSelectAdapter(Context context, ArrayList<IDSelectData> arIdData, int opt)
	{
		mContext = context;
		marIdData = arIdData;
		mPopupType = opt;
	}
	@Override
	public int getCount()
	{
		return marIdData == null? 0 : marIdData.size();
	}

	@Override
	public Object getItem(int position)
	{
		// A null list or an out-of-range position yields null, which getView renders as an empty
		// title.
		return marIdData != null && position >= 0 && position < marIdData.size()?
				marIdData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		mParent = parent;
		
		// This path ignores convertView, so rows are never recycled.
		if (Build.VERSION.SDK_INT < 11)
		{
			IDSelectData data = (IDSelectData) getItem(position);
			String tex = "";
			if (data != null)
			{
				tex = data.item_title;
				// popup type 211 shows playlists with their video count
				if (mPopupType == 211)
					tex += "   ("+data.item_value+" "+
							mContext.getString(data.item_value>1?R.string.video_cnts:R.string.video_cnt)+")";
				
				// Upload-video entries replace the whole composed text. Title "Clips" with
				// item_value 3 first becomes "Clips   (3 " plus the plural string plus ")".
				if ((mPopupType == 211) && 
					(data.item_id != null && data.item_id.startsWith("upload_video")))
					tex = mContext.getString(R.string.upload_video);
			}
			TextView tve = new TextView(mContext);
			
			tve.setText(tex);
			tve.setTextColor(0xFF646464);
			tve.setId(position);
			tve.setTextSize(18);
			tve.setPadding(10, 10, 10, 10);
			convertView = tve;
		}
		else
		{
			// The layout is chosen only when inflating, so a recycled view keeps the layout it was
			// built with.
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
										  Context.LAYOUT_INFLATER_SERVICE);
				int nId = R.layout.user_select_li;
				if (mPopupType == 211)
					nId = R.layout.pl_select_li;
				else if (mPopupType == 215 ||
						mPopupType == 222)
					nId = R.layout.page_select_li;
				
				// If inflation fails, convertView stays null and null is returned as the row.
				try
				{
					convertView = inflater.inflate(nId, parent, false);
				}
				catch (Exception e) {};
			}

			if (convertView != null)
			{
				// Initialised lazily so the image loader exists before thumbnails are requested.
				if (!SlideTagManager.getInstance().isInited())
					SlideTagManager.getInstance().init(mContext);
				
				IDSelectData data = (IDSelectData) getItem(position);
				
				boolean bLoadMore = false;
				// A "load_more" entry gets no thumbnail, count or check mark, and its text is
				// centered.
				if (mPopupType == 211 &&
					data != null && (data.item_id != null) && data.item_id.equals("load_more"))
					bLoadMore = true;
				
				ImageView imgv = (ImageView) convertView.findViewById(R.id.id_select_thumb);
				if (imgv != null && data != null)
				{
					imgv.setVisibility(bLoadMore? View.GONE:View.VISIBLE);
					// Checked in order: upload icon, remote URL, then a fallback for the type.
					// Other types without a URL keep the image the recycled view already had.
					if (data.item_id != null && data.item_id.startsWith("upload_video"))
					{
						imgv.setImageResource(R.drawable.video_play_cover);
					} else if (!YouFrameUtils.isEmpty(data.thumb_url))
					{
						SlideTagManager.getInstance().mImageLoader.get(data.thumb_url, imgv,
								mPopupType==211? 1:0);
					} else if (mPopupType == 211)
					{
						imgv.setImageResource(R.drawable.youtube);
					} else if (mPopupType == 226)
					{
						imgv.setImageResource(R.drawable.gd_folder);
						FrameLayout flo = (FrameLayout) convertView.findViewById(R.id.flo_select_thumb);
						if (flo != null)
							flo.setBackgroundColor(0);
					}
				}
				
				CheckedTextView chktv = (CheckedTextView) convertView.findViewById(R.id.id_select_text);
				String tex = "";
				if (data != null)
				{
					tex = data.item_title;
					if (mPopupType == 211 && !bLoadMore)
					{
						tex += "   ("+data.item_value+" "+
							   mContext.getString(data.item_value>1?R.string.video_cnts:R.string.video_cnt)+")";
						if ((data.item_id != null && data.item_id.startsWith("upload_video")))
							tex = mContext.getString(R.string.upload_video);
					}
				}
				chktv.setText(tex);
				chktv.setTextColor(0xFF646464);
				String rscname = "btn_radio_holo_light";
				// The framework radio drawable is found by name, and a result of 0 clears the
				// check mark.
				int id = Resources.getSystem().
											getIdentifier(rscname, "drawable", "android");

				chktv.setCheckMarkDrawable(bLoadMore? 0:id);
				// This call overrides the previous one, and it also hides the check mark for type
				// 226.
				chktv.setCheckMarkDrawable(bLoadMore || mPopupType==226? 0:id);
				chktv.setGravity(bLoadMore? Gravity.CENTER :
										    Gravity.LEFT | Gravity.CENTER_VERTICAL);
				if (mPopupType == 215 ||
					mPopupType == 222)
				{
					TextView tvsub = (TextView) convertView.findViewById(R.id.id_sub_text);
					tvsub.setText(data.item_info);
				}
				// applyCheckChange finds this row through this id.
				convertView.setId(position);
			}
		}
		
		return convertView;
	}
	
	public void applyCheckChange(int position, boolean bEnabled)
	{
		if (mParent != null)
		{
			// Only a view currently carrying this position as its id is found.
			View lv = mParent.findViewById(position);
			if (lv != null)
			{
				CheckedTextView ctv = (CheckedTextView) lv.findViewById(R.id.id_select_text);
				if (ctv != null)
					ctv.setChecked(bEnabled);
			}
		}
	}
}
