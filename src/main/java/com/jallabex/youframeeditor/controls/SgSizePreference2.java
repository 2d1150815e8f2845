/*
 * Shows a size setting as a title, an editable number, a percent-and-pixel label and a seek bar,
 * all sized from the screen width and density. The bar's positions 0..98 stand for sizes 2..100,
 * and the pixel label gives that percent of the height passed in. Moving the bar rewrites the
 * number, and editing the number moves the bar through sizeTextWatcher. Both paths store
 * mnSeekbarPos and post the size as an empty message's what to the handler when one is set. Each
 * compares with mnSeekbarPos first, so a change is handled once.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.os.Handler;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class SgSizePreference2 extends Preference
{

  private FrameLayout mfloPref = null;

  private TextView    mtvTitle = null;

  private SeekBar     msbSize  = null;

  private EditText    mtvArrow = null;

  private TextView    mtvPixel = null;

  private Handler     m_NotifyHandler = null;

  private boolean     mbLandscape        = false;
  
  private int         mnWidth;
  private int         mnHeight        = 0;
  private float       mfDensity;

  private String      mTitle        = "";

  private String      mArrow    = "";

  private int         mnSeekbarPos = 100;

  public SgSizePreference2(Context context, String title, String Arrow, boolean landscape,
      int width, float density, int height)
  {
    super(context);
    mTitle = title;
    mArrow = Arrow;

    mbLandscape = landscape;
    mnWidth  = width;
    mfDensity = density;
    mnHeight  = height;
  }
  
  public void setSeekbarPos(int nPos)
  {
    // Callers pass the shown size, 2 to 100; the stored bar position is 2 less, e.g. 50 becomes
    // 48.
    this.mnSeekbarPos = nPos-2;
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

    final int deviceW = mnWidth;
    // Base unit for the row: 112 scaled to the screen width, so it is 112 at 1080 portrait or 1920
    // landscape, and 75 at 720 portrait.
    int nFontSize = getCurrentVlaue(112,deviceW);
    int nUnderBarH;
    int nPrefH;
    
    if(mbLandscape)
    {
      // Underline and row height derive from the base unit: at 1080 portrait the bar is 4 px and
      // the row 137 px, at 1920 landscape 4 px and 140 px.
      nUnderBarH = (int)((nFontSize*0.035714287f)+0.5f);
      nFontSize = getCurrentVlaue(112,deviceW);
      nPrefH = (int)(nFontSize*1.25f);
    }
    else
    {
      nUnderBarH = (int)((nFontSize*0.035714287f)+0.5f);
      nPrefH = (int)(nFontSize*1.2232143f);

      nFontSize = getCurrentVlaue(112,deviceW);
    }
    
    if (mInflater != null)
    {
      // View Setting
      mfloPref = (FrameLayout) mInflater.inflate(R.layout.pref_text_size2,
          parent, false);

      if (mfloPref != null)
      {
        
        mtvTitle = (TextView) mfloPref.findViewById(R.id.pref_title);
        // setTextSize takes scaled pixels, so the pixel size is divided by density, e.g.
        // 112*0.358/3 is about 13.4 at density 3.
        mtvTitle.setTextSize((float) (nFontSize*0.358/mfDensity));       
        
        
        mtvArrow = (EditText) mfloPref.findViewById(R.id.pref_txtvalue);
        mtvArrow.setTextSize((float) (nFontSize*0.328/mfDensity));  
        // Typing in the value field reaches the bar and the handler through sizeTextWatcher.
        mtvArrow.addTextChangedListener(sizeTextWatcher);

        mtvPixel = (TextView) mfloPref.findViewById(R.id.pref_pixel);
        mtvPixel.setTextSize((float) (nFontSize*0.328/mfDensity));
        
        msbSize = (SeekBar) mfloPref.findViewById(R.id.size_seekbar);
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

            // The guard stops loops: mnSeekbarPos is stored before applyNewData, so the text
            // watcher that applyNewData fires sees the same position and does nothing.
            if (mnSeekbarPos != progress)
            {
              mnSeekbarPos = progress;
              // Unlike the stored position, the handler gets the shown size, e.g. 50 for position
              // 48.
              if(m_NotifyHandler != null) m_NotifyHandler.sendEmptyMessage(progress+2);
              applyNewData(Integer.toString(progress+2));
            }
          }
        });
        
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bg);
          FrameLayout.LayoutParams floPrms_Height = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
          floPrms_Height.height = nPrefH;    
          fLayout.setLayoutParams(floPrms_Height);
        }
        
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom_pd);       
          // Top padding of row height minus bar height puts the underline at the bottom edge, e.g.
          // 137-4 = 133 px.
          fLayout.setPadding(0, nPrefH-nUnderBarH, 0, 0);   
        }
        
        {
          FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_bottom);  
          FrameLayout.LayoutParams floPrms_bar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
          floPrms_bar.height = nUnderBarH;    
          fLayout.setLayoutParams(floPrms_bar);
        }        
      }
    }

    return mfloPref;
  }
  
  @Override
  public void onBindView(View view)
  {
    super.onBindView(view);
    
    if (mtvTitle != null) mtvTitle.setText(mTitle);
    if (mtvArrow != null)
    {
      // Setting the text runs sizeTextWatcher first. If the text disagrees with mnSeekbarPos, the
      // watcher moves the position and notifies the handler before the bar below is set.
      mtvArrow.setText(mArrow);
      updatePixelText(mArrow);
    }
    if (msbSize != null) msbSize.setProgress(mnSeekbarPos);
  }
  
  
  /**
   * Scales a length given for a 1080-wide portrait or 1920-wide landscape screen to deviceW,
   * rounded to nearest: 166 at 720 portrait gives 110.67+0.5, so 111.
   */
  public int getCurrentVlaue(int value, int deviceW)
  {
    if(mbLandscape)
    {
      return (int)((value * (float)deviceW / 1920.f) + 0.5f);
    }
    else
    {
      return (int)((value * (float)deviceW / 1080.f) + 0.5f);
    }  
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
    
    if (mtvArrow != null)
    {
      mtvArrow.setText(mArrow);
      updatePixelText(mArrow);
    }
  }
  
  private void updatePixelText(String value)
  {
    updatePixelText(YouFrameUtils.getSafeInteger(value));
  }
  
  private void updatePixelText(int size)
  {
    if(mtvPixel != null)
    {
      // The pixel figure is that percent of mnHeight, rounded, e.g. height 1080 at size 50 gives
      // 540px.
      String data = " % ("+(int)((float)mnHeight*size/100f + 0.5f)+"px)";
      mtvPixel.setText(data);
    }
  }
  
  private TextWatcher sizeTextWatcher = new TextWatcher()
  {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
      
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
      // Typed text becomes a bar position clamped to 0..98. For example, "150" gives 98 and the
      // handler gets 100, while "1" gives 0 and the handler gets 2; the field keeps what was
      // typed.
      int sizeValue = YouFrameUtils.getSafeInteger(s.toString()) -2;
      if(sizeValue > 98)       sizeValue = 98;
      if(sizeValue < 0)  sizeValue = 0;
      
      if(mnSeekbarPos != sizeValue)
      {
        mnSeekbarPos = sizeValue;
        if(m_NotifyHandler != null)m_NotifyHandler.sendEmptyMessage(sizeValue+2);
        // setProgress fires onProgressChanged, whose guard sees the equal position and skips, so
        // the text being typed is not rewritten.
        if(msbSize != null) msbSize.setProgress(sizeValue);
        updatePixelText(sizeValue+2);
      }
    }
  };
}
