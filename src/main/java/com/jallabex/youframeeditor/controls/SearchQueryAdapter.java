/*
 * Shows a list of query strings, one row each, in one of two row styles chosen by nType. With type
 * 999 the connected-wall layout is used, and its remove and edit buttons do nothing themselves:
 * they post messages to the handler given to setNotifyHandler. With any other type, the remove
 * button deletes the entry and rewrites the YouTube query list in the SnsBoard shared preferences.
 * The string list is the caller's own list, so removals change it for the caller too.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class SearchQueryAdapter extends BaseAdapter {

	private Context mContext = null;	
	
	/**
	 * Held by reference; removePlayList removes entries from this same list.
	 */
	private ArrayList<String> marSearchString = null;
	
	private int mType = 0;
	
	private View mView = null;	
	private Bitmap[] mBmpCheck = null;
	
	/**
	 * One check flag per string, each 0 at construction; it is sized once from the list given
	 * then, and an index outside it reads as 0.
	 */
	private ArrayList<Integer> arChecked;
	
	private Handler mNotifyHandler = null;
	
	
	/**
	 * arSearchString must not be null, since the loop reads its size.
	 */
	public SearchQueryAdapter(Context context, ArrayList<String> arSearchString, int nType) {
		super();
		
		this.mContext = context;
		this.marSearchString = arSearchString;
		this.mType = nType;
		
		arChecked = new ArrayList<Integer>();
		
		for(int nIdx = 0; nIdx < marSearchString.size(); nIdx++){
			arChecked.add(0);
		}
	}
	
	public void setNotifyHandler(Handler handler){
		mNotifyHandler = handler;
	}

	@Override
	public int getCount() {
		return marSearchString == null ? 0 : marSearchString.size();
	}

	@Override
	public Object getItem(int position) {
		return marSearchString != null && position >= 0 && position < marSearchString.size() ? marSearchString.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean setRemoveList(){
		return false;		
	}	
	
	public int getCheckedAt(int nIdx){
		if(nIdx >= 0 && nIdx < arChecked.size())
			return arChecked.get(nIdx);
		else
			return 0;
	}
	
	public void setCheckedAt(int nIdx, int nVal){
		if(nIdx >= 0 && nIdx < arChecked.size())
			arChecked.set(nIdx, nVal);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// mView is a field shared by every getView call, so it only holds the last row handed out.
		mView = convertView;
			
		if (mView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With type 999 the connected_wall_add_item layout is used, which must contain
			// img_edit for the edit block below; other types use popup_search_query_list.
			mView = inflater.inflate(this.mType == 999?R.layout.connected_wall_add_item:R.layout.popup_search_query_list, parent, false);
		}
		
		if (mView != null) {
			TextView tv = (TextView) mView.findViewById(R.id.search_text);
			tv.setTextColor(0xFF646464);
			
			tv.setText(marSearchString.get(position));
			tv.setSingleLine(true);			
			
			final ImageView imageViewRemove = (ImageView) mView.findViewById(R.id.img_remove);
			imageViewRemove.setClickable(true);
			// The tag is reset on every getView, so a reused row reports its current position when
			// clicked.
			imageViewRemove.setTag(position);
			imageViewRemove.setImageResource(R.drawable.delete_n);
			imageViewRemove.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					int nAction = event.getAction();
					
					// Shows the pressed image on ACTION_DOWN and the normal image again on move or
					// up.
					switch(nAction){
						case MotionEvent.ACTION_DOWN:
							imageViewRemove.setImageResource(R.drawable.delete_s);
							break;
							
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP:
							imageViewRemove.setImageResource(R.drawable.delete_n);
							break;
					}
					
					return false;	// Go further
				}
			});
			imageViewRemove.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					int nId = (Integer)view.getTag();        
			
					if(mType != 999){
	                    // After removal, keys YouTubeQuery0 to n-1 are rewritten from the shorter
	                    // list and YouTubeQueryCnt is set to n, while the key at index n keeps its
	                    // old value. Example: removing index 0 of three queries writes
	                    // YouTubeQuery0 and YouTubeQuery1 and a count of 2.
	                    removePlayList(nId);
	            
	                    final Context ctx = view.getContext(); 
	                    for(int nLoop = 0; nLoop < marSearchString.size(); nLoop++){
	                    	YouFrameUtils.setSharedPreferencesStringValue(ctx, "SnsBoard", "YouTubeQuery"+nLoop, marSearchString.get(nLoop));
	                    }
	                    YouFrameUtils.setSharedPreferencesIntValue(ctx, "SnsBoard", "YouTubeQueryCnt", marSearchString.size());	               
					}
					else{
						if(mNotifyHandler != null){
							// A remove is reported as 1000 plus the row index, so row 3 sends
							// 1003; in this mode the handler does the actual removal.
							mNotifyHandler.sendEmptyMessage(1000 + nId);
						}
					}
				}
			});
			
			if(mType == 999){
				final ImageView ivEdit = (ImageView) mView.findViewById(R.id.img_edit);
				ivEdit.setClickable(true);
				ivEdit.setTag(position);
				ivEdit.setImageResource(R.drawable.btn_kiosk_setting_n);
				ivEdit.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						int nAction = event.getAction();
						
						switch(nAction){
							case MotionEvent.ACTION_DOWN:
								ivEdit.setImageResource(R.drawable.btn_kiosk_setting_s);
								break;
								
							case MotionEvent.ACTION_MOVE:
							case MotionEvent.ACTION_UP:
								ivEdit.setImageResource(R.drawable.btn_kiosk_setting_n);
								break;
						}
						
						return false;	// Go further
					}
				});
				
				ivEdit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int nId = (Integer)v.getTag();
						
						if(mNotifyHandler != null){
							// An edit is reported as 2000 plus the row index, so row 3 sends 2003,
							// apart from remove messages for rows below 1000.
							mNotifyHandler.sendEmptyMessage(2000 + nId);
						}
					}
				});
			
			}
		}

		return mView;
	}	
	
	/**
	 * nId is an index, so ArrayList.remove(int) is called, and an index out of range throws
	 * IndexOutOfBoundsException. notifyDataSetChanged makes the list rebind its rows, so the tags
	 * take the new positions.
	 */
	public void removePlayList(int nId)
	{   	 
		marSearchString.remove(nId);
		
		// update playlist
		notifyDataSetChanged();
	}
	
}
