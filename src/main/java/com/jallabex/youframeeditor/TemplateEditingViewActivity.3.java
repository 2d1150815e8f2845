package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallabex.youframeeditor.controls.CalendarAgendaView;
import com.jallabex.youframeeditor.controls.ImageExView;
import com.jallabex.youframeeditor.controls.NewsItemView;
import com.jallabex.youframeeditor.controls.TextViewPlus;
import com.jallabex.youframeeditor.controls.TransparentProgressDlg;
import com.jallabex.youframeeditor.controls.WeatherTimeView;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBaseItemData;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.data.TemplateNewsItemData;
import com.jallabex.youframeeditor.data.TemplateTextItemData;
import com.jallabex.youframeeditor.data.TemplateWeatherItemData;
import com.jallabex.youframeeditor.network.SocketClientThread;
import com.jallabex.youframeeditor.parser.TemplateItemsXMLParser;
import com.jallabex.youframeeditor.parser.TemplateXMLParser;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;
import java.util.ArrayList;

public class TemplateEditingViewActivity extends Activity implements View.OnClickListener {
	private String msdCardPath;

	private int m_nDeviceWidth;
	private int m_nDeviceHeight;
	private int m_nTitleHeight;

	private boolean mbLandscape = false;	
	private int mnNewlySavedCnt = 0;
	private boolean mbModified = false;
	private String mSlSaveAs;

	//xml parsing
	private TemplateXMLParser mTmpltXmlParser;
	private TemplateItemsXMLParser mTmpltItemXMLParser;

	//Container array of items
	private ArrayList<TemplateBaseItemData> mTmpltDataList;			//for original data
	private ArrayList<TemplateBaseItemData> mTmpltItemDataList;		//for edit data
	private TemplateData mTmpltItemData;	//identify current Template Header
	//Container....(Layout array)
	private ArrayList<FrameLayout> mFrameLoList;
	private ArrayList<View> mViewObjectList;	//Text, Image, Layout container
	private ArrayList<FrameLayout.LayoutParams> mLoParamsList;	

	private TransparentProgressDlg mBusyUiDlg;

	private SelectView mSelectView;

	private int mStepCnt = 0;
	private float mFocusRatio = 1.f; 
	private boolean mNeedSave = false;
	private int mnTotalStep;

	private SocketClientThread mSocketThread = null;
	private SocketCallback mSocketCB = null;
	private boolean mSocketReady = false;
	private int mnSocketWaitMode = 0;
	private String msIPAddress = "";
	private int mnPort = 0;
	private boolean mbNetErrorClose = false;
	private boolean mbPreviewShowing = false;
	private ProgressSeekBar mProgressBar;
	private boolean mbStepProgMode = false;
	private int mnLastProgIdx = -1;
	private int mnCurProgIdx = 0;
	private boolean	mbPreViewRequesting = false;

	private BroadcastReceiver mBroadcast = null;
	
	private NewsItemView mNewsItemView = null;
	private WeatherTimeView mWeatherTimeView = null;
	private ArrayList<ImageExView> mImageExViewList = null;
	private CalendarAgendaView mCalendarAgendaView1 = null;
	private CalendarAgendaView mCalendarAgendaView2 = null;
	private CalendarAgendaView mCalendarAgendaView3 = null;
	
	private boolean mbRecreated = false;
	private TemplateImageExItemData mTmpltImageExItemDataTemp = null;

	private boolean mStopThread = false;

	@Override
	protected void onDestroy() {
		// If a preview is on the device, the socket thread is asked to end it for this template
		// before the activity goes away.
		if ( mbPreviewShowing && mSocketReady ) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if ( mSocketThread != null ) {
				mnSocketWaitMode = 12;
				mSocketThread.setUsingSocketInActivity(true);
				mSocketThread.setThreadState(196615, mTmpltItemData.strTemplateID, null);
			}
		}
		if ( mBroadcast != null ) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		releasePopupDlg();

