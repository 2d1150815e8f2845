/*
 * Lets the user pick one image file from the folder given by the BasePath intent extra and returns
 * its path as the SelectedPath result. After onCreate, a chain of handler messages lists the
 * folder on the main thread into the grid adapter, then a ThumbnailThread decodes scaled
 * thumbnails for the first items. Loaded bitmaps live in the adapter's item list, and the lowest
 * and highest loaded positions plus their count form a sliding window. When getView asks for a
 * position outside a full window, a SubThumbThread trims bitmaps at the far end and loads toward
 * the request. The mStopThread flag, set in onPause and cleared in onResume, halts these loaders
 * and handlers.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectActivity extends Activity {
	public static final String TAG = "ImageSelectActivity";
	
    
    private GridView mGridView;
    
    private String mBasePath;
    /**
     * True when the DftBgMode extra is 1; startParsing then keeps only names shaped like bg_ plus
     * two characters plus .png.
     */
    private boolean mbDftBgMode;
    private String mSelectedPath;
    private ImgSelectAdapter gridAdapter = null;
	
	private int mnWidth;
	private float mDensity = 1.0f;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private boolean mbLandscape = false;
	
	/**
	 * Thumbnail target box in pixels, set in onCreate; loaders pick the decode sample size from it
	 * and scale each bitmap to cover it.
	 */
	private float mThumbW0;
	private float mThumbH0;
	
	private float mfDensity = 1.0f;
	
	private TransparentProgressDlg mBusyUiDlg;
	/**
	 * Shows the busy dialog on message 1 and dismisses it on message 2; onCreate sends 1, and
	 * startParsing sends 2 on both its empty-folder exit and its normal end.
	 */
	private Handler m_BusyUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				mBusyUiDlg = TransparentProgressDlg.show(R.style.style_trans_prog_dlg, ImageSelectActivity.this, "", "", true, true, 
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			else if (msg.what == 2) {
				// Guarded because onPause may already have dismissed and cleared the dialog.
				if (mBusyUiDlg != null) {
					mBusyUiDlg.dismiss();
					mBusyUiDlg = null;
				}
			}
		}
	};
	
	private ThumbnailThread mThumbnailThread = null;
	private boolean mStopThread = false;
    /**
     * Drives parsing on the main thread: 1 posts 101 after 100 ms, 101 lists the folder, 2
     * refreshes the grid after each added item, and 3 starts the first thumbnail pass. Every
     * message that arrives while mStopThread is set is dropped, which is why onResume may resend 1
     * or 3.
     */
    private Handler m_ParsingHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		if (!mStopThread) {
	    		if (msg.what == 1) {
	    			mStopThread = false;
	    			m_ParsingHandler.sendEmptyMessageDelayed(101, 100);
	    		}
	    		else if (msg.what == 2) {
	            	gridAdapter.notifyDataSetChanged();
	    		}
	    		else if (msg.what == 3) {
	    			
	    			mThumbnailThread = new ThumbnailThread();
	    			// Set on the main thread before start so onResume and getValidBitmap see the
	    			// thread as running at once; ThumbnailThread clears it when MakeThumbnail
	    			// returns.
	    			mnThumbThreadRunning = true;
	    			mThumbnailThread.start();
	    		}
	    		else if (msg.what == 101) {
	    			startParsing();
	    		}
    		}
    	}
    };
    
    /**
     * Window of loaded thumbnails: the lowest and highest positions holding a bitmap and how many
     * bitmaps are held. Loading stops at MAX_THUMB_CAPACITY, and trimming brings the count or the
     * span down to DANGEROUS_THUMB_CAPACITY.
     */
    private int mnFirstValidThumbPos = 0;
    private int mnLastValidThumbPos = 0;
    private int mnValidThumbCount = 0;
    private static final int MAX_THUMB_CAPACITY = 40;
    private static final int DANGEROUS_THUMB_CAPACITY = 30;
    
    /**
     * Last grid position, other than 0, that getView asked for; SubThumbThread keeps working until
     * it falls inside the window.
     */
    private int mnLastRequestedPos = 0;
    private boolean mnThumbThreadRunning = false;
    private SubThumbThread mSubThumbThread = null;
    private boolean mnSubThumbThreadRunning = false;
    /**
     * Set on the main thread before a SubThumbThread starts and cleared in its run, so getView
     * does not start a second one in the gap before run sets mnSubThumbThreadRunning.
     */
    private boolean mnSubThumbThreadTriggered = false;
    /**
     * Direction of the next sub load: true loads forward past mnLastValidThumbPos and trims from
     * the front, false loads backward below mnFirstValidThumbPos and trims from the back.
     */
    private boolean mbSubThumbLast = false;
    
    /**
     * The message code is a grid position; getView gives each cell its position as view id, so
     * only a cell now showing that position is found and given its stored bitmap. Runs on the main
     * thread because the loader threads post here instead of touching views.
     */
    private Handler mThumbRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mStopThread) {
				
				ImgSelItemView itemView = (ImgSelItemView)mGridView.findViewById(msg.what);
				if (itemView != null) {
					ImageView imgView = itemView.getThumbnailView();
					if (imgView != null) {
						Bitmap bmp = getAdapterBitmapAt(msg.what);
						if (bmp == null) 
							imgView.setImageDrawable(null);
						else 
							imgView.setImageBitmap(bmp);
					}
				}
			}
		}
	};
	
	/**
	 * One grid entry: the full file path and its thumbnail, which stays null until a loader stores
	 * one and returns to null when trimmed.
	 */
	class ImgItemData {
		String mImgPath;
		Bitmap mImgBmp;
		boolean mThumbLoaded;
		
		ImgItemData(String path) {
			this.mImgPath = path;
			this.mImgBmp = null;
			this.mThumbLoaded = false;
		}
	}
	
	/**
	 * Grid cell: a FrameLayout of the cell size holds the inflated layout, which holds the
	 * thumbnail ImageView inset by 5 pixels on each side, so a 360 by 202 cell shows a 350 by 192
	 * image.
	 */
	class ImgSelItemView extends LinearLayout {
		private ImageView mThumbnail;
		
		public ImageView getThumbnailView() {
		    return mThumbnail;
		}
		
		public ImgSelItemView(Context context, LayoutInflater inflater, int layout, int cx, int cy) {
			super(context);
			
			FrameLayout flo = new FrameLayout(context);
			LinearLayout.LayoutParams loParam = new LinearLayout.LayoutParams(cx, cy);
			addView(flo, loParam);
			
			LinearLayout loThumb = (LinearLayout) inflater.inflate(layout, null);
			loThumb.setGravity(Gravity.LEFT|Gravity.TOP);
			loThumb.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams loParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			flo.addView(loThumb, loParam1);
		    
		    mThumbnail = new ImageView(context);
		    // Translucent black fill serves as the placeholder while no bitmap is set.
		    mThumbnail.setBackgroundColor(0x1F000000);
		    LinearLayout.LayoutParams loParam2 = new LinearLayout.LayoutParams(cx-10, cy-10);
		    loParam2.setMargins(5, 5, 5, 5);
		    loThumb.addView(mThumbnail, loParam2);
		}
	}
	
	class ImgSelectAdapter extends BaseAdapter {
		
		private Context maincon;
		private LayoutInflater mInflater;

		private int mLayout;
		private int mCellW, mCellH;
		
		private ArrayList<ImgItemData> arImgItems = null;

		public ImgSelectAdapter(Context context, int layout, int width) {
			maincon = context;
			
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayout = layout;
			arImgItems = new ArrayList<ImgItemData>();
			
			// Splits the full display width over the column count onCreate gives the grid, with a
			// 16:9 height: 1080 pixels in portrait gives 360 by 202. mbLandscape must already be
			// set, so the adapter is built after the rotation check.
			mCellW = mbLandscape ? width / 4 : width / 3;
			mCellH = mCellW * 9 / 16;
		}
		
		public void addItem(ImgItemData item) {
			arImgItems.add(item);
		}
		
		@Override
		public int getCount() {
			return arImgItems.size();
		}
		@Override
		public Object getItem(int position) {
			return arImgItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Recycles every stored thumbnail and empties the list, so getCount returns 0 afterwards.
		 */
		public void releaseAdapter() {
			if (arImgItems != null) {
				for (int i = 0; i < arImgItems.size(); ++ i) {
					ImgItemData imgItemData = arImgItems.get(i);
					if (imgItemData != null && imgItemData.mImgBmp != null) {
						imgItemData.mImgBmp.recycle();
						imgItemData.mImgBmp = null;
					}
				}
				arImgItems.clear();
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImgSelItemView itemView;
			// Reuses the recycled cell when given; the cast holds because this adapter creates
			// only ImgSelItemView cells.
			if (convertView == null) {
				itemView = new ImgSelItemView(maincon, mInflater, mLayout, mCellW, mCellH);
			} else {
				itemView = (ImgSelItemView)convertView;
			}
			
			ImageView imgView = itemView.getThumbnailView();
			if (imgView != null) {
				// Returns the stored thumbnail or null, and may load item 0 on this thread or
				// start a SubThumbThread.
				Bitmap bmp = getValidBitmap(position);
				if (bmp == null) 
					imgView.setImageDrawable(null);
				else 
				    imgView.setImageBitmap(bmp);
			}
			// The position doubles as the view id so mThumbRefreshHandler and onDestroy can find a
			// cell by position; a reused cell takes its new position's id here.
			itemView.setId(position);
			return itemView;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_slide);
	    
	    // apply the saved language setting
	    SharedPreferences pref = getSharedPreferences("YouFrameEditor", Context.MODE_PRIVATE);
	    YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
	    
		// read configure
	    boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
	    if (bAutoLockDisable)
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    
	    
	    ((TextView)findViewById(R.id.lo_title)).setText(R.string.img_group_select);
	    
		Intent intent = getIntent();
		// Folder whose entries are listed; startParsing joins names to it by plain concatenation,
		// so it needs its trailing separator.
		mBasePath = intent.getStringExtra("BasePath");
		mbDftBgMode = (intent.getIntExtra("DftBgMode", 0) == 1);
		
		Display display  = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		mDensity = outMetrics.density;
        mDisplayWidth = outMetrics.widthPixels;
        mDisplayHeight = outMetrics.heightPixels;
		mfDensity = outMetrics.density;
		mnWidth = outMetrics.widthPixels;
		
		// For a 1080-pixel-wide display the box is (270 - 10) / 2 = 130 wide and 130 * 9 / 16 =
		// 73.125 high.
		mThumbW0 = (mDisplayWidth / 4.0f - 10.0f) / 2.0f;
		mThumbH0 = mThumbW0 * 9.0f / 16.0f;
		
		// Values 1 and 3 mean landscape, 2 and 4 portrait; any other value leaves mbLandscape
		// false. This comes before ViewUI and the adapter, which size their parts by orientation.
		int rotation = YouFrameUtils.getRealRotation(display.getRotation(), getResources().getConfiguration());
		switch (rotation) {
		    case 2:
		    case 4:
		        mbLandscape = false;
		        break;
		    case 1:
		    case 3:
		        mbLandscape = true;
		        break;
		}
		
		 // UI
		 ViewUI();
         onTouchEvent();
			 
		gridAdapter = new ImgSelectAdapter(this, R.layout.image_select_gi, mDisplayWidth);
		// Both messages run only after onCreate returns, and parsing waits a further 100 ms, so
		// the grid below is wired to the adapter before any item is added.
		m_BusyUiHandler.sendEmptyMessage(1);
		m_ParsingHandler.sendEmptyMessage(1);
		
		mGridView = (GridView) findViewById(R.id.plmgmt_grid);
		mGridView.setNumColumns(mbLandscape ? 4 : 3);
		mGridView.setAdapter(gridAdapter);
		// Saves the tapped item's path as the result before finishing, so the caller receives
		// SelectedPath.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImgItemData data = (ImgItemData)gridAdapter.getItem(position);
				mSelectedPath = data.mImgPath;
				returnData();
				finishAnim();
			}
		});
	}
	
    /**
     * Only installs a touch listener on the back button. On ACTION_UP it finishes when the lift
     * point lies at least two button sizes from the button's origin, along x in landscape and y in
     * portrait. Returning false leaves the button's own touch handling, such as clicks, to run.
     */
    public void onTouchEvent()
    {
    	Button backBtn = (Button) findViewById(R.id.btn_back);
    	backBtn.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
				int deviceW = mnWidth;
	    		// Same scaled button size ViewUI uses; on a 1080-pixel-wide portrait screen 112
	    		// stays 112, so lifting at y 224 or more closes the screen.
	    		int nBtnWidth = getCurrentVlaue(112, deviceW);
	            int nBtnHeight = (int) (1.0f * nBtnWidth);
    			
				float end_x;
				float end_y;
	    	    int action = event.getAction();
	    	    switch (action) {
	    	    case MotionEvent.ACTION_DOWN:
	    	    case MotionEvent.ACTION_MOVE:
	    	    	break;
	    	    case MotionEvent.ACTION_UP:
	    	    	end_x = event.getX();
	    	    	end_y = event.getY();
	    	    	
	    	    	if (mbLandscape) {
		    	    	if (end_x < nBtnWidth * 2) {
		    	    	}
		    	    	else
		    	    		finishAnim();
	    	    	} else {
	    	    		if (end_y < nBtnHeight * 2) {
	    	    			
	    	    		}
	    	    		else {
	    	    			finishAnim();
	    	    		}
	    	    	}
	    	    	
	    	    	break;
	    	    }
				return false;
			}
    	});
    }
	
	/**
	 * Sizes the side bar, top bar and title from one scaled button size: with nBtnWidth 112 the
	 * top bar is about 172 pixels high and the title bar about 50, and the title text sits 54
	 * pixels in and 63 down.
	 */
	public void ViewUI()
    {
    	int deviceW = mnWidth;
    	int nBtnWidth = getCurrentVlaue(112, deviceW);
    	int nBtnHeight = (int) (1.0f * nBtnWidth);
        int nTopBarMgnT = (int) (1.5357143f * nBtnWidth);
        int nTextMgnL, nTextMgnT, nTopBar, nBarSpace, nBarPad;
    	if (mbLandscape) {
    		nTextMgnL = getCurrentVlaue(54, deviceW);
            nTextMgnT = (int) (0.5625f * nBtnWidth);
            nTopBar = (int) (0.44642857f * nBtnWidth);
            nBarSpace = (int) (0.95535713f * nBtnWidth);
            nBarPad = (int) (0.17857143f * nBtnWidth);
    	} else {
    		nTextMgnT = (int) (0.5625f * nBtnWidth);
            nTextMgnL = getCurrentVlaue(54, deviceW);
            nTopBar = (int) (0.44642857f * nBtnWidth);
            nBarSpace = (int) (0.95535713f * nBtnWidth);
            nBarPad = (int) (0.17857143f * nBtnWidth);
    	}
    	
    	// In landscape the side bar gets the button width, in portrait the button height; its
    	// other dimension keeps its laid-out value.
    	FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);	// SideBar
    	FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
    	if (mbLandscape)
    		floPrmsSideBar.width = nBtnWidth;
    	else
    		floPrmsSideBar.height = nBtnHeight;
    	fLayout.setLayoutParams(floPrmsSideBar);
    	
    	fLayout = (FrameLayout) findViewById(R.id.lo_top_bar_pd);	// TopBarPD
    	fLayout.setPadding(0, 0, 0, 0);
        
    	fLayout = (FrameLayout) findViewById(R.id.lo_top_bar_bg);	// TopBarBG
        FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
        floPrms_TopBar.height = nTopBarMgnT;
        fLayout.setLayoutParams(floPrms_TopBar);
        
        // Title Number
        fLayout = (FrameLayout) findViewById(R.id.lo_title_bar_pd);	// TitlePD
        fLayout.setPadding(nTextMgnL, nTextMgnT, 0, 0);
        
        fLayout = (FrameLayout) findViewById(R.id.lo_title_bar_bg);	// TitleBG
        FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
        floPrmsNumberBar.height = nTopBar;
        fLayout.setLayoutParams(floPrmsNumberBar);
        
        TextView tv = (TextView) this.findViewById(R.id.lo_title);
        // setTextSize takes scaled pixels, so dividing by density converts 23.5% of the top bar
        // height to that unit: a 172-pixel bar at density 3 gives about 13.5.
        tv.setTextSize((float) (nTopBarMgnT * 0.235 / mfDensity));
        tv.setText(R.string.select_image);
        
        fLayout = (FrameLayout) findViewById(R.id.lo_center);	// Center
        // Pads the content area down by the top bar height so the grid starts below the bar.
        fLayout.setPadding(0, nTopBarMgnT, 0, 0);
    }
    
    /**
     * Scales a length laid out for a 1920-wide landscape or 1080-wide portrait screen to the real
     * width, rounding to nearest: 112 on a 720-pixel portrait screen gives 112 * 720 / 1080 + 0.5
     * = 75.17, cut to 75.
     */
    public int getCurrentVlaue(int value, int deviceW) {
    	if (mbLandscape)
    		return (int)((float)value * deviceW / 1920.0f + 0.5f);
    	else
    		return (int)((float)value * deviceW / 1080.0f + 0.5f);
    }
	
	
	@Override
	protected void onDestroy() {
		if (gridAdapter != null)
			gridAdapter.releaseAdapter();
		
		int nIdx = gridAdapter.getCount();
		for (int i = 0; i < nIdx; i++) {
			View giv = mGridView.findViewById(i);
			if (giv != null) {
				YouFrameUtils.recursiveRecycle(giv);
			}
		}
		
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		
		System.gc();
		
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		if (mBusyUiDlg != null) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		
		// Makes the loader threads, handlers and bitmap setters stop. onResume clears it and
		// restarts the loading it interrupted.
		mStopThread = true;
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the stop flag set in onPause and restarts the loading it interrupted.
		if (mStopThread) {
			mStopThread = false;
			// With no items yet the listing was cut off, so parsing is queued again unless message
			// 1 or 101 is pending; otherwise a new thumbnail pass starts only when no loader
			// thread is active and message 3 is not queued.
			if (gridAdapter.getCount() == 0) {
				if (!m_ParsingHandler.hasMessages(1) && !m_ParsingHandler.hasMessages(101))
					m_ParsingHandler.sendEmptyMessage(1);
			}
			else if (mSubThumbThread == null && !mnThumbThreadRunning && !m_ParsingHandler.hasMessages(3))
				m_ParsingHandler.sendEmptyMessage(3);
			// Rebinds the visible cells, since getValidBitmap and mThumbRefreshHandler supplied no
			// bitmaps while the flag was set.
			gridAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
    	// Same orientation-dependent exit animation as finishAnim.
    	overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
    }
	
	/**
	 * Must run before finish, since the result set here is what the caller receives.
	 */
	public void returnData()
    {
        Intent intent = new Intent();
        intent.putExtra("SelectedPath", mSelectedPath);
        setResult(RESULT_OK, intent);
    }
	
	/**
	 * Click handler for a view; only the back button id is handled.
	 */
	public void mOnClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finishAnim();
			break;
		}
	}
	
	/**
	 * Calling overridePendingTransition right after finish sets the exit animation; the outgoing
	 * one depends on orientation.
	 */
	public void finishAnim() {
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	/**
	 * Runs on the main thread from message 101. An unreadable or empty folder only dismisses the
	 * busy dialog and leaves the grid empty. Directories are skipped; a name with an extension
	 * must end in png, jpg, jpeg or gif ignoring case, while a name with no dot passes. Each
	 * accepted item posts message 2, and message 3 then starts the thumbnail pass.
	 */
	public void startParsing() {
		File fileFolder = new File(mBasePath);
		String sFolders[] = null; 

		if (fileFolder != null)
			sFolders = fileFolder.list();
		
		if (sFolders == null || sFolders.length == 0) {
			m_BusyUiHandler.sendEmptyMessage(2);
			return;
		}

		File iconFileFolder;

		for (int i = 0; i < sFolders.length; ++ i) {
			String filename = sFolders[i];
			iconFileFolder = new File(fileFolder, filename);
			if (iconFileFolder.isDirectory())
				continue;
			
			// skip files whose extension is not an image type
			int idx = filename.lastIndexOf(".");
			if (idx != -1) {
				filename = filename.substring(idx + 1);
				
				if (filename.compareToIgnoreCase("png") == 0 
						|| filename.compareToIgnoreCase("jpg") == 0
						|| filename.compareToIgnoreCase("jpeg") == 0
						|| filename.compareToIgnoreCase("gif") == 0) {
				}
				else
					continue;
			}

			// In default-background mode a name must start with bg_ and have its first .png at
			// index 5: bg_01.png passes, while bg_1.png and bg_001.png do not. This .png match is
			// case sensitive.
			if (!mbDftBgMode || (sFolders[i].indexOf("bg_") == 0 && sFolders[i].indexOf(".png") == 5)) {
				gridAdapter.addItem(new ImgItemData(mBasePath+sFolders[i]));
				m_ParsingHandler.sendEmptyMessage(2);
			}
		}
		
		m_BusyUiHandler.sendEmptyMessage(2);
		m_ParsingHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Runs on ThumbnailThread: walks items from position 0, loading each missing thumbnail whose
	 * file exists, until the window holds MAX_THUMB_CAPACITY bitmaps or the stop flag is set.
	 * bLast is true, so each load moves mnLastValidThumbPos forward.
	 */
	public void MakeThumbnail() {
		
		for (int i = 0; i < gridAdapter.getCount(); i ++) {
			if (mStopThread)
				return;
			if (mnValidThumbCount >= MAX_THUMB_CAPACITY)
			    break;
			
			ImgItemData data = (ImgItemData)gridAdapter.getItem(i);
			if (data != null && data.mImgBmp == null && YouFrameUtils.FileExists(data.mImgPath))
				loadBitmapSetBitmapAt(i, data.mImgPath, true);
		}
		m_ParsingHandler.sendEmptyMessage(5);
	}
	
	/**
	 * Decodes the file with a sample size from YouFrameUtils.getThumbnailSampleSize for the
	 * thumbnail box and hands the result to setBitmapAtToAdapter; bLast tells which window edge
	 * the load extends.
	 */
	private void loadBitmapSetBitmapAt(int idx, String path, boolean bLast) {
		if (!mStopThread) {
			Bitmap bm;
			if (idx == 22 || idx == 32) {
				Bitmap bm1 = YouFrameUtils.loadSafeBitmap(path, YouFrameUtils.getThumbnailSampleSize(path, (int)mThumbW0, (int)mThumbH0)); 
				bm = bm1;
				setBitmapAtToAdapter(bm, idx, bLast);
			}
			else {
				Bitmap bm2 = YouFrameUtils.loadSafeBitmap(path, YouFrameUtils.getThumbnailSampleSize(path, (int)mThumbW0, (int)mThumbH0));
				bm = bm2;
				setBitmapAtToAdapter(bm, idx, bLast);
			}
		}
	}
	
	/**
	 * Scales a decoded bitmap to cover the thumbnail box, stores it in the item, moves a window
	 * edge and asks the main thread to show it. A bitmap not larger than the box in both
	 * directions is stored as decoded.
	 */
	private void setBitmapAtToAdapter(Bitmap bm, int idx, boolean bLast) {
		if (!mStopThread && bm != null) {
			
			float width = bm.getWidth();
			float height = bm.getHeight();
			if (width != 0 && height != 0) {
				boolean bNewBmp = false;
				Bitmap reSize = null;
				if (width > mThumbW0 && height > mThumbH0) {
					// Wide images take the box height and narrow ones the box width, so the result
					// covers the box: with a 130 by 73.125 box, 400 by 200 becomes 146 by 73 and
					// 300 by 300 becomes 130 by 130.
					if (width / height >= 16f/9f) {
						width = mThumbH0 * width / height;
						height = mThumbH0;
					}
					else if (width / height < 16f/9f) {
						height = mThumbW0 * height / width;
						width = mThumbW0;
					}
					
					int scaledW = (int)width;
					int scaledH = (int)height;
					try {
						reSize = Bitmap.createScaledBitmap(bm, scaledW, scaledH, true);
					}
					catch(java.lang.OutOfMemoryError e) {
						if (bNewBmp == true) {
							if (reSize != bm) {
								reSize.recycle();
								reSize = null;
							}
						}
						System.gc();
					}
					
					// The decoded bitmap is recycled whether or not scaling succeeded; after an
					// out-of-memory error reSize stays null and the item is left empty.
					bm.recycle();
				}
				else
					reSize = bm;
				
				if (!mStopThread && reSize != null) {
					setAdapterBitmapAt(idx, reSize);
					// bLast true extends the upper edge, false the lower; the count rises once per
					// stored bitmap and is recounted in releaseLoadedBitmap.
					if (bLast)
						mnLastValidThumbPos = idx;
					else
						mnFirstValidThumbPos = idx;
					mnValidThumbCount ++;
					// The position travels as the message code for mThumbRefreshHandler.
					mThumbRefreshHandler.sendEmptyMessage(idx);
				}
			}
		}
	}
	
	/**
	 * Returns null for a position past the end of the list or an item without a thumbnail.
	 */
	private Bitmap getAdapterBitmapAt(int idx) {
		if (idx < gridAdapter.getCount()) {
			ImgItemData data = (ImgItemData)gridAdapter.getItem(idx);
			if (data != null)
				return data.mImgBmp;
		}
		return null;
	}
	
	private void setAdapterBitmapAt(int idx, Bitmap bmp) {
		if (idx < gridAdapter.getCount()) {
			ImgItemData data = (ImgItemData)gridAdapter.getItem(idx);
			if (data != null)
				data.mImgBmp = bmp;
		}
	}
	
	/**
	 * Called from getView on the main thread. Position 0 is loaded here synchronously if missing.
	 * For other positions it returns what is stored now; when nothing is stored, no loader is
	 * running or pending, at least DANGEROUS_THUMB_CAPACITY bitmaps are held and the position lies
	 * outside the window, it sets the direction, trims the far end and starts a SubThumbThread.
	 */
	private Bitmap getValidBitmap(int idx) {
		if (mStopThread)
			return null;
		if (idx == 0) {
			onSubThumbThreadLoad(idx, true);
			return getAdapterBitmapAt(idx);
		}
		
		mnLastRequestedPos = idx;
		
		if (mStopThread)
			return null;
		Bitmap bmp = getAdapterBitmapAt(idx);
		
		if (bmp == null) {
			if (mnThumbThreadRunning) {
				// do nothing
			} else if (mnSubThumbThreadRunning) {
				// do nothing
			} else if (mnSubThumbThreadTriggered) {
				// do nothing
			} else {
				if (mnValidThumbCount >= DANGEROUS_THUMB_CAPACITY) {
					if (idx < mnFirstValidThumbPos || idx > mnLastValidThumbPos) {
						mnSubThumbThreadTriggered = true;
						mbSubThumbLast = (idx > mnLastValidThumbPos);
						
						releaseLoadedBitmap(idx);
						if (mStopThread)
							return null;
						
						mSubThumbThread = new SubThumbThread();
						mSubThumbThread.start();
					}
				}
			}
		}
		
		return bmp;
	}
	
	/**
	 * Recounts stored bitmaps, then drops thumbnails from the end away from the request until the
	 * count or the span between edges is at most DANGEROUS_THUMB_CAPACITY; the forward path never
	 * drops position 0. Forward from a full 0 to 39 window, it clears 1 through 8, leaving edges 9
	 * and 39, a span of 30, and 32 bitmaps including item 0.
	 */
	private void releaseLoadedBitmap(int idx) {
		if (!mStopThread) {
			mnValidThumbCount = 0;
			for (int i = 0; i < gridAdapter.getCount(); i ++) {
				Bitmap bmp = getAdapterBitmapAt(i);
				if (bmp != null)
					mnValidThumbCount ++;
			}
			
			if (mbSubThumbLast) {
				for (int i = mnFirstValidThumbPos; i < gridAdapter.getCount(); i ++) {
					if (mStopThread)
						return;
					if (i == 0)
						continue;
					if (mnValidThumbCount <= DANGEROUS_THUMB_CAPACITY || mnLastValidThumbPos-mnFirstValidThumbPos <= DANGEROUS_THUMB_CAPACITY)
						break;
					Bitmap bmp = getAdapterBitmapAt(i);
					if (bmp != null) {
						setAdapterBitmapAt(i, null);
						mnFirstValidThumbPos = i+1;
						mnValidThumbCount --;
					}
				}
			}
			else {
				for (int i = mnLastValidThumbPos; i >= 0; i --) {
					if (mStopThread)
						return;
					if (mnValidThumbCount <= DANGEROUS_THUMB_CAPACITY || mnLastValidThumbPos-mnFirstValidThumbPos <= DANGEROUS_THUMB_CAPACITY)
						break;
					Bitmap bmp = getAdapterBitmapAt(i);
					if (bmp != null) {
						setAdapterBitmapAt(i, null);
						bmp.recycle();
						mnLastValidThumbPos = i-1;
						mnValidThumbCount --;
					}
				}
			}
			
			// If the edges have crossed, both are recomputed from the stored bitmaps, ignoring
			// position 0; with no bitmaps past 0 they keep their values.
			if (mnFirstValidThumbPos > mnLastValidThumbPos) {
				for (int i = 1; i < gridAdapter.getCount(); i ++) {
					Bitmap bmp = getAdapterBitmapAt(i);
					if (bmp != null) {
						mnFirstValidThumbPos = i;
						break;
					}
				}
				
				for (int i = gridAdapter.getCount()-1; i >= 1; i --) {
					Bitmap bmp = getAdapterBitmapAt(i);
					if (bmp != null) {
						mnLastValidThumbPos = i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Loads outward from the window edge in the chosen direction until the list end, position 0,
	 * the stop flag or MAX_THUMB_CAPACITY bitmaps; each load moves that edge by one. After the
	 * forward trim above, it loads 40 through 47.
	 */
	private void onSubThumbThread() {
		
		if (mbSubThumbLast) {
			for (int i = mnLastValidThumbPos+1; i < gridAdapter.getCount(); i ++) {
				if (mStopThread || mnValidThumbCount >= MAX_THUMB_CAPACITY)
					break;
				onSubThumbThreadLoad(i, true);
			}
		}
		else {
			for (int i = mnFirstValidThumbPos-1; i >= 0; i --) {
				if (mStopThread || mnValidThumbCount >= MAX_THUMB_CAPACITY)
					break;
				onSubThumbThreadLoad(i, false);
			}
		}
	}
	
	private void onSubThumbThreadLoad(int idx, boolean bLast) {
		Bitmap bmp = getAdapterBitmapAt(idx);
		if (bmp == null) {
			ImgItemData data = (ImgItemData)gridAdapter.getItem(idx);
			if (data != null && YouFrameUtils.FileExists(data.mImgPath))
				loadBitmapSetBitmapAt(idx, data.mImgPath, bLast);
		}
	}
	
	/**
	 * Repeats load and trim until the last requested position lies inside the window or the stop
	 * flag is set, taking the direction from the latest request each round.
	 */
	class SubThumbThread extends Thread {
		public void run() {
			mnSubThumbThreadRunning = true;
			mnSubThumbThreadTriggered = false;
			
			while (true) {
				onSubThumbThread();
				if (mStopThread)
					break;
				if (mnLastRequestedPos >= mnFirstValidThumbPos && mnLastRequestedPos <= mnLastValidThumbPos)
					break;
				
				mbSubThumbLast = mnLastRequestedPos > mnLastValidThumbPos;
				releaseLoadedBitmap(mnLastRequestedPos);
			}
			
			// Cleared on exit so a later missing cell in getView may start another thread.
			mnSubThumbThreadRunning = false;
		}
	}
	
	/**
	 * Runs the first thumbnail pass started by message 3 and clears the running flag set there.
	 */
	class ThumbnailThread extends Thread {
		public void run() {
			MakeThumbnail();
			mnThumbThreadRunning = false;
		}
	}
    
}
