/*
 * Shows a fixed palette of colors as a list with radio marks and hands the tapped color back to
 * the launching activity. onCreate reads a title, a color type and the current color from the
 * launching intent, trims a 9-character color to "#RRGGBB", fills mColorItem with one of two
 * palettes and gives that same list to the inner adapter. The adapter turns on the radio of the
 * row whose value equals mColorValue, ignoring case. A row tap overwrites mColorValue, stores it
 * as the "ColorValue" result and finishes. onDestroy finds row views by the ids that getView sets
 * from their positions.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class ColorListActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView mList;
	private ColorListAdapter mColorListAdapter;

	private String mColorValue;
	private int mColorType;
	
	private ArrayList<ColorItem> mColorItem; 

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_listview);
        // Settings come from the "YouFrameEditor" preferences file. A missing LanguageCode is read
        // as 0 and passed to the locale helper.
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
		
    	// The screen is kept on when DisableAutoLock is true or was never stored, since the
    	// default is true.
    	boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
    	if ( bAutoLockDisable ) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}    	

        Intent intent = getIntent();
        
        TextView tv = (TextView)findViewById(R.id.textViewPlus_title1);
        tv.setText(intent.getStringExtra("Title"));

		// A missing ColorType reads as 0 and so picks the first palette.
		mColorType = intent.getIntExtra("ColorType", 0);
        mColorValue = intent.getStringExtra("Color");

		// A missing color becomes empty, which equals no palette entry, so every row shows its off
		// radio.
		if ( mColorValue == null ) mColorValue = "";
		// "#AARRGGBB" -> "#RRGGBB"
		if ( mColorValue.length() == 9 ) {
			// Drops the two alpha digits, e.g. "#80FF0000" gives "#" + "FF0000" = "#FF0000".
			// Values of any other length are kept as given.
			mColorValue = mColorValue.substring(0, 1) + mColorValue.substring(3);
		}

		mColorItem = new ArrayList<ColorItem>();
		// Type 0 builds a 42-entry lowercase palette and any other type builds an 8-entry
		// uppercase one. Case does not matter when marking the match in getView.
		if ( mColorType == 0 ) {
	    	ColorItem ci;
			ci = new ColorItem("#ffffff");	mColorItem.add(ci);
			ci = new ColorItem("#cecdcd");	mColorItem.add(ci);
			ci = new ColorItem("#707070");	mColorItem.add(ci);
			ci = new ColorItem("#000000");	mColorItem.add(ci);
			ci = new ColorItem("#908371");	mColorItem.add(ci);
			ci = new ColorItem("#7c6855");	mColorItem.add(ci);
			ci = new ColorItem("#482e0a");	mColorItem.add(ci);
			ci = new ColorItem("#f3f30e");	mColorItem.add(ci);
			ci = new ColorItem("#cdcc74");	mColorItem.add(ci);
			ci = new ColorItem("#cec000");	mColorItem.add(ci);
			ci = new ColorItem("#71742e");	mColorItem.add(ci);
			ci = new ColorItem("#e2740f");	mColorItem.add(ci);
			ci = new ColorItem("#d28b01");	mColorItem.add(ci);
			ci = new ColorItem("#af452b");	mColorItem.add(ci);
			ci = new ColorItem("#772a08");	mColorItem.add(ci);
			ci = new ColorItem("#c99d9f");	mColorItem.add(ci);
			ci = new ColorItem("#ca5075");	mColorItem.add(ci);
			ci = new ColorItem("#bf0063");	mColorItem.add(ci);
			ci = new ColorItem("#e2328c");	mColorItem.add(ci);
			ci = new ColorItem("#f79779");	mColorItem.add(ci);
			ci = new ColorItem("#f36c4f");	mColorItem.add(ci);
			ci = new ColorItem("#d10201");	mColorItem.add(ci);
			ci = new ColorItem("#9e0b0f");	mColorItem.add(ci);
			ci = new ColorItem("#790000");	mColorItem.add(ci);
			ci = new ColorItem("#b4a2c9");	mColorItem.add(ci);
			ci = new ColorItem("#9b2c95");	mColorItem.add(ci);
			ci = new ColorItem("#681d96");	mColorItem.add(ci);
			ci = new ColorItem("#6d5c84");	mColorItem.add(ci);
			ci = new ColorItem("#84c8b0");	mColorItem.add(ci);
			ci = new ColorItem("#2eb898");	mColorItem.add(ci);
			ci = new ColorItem("#37aba2");	mColorItem.add(ci);
			ci = new ColorItem("#018bad");	mColorItem.add(ci);
			ci = new ColorItem("#a0cf37");	mColorItem.add(ci);
			ci = new ColorItem("#43ae32");	mColorItem.add(ci);
			ci = new ColorItem("#027e1d");	mColorItem.add(ci);
			ci = new ColorItem("#1e5850");	mColorItem.add(ci);
			ci = new ColorItem("#4e8ab8");	mColorItem.add(ci);
			ci = new ColorItem("#2785d6");	mColorItem.add(ci);
			ci = new ColorItem("#345bd4");	mColorItem.add(ci);
			ci = new ColorItem("#073ca8");	mColorItem.add(ci);
			ci = new ColorItem("#1f6192");	mColorItem.add(ci);
			ci = new ColorItem("#0a224b");	mColorItem.add(ci);
		} else {
	    	ColorItem ci;
			ci = new ColorItem("#AFEEEE");	mColorItem.add(ci);
			ci = new ColorItem("#9ACD32");	mColorItem.add(ci);
			ci = new ColorItem("#40E0D0");	mColorItem.add(ci);
			ci = new ColorItem("#FFA500");	mColorItem.add(ci);
			ci = new ColorItem("#FFC0CB");	mColorItem.add(ci);
			ci = new ColorItem("#9370DB");	mColorItem.add(ci);
			ci = new ColorItem("#FFFFFF");	mColorItem.add(ci);
			ci = new ColorItem("#FFFF00");	mColorItem.add(ci);
		}

        // The adapter keeps this same list object, so clearing mColorItem in onDestroy also
        // empties the adapter.
        mColorListAdapter = new ColorListAdapter(this.getBaseContext(),
                                             R.layout.radio_color_listview_item,
                                             mColorItem);
        mList = (ListView)findViewById(R.id.list);
        mList.setAdapter(mColorListAdapter);
        mList.setOnItemClickListener(this);
	}

	@Override
    protected void onDestroy() {
        // getView sets each row view's id to its position, so ids 0 to count-1 find the rows that
        // are currently inside the list. Rows not found are skipped.
        int nIdx = mColorListAdapter.getCount();
        for(int i = 0; i < nIdx; i++) {
	        View giv = mList.findViewById(i);
	        if ( giv != null ) {
				YouFrameUtils.recursiveRecycle(giv);
			}
        }
        View view = getWindow().getDecorView();
		YouFrameUtils.recursiveRecycle(view);
		
		// This list is shared with the adapter, so the adapter then reports zero items.
		if ( mColorItem != null ) mColorItem.clear();
		
		System.gc();
    	super.onDestroy();
	}

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Rows map one-to-one to mColorItem, so the position indexes it directly. returnData must
		// run before finish so the result is already set when the activity closes.
		mColorValue = mColorItem.get(position).mColorValue;
		returnData();
		finish();
    }
    
    /**
     * Holds one color string that getView passes to Color.parseColor.
     */
    class ColorItem {
		public String mColorValue = "";
		
		ColorItem(String color) {
			mColorValue = color;
		}
    }

    class ColorListAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<ColorItem> mColorItem;

        int layout;

        public ColorListAdapter(Context context, int alayout, ArrayList<ColorItem> colorItem) {
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mColorItem = colorItem;
            layout = alayout;
        }

        /**
         * Appends to the list shared with the activity.
         */
        public void addItem(ColorItem colorItem) {
            mColorItem.add(colorItem);
        }

        @Override
        public int getCount() {
            return mColorItem.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the color string, not the ColorItem.
            return mColorItem.get(position).mColorValue;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only inflated when none is given.
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }

			ImageView ColorValue = (ImageView) convertView.findViewById(R.id.listview_color);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. Every
            // palette entry is in "#RRGGBB" form.
            ColorValue.setBackgroundColor(Color.parseColor(mColorItem.get(position).mColorValue));

			ImageView ivRadioOn = (ImageView) convertView.findViewById(R.id.pref_rad_on);
			ImageView ivRadioOff = (ImageView) convertView.findViewById(R.id.pref_rad_off);

			if ( ivRadioOn != null || ivRadioOff != null ) {
            	boolean bMatched = false;
                // Compares with the activity's mColorValue. For example, an incoming "#FFFFFF"
                // matches the palette entry "#ffffff".
                if ( mColorValue.compareToIgnoreCase(mColorItem.get(position).mColorValue) == 0 )
                	bMatched = true;
	            ivRadioOn.setVisibility( bMatched ? View.VISIBLE : View.INVISIBLE);
    	        ivRadioOff.setVisibility( bMatched == false ? View.VISIBLE : View.INVISIBLE);
    		}

			if ( convertView != null ) {
				// The id follows the row's current position, so a recycled view gets the id of the
				// row it now shows. onDestroy looks rows up by these ids.
				convertView.setId(position);
            }
            return convertView;
        }
    }

    /**
     * The back button finishes without calling setResult, so the caller receives RESULT_CANCELED
     * and no color.
     */
    public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
		    	finish();
			break;
	    	default:
    	    	break;
    	}
	}

	@Override
	public void onBackPressed() {
		// The default back handling also finishes without a result.
		super.onBackPressed();
	}
	
	/**
	 * Only sets the result; the caller must still call finish.
	 */
	public void returnData() {
        Intent returnIntent = new Intent();
		returnIntent.putExtra("ColorValue",mColorValue);
        setResult(RESULT_OK, returnIntent);
	}
}
