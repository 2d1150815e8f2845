/*
 * Preference row with a title, a value text and a seek bar from 0 to 15. The views are inflated
 * once in onCreateView and kept in fields, and each setter stores its value and also writes it to
 * the view once the view exists. Every seek bar change, whether from the user or from
 * setSeekbarPos, shows the position in the value text and sends it as the what of an empty message
 * to the handler given to setNotifyHandler. That handler is expected to be set before the bar
 * first moves.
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

public class SgVolumePreference extends Preference {
    
	private FrameLayout mfloPref = null;
	private TextView mtvTitle = null;
	private SeekBar msbSize = null;
	private TextView mtvArrow = null;
	
	private Handler m_NotifyHandler = null;
	
    private String mTitle = "";
    private String mArrow = "";
    private int mnSeekbarPos = 0;
    private boolean mbSeekEnable = false;

 
	public SgVolumePreference(Context context, String title, String Arrow) {
        super(context);
        
        mTitle = title;
        mArrow = Arrow;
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

		// Disabling resets the position to 0; once the view exists, this goes through the change
		// listener and sends a message with what 0.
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
		
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
		if (mInflater != null) {
			mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_text_volume, parent, false);
			
			if (mfloPref != null) {
			    mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
				mtvArrow = (TextView) mfloPref.findViewById(R.id.pref_txtvalue);
			
				msbSize = (SeekBar) mfloPref.findViewById(R.id.size_seekbar);
				// The bar runs from 0 to 15, and that position is both the text shown and the
				// message code sent.
				msbSize.setMax(15);

				msbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// The value text shows the raw position, so progress 7 shows "7".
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
	  
	  // Binding restores the stored position; setProgress runs the change listener only when this
	  // differs from the bar's current value.
	  if (msbSize != null) {
	      msbSize.setProgress(mnSeekbarPos);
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
