/*
 * Shows and edits the image list of one template image item as a preference screen, in two modes
 * chosen by the ImgEditMode extra. In normal mode a slot button opens ProfAddImageActivity, and
 * its reply replaces the item and sets the border entry for that slot. In edit mode slot buttons
 * toggle check marks and the trash button deletes checked images, and the edit button opens a
 * nested instance of this same activity whose reply replaces the item. The item, its default copy,
 * the template and the border data arrive as parcelables in onCreate and are then changed in
 * place. Any change sets mOptionChange, and returnData hands the item and border back only when it
 * is set.
 */
package com.jallabex.youframeeditor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.ImageAddPreference;
import com.jallabex.youframeeditor.controls.SgDefaultPrefrence;
import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.ValuePreference;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.TemplateBorderItemData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SetImagePropertyActivity extends PreferenceActivity implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to know which
	 * reply it is reading.
	 */
	private final int IMAGE_PROPERTY = 1000;
	private final int ADD_IMAGE = 1001;
	private final int SLIDE_EFFECT = 1002;
	private final int SLIDE_PLAYTIME = 1003;

	private int mnIsBackGround = 0;
	private int mnIsFullImage = 0;
	private TemplateImageItemData mTemplateImageItemData;
	private TemplateImageItemData mTemplateImageItemDataDft;
	private TemplateData mTemplateData;
	private TemplateBorderItemData mTmpltBorderData;
	private ImageAddPreference mAddImagePrefNew;
	private ValuePreference mAddImage;
	private ValuePreference mSlideEffect;
	private ValuePreference mSlidePlayTime;
	private SgDefaultPrefrence mMakeDefault;
	private boolean mbImgEditMode = false;
	/**
	 * Slot index of the pending ProfAddImageActivity request, saved before launching so the
	 * ADD_IMAGE reply updates the same slot in the image preference and in the border list.
	 */
	private int mnAddImageIdx = 0;
	/**
	 * Set by any edit or successful child reply; returnData sets a result only when it is true, so
	 * an untouched screen leaves the caller's data alone.
	 */
	private boolean mOptionChange = false;
	/**
	 * Border source for newly added images; stays empty unless onCreate finds an editborder_ name
	 * in the first border URL.
	 */
	private String mBorderPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get Language Code
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", 0);
		YouFrameUtils
				.changeLocaleConfiguration(getBaseContext(), pref.getInt(
						"LanguageCode", 0));
		// Get Auto Sleep Lock Disable
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if (bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// All parcelables come from the launching intent, so getExtras must be non-null here, and
		// mTemplateData is dereferenced later when the preference screen is built.
		mTemplateImageItemData = bundle.getParcelable("ImageEdit");
		mTemplateImageItemDataDft = bundle.getParcelable("ImageEditDft");
		mTemplateData = bundle.getParcelable("ImageTemplate");
		mTmpltBorderData = bundle.getParcelable("ImageBorder");
		mnIsBackGround = intent.getIntExtra("IsBG", 0);
		mnIsFullImage = intent.getIntExtra("IsFullImage", 0);
		mbImgEditMode = intent.getBooleanExtra("ImgEditMode", false);
		// get BorderPath string
		if (mbImgEditMode == false && mTmpltBorderData != null
				&& mTmpltBorderData.listSrcUrl != null
				&& mTmpltBorderData.listSrcUrl.size() > 0) {
			SrcUrlItem urlItem = mTmpltBorderData.listSrcUrl.get(0);
			if (urlItem != null) {
				String imgPath = urlItem.strSrcUrl;
				try {
					String str = imgPath.toLowerCase();
					int idx = str.indexOf("editborder_");
					if (idx != -1) {
						int idx2 = str.indexOf("_", idx + 11);
						if (idx2 != -1)
							mBorderPath = "editborder://"
									+ str.substring(idx + 11, idx2);
					}
				} catch (NumberFormatException e) {
					e.toString();
				}
			}
		}

		// createPreferenceHierarchy assigns mAddImagePrefNew and mMakeDefault, so it must run
		// before the listener setup at the end of onCreate.
		setPreferenceScreen(createPreferenceHierarchy());

		setContentView(R.layout.template_img_property);

		// Edit mode reveals flo_top_edit_menu instead of flo_top_edit; whichever view is found is
		// made visible.
		View view = findViewById(R.id.flo_top_edit);
		if (mbImgEditMode) {
			view = findViewById(R.id.flo_top_edit_menu);
			if (view != null)
				view.setVisibility(View.VISIBLE);
		} else {
			if (view != null)
				view.setVisibility(View.VISIBLE);
		}

		TextView textTitle = (TextView) findViewById(R.id.lo_title);
		textTitle.setText(R.string.img_property);

		if (mAddImage != null)
			mAddImage.setOnPreferenceClickListener(this);
		if (mSlideEffect != null)
			mSlideEffect.setOnPreferenceClickListener(this);
		if (mSlidePlayTime != null)
			mSlidePlayTime.setOnPreferenceClickListener(this);
		// mMakeDefault is created only outside edit mode, hence the null check.
		if (mMakeDefault != null)
			mMakeDefault.setOnPreferenceClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (mAddImage != null)
			YouFrameUtils.recursiveRecycle(mAddImage.getPreferenceFrameLayout());
		if (mAddImagePrefNew != null)
			YouFrameUtils.recursiveRecycle(mAddImagePrefNew
					.getPreferenceFrameLayout());
		if (mSlideEffect != null)
			YouFrameUtils.recursiveRecycle(mSlideEffect
					.getPreferenceFrameLayout());
		if (mSlidePlayTime != null)
			YouFrameUtils.recursiveRecycle(mSlidePlayTime
					.getPreferenceFrameLayout());
		if (mMakeDefault != null)
			YouFrameUtils.recursiveRecycle(mMakeDefault
					.getPreferenceFrameLayout());
		// After each preference's frame layout is recycled, the whole window tree is recycled and
		// a collection is requested before teardown.
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Handles header taps by view id; btn_add1 to btn_add10 map to slots 0 to 9 through
	 * onAddImage.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// returnData runs before finish so any changes are already set as the result the
			// caller receives.
			returnData();
			finish();
			break;
		case R.id.btn_select_all:
			if (mbImgEditMode && mAddImagePrefNew != null)
				mAddImagePrefNew.selectDeselectAll();
			break;
		case R.id.btn_add1:
			onAddImage(0);
			break;
		case R.id.btn_add2:
			onAddImage(1);
			break;
		case R.id.btn_add3:
			onAddImage(2);
			break;
		case R.id.btn_add4:
			onAddImage(3);
			break;
		case R.id.btn_add5:
			onAddImage(4);
			break;
		case R.id.btn_add6:
			onAddImage(5);
			break;
		case R.id.btn_add7:
			onAddImage(6);
			break;
		case R.id.btn_add8:
			onAddImage(7);
			break;
		case R.id.btn_add9:
			onAddImage(8);
			break;
		case R.id.btn_add10:
			onAddImage(9);
			break;
		case R.id.btn_edit:
			// Opens a second copy of this activity in edit mode on the current data; its reply
			// comes back under IMAGE_PROPERTY and replaces both the item and the border data.
			Intent intent = new Intent(getBaseContext(), SetImagePropertyActivity.class);
			intent.putExtra("ImageEdit", mTemplateImageItemData);
			intent.putExtra("ImageEditDft", mTemplateImageItemDataDft);
			intent.putExtra("ImageBorder", mTmpltBorderData);
			intent.putExtra("ImageTemplate", mTemplateData);
			intent.putExtra("IsBG", mnIsBackGround);
			intent.putExtra("IsFullImage", mnIsFullImage);
			intent.putExtra("ImgEditMode", true);
			startActivityForResult(intent, IMAGE_PROPERTY);
			break;
		case R.id.btn_trashcan:
			if (mbImgEditMode && mAddImagePrefNew != null && mTemplateImageItemData != null) {
				int nCount = 0;
				if (mTemplateImageItemData.listSrcUrl != null) {
					// Walks backwards so that removing index i does not shift the indices of
					// entries still to be checked.
					for (int i = mTemplateImageItemData.listSrcUrl.size()-1; i >= 0; i--) {
						if (mAddImagePrefNew.getCheck(i)) {
							mTemplateImageItemData.listSrcUrl.remove(i);
							nCount++;
							// The border entry at i is removed only when the border list is
							// exactly one longer than the image list after the removal, i.e. both
							// lists had the same length; e.g. with 3 images and 3 borders,
							// deleting slot 1 leaves 2 images and 3 borders, so border 1 goes too.
							if (mTmpltBorderData != null && 
									mTmpltBorderData.listSrcUrl != null &&
									i < mTmpltBorderData.listSrcUrl.size() &&
									(mTmpltBorderData.listSrcUrl.size()-1) ==
									mTemplateImageItemData.listSrcUrl.size())
								mTmpltBorderData.listSrcUrl.remove(i);
						}
					}
				}
				// A checked first slot also clears the background color, and that counts as a
				// deletion.
				if (mTemplateImageItemData.strBGColor != null && 
						mAddImagePrefNew.getCheck(0))
				{
					mTemplateImageItemData.strBGColor = null;
					nCount++;
				}
				
				if (nCount > 0)
				{
					mOptionChange = true;
					// Index -1 is passed instead of a slot, as after every whole-item replacement
					// in this class.
					mAddImagePrefNew.applyNewData(-1, mTemplateImageItemData);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * In edit mode a slot tap only toggles its check mark; otherwise the slot is recorded and
	 * ProfAddImageActivity is asked for an image, answered under ADD_IMAGE.
	 */
	public void onAddImage(int idx) {
		if (mbImgEditMode) {
			if (mAddImagePrefNew != null)
				mAddImagePrefNew.toggleCheck(idx);
		} else {
			mnAddImageIdx = idx;
			Intent intent = new Intent(getBaseContext(), ProfAddImageActivity.class);
			intent.putExtra("ImageEdit", mTemplateImageItemData);
			intent.putExtra("ImageTemplate", mTemplateData);
			intent.putExtra("ImageIdx", mnAddImageIdx);
			intent.putExtra("IsBG", mnIsBackGround);
			intent.putExtra("IsFullImage", mnIsFullImage);
			startActivityForResult(intent, ADD_IMAGE);
		}
	}

	@Override
	public void onBackPressed() {
		returnData();
		super.onBackPressed();
	}

	/**
	 * Sets RESULT_OK with the image and border objects only when mOptionChange is set; otherwise
	 * no result is set here.
	 */
	public void returnData() {
		if (mOptionChange) {
			Intent intent = new Intent();
			intent.putExtra("ReturnImageObject", mTemplateImageItemData);
			intent.putExtra("ReturnBorderObject", mTmpltBorderData);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Returns null if the PreferenceManager or the screen cannot be created. The image preference
	 * is sized from the display width in pixels, and the make-default item is added only outside
	 * edit mode.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = null;

		PreferenceManager prefManager = getPreferenceManager();
		if (prefManager == null)
			return root;

		root = prefManager.createPreferenceScreen(this);
		if (root == null)
			return root;

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		mAddImagePrefNew = new ImageAddPreference(this, metrics.widthPixels,
				mTemplateImageItemData, mTemplateData.strTemplateID, mbImgEditMode);
		mAddImagePrefNew.setKey("add_image");
		root.addPreference(mAddImagePrefNew);

		if (!mbImgEditMode) {
			PreferenceCategory prefCat3 = new SgPreferenceCategory(this, null);
			root.addPreference(prefCat3);

			mMakeDefault = new SgDefaultPrefrence(this, getString(R.string.make_default));
			mMakeDefault.setKey("make_default");
			prefCat3.addPreference(mMakeDefault);
		}

		return root;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean ret = true;
		String key = preference.getKey();
		// This launch carries no ImageIdx extra, so the ADD_IMAGE reply uses whatever
		// mnAddImageIdx was last set to.
		if (key.equals("add_image")) {
			Intent intent = new Intent(getBaseContext(), ProfAddImageActivity.class);
			intent.putExtra("ImageEdit", mTemplateImageItemData);
			intent.putExtra("ImageTemplate", mTemplateData);
			intent.putExtra("IsBG", mnIsBackGround);
			intent.putExtra("IsFullImage", mnIsFullImage);
			startActivityForResult(intent, ADD_IMAGE);
		}
		// image effect
		else if (key.equals("slide_effect")) {
			// Get property string
			String propertyStr = getString(R.string.img_switch_eft) + " / "
					+ getString(R.string.effect);

			Intent intent = new Intent(getBaseContext(), SizeListActivity.class);
			// List type 6 matches the slide-effect mapping in getValueString, and type 7 below
			// matches play time.
			intent.putExtra("IntValue", mTemplateImageItemData.nSlideEffect);
			intent.putExtra("ListValueType", 6);
			intent.putExtra("Title", propertyStr);
			startActivityForResult(intent, SLIDE_EFFECT);
		}
		// image play time
		else if (key.equals("slide_playtime")) {
			// Get property string
			String propertyStr = getString(R.string.img_switch_eft) + " / "
					+ getString(R.string.img_playtime);

			Intent intent = new Intent(getBaseContext(), SizeListActivity.class);
			intent.putExtra("IntValue", mTemplateImageItemData.nSlideTime);
			intent.putExtra("ListValueType", 7);
			intent.putExtra("Title", propertyStr);
			startActivityForResult(intent, SLIDE_PLAYTIME);
		} else if (key.equals("make_default")) {
			// Rebuilds the item from the default copy, giving each source URL a fresh SrcUrlItem
			// with 0 as its third argument. It then copies the background color, slide effect,
			// slide time and full-image flag, and refreshes the displayed values.
			mOptionChange = true;
			mTemplateImageItemData = null;
			mTemplateImageItemData = new TemplateImageItemData(
					mTemplateImageItemDataDft);
			mTemplateImageItemData.listSrcUrl = new ArrayList<SrcUrlItem>();

			for (int i = 0; i < mTemplateImageItemDataDft.listSrcUrl.size(); i++) {
				SrcUrlItem urlItem = mTemplateImageItemDataDft.listSrcUrl.get(i);
				mTemplateImageItemData.listSrcUrl.add(new SrcUrlItem(
						urlItem.strSrcUrl, urlItem.nIsDefault, 0));
			}

			mTemplateImageItemData.strBGColor = mTemplateImageItemDataDft.strBGColor;
			mTemplateImageItemData.nSlideEffect = mTemplateImageItemDataDft.nSlideEffect;
			mTemplateImageItemData.nSlideTime = mTemplateImageItemDataDft.nSlideTime;
			mTemplateImageItemData.nFullImage = mTemplateImageItemDataDft.nFullImage;

			mAddImagePrefNew.applyNewData(-1, mTemplateImageItemData);
			if (mSlideEffect != null)
				mSlideEffect.applyNewData(getValueString(
						mTemplateImageItemData.nSlideEffect, 6));
			if (mSlidePlayTime != null)
				mSlidePlayTime.applyNewData(getValueString(
						mTemplateImageItemData.nSlideTime, 7));
		}

		else {
			// Keys not handled above return false.
			ret = false;
		}

		return ret;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK reply with data counts as a change, whichever request it answers; cancelled
		// replies leave everything untouched.
		if (resultCode == RESULT_OK && data != null) {
			mOptionChange = true;

			switch (requestCode) {
			case IMAGE_PROPERTY:
				mTemplateImageItemData = (TemplateImageItemData) data
						.getExtras().getParcelable("ReturnImageObject");
				mTmpltBorderData = (TemplateBorderItemData) data.getExtras()
						.getParcelable("ReturnBorderObject");
				mAddImagePrefNew.applyNewData(-1, mTemplateImageItemData);
				break;
			case ADD_IMAGE: {
				mTemplateImageItemData = (TemplateImageItemData) data
						.getExtras().getParcelable("ReturnImageObject");
				mAddImagePrefNew.applyNewData(mnAddImageIdx,
						mTemplateImageItemData);
				if (mTmpltBorderData != null &&
						mTmpltBorderData.listSrcUrl != null) {
					// Keeps a border entry at the same slot as the new image: an index at or past
					// the end appends one entry, otherwise the existing entry is replaced; e.g.
					// slot 2 with 2 borders appends.
					if (mnAddImageIdx >= mTmpltBorderData.listSrcUrl.size())
						mTmpltBorderData.listSrcUrl.add(new SrcUrlItem(mBorderPath, 1, 0));
					else
						mTmpltBorderData.listSrcUrl.set(mnAddImageIdx, new SrcUrlItem(mBorderPath, 1, 0));
				}
			}
				break;
			case SLIDE_EFFECT:
				mTemplateImageItemData.nSlideEffect = data.getIntExtra(
						"nReturnValue", 0);
				if (mSlideEffect != null)
					mSlideEffect.applyNewData(getValueString(
							mTemplateImageItemData.nSlideEffect, 6));
				break;
			case SLIDE_PLAYTIME:
				// Defaults to 5000 ms when the reply has no value, the same floor that
				// getValueString applies.
				mTemplateImageItemData.nSlideTime = data.getIntExtra(
						"nReturnValue", 5000);

				if (mSlidePlayTime != null)
					mSlidePlayTime.applyNewData(getValueString(
							mTemplateImageItemData.nSlideTime, 7));
				break;
			default:
				break;
			}
		}
	}

	// type 6: slide effect, type 7: slide play time (ms)
	protected String getValueString(int value, int type) {
		// Unknown types or effect values give the empty string.
		String strValue = "";

		if (type == 6) {

			switch (value) {
			case 0:
				strValue = getString(R.string.no_effect);
				break;
			case 1:
				strValue = getString(R.string.fade_inout);
				break;
			case 2:
				strValue = getString(R.string.horiz_slide);
				break;
			case 3:
				strValue = getString(R.string.vert_slide);
				break;
			default:
				break;
			}
		} else if (type == 7) {
			// Play time is clamped to at least 5000 ms, then shown in whole seconds under a
			// minute, otherwise in whole minutes by integer division: 3000 gives 5 sec, 45000
			// gives 45 sec, 90000 gives 1 min.
			if (value < 5000)
				value = 5000;
			value = value / 1000;

			if (value < 60)
				strValue = Integer.toString(value) + " " + getString(R.string.sec);
			else
				strValue = Integer.toString(value / 60) + " " + getString(R.string.min);
		}

		return strValue;
	}
}
