package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameDefine;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class BorderSelectActivity extends Activity
{
	public static final String TAG = "BorderSelectActivity";

	private GridView mGridView;
	/**
	 * Pairs a grid index with the path sent back on selection; the adapter picks images by
	 * position, not by mnIndex.
	 */
	class BorderItemData
	{
		int mnIndex;
		String mImgPath;
		
		BorderItemData(int nIndex, String path)
		{
			mnIndex = nIndex;
			mImgPath = path;
		}
	}
	
	class BorderSelAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context maincon;
		private ArrayList<BorderItemData> arItems = null;

		private int	mWidth;
		private int	mCellW;
		private int	mCellH;
		
		public BorderSelAdapter(Context context, int width)
		{
			maincon = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			arItems = new ArrayList<BorderItemData>();
			mWidth = width;

			// Cells are square and 251/1280 of the screen width; a 1080-pixel screen gives
			// (int)(1080*251/1280) = 211 pixels.
			mCellW = (int)(mWidth * 251.f / 1280.f);
			mCellH = mCellW;
		}
		
		public void addItem(BorderItemData item)
		{
			arItems.add(item);
		}
		
		public int getCount()
		{
			return arItems.size();
		}

		public Object getItem(int position)
		{
			return arItems.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public void releaseAdapter()
		{
			if (arItems != null)
			{
				arItems.clear();
			}
		}

		/**
		 * Recycled views are reused and only the background and id change; the background is
		 * YouFrameDefine.imgBorder[position], so that array needs an entry for each of the 20
		 * items.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			BorderSelItemView itemView;

			if (convertView == null) 
			{
				itemView = new BorderSelItemView(maincon, mInflater, mWidth, mCellW, mCellH);
			}
			else 
			{
				itemView = (BorderSelItemView) convertView;
			}

			FrameLayout flo = itemView.getBorderFrameLayout();
			if (flo != null)
			{
				flo.setBackgroundResource(YouFrameDefine.imgBorder[position]);
			}

			// The id equals the position so onDestroy can find each cell with findViewById(i).
			itemView.setId(position);

			return itemView;
		}
	}
	
	private String mSelectedPath;
	private BorderSelAdapter mAdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.border_select);

		// set preferences
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		
		// set locale
		int nLangCode = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), nLangCode);
		
		// set skip lock
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable == true)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		TextView tv = (TextView)findViewById(R.id.lo_title);
		tv.setText(getIntent().getStringExtra("Title"));

        // get display size
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics	dm = new DisplayMetrics(); 
		display.getMetrics(dm); 
		int nScreenWidth = dm.widthPixels; 
		
		// create layout component
		FrameLayout floMain = (FrameLayout)findViewById(R.id.lo_center_screen);
		// Left and top padding are 23/1280 of the width, 19 pixels on a 1080-pixel screen.
		int nLeft = (int)(23.f * nScreenWidth/1280.f);
		floMain.setPadding(nLeft, nLeft, 0, 0);

		mAdapter = new BorderSelAdapter(this, nScreenWidth);
		
		// add item
		for(int i=0; i<20; i++)
		{
			// The path only encodes the index, and the loop bound of 20 sets the item count.
			mAdapter.addItem(new BorderItemData(i, "editborder://" + Integer.toString(i)));
		}
		
		mGridView = (GridView)findViewById(R.id.plmgmt_grid);
		mGridView.setNumColumns(5);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new  AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The adapter list keeps grid order, so the position maps straight to its item.
				BorderItemData data = (BorderItemData)mAdapter.getItem(position);
				
				mSelectedPath = data.mImgPath;
				returnData();
				finish();
			}
		});
	}

    /**
     * Recycles each cell still found by its position id, then the whole decor view, then empties
     * the adapter list before super.onDestroy.
     */
    @Override
	protected void onDestroy()
    {
    	int nIdx = mAdapter.getCount();
    	
    	for(int i=0; i<nIdx; i++)
    	{
    		View giv = mGridView.findViewById(i);
    		if (giv != null)
    		{
    			YouFrameUtils.recursiveRecycle(giv);
    		}
    	}

		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		
		if (mAdapter != null)
		{
			mAdapter.releaseAdapter();
		}

		System.gc();

		super.onDestroy();
    }

    protected void onPause()
	{
		super.onPause();
	}
	
    @Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

    class BorderSelItemView extends LinearLayout
    {
		private FrameLayout	mfloBorder;
		
		public FrameLayout getBorderFrameLayout()
		{
			return mfloBorder;
		}

		public BorderSelItemView(Context context, LayoutInflater inflater, int width, int cx, int cy)
    	{
    		super(context);

    		// create layout
    		FrameLayout flo = new FrameLayout(context);
    		LinearLayout.LayoutParams loParam = new LinearLayout.LayoutParams(cx, cy);
    		addView(flo, loParam);

    		// The border square is 230/1280 of the width inside the 251/1280 cell, 194 inside 211
    		// on a 1080-pixel screen, and the inflated cover overlays it at the same size.
    		int w = (int)(width * 230.f / 1280.f);
    		mfloBorder = new FrameLayout(context);
    		LinearLayout.LayoutParams loParam1 = new LinearLayout.LayoutParams(w, w);
    		flo.addView(mfloBorder, loParam1);

    		LinearLayout loCover = (LinearLayout)inflater.inflate(R.layout.border_sel_gi, null);
    		loCover.setGravity(Gravity.TOP|Gravity.LEFT);
    		loCover.setOrientation(LinearLayout.VERTICAL);
    		LinearLayout.LayoutParams loParam2 = new LinearLayout.LayoutParams(w, w);
    		flo.addView(loCover, loParam2);
    	}
    }
	
    /**
     * Only sets the result; the caller finishes the activity.
     */
    public void returnData()
    {
    	Intent intent = new Intent();
    	intent.putExtra("SelectedPath", mSelectedPath);
    	setResult(RESULT_OK, intent);
    }
    
	/**
	 * Click handler for layout views; only btn_back is handled and closes the screen.
	 */
	public void mOnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
