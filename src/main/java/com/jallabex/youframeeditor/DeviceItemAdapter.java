/*
 * Supplies list rows that each show a device title inside frames sized from a base rectangle. The
 * constructor stores the base width and height, the screen density and the orientation, and
 * addItem appends rows. On first inflation, getView picks the layout by position, scales fixed
 * design sizes to the base width, and sizes the icon and text frames as fractions of an inner
 * border frame. Positions 0 and 1 each get their own view type and later positions share a third,
 * so a recycled row always keeps the sizing done for its type.
 */
package com.jallabex.youframeeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

class DeviceItemAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    ArrayList<DeviceItem> marItem;
	/**
	 * Base rectangle in pixels. The width is also the device width passed to getCurrentVlaue.
	 */
	int mnBaseRectW, mnBaseRectH;
	/**
	 * setTextSize takes scaled-pixel units, so getView divides its pixel text height by this
	 * density.
	 */
	float mfDensity;
	boolean mbLandscape;
    
    public DeviceItemAdapter(Context context, int w, int h, float density, boolean landscape) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        marItem = new ArrayList<DeviceItem>();
		mnBaseRectW = w;
		mnBaseRectH = h;
		mfDensity = density;
		mbLandscape = landscape;
    }

    @Override
    public int getCount() {
        return marItem.size();
    }

    public void addItem(DeviceItem item) {
        marItem.add(item);
    }

    @Override
    public Object getItem(int position) {
        return marItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest value getItemViewType returns, which is 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 0, position 1 gives 1, and every later position gives 2. Position 0
        // shares a layout with later rows but sizes its icon differently, so it needs its own
        // type.
        return position < 2 ? position : 2;
    }

	// Scales a value given for a 1920 (landscape) or 1080 (portrait) wide design to deviceW
	public int getCurrentVlaue(int value, int deviceW) {
		float fBase = 0.0f;
		
    	if ( mbLandscape == true )
    		fBase = 1920.0f;
    	else
    		fBase = 1080.0f;
    		
    	// Adding 0.5 before the int cast rounds to nearest. For example, 112 in landscape at width
    	// 960 gives 112*960/1920 = 56, and 56.5 truncates to 56.
    	return (int)((float)value*deviceW/fBase + 0.5f);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All sizing runs only when a row is first inflated. A recycled convertView keeps its
        // first size, and only its title is set again. Position 1 uses a different layout from
        // every other position.
        if (convertView == null) {
        	int loId = R.layout.device_gi_00;
        	if ( position == 1 ) loId = R.layout.device_gi_01;

            convertView = inflater.inflate(loId, parent, false);

			int deviceW = mnBaseRectW;
			int nBtnWidth = this.getCurrentVlaue(112, deviceW);
			// The intro height is a fixed multiple of the scaled button width, not a direct scale
			// of deviceW.
			int nIntroH =(int)(nBtnWidth*3.65178571543f);
			int nIntroW = this.getCurrentVlaue(512, deviceW);

	        FrameLayout fLayout = (FrameLayout) convertView.findViewById(R.id.flo_intro_item);
	        FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();	        
	        floPrms.width = nIntroW;
	        floPrms.height= nIntroH;
	        floPrms.leftMargin = 0;
	        floPrms.topMargin = 0;
	        fLayout.setLayoutParams( floPrms );
			
	        FrameLayout fLayout1 = (FrameLayout) convertView.findViewById(R.id.flo_intro_item2);	        
	        FrameLayout.LayoutParams floPrms1 = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
	        // The border frame is 37% by 54% of the base rectangle, e.g. a 1000x800 base gives
	        // 370x432.
	        floPrms1.width = (int)(mnBaseRectW*0.37f);
			floPrms1.height= (int)(mnBaseRectH*0.54f);
			fLayout1.setLayoutParams( floPrms1 );
	        
	        int nBorderW = floPrms1.width;
	        int nBorderH = floPrms1.height;
	        FrameLayout fLayoutCov = (FrameLayout) convertView.findViewById(R.id.flo_intro_item_icon_cov);	        	        
	        FrameLayout fLayout2 = (FrameLayout) convertView.findViewById(R.id.flo_intro_item_icon);
	        FrameLayout.LayoutParams floPrms2 = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
	        // Icon height plus top margin is the full border height in both branches, so the icon
	        // sits at the bottom edge. For position 0 with a 370x432 border: height (int)194.4 =
	        // 194, top (int)237.6 = 237, width (int)(194*268/184) = 282. The cover's left padding
	        // is 370 - 282 - (int)14.8 = 74, which leaves a 4% gap on the right.
	        if ( position == 0 ) {
		        floPrms2.height = (int)(nBorderH*0.45f);
		        floPrms2.topMargin = (int)(nBorderH*0.55f);
        		floPrms2.width = (int)(floPrms2.height*268.0f/184.0f);
        		fLayoutCov.setPadding(nBorderW - floPrms2.width - (int)(nBorderW*0.04f) , 0, 0, 0);
			} else {
		        floPrms2.height = (int)(nBorderH*0.58f);
		        floPrms2.topMargin = (int)(nBorderH*0.42f);
        		// Other positions use a taller icon with its own width-to-height ratio.
        		floPrms2.width = (int)(floPrms2.height*273.0f/237.0f);
        		fLayoutCov.setPadding(nBorderW - floPrms2.width - (int)(nBorderW*0.04f) , 0, 0, 0);
			}
			floPrms2.leftMargin = 0;
	        fLayout2.setLayoutParams( floPrms2 );	        

	        FrameLayout fLayoutCov1 = (FrameLayout) convertView.findViewById(R.id.flo_intro_item_txt_cov);	        	        
	        FrameLayout fLayout3 = (FrameLayout) convertView.findViewById(R.id.flo_intro_item_txt);
	        FrameLayout.LayoutParams floPrms3 = (FrameLayout.LayoutParams) fLayout3.getLayoutParams();
	        // The text frame is 90% of the border width and 36% of its height, 8% down from the
	        // top, and shifted right by the cover's 7% padding.
	        floPrms3.width = (int)(nBorderW*0.9f);
	        floPrms3.height = (int)(nBorderH*0.36f);
	        fLayoutCov1.setPadding((int)(nBorderW*0.07f), 0, 0, 0);
	        floPrms3.leftMargin = 0;
	        floPrms3.topMargin = (int)(nBorderH*0.08f);
	        fLayout3.setLayoutParams( floPrms3 );	        


            DeviceItem item = marItem.get(position);

            TextView tvTitle = (TextView)convertView.findViewById(R.id.intro_item_txt);
            tvTitle.setText(item.msTitle);
			// The text height is 10% of the border height converted to scaled pixels, e.g.
			// 432*0.1/2.0 = 21.6 at density 2.0.
			tvTitle.setTextSize((nBorderH*0.1f/mfDensity));
		}

        ((TextView)convertView.findViewById(R.id.intro_item_txt)).setText(marItem.get(position).msTitle);
        return convertView;
    }
}
