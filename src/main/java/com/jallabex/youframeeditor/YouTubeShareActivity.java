/*
 * Receives shared text through Intent.EXTRA_TEXT, acts on it and finishes at once without showing
 * a layout. parseShareData splits off any title before the link. It then either keeps a
 * non-YouTube link in mSharedUrl or hands a YouTube link to getYoutubeIdorTitle, which extracts a
 * video or playlist id. A kept link is copied to the clipboard; otherwise an extracted id is
 * stored through YouTubeShareVideoHelper, which is initialised first if needed.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class YouTubeShareActivity extends Activity {

	private int mnWidth, mnHeight;
	private boolean mbLandscape;
	private String msdCardPath;
	private float mfDensity = 1;
	
	private String mYouTubeName = "";
	private String mYouTubeId = "";
	/**
	 * Set to 1 when the link carried a list= parameter, meaning the id is a playlist id; 0 means a
	 * video id.
	 */
	private int mbYouTubePlayList = 0;

	private String mSharedUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The helper must be initialised before addYouTubeShareInfo is called further down.
		if (!YouTubeShareVideoHelper.getInstance().isInited())
			YouTubeShareVideoHelper.getInstance().init(getBaseContext());

		msdCardPath = SlideTagManager.getInstance().getStoragePath();

		final Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mfDensity = dm.density;
		mnWidth = dm.widthPixels;
		mnHeight = dm.heightPixels;
		final int nDegree = YouFrameUtils.getRealRotation(display.getRotation(), this.getResources().getConfiguration());
		switch (nDegree) {
		case 1:
		case 3:
			mbLandscape = true;
			break;
		case 2:
		case 4:
			mbLandscape = false;
			break;
		}
		
		Bundle bundle = getIntent().getExtras();
        String shareData = bundle.getString(Intent.EXTRA_TEXT);
        // Reset before parsing because parseShareData assigns only the fields that match the
        // input.
        mYouTubeName = "";
		mYouTubeId = "";
		mbYouTubePlayList = 0;
		mSharedUrl = "";

		if(parseShareData(shareData))
		{
			// A non-YouTube link takes priority over an id, and the two are never acted on
			// together.
			if(!YouFrameUtils.isEmpty(mSharedUrl))
			{
				// Below API 11 only the older text ClipboardManager exists, because ClipData
				// requires API 11.
				if (Build.VERSION.SDK_INT < 11) 
				{
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(mSharedUrl);
				} 
				else 
				{
					final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					final ClipData clip = ClipData.newPlainText("Copied Text", mSharedUrl);
					clipboard.setPrimaryClip(clip);
				}

				Toast.makeText(getApplicationContext(), R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
			}
			else if(!YouFrameUtils.isEmpty(mYouTubeId))
			{
				YouTubeShareVideoHelper.getInstance().addYouTubeShareInfo(mYouTubeId, mYouTubeName, mbYouTubePlayList);
				Toast.makeText(getApplicationContext(), R.string.youtube_share_add, Toast.LENGTH_LONG).show();
			}
		}
		
		// Reached after whichever action applies, so the activity closes right after handling the
		// share.
		finish();
	}

	public int getCurrentVlaue(int value,int deviceW)
	{
		if( mbLandscape )
			return (int) ((float)value * (float)deviceW  / 1920.0f + 0.5f);
		else
			return (int) ((float)value * (float)deviceW  / 1080.0f + 0.5f);
	}

	//채널url링크도 있고,동영상id 링크도 있고,playlst url링크도 있음.
	public boolean parseShareData(String shareData)
	{
		// Returns false for empty text or for text containing no "http", and true otherwise, even
		// when a parsing exception was caught and logged. Text that starts with the link is used
		// whole; otherwise the part before the link becomes the title.
		if(!YouFrameUtils.isEmpty(shareData))
		{
			try 
			{
				//http[s]://youtu.be/<videoId>
				//http[s]://www.youtube.com/playlist?list=<listId>
				//http[s]://m.youtube.com/watch?v=<videoId>&list=<listId>
				
				int idx = shareData.indexOf("http");
				
				if(idx == -1)
				{
					DebugLog.elog("Failed to parse YouTube Share.. data=" + shareData);
					return false;
				}
				else if(idx == 0)
				{
					// Any link that does not point at youtu.be or youtube.com is kept as a plain
					// URL for the clipboard.
					if(!shareData.contains("/youtu.be/") && !shareData.contains("youtube.com/"))
					{
						mSharedUrl = shareData;
					}
					else
						getYoutubeIdorTitle(shareData);
				}
				else
				{
					// the title precedes the link, separated by two characters
					mYouTubeName = shareData.substring(0,idx-2);
					String link = shareData.substring(idx);
					if(!link.contains("/youtu.be/") && !link.contains("youtube.com/"))
						mSharedUrl = link;
					else
						getYoutubeIdorTitle(link);
				}
			} 
			catch (Exception e)
			{
				// A throw here is swallowed and the method still returns true. One example is
				// substring(0, -1), which happens when the text has one character before http.
				DebugLog.elog("parseShareData() " + shareData);
			}
			return true;
		}
		
		return false;
	}

	public void getYoutubeIdorTitle(String shareData)
	{
		mYouTubeId = shareData;
		
		//http[s]://youtu.be/<videoId>
		if(mYouTubeId.startsWith("http"))
		{
			int idx;
			
			 if(shareData.contains("list="))
			 {
				 mbYouTubePlayList = 1;
				 // Takes everything after the last '='; for a link ending in list=PL1 that is PL1.
				 idx = mYouTubeId.lastIndexOf("=");
			 }
			 else if(shareData.contains("?v=") || shareData.contains("&v="))
			 {
				 // max picks whichever of ?v= or &v= is present, since the absent one gives -1,
				 // and +3 skips the marker. For ".../watch?v=XYZ&t=10", start points at X and end
				 // at the '&', giving XYZ.
				 int start = Math.max(mYouTubeId.indexOf("?v="), mYouTubeId.indexOf("&v=")) + 3;
				 int end = mYouTubeId.indexOf("&", start);
				 mYouTubeId = mYouTubeId.substring(start, end == -1 ? mYouTubeId.length() : end);
				 // -1 skips the final substring step, because the id is already cut out.
				 idx = -1;
			 }
			 else
			 {
				 int end = mYouTubeId.indexOf("?");
				 if(end != -1)
					 mYouTubeId = mYouTubeId.substring(0, end);
				 idx = mYouTubeId.lastIndexOf("/");
			 }
			 
			 if(idx != -1)
					mYouTubeId = mYouTubeId.substring(idx+1);
		}
	}
	
	public void mOnClick(View v)
	{
		final int nId = v.getId();
		switch ( nId )
		{
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out );
			break;
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Calls finish() directly instead of super, then applies the orientation-specific exit
		// slide.
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out );
	}

}
