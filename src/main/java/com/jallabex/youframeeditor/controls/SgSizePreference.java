/*
 * Shows a settings row with a title, a value text and a seek bar whose positions 0 to 98 are shown
 * as 2 to 100 percent. The constructor and setSeekbarPos only store state. onCreateView inflates
 * pref_text_size and wires the bar, and onBindView copies the stored title, text and position into
 * the views. Each bar change rewrites the value text, stores the position and posts it as the what
 * of an empty message to the handler from setNotifyHandler, so that handler has to be set before
 * the row is bound or the bar is moved.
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

public class SgSizePreference extends Preference
{

  private FrameLayout mfloPref = null;

  private TextView    mtvTitle = null;

  private SeekBar     msbSize  = null;

  private TextView    mtvArrow = null;

  private Handler     m_NotifyHandler = null;

  private String      mTitle        = "";

  private String      mArrow    = "";

  private int         mnSeekbarPos = 100;

  public SgSizePreference(Context context, String title, String Arrow)
  {
    super(context);
    mTitle = title;
    mArrow = Arrow;
  }
  
  /**
   * Takes the raw bar position, 0 to 98, not the shown percent; the bar picks it up only at the
   * next onBindView.
   */
  public void setSeekbarPos(int nPos)
  {
    this.mnSeekbarPos = nPos;
  }
  
  public void setNotifyHandler(Handler handler)
  {
    this.m_NotifyHandler = handler;
  }


  @Override
  protected View onCreateView(ViewGroup parent)
  {
    Context mContext = getContext();   
    LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (mInflater != null)
    {
      // View Setting
      mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_text_size, parent, false);

      if (mfloPref != null)
      {
        mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
        mtvArrow = (TextView) mfloPref.findViewById(R.id.pref_txtvalue);

        msbSize = (SeekBar) mfloPref.findViewById(R.id.size_seekbar);
        // Positions 0..98 become 2..100 percent by adding 2 in onProgressChanged, e.g. position 48
        // shows "50 %".
        msbSize.setMax(98);
        msbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public void onStopTrackingTouch(SeekBar seekBar)
          {
            
          }
          
          @Override
          public void onStartTrackingTouch(SeekBar seekBar)
          {
            
          }
          
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
          {
            applyNewData(Integer.toString(progress+2)+" %");
            mnSeekbarPos = progress;
            // The message carries the raw position, not the percent, e.g. 48 for "50 %".
            m_NotifyHandler.sendEmptyMessage(mnSeekbarPos);
          }
        });
      }
    }

    return mfloPref;
  }
  
  @Override
  public void onBindView(View view)
  {
    super.onBindView(view);
    
    if (mtvTitle != null) mtvTitle.setText(mTitle);
    if (mtvArrow != null) mtvArrow.setText(mArrow);
    // setProgress runs onProgressChanged when the stored position differs from the bar's, which
    // also posts to the handler.
    if (msbSize != null) msbSize.setProgress(mnSeekbarPos);
  }
  
  
  public FrameLayout getPreferenceFrameLayout()
  {
    return mfloPref;
  }
  
  public void updateTitle(String value)
  {
    mTitle = value;
    
    if (mtvTitle != null) mtvTitle.setText(mTitle);    
  }

  public void applyNewData(String value)
  {
    mArrow = value;
    
    if (mtvArrow != null) mtvArrow.setText(mArrow);
  }

}