		if ( null != mNewsItemView ) {
			mNewsItemView.uninit();
			YouFrameUtils.recursiveRecycle(mNewsItemView);
			mNewsItemView = null;
		}
		if ( null != mWeatherTimeView ) {
			mWeatherTimeView.uninit();
			YouFrameUtils.recursiveRecycle(mWeatherTimeView);
			mWeatherTimeView = null;
		}
		if ( null != mImageExViewList ) {
			for(int i = 0; i < mImageExViewList.size(); i++) {
				ImageExView ivEx = mImageExViewList.get(i);
				if ( null != ivEx ) {
					ivEx.uninit();
					YouFrameUtils.recursiveRecycle(ivEx);
				}
			}
			mImageExViewList.clear();
			mImageExViewList = null;
		}
		if ( null != mCalendarAgendaView1 ) {
			mCalendarAgendaView1.uninit();
			YouFrameUtils.recursiveRecycle(mCalendarAgendaView1);
			mCalendarAgendaView1 = null;
		}
		if ( null != mCalendarAgendaView2 ) {
			mCalendarAgendaView2.uninit();
			YouFrameUtils.recursiveRecycle(mCalendarAgendaView2);
			mCalendarAgendaView2 = null;
		}
		if ( null != mCalendarAgendaView3 ) {
			mCalendarAgendaView3.uninit();
			YouFrameUtils.recursiveRecycle(mCalendarAgendaView3);
			mCalendarAgendaView3 = null;
		}
		// Bitmaps of the whole window are recycled after the item views, which were already
		// uninitialised and set to null above.
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

		clearVirtualLayout();
		if ( mProgressBar != null ) mProgressBar.releaseView();
		if ( mTmpltXmlParser != null) mTmpltXmlParser.releaseParser();
		if ( mTmpltItemXMLParser != null ) mTmpltItemXMLParser.releaseParser();
		
