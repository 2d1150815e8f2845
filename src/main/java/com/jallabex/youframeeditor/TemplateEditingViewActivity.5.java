package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.CalendarAgendaView;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
    private boolean mNeedSave = false;
    private TemplateData mTmpltItemData;
    private ArrayList<TemplateBaseItemData> mTmpltItemDataList;
    private ArrayList<FrameLayout> mFrameLoList;
    private ArrayList<View> mViewObjectList;

    private TextViewPlus mtvpTitle;
    private String mSlSaveAs;
    private FrameLayout mfLoFocusEdge;
    private int m_nTitleHeight;
    private boolean mTouchDownFocus = false;
    private boolean mbSwBtnSave = false;
    private AlertDialog mPopupDlg = null;
    private LinearLayout mloPopupEdit = null;

    private TemplateImageExItemData restoreTempGroupWireDataData(TemplateImageExItemData itmeDataOld, TemplateImageExItemData itmeDataNew)
    {
        if(itmeDataOld == null || itmeDataNew == null || itmeDataNew.arSubItemGroupData.size() == 0)
            return null;

        TemplateImageExItemData imageExItemData = new TemplateImageExItemData( itmeDataNew );
        imageExItemData.copyImageExItemData( itmeDataNew );
        imageExItemData.nNotAddible = 1;
        imageExItemData.nNotTextParentRect = 1;
        // Target group count for the rebuilt item: each new group after the first expands into
        // nGroupAniUnit copies of the old template groups. For example, 4 new groups with
        // nGroupAniUnit 3 give (4-1)*3 = 9 groups.
        final int total = (itmeDataNew.arSubItemGroupData.size()-1) * itmeDataOld.nGroupAniUnit;

        // Step.1 - adjust TemplateImageExItemData by old SubItemGroup
        while( total > imageExItemData.arSubItemGroupData.size() )
        {
            // Appends one block of up to nGroupAniUnit groups copied from the first old groups. If
            // nGroupAniUnit is 0, or every one of those old groups is null or missing, nothing is
            // added and the outer while never ends.
            for( int i=0; i<itmeDataOld.nGroupAniUnit ; i++ )
            {
                if( i < itmeDataOld.arSubItemGroupData.size() )
                {
                    SubItemGroupData subItemGpOld = (SubItemGroupData)itmeDataOld.arSubItemGroupData.get(i);
                    if( subItemGpOld != null )
                    {
                        SubItemGroupData subItemGpDataNew = new SubItemGroupData();
                        imageExItemData.arSubItemGroupData.add(subItemGpDataNew );

                        for( int j=0;j<subItemGpOld.arSubItemImageData.size(); j++ )
                        {
                            SubItemImageData subImageData = (SubItemImageData)subItemGpOld.arSubItemImageData.get(j);
                            if(subImageData!=null) {
                                subItemGpDataNew.arSubItemImageData.add(new SubItemImageData(subImageData));
                            }
                        }

                        for( int j=0;j<subItemGpOld.arSubItemTextData.size(); j++ )
                        {
                            SubItemTextData subTextData = (SubItemTextData)subItemGpOld.arSubItemTextData.get(j);
                            if(subTextData!=null) {
                                subItemGpDataNew.arSubItemTextData.add(new SubItemTextData(subTextData));
                            }
                        }
                    }
                }
            }
        }
        // Trims the overshoot left when the last appended block passes total. For example, total 7
        // with blocks of 3 leaves 9 groups, and two are dropped here.
        while( total < imageExItemData.arSubItemGroupData.size() )
        {
            imageExItemData.arSubItemGroupData.remove(imageExItemData.arSubItemGroupData.size()-1);
        }

        // Step.2 - overwrite by new data
        for(int i=1; i<itmeDataNew.arSubItemGroupData.size(); i++)
        {
            SubItemGroupData subItemGpNew = (SubItemGroupData)itmeDataNew.arSubItemGroupData.get(i);
            if( subItemGpNew != null )
            {
                int st = (i-1)*itmeDataOld.nGroupAniUnit;
                // Text and image entries of the new group are taken from the last one backwards,
                // across the whole block. The counters are not reset per target group, so a block
                // consumes the new entries in reverse order until they run out.
                int txtIdx = subItemGpNew.arSubItemTextData.size()-1;
                int imgIdx = subItemGpNew.arSubItemImageData.size()-1;

                for( int k= st;k<st+itmeDataOld.nGroupAniUnit;k++ )
                {
                    if( k < imageExItemData.arSubItemGroupData.size() )
                    {
                        SubItemGroupData subItemGpOld = (SubItemGroupData)imageExItemData.arSubItemGroupData.get(k);
                        if( subItemGpOld != null )
                        {
                            for( int j=0;j<subItemGpOld.arSubItemTextData.size(); j++ )
                            {
                                SubItemTextData subTextNew = null;
                                if( txtIdx >= 0 && txtIdx < subItemGpNew.arSubItemTextData.size() )
                                {
                                    subTextNew = (SubItemTextData)subItemGpNew.arSubItemTextData.get(txtIdx);
                                }
                                txtIdx--;
                                // Once the new entries are used up, the remaining target entries
                                // keep the template copies.
                                if( subTextNew != null )
                                {
                                    subItemGpOld.arSubItemTextData.set( j,new SubItemTextData(subTextNew) );
                                }
                            }

                            for( int j=0;j<subItemGpOld.arSubItemImageData.size(); j++ )
                            {
                                SubItemImageData subImageOld = (SubItemImageData)subItemGpOld.arSubItemImageData.get(j);
                                // Shadow images are passed over without consuming a new image
                                // entry, so shadows keep their template data.
                                if( subImageOld != null && subImageOld.nIsShadow != 1)
                                {
                                    SubItemImageData subImageNew = null;
                                    if( imgIdx >= 0 && imgIdx < subItemGpNew.arSubItemImageData.size() )
                                    {
                                        subImageNew = (SubItemImageData)subItemGpNew.arSubItemImageData.get(imgIdx);
                                    }
                                    imgIdx--;
                                    if( subImageNew != null )
                                    {
                                        subItemGpOld.arSubItemImageData.set( j,new SubItemImageData(subImageNew) );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return imageExItemData;
    }

    private TemplateImageExItemData makeTempCalendarData(TemplateImageExItemData objectData)
    {
        if( objectData == null )
            return null;

        TemplateImageExItemData templateImageExItemData = new TemplateImageExItemData( objectData );
        templateImageExItemData.copyImageExItemData(objectData);
        SubItemGroupData subItemGroupData;
        subItemGroupData= new SubItemGroupData();
        // The result holds the copied item's groups plus one extra flat group at the end, which
        // gathers the images and texts of the selected groups in order.
        templateImageExItemData.arSubItemGroupData.add(subItemGroupData );
        SubItemGroupData subItemGroupDataOri;
        for( int i=0; i<objectData.arSubItemGroupData.size(); i++ )
        {
            subItemGroupDataOri = (SubItemGroupData)objectData.arSubItemGroupData.get(i);
            // Only groups with nSubGroupIdx up to 10 are merged into the single flat group.
            // Higher-numbered groups are left out of this copy.
            if( subItemGroupDataOri != null && subItemGroupDataOri.nSubGroupIdx <= 10 )
            {
                for( int j=0; j<subItemGroupDataOri.arSubItemImageData.size(); j++)
                {
                    SubItemImageData subItemImageData = (SubItemImageData)subItemGroupDataOri.arSubItemImageData.get(j);
                    if(subItemImageData!=null) {
                        subItemGroupData.arSubItemImageData.add(new SubItemImageData(subItemImageData));
                    }
                }
                for( int j=0; j<subItemGroupDataOri.arSubItemTextData.size(); j++)
                {
                    SubItemTextData subItemTextData = (SubItemTextData)subItemGroupDataOri.arSubItemTextData.get(j);
                    if(subItemTextData!=null) {
                        subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextData));
                    }
                }
            }
        }
        return templateImageExItemData;
    }

    private TemplateImageExItemData restoreTempCalendarData(TemplateImageExItemData itmeDataOld, TemplateImageExItemData itmeDataNew)
    {
        // itmeDataNew is expected to hold its entries flattened into group 0, in the same order
        // that makeTempCalendarData produces. Null is returned when that group is absent.
        if (itmeDataOld == null || itmeDataNew == null || itmeDataNew.arSubItemGroupData.size() == 0) return null;

        SubItemGroupData subItemGroupDataNew;
        subItemGroupDataNew = (SubItemGroupData)itmeDataNew.arSubItemGroupData.get(0);
        if( subItemGroupDataNew == null )
            return null;

        TemplateImageExItemData templateImageExItemData = new TemplateImageExItemData( itmeDataOld );
        templateImageExItemData.copyImageExItemData(itmeDataOld);
        SubItemGroupData subItemGroupDataOld;
        for( int i=0; i<itmeDataOld.arSubItemGroupData.size(); i++ )
        {
            subItemGroupDataOld = (SubItemGroupData)itmeDataOld.arSubItemGroupData.get(i);
            if( subItemGroupDataOld != null )
            {
                SubItemGroupData subItemGroupData = new SubItemGroupData();
                subItemGroupData.nSubGroupIdx = subItemGroupDataOld.nSubGroupIdx;
                templateImageExItemData.arSubItemGroupData.add( subItemGroupData );

                for( int j=0;j<subItemGroupDataOld.arSubItemImageData.size(); j++ )
                {
                    SubItemImageData subItemImageData = (SubItemImageData)subItemGroupDataOld.arSubItemImageData.get(j);
                    if(subItemImageData!=null) {
                        subItemGroupData.arSubItemImageData.add(new SubItemImageData(subItemImageData));
                    }
                }
                for( int j=0;j<subItemGroupDataOld.arSubItemTextData.size(); j++ )
                {
                    SubItemTextData subItemTextData = (SubItemTextData)subItemGroupDataOld.arSubItemTextData.get(j);
                    if(subItemTextData!=null) {
                        subItemGroupData.arSubItemTextData.add(new SubItemTextData(subItemTextData));
                    }
                }
            }
        }

        // New image i overwrites the i-th non-null image counted across all groups of the copy.
        // Entries past the copy's total image count are ignored.
        for( int i=0; i<subItemGroupDataNew.arSubItemImageData.size() ; i++ )
        {
            final SubItemImageData subItemImageDataNew = (SubItemImageData)subItemGroupDataNew.arSubItemImageData.get(i);
            if( subItemImageDataNew != null )
            {
                int idx=0;
                boolean bFound = false;
                for( int j=0; j<templateImageExItemData.arSubItemGroupData.size(); j++ )
                {
                    SubItemGroupData subItemGroupData = (SubItemGroupData)templateImageExItemData.arSubItemGroupData.get(j);
                    if( subItemGroupData != null )
                    {
                        for( int k=0; k<subItemGroupData.arSubItemImageData.size(); k++ )
                        {
                            // idx counts image slots globally across groups. It is a running
                            // position, not an index within the group.
                            if( i == idx )
                            {
                                subItemGroupData.arSubItemImageData.set(k,new SubItemImageData(subItemImageDataNew));
                                bFound = true;
                                break;
                            }
                            idx += 1;
                        }
                        if( bFound == true ) break;
                    }
                }
            }
        }

        // Same positional mapping as the images, applied to the text entries.
        for( int i=0; i<subItemGroupDataNew.arSubItemTextData.size() ; i++ )
        {
            final SubItemTextData subItemTextDataNew = (SubItemTextData)subItemGroupDataNew.arSubItemTextData.get(i);
            if( subItemTextDataNew != null )
            {
                int idx=0;
                boolean bFound = false;
                for( int j=0; j<templateImageExItemData.arSubItemGroupData.size(); j++ )
                {
                    SubItemGroupData subItemGroupData = (SubItemGroupData)templateImageExItemData.arSubItemGroupData.get(j);
                    if( subItemGroupData != null )
                    {
                        for( int k=0; k<subItemGroupData.arSubItemTextData.size(); k++ )
                        {
                            if( i == idx )
                            {
                                subItemGroupData.arSubItemTextData.set(k,new SubItemTextData(subItemTextDataNew));
                                bFound = true;
                                break;
                            }
                            idx += 1;
                        }
                        if( bFound == true ) break;
                    }
                }
            }
        }

        // For calendar type 2, the fonts of groups 12 and 13 are restyled from the two texts of
        // group 3. Text 0 of group 3 is used as the red style and text 1 as the black style.
        if( templateImageExItemData.nCalendarType == 2 )
        {
            SubItemGroupData subItemGroupData;
            SubItemTextData subItemTextDataRed = null;
            SubItemTextData subItemTextDataBlack = null;
            SubItemTextData subItemTextData;

            subItemGroupData = (SubItemGroupData)getSubItemGroupData( templateImageExItemData, 3 );
            if(subItemGroupData!=null && subItemGroupData.arSubItemTextData.size()>=2)
            {
                subItemTextDataRed = (SubItemTextData)subItemGroupData.arSubItemTextData.get(0);
                subItemTextDataBlack = (SubItemTextData)subItemGroupData.arSubItemTextData.get(1);
            }
            // Restyling needs both reference texts, so nothing is changed when group 3 has fewer
            // than two texts.
            if(subItemTextDataRed!=null && subItemTextDataBlack!=null ) {
                subItemGroupData = (SubItemGroupData) getSubItemGroupData(templateImageExItemData, 12);
                if (subItemGroupData != null) {
                    for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++) {
                        subItemTextData = (SubItemTextData) subItemGroupData.arSubItemTextData.get(i);
                        if (subItemTextData != null)
                            subItemTextData.copyFontProperty(subItemTextDataBlack);
                    }
                }

                subItemGroupData = (SubItemGroupData) getSubItemGroupData(templateImageExItemData, 13);
                if (subItemGroupData != null) {
                    for (int i = 0; i < subItemGroupData.arSubItemTextData.size(); i++) {
                        subItemTextData = (SubItemTextData) subItemGroupData.arSubItemTextData.get(i);
                        if (subItemTextData != null) {
                            // In group 13 every seventh text, counting from index 0, gets the red
                            // style. For example, indices 0, 7 and 14 take red and the rest take
                            // black.
                            if ((i % 7) == 0) subItemTextData.copyFontProperty(subItemTextDataRed);
                            else subItemTextData.copyFontProperty(subItemTextDataBlack);
                        }
                    }
                }
            }
        }
        return templateImageExItemData;
    }

    /**
     * Returns the first group whose nSubGroupIdx matches, or null when there is none or the item
     * is null.
     */
    private SubItemGroupData getSubItemGroupData( TemplateImageExItemData templateImageExItemData, int nSubGroupIdx )
    {
        if( templateImageExItemData == null ) return null;

        SubItemGroupData subItemGroupData=null;
        for( int i=0; i<templateImageExItemData.arSubItemGroupData.size(); i++ )
        {
            subItemGroupData = (SubItemGroupData)templateImageExItemData.arSubItemGroupData.get(i);
            if( subItemGroupData != null && subItemGroupData.nSubGroupIdx == nSubGroupIdx )
            {
                return subItemGroupData;
            }
        }
        return null;
    }

    /**
     * The data list and the view list share the index nStepCnt. The old view is removed from the
     * layer at nZOrder before the rebuilt calendar view is added with the same layout params.
     */
    private void updateChangedClaendarObject(TemplateImageExItemData templateImageExItemData, int nStepCnt )
    {
        m_BusyUiHandler.sendEmptyMessage(1);
        mTmpltItemDataList.set( nStepCnt, templateImageExItemData );
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViewObjectList.get(nStepCnt).getLayoutParams();
        CalendarAgendaView cav =BuildCalendarViewLayout( param, templateImageExItemData );
        mFrameLoList.get(templateImageExItemData.nZOrder).removeView(mViewObjectList.get(nStepCnt));
        mViewObjectList.set(nStepCnt, cav );
        mFrameLoList.get(templateImageExItemData.nZOrder).addView(cav);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(mfLoFocusEdge!=null) {
                    FrameLayout.LayoutParams prms = (FrameLayout.LayoutParams) mfLoFocusEdge.getLayoutParams();
                    Rect rect = new Rect();
                    // The hit area spans the focus frame's width and extends a quarter of its
                    // height above and below it. It is offset by the title height, because the
                    // touch coordinates include the title bar. For example, height 40 and top 100
                    // with title 50 give the vertical range 140 to 200.
                    rect.set(prms.leftMargin,m_nTitleHeight + prms.topMargin - prms.height/4,prms.leftMargin + prms.width,m_nTitleHeight + prms.topMargin + prms.height/4*5 );
                    if(rect.contains((int)ev.getX(),(int)ev.getY()))
                    {
                        mTouchDownFocus = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if(mfLoFocusEdge!=null) {
                    // A tap opens the property view only when both the down and the up land inside
                    // the area, so a press that slides out of the area and back in still counts.
                    if(mTouchDownFocus==true) {
                        FrameLayout.LayoutParams prms = (FrameLayout.LayoutParams) mfLoFocusEdge.getLayoutParams();
                        Rect rect = new Rect();
                        rect.set(prms.leftMargin, m_nTitleHeight + prms.topMargin - prms.height / 4, prms.leftMargin + prms.width, m_nTitleHeight + prms.topMargin + prms.height / 4 * 5);
                        if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                            onProperty();
                        }
                    }
                    mTouchDownFocus = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchDownFocus = false;
                break;
        }

        // The event is always passed on to the superclass, even after a tap is handled.
        return super.onTouchEvent(ev);
    }

    public TemplateBorderItemData getBorderItemOf( int imgItemId )
    {
        TemplateBaseItemData item;

        for (int i = 0; i < mTmpltItemDataList.size(); i++) {
            item = mTmpltItemDataList.get(i);
            // A border item matches only when its inner item id matches, its edit flag is 1 and
            // its type is "Border". The first match in list order wins.
            if (item != null && item.nInnerItemID==imgItemId && item.nEditBorder==1 && item.strItemType.equals("Border")) {
                return (TemplateBorderItemData) item;
            }
        }
        return null;
    }

    public int getBorderItemIndexOf( int imgItemId )
    {
        TemplateBaseItemData item;

        for (int i = 0; i < mTmpltItemDataList.size(); i++) {
            item = mTmpltItemDataList.get(i);
            // Same test as getBorderItemOf. This method returns -1 when no item matches.
            if (item != null && item.nInnerItemID==imgItemId && item.nEditBorder==1 && item.strItemType.equals("Border")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes route back navigation through the save dialog. Every button in that
        // dialog finishes the activity through onBackPressedSuper.
        if( mNeedSave )        popUpSlSaveDlg( true, false );
        else        doFinish();
    }

    public void onBackPressedSuper() {
        // When the dialog was opened from the save button, the flag is only cleared and the
        // activity stays open. Otherwise the activity finishes.
        if( mbSwBtnSave ) {
            mbSwBtnSave = false;
        } else {
            doFinish();
        }
    }

    /**
     * The popup content is recycled before the dialog is dismissed. Both references are cleared,
     * so repeated calls do nothing.
     */
    public void releasePopupDlg()
    {
        if( mloPopupEdit != null ) {
            YouFrameUtils.recursiveRecycle( mloPopupEdit );
            mloPopupEdit = null;
        }
        if( mPopupDlg != null ) {
            mPopupDlg.dismiss();
            mPopupDlg = null;
        }
    }

    public void popUpSlSaveDlg( final boolean bHwBtnBack, final boolean bSwBtnSave )
    {
        if( mTmpltItemData == null )
            return;

        // Any earlier dialog is released first, so only one save dialog exists at a time.
        releasePopupDlg();
        mbSwBtnSave = bSwBtnSave;

        LinearLayout loPopupTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
        TextView tvTitle = (TextView) loPopupTitle.findViewById(R.id.popup_title);
        if( tvTitle != null ) {
            tvTitle.setText(R.string.sl_save);
        }

        mloPopupEdit = (LinearLayout) View.inflate(this, R.layout.popup_body_edit, null);

        final EditText edName = (EditText) mloPopupEdit.findViewById(R.id.popup_edit);
        if( edName != null ) {
            edName.setHint(getResources().getString(R.string.type_slide));
            String title = mTmpltItemData.strTemplateName;
            title = YouFrameUtils.convertXmlString(title);
            edName.setText(title);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle( loPopupTitle );
        builder.setView( mloPopupEdit );
        builder.setPositiveButton( getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is read before releasePopupDlg recycles the edit layout.
                if( edName != null ) {
                    mSlSaveAs = edName.getText().toString();
                }
                releasePopupDlg();
                // An empty name skips the save, but the changes are still marked as not needing a
                // save, and the activity proceeds as if saved.
                if( mSlSaveAs != null && mSlSaveAs.length() > 0 ) {
                    SaveTemplate(false);
                    mNeedSave = false;
                    mtvpTitle.setText(mSlSaveAs);
                    onBackPressedSuper();
                } else {
                    mNeedSave = false;
                    onBackPressedSuper();
                }
            }
        });
        builder.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                releasePopupDlg();
                mNeedSave = false;
                onBackPressedSuper();
            }
        });
        mPopupDlg = builder.create();
        mPopupDlg.show();
    }
}
