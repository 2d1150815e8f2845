/*
 * Seek-bar preference row like the fixed-size one, but sized from the screen width. onCreateView
 * picks a landscape or portrait layout and uses getCurrentVlaue to scale a 112-pixel reference
 * button width to the given width. It then derives the text sizes, the row height and a bottom
 * bar's height from that width. Seek bar changes update the value text and send the position to
 * the notify handler, which is expected to be set before the bar moves.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class SgVolumePreferenceNew extends Preference {
    
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private SeekBar msbSize = null;
	private TextView mtvArrow = null;
	
	private Handler m_NotifyHandler = null;
	
    private boolean mbLandscape = false;
    private String mTitle = "";
    private String mArrow = "";
    private int mnSeekbarPos = 0;
    private boolean mbSeekEnable = false;
    
    /**
     * Screen width in pixels and display density, both read only while the view is being created.
     */
    private int mnWidth;
    private float mfDensity;

 
	public SgVolumePreferenceNew(Context context, String title, String Arrow, boolean landscape, int width, float density) {
        super(context);
        
        mbLandscape = landscape;
        mTitle = title;
        mArrow = Arrow;
        
        mnWidth = width;
        mfDensity = density;
    }
	
	
	public void setSeekbarPos(int nPos) {
		mnSeekbarPos = nPos;
		
		if (msbSize != null) {
			msbSize.setProgress(mnSeekbarPos);
		}
	}

	
	public void setNotifyHandler(Handler handler) {
		m_NotifyHandler = handler;
	}

	
	public void setSeekEnable(boolean bEnabled) {
		mbSeekEnable = bEnabled;

		// Disabling resets the position to 0; once the view exists, this goes through the listener
		// and sends a message with what 0.
		if (mbSeekEnable == false) {
		    setSeekbarPos(0);
		}

		this.setEnabled(bEnabled);
	    if (mtvArrow != null) {
            mtvArrow.setVisibility(bEnabled ? View.VISIBLE : View.INVISIBLE);
	    }    
	}
	
	
    @Override
	protected View onCreateView(ViewGroup parent) {
    	// In landscape a width of 1920 gives 112; in portrait a width of 1080 also gives 112, and
    	// a width of 1440 gives 149.
    	int nBtnWidth   = getCurrentVlaue(112, mnWidth);
    	// Bar height for a 112-pixel button: 112 * 0.0357 is about 4.0, and adding 0.5 before the
    	// cast rounds it to 4.
    	int nUnderBarH  = (int)(nBtnWidth * 0.035714287f + 0.5f);
    	// In landscape the row height is 1.25 button widths (112 gives 140); in portrait it is
    	// about 1.83 (112 gives 205). Both values are truncated, not rounded.
    	int nPrefH      = (mbLandscape == true) ? (int)((float)(nBtnWidth * 1.25f)) :(int)((float)(nBtnWidth * 1.8303572f));

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
		if (mInflater != null) {
			int nId = R.layout.pref_text_volume;

			if (mbLandscape == false) {
            nId = R.layout.pref_text_volume_port;
			}
			
			mfloPref = (FrameLayout) mInflater.inflate(nId, parent, false);
			
			if (mfloPref != null) {
			    mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
                // setTextSize takes scaled pixels, so the pixel size is divided by density: 112 *
                // 0.358 is about 40.1 px, which at density 2 gives about 20.
                mtvTitle.setTextSize((float)(nBtnWidth * 0.35800 / mfDensity));

                mtvArrow = (TextView) mfloPref.findViewById(R.id.pref_txtvalue);
                mtvArrow.setTextSize((float)(nBtnWidth * 0.328 / mfDensity));
                
				msbSize = (SeekBar) mfloPref.findViewById(R.id.size_seekbar);
				msbSize.setMax(15);

				msbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						applyNewData(Integer.toString(progress));
						mnSeekbarPos = progress;
						m_NotifyHandler.sendEmptyMessage(mnSeekbarPos);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

                if (mtvArrow != null) {
                    mtvArrow.setVisibility(mbSeekEnable ? View.VISIBLE : View.INVISIBLE);
                }                
                
                // The background frame takes the full computed row height.
                FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(R.id.flo_bg);
                FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
                floPrms_Height.height   = nPrefH;
                fLayout.setLayoutParams(floPrms_Height);
                
                FrameLayout fLayout1 = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom_pd);
                // A top padding of row height minus bar height puts the bar at the bottom edge: in
                // landscape 140 - 4 = 136.
                fLayout1.setPadding(0, nPrefH-nUnderBarH, 0, 0);
                
                FrameLayout fLayout2 = (FrameLayout)mfloPref.findViewById(R.id.flo_bottom);
                FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout2.getLayoutParams();
                floPrms_bar.height = nUnderBarH;
                
                fLayout2.setLayoutParams(floPrms_bar);
			}
    	}

		return mfloPref;
	}
  
  
  @Override
  public void onBindView(View view) {
	  super.onBindView(view);

	  if (mtvTitle != null) {
	      mtvTitle.setText(mTitle);
	  }

	  if (mtvArrow != null) {
	      mtvArrow.setText(mArrow);
	  }
	  
	  if (msbSize != null) {
	      msbSize.setProgress(mnSeekbarPos);
	  }
  }

  
  // Scales a size laid out for a 1920 (landscape) or 1080 (portrait) wide screen to the given width.
		public int getCurrentVlaue(int value, int  width_height) {
			// Adding 0.5 before the int cast rounds non-negative results to the nearest pixel.
			if(mbLandscape) {
				return (int)((float)value * width_height/1920.0f + 0.5f);
			} else {
				return (int)((float)value * width_height/1080.0f + 0.5f);
			}


		}  

  public FrameLayout getPreferenceFrameLayout() {
      return mfloPref;
  }


  public void updateTitle(String title) {
      mTitle = title;

      if (mtvTitle != null) {
          mtvTitle.setText(mTitle);
      }
  }
  
  
  public void applyNewData(String value) {
      mArrow = value;
      
      if (mtvArrow != null) {
          mtvArrow.setText(mArrow);
      }
  }
}