		if ( mTmpltDataList != null ) mTmpltDataList.clear();
		if ( mTmpltItemDataList != null ) mTmpltItemDataList.clear(); 
		if ( mFrameLoList != null ) mFrameLoList.clear();		
		if ( mViewObjectList != null ) mViewObjectList.clear();
		if ( mLoParamsList != null ) mLoParamsList.clear();

		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if ( mBusyUiDlg != null ) {
			mBusyUiDlg.dismiss();
			mBusyUiDlg = null;
		}
		// Marks background work to stop while paused; onResume clears it again.
		mStopThread = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mStopThread = false;
		SlideTagManager.getInstance().mActiveActivity = this;
		// The socket thread is shared, so its callback is pointed back at this activity each time
		// it returns to the front.
		if ( mSocketCB != null ) {
			mSocketThread = SocketClientThread.getDefaultSocketThread();
			if ( mSocketThread != null ) {
				mSocketThread.setCallBack(mSocketCB);
			}
		}
		super.onResume();
	}

	public void returnData() {
		Intent it = new Intent();
		it.putExtra("ServerIp", msIPAddress);
		it.putExtra("ServerPort", mnPort);
		it.putExtra("NetErrorClose", mbNetErrorClose);
		// Save details are returned only when a template was loaded; the server address and the
		// net error flag are always returned.
		if ( mTmpltItemData != null ) {
			it.putExtra("NewlySavedCnt", mnNewlySavedCnt);
			it.putExtra("Modified", mbModified);
			it.putExtra("TemplateFileName", mSlSaveAs);
			it.putExtra("TemplateID", mTmpltItemData.strTemplateID);
		}
		setResult( RESULT_OK, it );
	}

	public void doFinish() {
		returnData();
		finish();
		overridePendingTransition(R.anim.lefe_silde_in, mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	@Override
	public void onClick(View v) {
		TemplateBaseItemData itemData;

		switch(v.getId()) {
		case R.id.btn_back:
			if ( mNeedSave == true ) {
				popUpSlSaveDlg(false, false);
			}
			else {
				doFinish();
			}
			break;

		case R.id.btn_google_sheet:
			// The sheet option applies only to template groups 100 to 999.
			if ( mTmpltItemData != null && mTmpltItemData.nTemplateGroup >= 100 &&
					mTmpltItemData.nTemplateGroup < 1000) {
				onGoogleSheetOption();
			}
			break;

		case R.id.btn_save:
			popUpSlSaveDlg(false, true);
			break;

		case R.id.btn_step_prev:
			if ( mTmpltItemDataList != null ) {
				// skip back over items that are not editable
				int prevStep = mStepCnt - 1;
				// Items marked with nNotEditable 1 are skipped; a null item stops the search and
				// becomes the target.
				for (; prevStep >= 0; prevStep--) {
					itemData = (TemplateBaseItemData) mTmpltItemDataList.get(prevStep);

					if ( itemData == null || itemData.nNotEditable != 1 ) break;
				}
				// If every earlier item is not editable, the current step is kept.
				if ( prevStep >= 0 ) viewStep(prevStep);
			}
			break;

		case R.id.btn_step_move:
			if ( mTmpltItemDataList != null && mTmpltItemDataList.size() > 1 ) {
				mbStepProgMode = true;
				showHidePreviewProgressBar(true);
				// The bar works in editable-step numbers, so the list index is converted before it
				// is shown.
				int nFocusedIndex = getActualIndex(mStepCnt);
				mnCurProgIdx = nFocusedIndex;
				mProgressBar.setProgType(0);
				mProgressBar.setMinMax(0, mnTotalStep - 1);
				mProgressBar.setPos(nFocusedIndex);
				mProgressBar.invalidate();
			}
			break;

		case R.id.btn_step_next:
			if ( mTmpltDataList != null && mTmpltItemDataList != null ) {
				// skip forward over items that are not editable
				int nextStep = mStepCnt + 1;
				for (; nextStep < mTmpltDataList.size(); nextStep++) {
					itemData = (TemplateBaseItemData) mTmpltItemDataList.get(nextStep);

					if ( itemData == null || itemData.nNotEditable != 1 ) break;
				}
				if ( nextStep < mTmpltDataList.size() ) viewStep(nextStep);
			}
			break;

		case R.id.btn_previews:
			previewTemplate();
			break;

		case R.id.btn_step_edit:
			onProperty();
			break;

		case R.id.btn_hide_proressbar:
			// Closing the bar while it showed a preview, not step navigation, cancels the preview
			// request and ends the preview on the device.
			if ( mbStepProgMode == false ) {
				mbPreViewRequesting = false;
			}
			if ( mbStepProgMode == false && mSocketReady ) {
				if ( mSocketThread != null ) {
					mnSocketWaitMode = 12;
					mSocketThread.setUsingSocketInActivity(true);
					mSocketThread.setThreadState(196615, mTmpltItemData.strTemplateID, null);
				}
			}
			showHidePreviewProgressBar(false);
			break;
		}
	}

	public void onSeekBarChanged(int pos) {
		// Maps the seek bar's 0..100 position to a step number in 0..mnTotalStep-1, rounded to
		// nearest: with mnTotalStep 11 and pos 47, 47*10/100+0.5 = 5.2, so step 5.
		int nPos = (int) ((float)pos * (mnTotalStep - 1) / 100 + 0.5f);

		int nIndex = 0;
		int nCnt = 0;
		// Only items whose nNotEditable is exactly 0 are counted, so nPos is an index among
		// editable items, not into mTmpltItemDataList; the loop turns it back into a list index.
		for ( int i = 0; i < mTmpltItemDataList.size(); i++ ) {
			TemplateBaseItemData itemData = (TemplateBaseItemData) mTmpltItemDataList.get(i);
			if ( itemData == null || itemData.nNotEditable != 0 ) continue;
			nCnt++;
			if ( nPos == nCnt - 1 ) {
				nIndex = i;
				break;
			}
		}
		// If no editable item matches nPos, nIndex stays 0, so list item 0 is treated as the
		// target and is still checked for being editable below.
		if ( nIndex != mnLastProgIdx ) {
			mnLastProgIdx = nIndex;
			mnCurProgIdx = nPos;

			// A repeated callback for the same item does nothing, which keeps dragging from
			// rebuilding the same step again and again.
			TemplateBaseItemData itemData = (TemplateBaseItemData) mTmpltItemDataList.get(nIndex);
			if(itemData == null || itemData.nNotEditable == 1 ) return;
			viewStep(nIndex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This result is handled even when resultCode is not RESULT_OK and never marks the
		// template as needing a save; a missing ServerPort extra keeps the current port.
		if ( (requestCode == 1794) && (data != null) ) {
			msIPAddress = data.getStringExtra("ServerIp");
			mnPort = data.getIntExtra("ServerPort", mnPort);
			return;
		}

		// Any other cancelled result leaves the editor untouched; an OK result marks the template
		// as needing a save, so the back button then asks before leaving.
		if ( resultCode == RESULT_OK ) mNeedSave = true;
		else return;

		switch(requestCode) {
		case 1001:
		{
			m_BusyUiHandler.sendEmptyMessage(1);
			// The old data is kept to compare font styles after the swap; the focus rect is
			// recomputed only when the style changes.
			TemplateTextItemData prevData = (TemplateTextItemData) mTmpltItemDataList.get(mStepCnt);

			TemplateTextItemData itemData = (TemplateTextItemData)data.getExtras().
					getParcelable("ReturnTextObject");
			mTmpltItemDataList.set(mStepCnt, itemData);

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			TextViewPlus tvp = BuildTextViewLayout(param, itemData);

			// The edited view is replaced in the frame for its z-order, and in mViewObjectList at
			// the same index, so the view list stays parallel to mTmpltItemDataList.
			mFrameLoList.get(itemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, tvp);
			mFrameLoList.get(itemData.nZOrder).addView(tvp);

			// refresh focus rect
			if ( prevData.nFontStyle != itemData.nFontStyle ) {
				FrameLayout.LayoutParams prmItem = (FrameLayout.LayoutParams) mLoParamsList.get(mStepCnt);
				// Focus size is the item size scaled by mFocusRatio and rounded: 200 by 0.75 gives
				// 150.5, so 150.
				int w = (int)(mFocusRatio * prmItem.width + 0.5f);
				int h = (int)(mFocusRatio * prmItem.height + 0.5f);

				int offsetX = 0, offsetY = 0;
				if ( itemData.fRotate != 0 ) {
					float fDegree = ((float) itemData.fRotate);
					// Angles above 90 degrees are folded to negative ones, so 270 becomes -90 and
					// the offset is computed for the shorter turn.
					if ( fDegree > 90.f ) fDegree -= 360.f;
					fDegree = (float) Math.toRadians(fDegree);
					// The offset is how far the top-left corner moves when the box turns about its
					// centre: with radius r and corner angle theta, the corner goes from angle
					// theta to theta plus the rotation.
					float radius = FloatMath.sqrt(w * w + h * h) / 2;
					float fTheta = (float) Math.atan( (double) h / w );
					offsetX = (int)(radius * (FloatMath.cos(fTheta) - FloatMath.cos(fTheta + fDegree)));
					offsetY = (int)(radius * (FloatMath.sin(fTheta) - FloatMath.sin(fTheta + fDegree)));
				}
				// 51 = top | left
				FrameLayout.LayoutParams prmFocus = new FrameLayout.LayoutParams(w, h, 51);
				// The focus rect is centred on the device width and on the height left below the
				// title bar, then shifted by the rotation offset.
				prmFocus.leftMargin = (int)((m_nDeviceWidth - w) / 2.f) + offsetX;
				prmFocus.topMargin = (int)((m_nDeviceHeight - m_nTitleHeight - h) / 2.f) + offsetY;
				mSelectView.setRectParams(prmFocus, itemData);
				mSelectView.invalidate();
			}
		}
		break;
		case 1002:
			if ( mTmpltItemDataList == null ) return;
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateImageItemData templateImageItemData = (TemplateImageItemData)data.getExtras().
					getParcelable("ReturnImageObject");
			mTmpltItemDataList.set(mStepCnt, templateImageItemData);

			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			ImageView iv = BuildImageViewLayout(param, templateImageItemData, false);
			mFrameLoList.get(templateImageItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, iv);
			mFrameLoList.get(templateImageItemData.nZOrder).addView(iv);

			// process returned border object
			TemplateBorderItemData borderItem = (TemplateBorderItemData)data.getExtras().
					getParcelable("ReturnBorderObject");
			if ( borderItem != null && borderItem.listSrcUrl != null ) {
				// The border attached to this image is looked up by the image's item ID; -1 means
				// no border item, and then the returned border is ignored.
				int nIndex = getBorderItemIndexOf(templateImageItemData.nItemID);
				if ( nIndex != -1 ) {
					mTmpltItemDataList.set(nIndex, borderItem);
					boolean bNeedRefreshBorder = false;

					// An empty source list still needs the border view rebuilt so the old border
					// image is cleared.
					if ( borderItem.listSrcUrl.size() == 0 )
						bNeedRefreshBorder = true;

					for ( int i = 0; i < borderItem.listSrcUrl.size(); i++ ) {
						SrcUrlItem urlItem = borderItem.listSrcUrl.get(i);
						// Only default entries that start with the editborder scheme are generated
						// here; all others are left as they are.
						if ( urlItem == null || urlItem.nIsDefault != 1 ) continue;
						String borderPath = urlItem.strSrcUrl.toLowerCase();
						if ( borderPath.indexOf("editborder://") != 0 ) continue;
						// A generated border in the first slot is drawn when the view is rebuilt,
						// not written to a file here.
						if ( i == 0 ) {
							bNeedRefreshBorder = true;
						}
						else {
							try {
								// border type number follows "editborder://"
								int bdType = Integer.parseInt(borderPath.substring(13));
								String folder = msdCardPath + "/YouFrameDevice/Border/";
								String filename = makeBorderImage(bdType, 
										borderItem.nWidth, borderItem.nHeight, borderItem.nInnerItemID, i, false);
								// After the image is generated the entry points to the file and is
								// no longer a default, so it is not generated again on a later
								// edit.
								urlItem.strSrcUrl = filename;
								urlItem.nIsDefault = 0;

								// copy border to resource directory
								String dstPath = msdCardPath + "/YouFrameDevice/Temp/" + 
										mTmpltItemData.strTemplateID + "/resource/" + filename;
								// The copy goes into this template's temporary resource folder and
								// an existing file is never overwritten.
								if ( !YouFrameUtils.FileExists(dstPath) ) {
									YouFrameUtils.copyFile(folder + filename, dstPath);
								}
							}
							catch( Exception e ) {
								e.printStackTrace();
							}
						}//- end of else
					}//- end of for loop
					if ( bNeedRefreshBorder ) {
						param = (FrameLayout.LayoutParams)
								mViewObjectList.get(nIndex).getLayoutParams();
						iv = BuildBorderViewLayout(param, borderItem);
						mFrameLoList.get(borderItem.nZOrder).removeView(mViewObjectList.get(nIndex));
						mViewObjectList.set(nIndex, iv);
						mFrameLoList.get(borderItem.nZOrder).addView(iv);
					}
				}
			}
			break;

		case 1003:
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateBorderItemData templateBorderItemData = (TemplateBorderItemData)
					data.getExtras().getParcelable("ReturnBorderObject");

			mTmpltItemDataList.set(mStepCnt, templateBorderItemData);

			param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();
			iv = BuildBorderViewLayout(param, templateBorderItemData);
			mFrameLoList.get(templateBorderItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, iv);
			mFrameLoList.get(templateBorderItemData.nZOrder).addView(iv);		
			break;

		case 1004:
		{
			// This result only asks for a collection and returns early, so the busy handler
			// messages below are not sent.
			System.gc();			
		}
		return;

		case 1005:
		{
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateNewsItemData templateNewsItemData = (TemplateNewsItemData)data.getExtras().
					getParcelable("ReturnNewsObject");
			mTmpltItemDataList.set(mStepCnt, templateNewsItemData);

			param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			NewsItemView newsItemView = BuildNewsItemViewLayout(param, templateNewsItemData);

			mFrameLoList.get(templateNewsItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, newsItemView);
			mFrameLoList.get(templateNewsItemData.nZOrder).addView(newsItemView);
		}
		break;

		case 1006:
		{
			m_BusyUiHandler.sendEmptyMessage(1);
			TemplateWeatherItemData templateWeatherItemData = (TemplateWeatherItemData)data.getExtras().
					getParcelable("ReturnWeatherObject");
			mTmpltItemDataList.set(mStepCnt, templateWeatherItemData);

			param = (FrameLayout.LayoutParams)
					mViewObjectList.get(mStepCnt).getLayoutParams();

			WeatherTimeView wtv = BuildWeatherViewLayout(param, templateWeatherItemData);

			mFrameLoList.get(templateWeatherItemData.nZOrder).removeView(mViewObjectList.get(mStepCnt));
			mViewObjectList.set(mStepCnt, wtv);
			mFrameLoList.get(templateWeatherItemData.nZOrder).addView(wtv);
		}
		break;

		case 1007:
		case 1008:
		case 1009:
		{
			// This runs before the null check, so any held-back result from an earlier rebuild is
			// reset even when this result carries no data.
			__resetBackupDataForRecreate();

			TemplateImageExItemData imageExItemData = null;
			if ( data != null ) {
				Bundle bundle = data.getExtras();
				if ( bundle != null ) {
					imageExItemData = (TemplateImageExItemData)bundle.getParcelable("ReturnImageExObject");
				}
			}
			// With no returned object the step is left unchanged, but mNeedSave has already been
			// set above.
			if ( imageExItemData == null ) return;

			if ( requestCode == 1008 ) {
				TemplateImageExItemData itmeDataOld = (TemplateImageExItemData)mTmpltItemDataList.get(mStepCnt);
				// Calendar and group results are merged with the current item's data first; a null
				// merge result drops this result.
				imageExItemData = restoreTempCalendarData(itmeDataOld, imageExItemData);
				if ( imageExItemData == null ) return;
			}
			else if ( requestCode == 1009 ) {
				TemplateImageExItemData itmeDataOld = (TemplateImageExItemData)mTmpltItemDataList.get(mStepCnt);
				imageExItemData = restoreTempGroupWireDataData(itmeDataOld, imageExItemData);
				if ( imageExItemData == null ) return;
			}

			// While the activity is being rebuilt its view lists may not exist yet, so the merged
			// data is stored and applied later instead of updating views now.
			if ( mbRecreated ) {
				// keep the result until the activity has been rebuilt
				mTmpltImageExItemDataTemp = imageExItemData;
				return;
			}
			else {
				if ( mTmpltItemDataList != null ) {
					if ( requestCode == 1008 )
						updateChangedClaendarObject(imageExItemData, mStepCnt);
					else
						updateChangedImageExObject(imageExItemData, mStepCnt);
				}
			}
			break;
		}
		}//end of switch

		// Every handled result ends here: a collection is requested, and message 11 goes to the
		// busy handler half a second later.
		System.gc();
		m_BusyUiHandler.sendEmptyMessageDelayed(11, 500);
	}

}
