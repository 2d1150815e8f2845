/*
 * Wraps one inflated list-row layout and fills its checkbox, thumbnail, title and two info lines,
 * which can hold a step count, a date or a play time. The text setters store the string for the
 * getters and hide the view when the string is null or empty. setInfo01 and setInfo02 write to the
 * views directly and leave the stored strings unchanged. The check state lives in mChecked and is
 * shown by swapping the checkbox image.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.vgs5.R;

public class ListItemView extends LinearLayout {
    private ImageView mCheckBox;
    private ImageView mThumbnail;
    private TextView  mTitle;
    private TextView  mStepInfo;
    private TextView  mDateInfo;

    private String msTitle;
    private String msStepInfo;
    private String msDateInfo;
    
    /**
     * Set once any non-null bitmap is shown; a later null bitmap hides the view but leaves this
     * true.
     */
    private boolean mThumbLoaded = false;
    private boolean mChecked = false;
    /**
     * Applied on each setThumbnailBitmap call with a bitmap, so it must be set before the bitmap
     * is passed in.
     */
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_INSIDE;
    private int mPageType = 0;

    public ListItemView(Context context, int pageType,int layoutId) {
        super(context);

        mPageType = pageType;

        LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added at match-parent size; the layout must contain
        // pl_text, because the title is styled below without a null check.
        View view = factory.inflate(layoutId, null);

        mCheckBox  = (ImageView) view.findViewById(R.id.img_check);
        mThumbnail = (ImageView) view.findViewById(R.id.pl_img);
        mTitle     = (TextView)  view.findViewById(R.id.pl_text);
        mStepInfo  = (TextView)  view.findViewById(R.id.pl_text_ctn);
        mDateInfo  = (TextView)  view.findViewById(R.id.pl_text_date);

        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                            );
        addView(view, param);
    }

    public void setThumbnailScaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setThumbnailBitmap(Bitmap bm) {
        if(mThumbnail != null) {
            if(bm == null) {
                mThumbnail.setVisibility(View.INVISIBLE);
            } else {
                mThumbLoaded = true;
                mThumbnail.setVisibility(View.VISIBLE);
                mThumbnail.setScaleType(mScaleType);
                mThumbnail.setImageBitmap(bm);
            }
        }
    }

    public boolean isThumbnailLoaded() {
        return mThumbLoaded;
    }

    public void setTitle(String info) {
        if(this.mTitle != null) {
            msTitle = info;
            if(msTitle != null && (msTitle.length() != 0)) {
                this.mTitle.setVisibility(View.VISIBLE);
                this.mTitle.setText(msTitle);
            } else {
                this.mTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setStepInfo(int stepCount) {
        if(this.mStepInfo != null) {
            
            // Builds text such as "( 5 <steps> )" from the localised R.string.steps string.
            String stepInfo = "( " + Integer.toString(stepCount) + " " + getResources().getString(R.string.steps)+" )";
            setStepInfoS(stepInfo);
        }
    }
    
    public void setStepInfoS(String str) {
        if(mStepInfo != null) {
            msStepInfo = str;
            if(msStepInfo != null && (msStepInfo.length() != 0)) {
                mStepInfo.setVisibility(View.VISIBLE);
                mStepInfo.setText(msStepInfo);
            } else {
                mStepInfo.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setDateInfo(String id) {
        if(this.mDateInfo != null) {
            // Rearranges the first eight characters of id as characters 4-5, 6-7 and 0-3 joined by
            // slashes; id needs at least eight characters, or substring throws.
            String dateInfo = id.substring(4, 6) + "/" + id.substring(6, 8) + "/" + id.substring(0, 4);
            setDateInfoS(dateInfo);
        }
    }
    
    /**
     * Unlike setStepInfoS, this shows the text even when it is empty and leaves msStepInfo
     * unchanged, so getStepInfo does not return it.
     */
    public void setInfo01(String info){
        if(this.mStepInfo != null) {
          this.mStepInfo.setVisibility(View.VISIBLE);
          this.mStepInfo.setText(info);

        }
    }
    /**
     * Like setInfo01, this bypasses msDateInfo, so getDateInfo keeps the earlier value.
     */
    public void setInfo02(String info){
        if(this.mDateInfo != null) {
          this.mDateInfo.setVisibility(View.VISIBLE);
          this.mDateInfo.setText(info);
        }
    }
    
    /**
     * Formats seconds as two-digit minutes and two-digit seconds joined by " : "; 45 gives "00 :
     * 45", 7 gives "00 : 07", 125 gives "02 : 05" and 600 gives "10 : 00".
     */
    public void setSlidePlayTime(int playTime) {
        if(this.mDateInfo != null) {
            String playTimeInfo = "";
            //  00:00로 표시 -- 한 자리 수일 경우 두자리 채움
            if (playTime < 60) {
                if (playTime >= 10)
                    playTimeInfo = "00 : " + Integer.toString(playTime);
                else
                    playTimeInfo = "00 : 0" + Integer.toString(playTime);
            } else {
                if (playTime/60 >= 10)
                    playTimeInfo = Integer.toString(playTime/60)+" :";
                else 
                    playTimeInfo = "0"+Integer.toString(playTime/60)+" :";
                 
                // Remainders from 10 to 59 are appended as they are, 0 becomes " 00", and 1 to 9
                // get a leading zero.
                if (playTime%60 >= 0) {
                    if (playTime%60 >= 10)
                        playTimeInfo += " "+Integer.toString(playTime%60);
                    else if (playTime%60 >= 10 || playTime%60 <= 0) {
                        if (playTime%60 == 0)
                            playTimeInfo += " 00";
                    } else
                        playTimeInfo += " 0"+Integer.toString(playTime%60);
                }
            }
            setDateInfoS(playTimeInfo);
        }
    }
    
    public void setDateInfoS(String str) {
        if(mDateInfo != null) {
            msDateInfo = str;
            if(msDateInfo != null && (msDateInfo.length() != 0)) {
                mDateInfo.setVisibility(View.VISIBLE);
                mDateInfo.setText(msDateInfo);
            } else {
                mDateInfo.setVisibility(View.INVISIBLE);
            }
        }
    }

    public String getTitle() {
        return msTitle;
    }

    public String getStepInfo() {
        return msStepInfo;
    }

    public String getDateInfo() {
        return msDateInfo;
    }

    /**
     * Does nothing when the layout has no img_check view.
     */
    public void ToggleCheck() {
        if(mCheckBox != null) {
            mChecked = !mChecked;
            setChecked(mChecked, 0);
        }
    }
    
    public boolean getChecked() {
        return mChecked;
    }
    
    /**
     * Type 1 only shows the radio-on image and leaves mChecked unchanged; any other type stores
     * bSet and shows the matching checkbox image.
     */
    public void setChecked(boolean bSet, int i_checktype) {
        if(i_checktype == 1)
        {
            mCheckBox.setImageResource(R.drawable.radio_btn_on);
        }
        else
        {
        if(mCheckBox != null) {
            mChecked = bSet;
            if(mChecked) {
                mCheckBox.setImageResource(R.drawable.check_box_s);
            } else {
                mCheckBox.setImageResource(R.drawable.check_box_n);
            }
        }
        }
    }
}
