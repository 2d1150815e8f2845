/*
 * Shows up to ten image slots for one template image item as a preference row, five to a row. Each
 * slot shows a loaded thumbnail, a fill colour, a placeholder or an add button, depending on how
 * many source images the item holds. onCreateView inflates the layout and sizes every slot through
 * repositionThumbnail, which calls refreshThumbnail; that finds each file with getImagePath and
 * loads it in updateThumbnail. In edit mode, filled slots get checkboxes whose state lives in
 * mbChecked and is changed by toggleCheck, setCheck and selectDeselectAll. applyNewData swaps in a
 * new item and needs onCreateView to have run first, because it reads the inflated views.
 */
package com.jallabex.youframeeditor.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

public class ImageAddPreference extends Preference {
    
    private Context mContext = null;
    private int mnWidth;
    /**
     * Side in pixels of one square slot, set in onCreateView from the total width.
     */
    private int mnCellW;
    /**
     * Gap in pixels between slots and at the edges, computed together with mnCellW.
     */
    private int mnSpace;
    
    private FrameLayout mfloPref;
    private TemplateImageItemData mImageItemData;
    private String mTemplateID;
    /**
     * When false, toggleCheck, setCheck and selectDeselectAll leave the views and the stored
     * checks untouched.
     */
    private boolean mbImgEditMode;
    
    /**
     * The id tables are indexed by slot 0 to 9, and all must keep ten entries in the same slot
     * order, because every loop and bounds check assumes ten slots.
     */
    public static final int[] idAddPad    = {R.id.flo_add1_pad, R.id.flo_add2_pad, R.id.flo_add3_pad, R.id.flo_add4_pad, R.id.flo_add5_pad, 
                                            R.id.flo_add6_pad, R.id.flo_add7_pad, R.id.flo_add8_pad, R.id.flo_add9_pad, R.id.flo_add10_pad};
    public static final int[] idAddBg     = {R.id.flo_add1_bg, R.id.flo_add2_bg, R.id.flo_add3_bg, R.id.flo_add4_bg, R.id.flo_add5_bg, 
                                            R.id.flo_add6_bg, R.id.flo_add7_bg, R.id.flo_add8_bg, R.id.flo_add9_bg, R.id.flo_add10_bg};
    public static final int[] idAddImg    = {R.id.img_add1, R.id.img_add2, R.id.img_add3, R.id.img_add4, R.id.img_add5, 
                                            R.id.img_add6, R.id.img_add7, R.id.img_add8, R.id.img_add9, R.id.img_add10};
    public static final int[] idAddBtnBg  = {R.id.flo_add1_btn_bg, R.id.flo_add2_btn_bg, R.id.flo_add3_btn_bg, R.id.flo_add4_btn_bg, R.id.flo_add5_btn_bg, 
                                            R.id.flo_add6_btn_bg, R.id.flo_add7_btn_bg, R.id.flo_add8_btn_bg, R.id.flo_add9_btn_bg, R.id.flo_add10_btn_bg};
    public static final int[] idAddBtn    = {R.id.btn_add1, R.id.btn_add2, R.id.btn_add3, R.id.btn_add4, R.id.btn_add5, 
                                            R.id.btn_add6, R.id.btn_add7, R.id.btn_add8, R.id.btn_add9, R.id.btn_add10};
    
    public static final int[] idCheckPad  = {R.id.flo_add1_check_pad, R.id.flo_add2_check_pad, R.id.flo_add3_check_pad, R.id.flo_add4_check_pad, R.id.flo_add5_check_pad,
                                            R.id.flo_add6_check_pad, R.id.flo_add7_check_pad, R.id.flo_add8_check_pad, R.id.flo_add9_check_pad, R.id.flo_add10_check_pad};
    public static final int[] idCheckBg   = {R.id.flo_add1_check_bg, R.id.flo_add2_check_bg, R.id.flo_add3_check_bg, R.id.flo_add4_check_bg, R.id.flo_add5_check_bg,
                                            R.id.flo_add6_check_bg, R.id.flo_add7_check_bg, R.id.flo_add8_check_bg, R.id.flo_add9_check_bg, R.id.flo_add10_check_bg};
    
    /**
     * Each entry is looked up again from the layout on every refreshThumbnail call for that slot.
     */
    ImageView[] marivThumb = new ImageView[10];
    /**
     * Check state per slot; only slots below the item count, or slot 0 for an item that has only a
     * colour, are shown with checkboxes.
     */
    boolean[]   mbChecked  = new boolean[10];
    private String msdCardPath;
    
