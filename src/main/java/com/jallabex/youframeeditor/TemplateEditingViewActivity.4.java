package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jallabex.youframeeditor.controls.ImageExView;
import com.jallabex.youframeeditor.controls.TemplateInfo;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener{

	private TemplateData mTmpltItemData;
	private ArrayList<TemplateBaseItemData> mTmpltItemDataList;
	
	private FrameLayout mfLoScreenVirtual;
	private FrameLayout mfLoScreenBaseVirtual;
	
	private ArrayList<FrameLayout> mFrameLoList;
	private ArrayList<View> mViewObjectList;
	
	private int mStepCnt = 0;
	
	
	private boolean mApplyAll = false;
	
	private String msdCardPath;
	
	private ArrayList<TemplateBaseItemData>		mTmpltDataList;
	private ArrayList<TemplateBaseItemData>		mTmpltItemDataListDft;
	
	private ArrayList<ImageExView> mImageExViewList = null;

	private boolean mbLandscape = false;
	
	private AlertDialog mPopupDlg = null;
	private LinearLayout mloPopupEdit = null;
	
	/**
	 * Clears the recreate flags that __makeBackupDataForRecreate sets, so a later restart does not
	 * restore an old ImageEx edit.
	 */
	private void __resetBackupDataForRecreate() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("EditImageEx", 0);
		editor.putInt("StepCntBackup", 0);
		editor.commit();
	}
	
	private void updateChangedImageExObject(TemplateImageExItemData paramImageExItemData, int nStepCnt) {
		m_BusyUiHandler.sendEmptyMessage(1);
		// The data list is updated before the views are swapped. Index nStepCnt must be valid in
		// both mTmpltItemDataList and mViewObjectList, and the view at that index must be an
		// ImageExView or the cast throws.
		mTmpltItemDataList.set(nStepCnt, paramImageExItemData);
		/* remove pre object */
		
		ImageExView viewPrev = (ImageExView)mViewObjectList.get(nStepCnt);
		// Before being replaced, the old view is released and dropped from mImageExViewList so the
		// list keeps only live views.
		if(viewPrev != null && mImageExViewList != null
			)
		{
			for (int i = 0; i < mImageExViewList.size(); i++) {
				ImageExView ivEx = mImageExViewList.get(i);
				if(ivEx == viewPrev) {
					ivEx.uninit();
					YouFrameUtils.recursiveRecycle(ivEx);
					mImageExViewList.remove(i);
					break;
				}
			}
		}
		
		
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)mViewObjectList.get(nStepCnt).getLayoutParams();
		ImageExView iv = BuildImageExViewLayout(param, paramImageExItemData);
		
		// The old view is removed from, and the new one added to, the frame picked by the item's
		// nZOrder. The old view must sit in that same frame.
		mFrameLoList.get(paramImageExItemData.nZOrder).removeView(mViewObjectList.get(nStepCnt));
		mViewObjectList.set(nStepCnt, iv);
		
		mFrameLoList.get(paramImageExItemData.nZOrder).addView(iv);
		
		/* apply to other object */
		if(mApplyAll) {
			// The flag is cleared before propagating, so a single apply-all request affects only
			// one update.
			mApplyAll = false;
			
			// The loop bound comes from mTmpltDataList while the items are read from
			// mTmpltItemDataList. The two lists must be at least the same length.
			for (int i = 0; i < mTmpltDataList.size(); i++) {
				TemplateBaseItemData itemData = mTmpltItemDataList.get(i);
				if(itemData == null)
					continue;
				
				if(i == nStepCnt)
					continue;
				if(!itemData.strItemType.equals("ImageEx"))
					continue;
				// Items with texture fade enabled are never changed by apply-all.
				if(itemData.nTextureFade != 0)
					continue;
				
				TemplateImageExItemData targetItemData = (TemplateImageExItemData) itemData;
				if(isSameTypeImageExData(paramImageExItemData, targetItemData)) {
					if(itemData.strItemType.equals("ImageEx")) {
						
						/* remove pre object */
						ImageExView viewPrevApply = (ImageExView)mViewObjectList.get(i);
						if(viewPrevApply != null && mImageExViewList != null
							)
						{
							int j = 0;
							for (; j < mImageExViewList.size(); j++) {
								ImageExView ivEx = mImageExViewList.get(j);
								if(ivEx == viewPrevApply) {
									ivEx.uninit();
									YouFrameUtils.recursiveRecycle(ivEx);
									mImageExViewList.remove(j);
									break;
								}
							}
						}
						
						
						FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams)mViewObjectList.get(i).getLayoutParams();
						// Rebuilds the view from the target's own data, so the target is not
						// overwritten with the edited item's values.
						ImageExView iva = BuildImageExViewLayout(param2, itemData);
						
						// The target view is assumed to be in the edited item's z-order frame, not
						// in its own nZOrder frame.
						mFrameLoList.get(paramImageExItemData.nZOrder).removeView(mViewObjectList.get(i));
						mViewObjectList.set(i, iva);
						
						mFrameLoList.get(paramImageExItemData.nZOrder).addView(iva);
					}
				}
			}
			return;
		}
	}
	
	/**
	 * Recycles both virtual screens and releases the view lists. After this call, methods that
	 * index mFrameLoList or mViewObjectList need the layout rebuilt first.
	 */
	private void clearVirtualLayout() {
		if(mfLoScreenVirtual != null) {
			YouFrameUtils.recursiveRecycle(mfLoScreenVirtual);
			mfLoScreenVirtual = null;
		}
		if(mfLoScreenBaseVirtual != null) {
			YouFrameUtils.recursiveRecycle(mfLoScreenBaseVirtual);
			mfLoScreenBaseVirtual = null;
		}
		if(mFrameLoList != null) {
			mFrameLoList.clear();
			mFrameLoList = null;
		}
		if(mViewObjectList != null) {
			mViewObjectList.clear();
			mViewObjectList = null;
		}
	}
	
	private void popupObjectPassword(String password) {
		// Any dialog that is already showing is dismissed first, so only one password popup exists
		// at a time.
		releasePopupDlg();
		
		LayoutInflater factoryTitle = LayoutInflater.from(this); 
		final LinearLayout loTitle = (LinearLayout)factoryTitle.inflate(R.layout.popup_title, null);
		
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.password);
		}
		
		LayoutInflater factory = LayoutInflater.from(this);
		mloPopupEdit = (LinearLayout)factory.inflate(R.layout.popup_body_edit, null);
		
		final EditText edName = (EditText)mloPopupEdit.findViewById(R.id.popup_edit);
		if(edName != null) {
			edName.setHint(getResources().getString(R.string.type_password));
			edName.setText("");
		}
		
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setCustomTitle(loTitle);
		
		builder.setView(mloPopupEdit);
		builder.setPositiveButton(getResources().getString(R.string.popup_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String pass = null;
				if(edName != null) {
					pass = edName.getText().toString();
				}

				releasePopupDlg();
				
				//password match
				if(password.equals(pass)) {
					__onProperty(false);
				}
				else {
				//popup alert to reinput password.
					popupPasswordMismatch();
				}
				
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				releasePopupDlg();
				
			}
		});
		
		mPopupDlg = builder.create();
		mPopupDlg.show();
	}
	
	public void popupPasswordMismatch() {
		LayoutInflater factoryTitle = LayoutInflater.from(this); 
		final LinearLayout loTitle = (LinearLayout)factoryTitle.inflate(R.layout.popup_title, null);
		
		TextView tvTitle = (TextView)loTitle.findViewById(R.id.popup_title);
		if(tvTitle != null) {
			tvTitle.setText(R.string.password);
		}
		
		LayoutInflater factory = LayoutInflater.from(this);
		final LinearLayout loBody = (LinearLayout)factory.inflate(R.layout.popup_body_text, null);
		
		TextView tvText = (TextView)loBody.findViewById(R.id.popup_title);
		if(tvText != null) {
			tvText.setText(R.string.password_mismatch);
		}
		
		AlertDialog.Builder builder =new AlertDialog.Builder(TemplateEditingViewActivity.this);
		builder.setCustomTitle(loTitle);
		
		builder.setView(loBody);
		
		builder.setPositiveButton(getResources().getString(R.string.popup_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}
	
	private void onProperty()
	{
		__onProperty(true);
	}
	
	private void __onProperty(boolean bInit)
	{
		// Opening the editor needs an entry at mStepCnt in both the current list and the default
		// list; otherwise nothing happens.
		if(mTmpltItemDataList == null || mTmpltItemDataListDft == null)
			return;
		
		if(mStepCnt >= mTmpltItemDataList.size())
			return;
		if(mStepCnt >= mTmpltItemDataListDft.size())
			return;
		
		TemplateBaseItemData objectData = mTmpltItemDataList.get(mStepCnt);
		TemplateBaseItemData objectDataDft = mTmpltItemDataListDft.get(mStepCnt);
		
		if(objectData == null || objectDataDft == null)
			return;

		boolean bCalendarEdit = false;
		/* check editable */
		boolean bGroupWireAni = false;
		if(objectData.strItemType.equals("ImageEx")) {
			TemplateImageExItemData imgExItem = (TemplateImageExItemData)objectData;
			
			/* password */
			if(bInit && imgExItem.nLocked != 0 && !YouFrameUtils.isEmpty(imgExItem.strPassword)) {
				/* popup password */
				popupObjectPassword(imgExItem.strPassword);
				return;
			}
		
			if(imgExItem.nCalendarType != 0)
				bCalendarEdit = true;
			else
				bCalendarEdit = false;
			
			// An ImageEx item goes to group-wire editing only when random fade position, no temp
			// background, a slide effect whose last decimal digit is 0, and nNotAddible are all
			// set. For example, nSlideEffect 20 passes and 21 does not.
			if(imgExItem.nFadeRandomPos == 1 && imgExItem.nFadeNoTmpBg == 1 && (imgExItem.nSlideEffect % 10) == 0) {
				if(imgExItem.nNotAddible == 1) {
					bGroupWireAni = true;
				}
				else {
					bGroupWireAni = false;
				}
			}
			else {
				bGroupWireAni = false;
			}
		}
		
		// This flag is written for every item type, not just ImageEx, so opening any other item
		// resets it to false.
		SlideTagManager.getInstance().mbGroupWireEdit = bGroupWireAni;
		
		if(objectData.strItemType.equals("Image")) {
			if(objectData.nNotEditable == 1)
				return;
			
			/* password */
			if(bInit && ((TemplateImageItemData)objectData).nLocked != 0 && !YouFrameUtils.isEmpty(((TemplateImageItemData)objectData).strPassword)) {
				/* popup password */
				popupObjectPassword(((TemplateImageItemData)objectData).strPassword);
				return;
			}
			
			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			
			editIntent.putExtra("ImageEdit", (TemplateImageItemData)objectData);
			editIntent.putExtra("ImageEditDft", (TemplateImageItemData)objectDataDft);
			editIntent.putExtra("ImageTemplate", mTmpltItemData);
			
			TemplateBorderItemData borderItem = this.getBorderItemOf(objectData.nItemID);
			editIntent.putExtra("ImageBorder", borderItem);
			
			editIntent.putExtra("IsBG", objectData.nIsBackGround);			
			editIntent.putExtra("IsFullImage", objectData.nFullImage);
			
			startActivityForResult(editIntent, 1002);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Text")) {
			/* password */
			if(bInit && ((TemplateTextItemData)objectData).nLocked != 0 && !YouFrameUtils.isEmpty(((TemplateTextItemData)objectData).strPassword)) {
				/* popup password */
				popupObjectPassword(((TemplateTextItemData)objectData).strPassword);
				return;
			}

			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			editIntent.putExtra("TextEdit", (TemplateTextItemData)objectData);
			editIntent.putExtra("TextEditDft", (TemplateTextItemData)objectDataDft);
			startActivityForResult(editIntent, 1001);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Border")) {
			TemplateBorderItemData borderItemData = (TemplateBorderItemData)objectData;
			// A border with no source images has nothing to choose from, so no editor is opened.
			if(borderItemData.listSrcUrl == null || borderItemData.listSrcUrl.size() == 0)
				return;
			
			Intent editIntent = new Intent(getBaseContext(), SetBorderPropertyActivity.class);
			editIntent.putExtra("BorderEdit", (TemplateBorderItemData)objectData);
			editIntent.putExtra("BorderEditDft", (TemplateBorderItemData)objectDataDft);
			editIntent.putExtra("BorderTemplate", mTmpltItemData);
			startActivityForResult(editIntent, 1003);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Video")) {
			// Video items have no property editor.
			return;
		}
		else if(objectData.strItemType.equals("News")) {
			// The news editor is told whether any Video item exists anywhere in the template.
			boolean bHasVideo = false;
			for (int i = 0; i < mTmpltItemDataList.size(); i++) {
				TemplateBaseItemData itemData = mTmpltItemDataList.get(i);
				if(itemData == null)
					continue;
				if(itemData.strItemType == null)
					continue;
				if(itemData.strItemType.equals("Video")) {
					bHasVideo = true;
					break;
				}
			}
			
			Intent editIntent = new Intent(getBaseContext(), SetNewsPropertyActivity.class);
			editIntent.putExtra("HasVideo", bHasVideo);
			editIntent.putExtra("TextEdit", (TemplateNewsItemData)objectData);
			editIntent.putExtra("TextEditDft", (TemplateNewsItemData)objectDataDft);
			startActivityForResult(editIntent, 1005);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(objectData.strItemType.equals("Weather")) {
			Intent editIntent = new Intent(getBaseContext(), SetWeatherPropertyActivity.class);
			editIntent.putExtra("TextEdit", (TemplateWeatherItemData)objectData);
			editIntent.putExtra("TextEditDft", (TemplateWeatherItemData)objectDataDft);
			startActivityForResult(editIntent, 1006);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
		else if(bCalendarEdit && objectData.strItemType.equals("ImageEx")) {
			TemplateImageExItemData calendarData = makeTempCalendarData((TemplateImageExItemData)objectData);
			TemplateImageExItemData calendarDataDft = makeTempCalendarData((TemplateImageExItemData)objectDataDft);
			
			if(calendarData == null)
				return;
			if(calendarDataDft == null)
				return;
			
			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			editIntent.putExtra("ImageExEdit", calendarData);
			editIntent.putExtra("ImageExEditDft", calendarDataDft);
			editIntent.putExtra("ImageTemplate", mTmpltItemData);
			// The backup is written just before starting the ImageEx editor, so the current step
			// and template can be restored if this activity is recreated while the editor is open.
			__makeBackupDataForRecreate();
			startActivityForResult(editIntent, 1008);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
        else if(bGroupWireAni && objectData.strItemType.equals("ImageEx")) {
            TemplateImageExItemData groupWireData = makeGroupWireData((TemplateImageExItemData) objectData);
            TemplateImageExItemData groupWireDataDft = makeGroupWireData((TemplateImageExItemData) objectDataDft);

            if (groupWireData == null)
                return;
            if (groupWireDataDft == null)
                return;

            Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
            editIntent.putExtra("ImageExEdit", groupWireData);
            editIntent.putExtra("ImageExEditDft", groupWireDataDft);
            editIntent.putExtra("ImageTemplate", mTmpltItemData);
            __makeBackupDataForRecreate();
            startActivityForResult(editIntent, 1009);
            overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
            return;
        }
		else if(objectData.strItemType.equals("ImageEx")) {
			Intent editIntent = new Intent(getBaseContext(), SetImageExPropertyActivity2.class);
			editIntent.putExtra("ImageExEdit", (TemplateImageExItemData)objectData);
			editIntent.putExtra("ImageExEditDft", (TemplateImageExItemData)objectDataDft);
			editIntent.putExtra("ImageTemplate", mTmpltItemData);
			__makeBackupDataForRecreate();
			startActivityForResult(editIntent, 1007);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return;
		}
	}
	
	private void __makeBackupDataForRecreate() {
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("EditImageEx", 1);
		editor.putInt("StepCntBackup", mStepCnt);
		editor.commit();
		
		// The write fails if the Temp directory does not exist; that exception is only printed and
		// the editor still starts. The preference flags above are committed whatever happens to
		// the file.
		String strPath = msdCardPath + "/YouFrameDevice/Temp/";
		TemplateInfo nTemplateInfo = new TemplateInfo(msdCardPath, mTmpltItemData, mTmpltItemDataList
				);
		String str = nTemplateInfo.returnXML();
		File file = new File(strPath, "TemplateBackup.xml");  
        FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// String.getBytes() uses the platform default charset.
			fos.write(str.getBytes());
	        fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}  
        
	}
    private TemplateImageExItemData makeGroupWireData(TemplateImageExItemData objectData) {
        if(objectData == null)
            return null;
        // Works on a copy so the list entry stays unchanged until the editor returns its result.
        // Clearing nNotAddible also keeps the copy from matching the group-wire test again.
        TemplateImageExItemData result = new TemplateImageExItemData(objectData);
        result.copyImageExItemData(objectData);
        result.nNotAddible =0;
        result.nNotTextParentRect = 1;
       
        // Walks the source groups in strides of nGroupAniUnit and merges each stride into one new
        // group. With 6 source groups and a unit of 2, groups 0-1, 2-3 and 4-5 become three merged
        // groups. A unit of 0 or less would never advance i, so this loop relies on nGroupAniUnit
        // being positive.
        for(int i=0;i < objectData.arSubItemGroupData.size();i+=objectData.nGroupAniUnit) {
            SubItemGroupData newSubItemGroupData = new SubItemGroupData();
            result.arSubItemGroupData.add(newSubItemGroupData);
            for (int k=0;k < objectData.nGroupAniUnit;k++) {
                // The last stride may be short, for example 5 groups with a unit of 2. Indexes
                // past the end are skipped, so the final merged group just holds fewer members.
                if((i+k) < objectData.arSubItemGroupData.size()){
                    SubItemGroupData subItemGroupData = objectData.arSubItemGroupData.get(i+k);
                    if(subItemGroupData == null)
                        continue;
                    for(int j=0;j < subItemGroupData.arSubItemImageData.size();j++) {
                        SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(j);
                        // Shadow images and null entries are not carried into the merged group;
                        // only non-shadow images are copied.
                        if(subItemImageData == null || subItemImageData.nIsShadow != 0){
                            continue;
                        }
                        // Inserting at index 0 reverses the order of the copied images relative to
                        // their source order. The same holds for the text copies below.
                        newSubItemGroupData.arSubItemImageData.add(0,new SubItemImageData(subItemImageData));
                    }

                    for(int j=0;j < subItemGroupData.arSubItemTextData.size();j++) {
                        SubItemTextData subItemTextData = subItemGroupData.arSubItemTextData.get(j);
                        if(subItemTextData == null)
                            continue;
                        newSubItemGroupData.arSubItemTextData.add(0,new SubItemTextData(subItemTextData));
                    }
                }
            }
            // When the first merged group is the only one so far, it is added a second time. The
            // result then holds two references to the same group object, so editing one edits
            // both.
            if (result.arSubItemGroupData.size() == 1) {
                result.arSubItemGroupData.add(newSubItemGroupData);
            }
        }

        return result;
    }
}