    public ImageAddPreference(Context context, int nTotalW, TemplateImageItemData item, String id, boolean bImgEditMode)
    {
        super(context);
        
        mContext    = context;
        mnWidth     = nTotalW;
        mImageItemData   = item;
        mTemplateID = id;
        mbImgEditMode = bImgEditMode;
        
        // The storage root is read once here, and every path built in getImagePath starts with it.
        msdCardPath = SlideTagManager.getInstance().getStoragePath();
        
        for (int i=0; i<10; i++)
        {
            mbChecked[i] = false;
        }
    }
    
    @Override protected View onCreateView(ViewGroup parent) {
        int nLayout = R.layout.pref_add_image;
        try
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mfloPref = (FrameLayout) inflater.inflate(nLayout, parent, false);
            
            // With mnWidth 1000 the cell is (int)(200*0.75+0.5)=150, leaving 250 pixels for six
            // gaps of (int)41.67=41; the slot in column c and row r then sits at left 41+c*191 and
            // top 41+r*191.
            mnCellW = (int)(mnWidth / 5.0f * 0.75f + 0.5f);
            mnSpace = (int)((mnWidth - mnCellW * 5) / 6.0f);
            
            FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(R.id.flo_add_image); 
            FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
            floPrms.width  = mnWidth;
            // The frame is one cell tall plus one gap above and one below.
            floPrms.height = mnCellW + mnSpace * 2;
            fLayout.setLayoutParams(floPrms);
            
            // Every slot is positioned, five to a row, each cell followed by a space.
            for (int i=0; i<10; i++)
                repositionThumbnail(i, mnSpace + (i % 5) * (mnCellW + mnSpace), mnSpace + (i / 5) * (mnCellW + mnSpace));
        }
        catch (Exception e)
        {
            e.toString();
        }
        return mfloPref;
    }
    
    @Override public void onBindView(View view) {
        super.onBindView(view);
    }

    /**
     * Returns null until onCreateView has run.
     */
    public FrameLayout getPreferenceFrameLayout() { return mfloPref; }
    
    //  nIdx=-1이면 전체 갱신, 아니면 특정 icon만 갱신
    public void applyNewData(int nIdx, TemplateImageItemData item) {
        mImageItemData = item;

        // A full refresh clears every check; slots that can hold a checkbox get the unchecked
        // image, and the check pads of the rest are hidden.
        if (nIdx==-1) {
            //  기존 add 영역에 남겨진 이미지 제거
            int nCnt = getImageCount();
            // A set background colour counts as one item when there are no images.
            if (nCnt == 0 && mImageItemData != null && mImageItemData.strBGColor != null && (mImageItemData.strBGColor.length() != 9 || mImageItemData.strBGColor.indexOf("#00") != 0))
                nCnt++;
            int i;
            for (i=0; i<10; i++) {
                mbChecked[i] = false;
                // With three images, slots 0 to 2 show an empty checkbox and slots 3 to 9 lose
                // their check pad; setCheck changes nothing outside edit mode.
                if (i < nCnt)
                    setCheck(i, mbChecked[i]);
                else {
                    FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(idCheckPad[i]);
                    if (fLayout != null)
                        fLayout.setVisibility(View.INVISIBLE);
                }
            }
            // Thumbnails are redrawn after the checks, so each slot's image, placeholder and
            // buttons match the new item.
            for (i=0; i<10; i++) {
                refreshThumbnail(i);
            }
        } else
            refreshThumbnail(nIdx);
    }
    
    /**
     * Counts source images only; callers that need to count a background colour add one
     * themselves.
     */
    public int getImageCount()
    {
        int nCnt = 0;
        if (mImageItemData != null && mImageItemData.listSrcUrl != null)
            nCnt = mImageItemData.listSrcUrl.size();
        
        return nCnt;
    }
    
    /**
     * idx must be between 0 and 9, or the array access throws.
     */
    public void toggleCheck(int idx) {
        if (mbImgEditMode) {
            mbChecked[idx] = !mbChecked[idx];
            setCheck(idx, mbChecked[idx]);
        }
    }
    
    /**
     * Only the checkbox image changes; mbChecked is not written here, so callers keep the two in
     * step.
     */
    public void setCheck(int idx, boolean bSet) {
        if (mbImgEditMode) {
            FrameLayout fLayout = (FrameLayout) mfloPref.findViewById(idCheckBg[idx]);
            if (fLayout != null)
                fLayout.setBackgroundResource(bSet ? R.drawable.checkbox_s : R.drawable.checkbox_n);
        }
    }
    
    /**
     * Returns the stored flag whether or not edit mode is on.
     */
    public boolean getCheck(int idx)
    {
        return mbChecked[idx];
    }
    
    /**
     * Checks every countable slot if any of them is unchecked, and otherwise unchecks them all.
     * With three images and only slot 1 checked, all three end up checked, and a second call
     * clears them.
     */
    public void selectDeselectAll() {
        if (mbImgEditMode) {
            boolean bSelectAll = false;
            int nCnt = getImageCount();
            if (nCnt == 0 && mImageItemData != null && mImageItemData.strBGColor != null && (mImageItemData.strBGColor.length() != 9 || mImageItemData.strBGColor.indexOf("#00") != 0))
                nCnt++;
            int i;
            //  전체가 체크된 상태가 아니면 대기상태로 판단
            for (i=0; i<nCnt; i++) {
                if (mbChecked[i] == false) {
                    bSelectAll = true;
                    break;
                }
            }
            //  전체 상태 토글 -- 전체 검은 이미지(빈 체크) 일 경우 전체 선택, 혼합 또는 전체 하이라이트(체크된) 상태일 경우 전체 선택 해제
            //  <- 결국 전체 대기 상태가 검은 이미지(빈 체크)인 경우 전체 선택, 그 외는 전체 선택 해제
            for (i=0; i<nCnt; i++) {
                mbChecked[i] = bSelectAll;
                setCheck(i, mbChecked[i]);
            }
        }
    }
    
    /**
     * Places slot idx at the given offsets and sizes its cell. In edit mode it also places and
     * sizes the checkbox, and then redraws the slot.
     */
    protected void repositionThumbnail(int idx, int leftMgn, int topMgn)
    {
        FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(idAddPad[idx]);
        if (fLayout != null)
            fLayout.setPadding(leftMgn, topMgn, 0, 0);
        
        fLayout = (FrameLayout)mfloPref.findViewById(idAddBg[idx]);
        if (fLayout != null)
        {
            FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
            floPrms.width  = mnCellW;
            floPrms.height = mnCellW;
            fLayout.setLayoutParams(floPrms);
        }
        
        if (mbImgEditMode) {
            int nCnt = getImageCount();
            if (idx == 0 && nCnt == 0 && mImageItemData != null && mImageItemData.strBGColor != null && (mImageItemData.strBGColor.length() != 9 || mImageItemData.strBGColor.indexOf("#00") != 0))
                nCnt++;
            fLayout = (FrameLayout)mfloPref.findViewById(idCheckPad[idx]);
            if (fLayout != null) {
                // The check pad moves back by one gap and then right by three quarters of a cell;
                // in the 150/41 example slot 0 gets padding left 112 and top 0, and the box below
                // is 37 pixels square.
                fLayout.setPadding(leftMgn - mnSpace + mnCellW*3/4, topMgn - mnSpace, 0, 0);
                // Every check pad is shown here; applyNewData with -1 hides those beyond the item
                // count.
                fLayout.setVisibility(View.VISIBLE);
            }

            fLayout = (FrameLayout)mfloPref.findViewById(idCheckBg[idx]);
            if (fLayout != null) {
                FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
                floPrms.width  = mnCellW/4;
                floPrms.height = mnCellW/4;
                fLayout.setLayoutParams(floPrms);
                // Only countable slots get the unchecked image; the others keep the layout's
                // background.
                if (idx<nCnt)
                    fLayout.setBackgroundResource(R.drawable.checkbox_n);
            }
        }
        
        refreshThumbnail(idx);
    }
    
    /**
     * Decides what each slot shows. With a usable colour, every slot is filled with it, or with
     * white if it fails to parse. Otherwise the slot at index nCnt shows the placeholder as the
     * next free place, and the other slots load their file and end up invisible when there is
     * none.
     */
    protected void refreshThumbnail(int idx)
    {
        if (idx < 0 || idx >= 10)
            return;
        
        if (marivThumb == null || mfloPref==null)
            return;
        
        int nCnt = getImageCount();
        
        marivThumb[idx] = (ImageView) mfloPref.findViewById(idAddImg[idx]);
        if (marivThumb[idx] != null)
        {
            String strBGColor = null;
            if (mImageItemData != null && mImageItemData.strBGColor != null) {
                strBGColor = mImageItemData.strBGColor;
                // A nine-character #AARRGGBB value with alpha 00 is fully transparent, so it
                // counts as no colour.
                if (strBGColor .length() == 9 && strBGColor.indexOf("#00") == 0)
                    strBGColor = null;
            }
            if (strBGColor != null) {
                // In edit mode an item with only a colour makes slot 0 count as filled for the
                // buttons below.
                if (mbImgEditMode && idx == 0 && nCnt == 0)
                    nCnt ++;
                marivThumb[idx].setVisibility(View.VISIBLE);
                marivThumb[idx].setImageDrawable(null);
                try {
                    marivThumb[idx].setBackgroundColor(Color.parseColor(strBGColor));
                } catch (RuntimeException e) {
                    marivThumb[idx].setBackgroundColor(Color.WHITE);
                }
            } else {
                if (idx == nCnt) {
                    marivThumb[idx].setVisibility(View.VISIBLE);
                    marivThumb[idx].setImageResource(R.drawable.__230_image_bg);
                    marivThumb[idx].setBackgroundColor(Color.TRANSPARENT);
                } else {
                    updateThumbnail(marivThumb[idx], idx);
                    marivThumb[idx].setBackgroundColor(Color.WHITE);
                }
            }
        }
        
        // The button background and the button split the slots at nCnt. With nCnt 3 in edit mode,
        // slots 0 to 2 show buttons and 3 to 9 show backgrounds; outside edit mode slot 3, the
        // placeholder, also gets a button.
        FrameLayout fLayout = (FrameLayout)mfloPref.findViewById(idAddBtnBg[idx]);
        if (fLayout != null) {
            if (mbImgEditMode)
                fLayout.setVisibility(idx < nCnt ? View.INVISIBLE : View.VISIBLE);
            else
                fLayout.setVisibility(idx <= nCnt ? View.INVISIBLE : View.VISIBLE);
        }
        
        Button btn = (Button)mfloPref.findViewById(idAddBtn[idx]);
        if (btn != null) {
            if (mbImgEditMode)
                btn.setVisibility(idx >= nCnt ? View.INVISIBLE : View.VISIBLE);
            else
                btn.setVisibility(idx > nCnt ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Returns an empty string when nIdx has no source entry. Default images come from the shared
     * default resource folders, with background items trying BackGround before ETC. Other images
     * try the template's Temp copy before its SaveTemplate copy, and that last path is returned
     * without checking that it exists.
     */
    protected String getImagePath(int nIdx)
    {
        String imagePath = "";
        
        // The do-while(false) lets the guard break straight to the return.
        do
        {
            if (mImageItemData == null || mImageItemData.listSrcUrl == null || (mImageItemData.listSrcUrl.size() <= nIdx))
                break;
            
                String imagePath1 = msdCardPath;
                String imgFileName = mImageItemData.listSrcUrl.get(nIdx).strSrcUrl;
                
                if (mImageItemData.listSrcUrl.get(nIdx).nIsDefault == 1)
                {
                    if (mImageItemData.nIsBackGround == 1) 
                    {
                        imagePath = imagePath1 + "/YouFrameDevice/DefaultResource/Image/BackGround/" + imgFileName;
                        if (YouFrameUtils.FileExists(imagePath) == false)
                            imagePath = imagePath1 + "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
                    }
                    else 
                    {
                        imagePath = imagePath1 + "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
                    }
                }
                else 
                {
                    imagePath = imagePath1 + "/YouFrameDevice/Temp/" + mTemplateID + "/resource/" + imgFileName;
                    if (YouFrameUtils.FileExists(imagePath) == false) {
                        imagePath = imagePath1 + "/YouFrameDevice/SaveTemplate/" + mTemplateID + "/resource/" + imgFileName;
                    }
                }
            
        } while(false);
        
        return imagePath;
    }
    
    /**
     * Loads the file with a sample size taken from YouFrameUtils, and hides the view when the path
     * is empty, the file is missing or loading returns null.
     */
    protected void updateThumbnail(ImageView iv, int nIdx)
    {
        String imagePath = getImagePath(nIdx);
        
        Bitmap bitmap = null;
        if (imagePath.length() > 0) {
            if (YouFrameUtils.FileExists(imagePath)) {
                int sampleSize = YouFrameUtils.getThumbnailSampleSize(imagePath);
                bitmap = YouFrameUtils.loadOrigianlPicture(imagePath, sampleSize);
            } 
        }

        iv.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            iv.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
