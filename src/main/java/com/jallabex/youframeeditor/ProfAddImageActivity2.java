/*
 * Lets the user pick a new picture or fill colour for one image slot of a template, then sends the
 * edited slot back to the caller. The caller passes either a plain image item or an extended item
 * (groups of sub-images) as parcelables. onCreate builds a preference list of sources. A click
 * starts a picker, the camera, the colour picker or the cropper, and each result comes back
 * through onActivityResult. Most image results go through launchImageCrop and the cropper's
 * result, land in applyCroppedImage, and then finishAnim returns the modified data with
 * returnData. The index fields and mOptionChange are shared state that carries across these round
 * trips.
 */
package com.jallabex.youframeeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgPreferenceCategorySideBar;
import com.jallabex.youframeeditor.controls.SgTextValuePreference2;
import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.SrcUrlItem;
import com.jallabex.youframeeditor.data.SubItemGroupData;
import com.jallabex.youframeeditor.data.SubItemImageData;
import com.jallabex.youframeeditor.data.SubItemTextData;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageExItemData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.util.ArrayList;

public class ProfAddImageActivity2 extends PreferenceActivity implements
		View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	// Request codes for started activities
	private static final int PICK_FROM_BG_FOLDER = 1001;
	/**
	 * Each request code is matched in onActivityResult. PICK_FROM_BG_FOLDER is handled there
	 * although no click in this class starts it.
	 */
	private static final int PICK_FROM_PHONE = 1002;
	private static final int TAKE_PHOTO = 1003;
	private static final int CROP_IMAGE = 1004;
	private static final int BG_COLOR = 1005;
	private static final int PICK_FROM_CUSTOMER_IMG  = 1006;
	private static final int PICK_FROM_BG_TEXTURES_IMG  = 1007;

	private String msdCardPath;
	/**
	 * Full path of the pending camera file. It is mirrored in the "CameraImgPath" preference so
	 * that onCreate can restore it if the activity is recreated while the camera is open.
	 */
	private String msCameraImgPath;
	/**
	 * Cached by getDstFolder. It ends with "resource/" once built.
	 */
	private String msDstFolder;
	private Uri mImageCaptureUri;
	private SgTextValuePreference2 mCustomerImage;
	private SgTextValuePreference2 mTakePhoto;
	private SgTextValuePreference2 mPhotoInPhone;
	private SgTextValuePreference2 mCropImage;
	private SgTextValuePreference2 mBgColor;
	private SgTextValuePreference2 mBgTexture;

	private TemplateImageItemData mTemplateImageItemData;
	private TemplateImageExItemData mTemplateImageExItemData;
	private TemplateData mTemplateData;
	/**
	 * Index into listSrcUrl for a plain item, or the group index for an extended item.
	 */
	private int mnImageIdx = 0;
	private int mnIsBackGround = 0;
	private int mnIsFullImage = 0;
	private boolean mbNotAddible = false;
	private int mnSubImageIdx = 0;
	/**
	 * Group that colour and image edits are written to. It starts equal to the requested index and
	 * is moved to a newly appended group when group 0 is edited without NotAddible.
	 */
	private int mnActualGroupIdx = 0;
	/**
	 * Set only when some data was changed. returnData sets a result only when this is true.
	 */
	private boolean mOptionChange = false;

	private int mnWidth;
	/**
	 * Remembers whether the crop in flight came from the camera, so the CROP_IMAGE result knows to
	 * delete the temporary capture.
	 */
	private boolean mbCropCameraImg = false;

	/**
	 * Resolved path of the sub-image being edited in an extended item, used by the crop option.
	 */
	private String mImageExPath = "";
	private float mfDensity = 1.0f;
	/**
	 * Chooses the 1920 or 1080 reference width in getCurrentVlaue and the slide direction of every
	 * transition.
	 */
	private boolean mbLandscape = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences pref = getSharedPreferences("YouFrameEditor",
				Context.MODE_PRIVATE);
		// The stored language code is applied to the base context before any string resource is
		// read by the preference list.
		int oldLangCode = pref.getInt("LanguageCode", 0);
		YouFrameUtils.changeLocaleConfiguration(this.getBaseContext(),
				oldLangCode);

		// Auto Lock
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		// The preference defaults to true, so the screen stays on unless the user turned the
		// option off.
		if (bAutoLockDisable)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		msCameraImgPath = pref.getString("CameraImgPath", "");

		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// Normally only one of the two item parcelables is non-null. Every later branch tests the
		// plain item first and falls back to the extended item.
		mTemplateImageItemData = (TemplateImageItemData) bundle
				.getParcelable("ImageEdit");
		mTemplateImageExItemData = (TemplateImageExItemData) bundle
				.getParcelable("ImageExEdit");
		mTemplateData = (TemplateData) bundle.getParcelable("ImageTemplate");
		mnImageIdx = i.getIntExtra("ImageIdx", 0);
		mnIsBackGround = i.getIntExtra("IsBG", 0);
		mnIsFullImage = i.getIntExtra("IsFullImage", 0);
		mbNotAddible = i.getBooleanExtra("NotAddible", false);
		mnSubImageIdx = i.getIntExtra("SubImageIdx", 0);
		// Copied before the index may be clamped below, so it keeps the group index as requested.
		mnActualGroupIdx = mnImageIdx;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		d.getMetrics(metrics);
		mfDensity = metrics.density;
		mnWidth = metrics.widthPixels;

		int rotation = YouFrameUtils.getRealRotation(d.getRotation(),
				getResources().getConfiguration());
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
			mbLandscape = true;
		else if (rotation == Surface.ROTATION_180 || rotation == 4)
			mbLandscape = false;

		// An index past the end gets an empty placeholder entry and is moved onto it. For example,
		// with 2 entries and index 5, a third entry is added and the index becomes 2, so the crop
		// option can read listSrcUrl.get(mnImageIdx) safely.
		if (mTemplateImageItemData != null
				&& mTemplateImageItemData.listSrcUrl != null
				&& mnImageIdx >= mTemplateImageItemData.listSrcUrl.size()) {
			// add empty
			mTemplateImageItemData.listSrcUrl.add(new SrcUrlItem("", 0, 0));
			mnImageIdx = mTemplateImageItemData.listSrcUrl.size() - 1;
		}

		// Group 0 is used only when NotAddible is set. Otherwise edits to group 0 create a new
		// group, so there is no existing sub-image path to resolve.
		if (mTemplateImageExItemData != null
				&& (mbNotAddible || mnImageIdx > 0)
				&& mnImageIdx < mTemplateImageExItemData.arSubItemGroupData
						.size()) {
			SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData
					.get(mnImageIdx);
			if (subItemGroupData != null
					&& mnSubImageIdx < subItemGroupData.arSubItemImageData
							.size()) {
				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData
						.get(mnSubImageIdx);
				if (subItemImageData != null) {
					if (subItemImageData.nIsDefault == 1) {
						mImageExPath = msdCardPath
								+ "/YouFrameDevice/DefaultResource/Image/ETC/"
								+ subItemImageData.strSrcUrl;
					} else {
						// Non-default resources are looked for in the working Temp copy of the
						// template first, then in the saved template folder.
						mImageExPath = msdCardPath
								+ "/YouFrameDevice/Temp/"
								+ mTemplateData.strTemplateID + "/resource/"
								+ subItemImageData.strSrcUrl;
						if (!YouFrameUtils.FileExists(mImageExPath))
							mImageExPath = msdCardPath
									+ "/YouFrameDevice/SaveTemplate/"
									+ mTemplateData.strTemplateID
									+ "/resource/" + subItemImageData.strSrcUrl;
					}
				}
			}
		}

		// The preference hierarchy must be built first, because it assigns the preference fields
		// that the listener calls below dereference.
		setPreferenceScreen(createPreferenceHierarchy());

		this.setContentView(R.layout.template_edit_property2);
		ViewUI();
		onTouchEvent();

		mCustomerImage.setOnPreferenceClickListener(this);
		mTakePhoto.setOnPreferenceClickListener(this);
		mPhotoInPhone.setOnPreferenceClickListener(this);
		mCropImage.setOnPreferenceClickListener(this);

		if (mBgColor != null)
			mBgColor.setOnPreferenceClickListener(this);

		if (mBgTexture != null)
			mBgTexture.setOnPreferenceClickListener(this);
	}

	/**
	 * Despite its name, this only installs a touch listener on the back button and is called once
	 * from onCreate.
	 */
	public void onTouchEvent() {
		final Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same scaled button size as ViewUI computes for the side bar.
				int deviceW = mnWidth;
				int nBtnWidth = getCurrentVlaue(112, deviceW);
				int nBtnHeight = (int) (nBtnWidth * 1.0f);
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					final float end_x = event.getX();
					final float end_y = event.getY();
					// The event coordinates are relative to the button. The screen closes only
					// when the finger is lifted at least two button sizes along the bar axis: x in
					// landscape, y in portrait. Returning false leaves normal click handling in
					// place.
					if (mbLandscape && end_x >= nBtnWidth * 2) {
						finishAnim();
					} else if (!mbLandscape && end_y >= nBtnHeight * 2) {
						finishAnim();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Scales a size designed for a 1080-wide portrait or 1920-wide landscape screen to the real
	 * width, rounding to nearest. For example, 112 on a 720-wide portrait screen gives
	 * 112*720/1080+0.5 = 75.17, so 75.
	 */
	public int getCurrentVlaue(final int defValue, final int deviceW) {
		if (mbLandscape)
			return (int) ((float) defValue * deviceW / 1920.0f + 0.5f);
		else
			return (int) ((float) defValue * deviceW / 1080.0f + 0.5f);
	}

	public void finishAnim() {
		// The result must be set before finish() for the caller to receive it.
		returnData();
		finish();
		overridePendingTransition(
				R.anim.lefe_silde_in,
				mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	@Override
	public void onBackPressed() {
		// Sets the result before the default back handling finishes the activity.
		returnData();
		super.onBackPressed();
		overridePendingTransition(
				R.anim.lefe_silde_in,
				mbLandscape ? R.anim.right_slide_out : R.anim.bottom_sile_out);
	}

	/**
	 * Sizes the side bar, top bar, title and list padding in proportion to the scaled button size.
	 * For example, with nBtnSize 112 the title top margin is 112*0.5625 = 63 px.
	 */
	public void ViewUI() {
		int deviceW = mnWidth;
		int nBtnWidth = getCurrentVlaue(112, deviceW);
		int nBtnHeight = (int) (nBtnWidth * 1.0f);
		int nTitleMgnTop, nTitleMgnLeft, nBtnSize, nTopBarH, nTopBarMgnT, nTopBarTotalH, nListMgnT;

		if (mbLandscape) {
			nBtnSize = getCurrentVlaue(112, deviceW);
			nTitleMgnLeft = getCurrentVlaue(54, deviceW);
			nTitleMgnTop = (int) (nBtnSize * 0.5625f);
			nTopBarH = (int) (nBtnSize * 0.44642857f);
			nTopBarMgnT = (int) (nBtnSize * 1.5357143f);
			nTopBarTotalH = (int) (nBtnSize * 0.95535713f);
			nListMgnT = (int) (nBtnSize * 0.17857143f);

		} else {
			nTitleMgnTop = (int) (nBtnWidth * 0.5625f);
			nTitleMgnLeft = getCurrentVlaue(54, deviceW);
			nBtnSize = getCurrentVlaue(112, deviceW);
			nBtnHeight = (int) (nBtnSize * 1.0f);
			nTopBarH = (int) (nBtnSize * 0.44642857f);
			nTopBarMgnT = (int) (nBtnSize * 1.5357143f);
			nTopBarTotalH = (int) (nBtnSize * 0.95535713f);
			nListMgnT = (int) (nBtnSize * 0.17857143f);
		}

		// Side Bar Size
		FrameLayout fLayout = (FrameLayout) findViewById(R.id.silde_side_bar);
		FrameLayout.LayoutParams floPrmsSideBar = (FrameLayout.LayoutParams) fLayout
				.getLayoutParams();
		// The side bar runs down the left in landscape, so its width is set there; in portrait it
		// runs across the top and only its height changes.
		if (mbLandscape)
			floPrmsSideBar.width = nBtnSize;
		else
			floPrmsSideBar.height = nBtnHeight;
		fLayout.setLayoutParams(floPrmsSideBar);

		// Top Bar Default
		FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.lo_top_bar_pd);
		fLayout1.setPadding(0, 0, 0, 0);

		// Top Bar Image
		FrameLayout fLayout2 = (FrameLayout) findViewById(R.id.lo_top_bar_bg);
		FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams) fLayout2
				.getLayoutParams();
		floPrms_TopBar.height = nTopBarMgnT;
		fLayout2.setLayoutParams(floPrms_TopBar);

		// Top text Default
		FrameLayout fLayout3 = (FrameLayout) findViewById(R.id.lo_title_bar_pd);
		fLayout3.setPadding(nTitleMgnLeft, nTitleMgnTop, 0, 0);

		// Top text Image
		FrameLayout fLayout4 = (FrameLayout) findViewById(R.id.lo_title_bar_bg);
		FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams) fLayout4
				.getLayoutParams();
		floPrmsNumberBar.height = nTopBarH;
		fLayout4.setLayoutParams(floPrmsNumberBar);

		// List bar top margin
		FrameLayout fLayout5 = (FrameLayout) findViewById(R.id.list_bar);
		// Pushes the list below the top bar plus a small gap so the preferences are not hidden
		// under it.
		fLayout5.setPadding(0, nTopBarMgnT + nListMgnT, 0, 0);

		// feature text
		TextView tv = (TextView) findViewById(R.id.lo_title);
		// setTextSize(float) takes sp, so the pixel value is divided by density. For example, a
		// 172 px bar at density 3.0 gives 172*0.235/3 ≈ 13.5 sp.
		tv.setTextSize((float)(nTopBarMgnT * 0.235 / mfDensity));
		tv.setText(R.string.img_property);
	}

	@Override
	protected void onDestroy() {
		// View trees are recycled before super.onDestroy, while the preferences still hold their
		// layouts.
		YouFrameUtils.recursiveRecycle(mCustomerImage.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mTakePhoto.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mPhotoInPhone.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mCropImage.getPreferenceFrameLayout());
		if (mBgColor != null)
			YouFrameUtils.recursiveRecycle(mBgColor.getPreferenceFrameLayout());
		if (mBgTexture != null)
			YouFrameUtils.recursiveRecycle(mBgTexture.getPreferenceFrameLayout());
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}
    
    /**
     * Referenced by name from the layout, presumably as the back button's onClick handler. It
     * gives the same exit as the touch path.
     */
    public void mOnClick(View v){
      switch(v.getId()){
        case R.id.btn_back:
   	        finishAnim();       
          break;
        default:
          break;
      }
    }
    
	public void returnData() {
		// With no change, no result is set, so the caller gets Android's default RESULT_CANCELED.
		if (mOptionChange) {
			Intent intent = new Intent();
			
			if (mTemplateImageItemData != null)
				intent.putExtra("ReturnImageObject", mTemplateImageItemData);
			if (mTemplateImageExItemData != null) {
				intent.putExtra("ReturnImageExObject",
						mTemplateImageExItemData);
				// The indices are returned because the extended item may have gained a group and
				// the caller needs to know which entry was edited.
				intent.putExtra("ImageIdx", mnImageIdx);
				intent.putExtra("SubImageIdx", mnSubImageIdx);
			}
			
			setResult(RESULT_OK, intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Returns null if no preference manager or screen is available; in that case the preference
	 * fields stay unassigned. Each key set here is matched by onPreferenceClick.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceManager preManager = getPreferenceManager();
		if (preManager == null)
			return null;
		PreferenceScreen root = preManager.createPreferenceScreen(this);
		if (root == null)
			return null;

		SgPreferenceCategorySideBar prefCatBar = new SgPreferenceCategorySideBar(
				this, getString(R.string.image), mnWidth, false, false, false,
				mbLandscape, mfDensity, 0, 0, false);
		root.addPreference(prefCatBar);
		
		mCustomerImage = new SgTextValuePreference2(this,
				getString(R.string.customer_image), null, true, mbLandscape,
				mnWidth, mfDensity);
		mCustomerImage.setKey("customer_image");
		prefCatBar.addPreference(mCustomerImage);

		mTakePhoto = new SgTextValuePreference2(this,
				getString(R.string.take_photo), null, true, mbLandscape,
				mnWidth, mfDensity);
		mTakePhoto.setKey("take_photo");
		prefCatBar.addPreference(mTakePhoto);

		mPhotoInPhone = new SgTextValuePreference2(this,
				getString(R.string.photo_in_phone), null, true, mbLandscape,
				mnWidth, mfDensity);
		mPhotoInPhone.setKey("photo_in_phone");
		prefCatBar.addPreference(mPhotoInPhone);

		mBgColor = new SgTextValuePreference2(this,
				getString(R.string.color), null, true, mbLandscape,
				mnWidth, mfDensity);
		mBgColor.setKey("bg_color");
		prefCatBar.addPreference(mBgColor);
		
		// The texture option exists only when Version.VER_CODE_SELECTOR is "102". Every other use
		// of mBgTexture is null-checked for that reason.
		if("102".equals(Version.VER_CODE_SELECTOR)){
			mBgTexture = new SgTextValuePreference2(this,
					getString(R.string.bg_texture), null, true, mbLandscape,
					mnWidth, mfDensity);
			mBgTexture.setKey("bg_texture_image");
			prefCatBar.addPreference(mBgTexture);
		}

		SgPreferenceCategorySideBar prefCatBar1 = new SgPreferenceCategorySideBar(
				this, getString(R.string.select_region), mnWidth, false, false,
				false, mbLandscape, mfDensity, 0, 0, false);
		root.addPreference(prefCatBar1);
		
		mCropImage = new SgTextValuePreference2(this,
				getString(R.string.crop_image), null, true, mbLandscape,
				mnWidth, mfDensity);
		mCropImage.setKey("crop_image");
		prefCatBar1.addPreference(mCropImage);

		return root;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("customer_image")) {
			// A subfolder named after the current template group is preferred when it exists. For
			// example, group 3 gives ".../CustomerImage/3/".
			String path = msdCardPath + "/YouFrameDevice/DefaultResource/Image/CustomerImage/";
			if (YouFrameUtils.isDirectory(path + SlideTagManager.getInstance().mnTmpltGroup
						+ "/"))
				path = path +
						SlideTagManager.getInstance().mnTmpltGroup + "/";
			Intent i = new Intent(getBaseContext(), ImageSelectActivity.class);
			i.putExtra("BasePath", path);
			i.putExtra("DftBgMode", 0);
			startActivityForResult(i, PICK_FROM_CUSTOMER_IMG);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return true;
		}
		else if (key.equals("take_photo")) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight to this file URI. The TAKE_PHOTO result reads the path
			// saved by createSaveCropFile rather than the returned intent.
			mImageCaptureUri = createSaveCropFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, TAKE_PHOTO);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return true;
		}
		else if (key.equals("photo_in_phone")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/image");
			startActivityForResult(intent, PICK_FROM_PHONE);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return true;
		}
		else if (key.equals("bg_color")) {
			// Opaque white is the starting colour when neither the plain item nor the targeted
			// sub-image has one.
			String colorText = "#ffffffff";
			if (mTemplateImageItemData != null && mTemplateImageItemData.strBGColor != null) {
				colorText = mTemplateImageItemData.strBGColor;
			}
			else if (mTemplateImageExItemData != null
					&& (mbNotAddible || mnActualGroupIdx > 0)
					&& mnActualGroupIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
				SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnActualGroupIdx);
				if (subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
					if (subItemImageData != null && subItemImageData.strBGColor != null) {
						colorText = subItemImageData.strBGColor;
					}
				}
			}
			
			
			Intent i = new Intent(getBaseContext(), ColorPickerActivity2.class);
			
			i.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(colorText));
			startActivityForResult(i, BG_COLOR);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return true;
		}
		else if (key.equals("bg_texture_image")) {
			String path = msdCardPath + "/YouFrameDevice/DefaultResource/Image/BackgroundTextures/";
			if (YouFrameUtils.isDirectory(path + SlideTagManager.getInstance().mnTmpltGroup
						+ "/"))
				path = path +
						SlideTagManager.getInstance().mnTmpltGroup + "/";
			Intent i = new Intent(getBaseContext(), ImageSelectActivity.class);
			i.putExtra("BasePath", path);
			i.putExtra("DftBgMode", 0);
			startActivityForResult(i, PICK_FROM_BG_TEXTURES_IMG);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
			return true;
		}
		else if (key.equals("crop_image")) {
			String imagePath = msdCardPath;
			if (mTemplateImageItemData != null) {
				// Relies on onCreate having padded listSrcUrl so mnImageIdx is in range.
				String imgFileName = mTemplateImageItemData.listSrcUrl.get(mnImageIdx).strSrcUrl;
				
				if (mTemplateImageItemData.listSrcUrl.get(mnImageIdx).nIsDefault == 1) {
					// Default background images live in BackGround, with ETC as a fallback. Other
					// default images are looked up in ETC only.
					if (mnIsBackGround == 1) {
						imagePath += "/YouFrameDevice/DefaultResource/Image/BackGround/" + imgFileName;
						if (!YouFrameUtils.FileExists(imagePath)) {
							imagePath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
						}
					}
					else
						imagePath += "/YouFrameDevice/DefaultResource/Image/ETC/" + imgFileName;
				}
				else {
					// An unmodified item of a downloaded template is read from the download
					// folder. Modified items are read from Temp, then from SaveTemplate.
					if (mTemplateData.strTemplateOriginalID != null && mTemplateImageItemData.nIsModify == 0)
						imagePath += "/YouFrameDevice/TemplateDownload/" + mTemplateData.strTemplateOriginalID + "/resource/" + imgFileName;
					else {
						imagePath += "/YouFrameDevice/Temp/" + mTemplateData.strTemplateID + "/resource/" + imgFileName;
						if (!YouFrameUtils.FileExists(imagePath))
							imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTemplateData.strTemplateID + "/resource/" + imgFileName;
					}
				}
			}
			else if (mTemplateImageExItemData != null) {
				// The extended path was resolved once in onCreate. It stays empty if that lookup
				// did not apply.
				imagePath = mImageExPath;
			}
			
			launchImageCrop(imagePath, false);
			return true;
		}
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	// Photo
	private Uri createSaveCropFile() {
		Uri uri = null;
		String url = "";
		String dstFolder = getDstFolder();
		try {
			url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
			msCameraImgPath = dstFolder + url;

			SharedPreferences pref = getSharedPreferences("YouFrameEditor",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("CameraImgPath", msCameraImgPath);
			editor.commit();

			File file = new File(dstFolder, url);
			uri = Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uri;
	}
	
	/**
	 * Lazily creates Temp/<templateID>/resource/ under storage and caches it. The trailing slash
	 * lets callers append a file name directly. Requires mTemplateData to be set.
	 */
	public String getDstFolder() {
		if (msDstFolder != null && msDstFolder.length() > 0)
			return msDstFolder;
		
		msDstFolder = msdCardPath + "/YouFrameDevice/Temp/"
				+ mTemplateData.strTemplateID + "/";
		try {
			File folder = new File(msDstFolder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			msDstFolder = msDstFolder + "resource/";
			folder = new File(msDstFolder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msDstFolder;
	}
	
	/**
	 * Resolves a picked image URI to a file path through the media DATA column, taking the most
	 * recently modified row. A null URI queries all external images, so the newest one is
	 * returned. Returns null when no row matches.
	 */
	private String getImageFilePath(Uri uriData) {
		String rPath = null;
		String photoPath[] = { MediaStore.Images.Media.DATA };
		Uri rUri;
		if (uriData == null)
			rUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		else
			rUri = uriData;
		Cursor cur = getContentResolver().query(rUri, photoPath, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur != null && cur.getCount() >= 1) {
			int columnIndex = cur
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cur.moveToFirst();
			rPath = cur.getString(columnIndex);
			if (cur != null)
				cur.close();
		}

		return rPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picks from the phone and crop results are processed whatever the result code, so a
		// cancelled crop still deletes the camera file; every other request needs RESULT_OK.
		if (requestCode == PICK_FROM_PHONE || requestCode == CROP_IMAGE
				|| resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CUSTOMER_IMG:
			case PICK_FROM_BG_TEXTURES_IMG:
			case PICK_FROM_BG_FOLDER:
				// The selector activity reports its choice in "SelectedPath". Every local
				// selection goes straight to the cropper.
				if (data != null) {
					String path = data.getStringExtra("SelectedPath");
					launchImageCrop(path, false);
				}
				break;

			case PICK_FROM_PHONE:
				if (data != null) {
					Uri sUri = data.getData();
					String path = getImageFilePath(sUri);
					launchImageCrop(path, false);
				}
				break;

			case TAKE_PHOTO:
				// The file is checked because a cancelled camera may leave no file at the saved
				// path.
				if (msCameraImgPath != null && msCameraImgPath.length() > 0
						&& YouFrameUtils.FileExists(msCameraImgPath)) {
					launchImageCrop(msCameraImgPath, true);
				}
				break;
				
			case CROP_IMAGE:
				// 카메라로부터 촬영한 파일은 크러핑 이후에 지운다
				if (mbCropCameraImg && msCameraImgPath != null && msCameraImgPath.length() > 0) {
					YouFrameUtils.removeFile(msCameraImgPath);
					msCameraImgPath = "";
					SharedPreferences pref = getSharedPreferences("YouFrameEditor", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("CameraImgPath", msCameraImgPath);
					editor.commit();
				}

				if (data != null) {
					String rPath = data.getStringExtra("CroppedImgPath");
					// An empty crop result changes nothing and leaves the screen open.
					if (rPath == null || rPath.length() == 0)
						return;

					mOptionChange = true;
					// Only the file name is stored, for example ".../Temp/T1/resource/abc.png"
					// becomes "abc.png". Resources are resolved later against the template
					// resource folders.
					rPath = rPath.substring(rPath.lastIndexOf("/") + 1);
					applyCroppedImage(rPath);
					finishAnim();
				}
				break;

			case BG_COLOR:
				if (data != null) {
					// Formats the picked ARGB int as eight hex digits. For example, 0xff00ff00
					// becomes "#ff00ff00", and a missing extra gives "#ffffffff".
					String colorText = String.format("#%08x", data.getIntExtra("SelectedColor", 0xffffffff));
					
					String alphaMask = getAlphaMask();
					// Without an alpha mask the slot becomes a plain colour fill. With a mask, a
					// masked colour image is generated and stored like a cropped image instead.
					if (alphaMask == null || alphaMask.length() == 0) {
						mOptionChange = true;
						
						if (mTemplateImageItemData != null) {
							if (mTemplateImageItemData.listSrcUrl != null)
								mTemplateImageItemData.listSrcUrl.clear();
							mTemplateImageItemData.strBGColor = colorText;
						}
						else if (mTemplateImageExItemData != null && mnActualGroupIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
							SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnActualGroupIdx);
							if (subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
								SubItemImageData subItemImageData = null;
								if (mbNotAddible || mnActualGroupIdx != 0)
									subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
								else {
									// Editing group 0 without NotAddible appends a copy of a group
									// and writes into it. For example, with 1 group the new group
									// gets index 1 and mnActualGroupIdx becomes 1.
									SubItemGroupData subItemGroupDataNew = getDefaultSubItemGroupData(mTemplateImageExItemData);
									if (subItemGroupDataNew != null
											&& mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
										subItemImageData = subItemGroupDataNew.arSubItemImageData.get(mnSubImageIdx);
										mnActualGroupIdx = mTemplateImageExItemData.arSubItemGroupData.size();
										mTemplateImageExItemData.arSubItemGroupData.add(subItemGroupDataNew);
									}
								}
								
								if (subItemImageData != null) {
									subItemImageData.strSrcUrl = null;
									subItemImageData.nIsDefault = 0;
									subItemImageData.strBGColor = colorText;
								}
							}
						}
						
						finishAnim();
					}
					else {
						String imgFolder = msdCardPath + "/YouFrameDevice/DefaultResource/Image/ETC/";
						// Writes a generated file into the template resource folder and returns
						// its name. An empty or null name leaves the screen open with nothing
						// changed.
						String filename = YouFrameUtils.makeMaksedColorImage(colorText, imgFolder, alphaMask, getDstFolder());
						
						if (filename != null && filename.length() > 0) {
							mOptionChange = true;
							applyCroppedImage(filename);
							
							finishAnim();
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Stores a resource file name in the slot being edited and clears its background colour, since
	 * an image replaces a colour fill. Callers set mOptionChange themselves.
	 */
	private void applyCroppedImage(final String imgFile) {
		if (mTemplateImageItemData != null) {
			if (mTemplateImageItemData.listSrcUrl == null)
				mTemplateImageItemData.listSrcUrl = new ArrayList<SrcUrlItem>();
			
			// Replaces the entry at the edited index or appends one when the list is shorter, for
			// example after a colour edit cleared it.
			if (mnImageIdx < mTemplateImageItemData.listSrcUrl.size()) {
				mTemplateImageItemData.listSrcUrl.set(mnImageIdx, new SrcUrlItem(imgFile, 0, 0));
			}
			else {
				mTemplateImageItemData.listSrcUrl.add(new SrcUrlItem(imgFile, 0, 0));
			}

			mTemplateImageItemData.strBGColor = null;
		}
		else if (mTemplateImageExItemData != null && mnActualGroupIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
			SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnActualGroupIdx);
			if (subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
				SubItemImageData subItemImageData = null;
				// Same group rule as the BG_COLOR branch: group 0 is written only with NotAddible,
				// otherwise a new group is appended.
				if (mbNotAddible || mnActualGroupIdx != 0)
					subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
				else {
					SubItemGroupData subItemGroupDataNew = getDefaultSubItemGroupData(mTemplateImageExItemData);
					if (subItemGroupDataNew != null
							&& mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
						subItemImageData = subItemGroupDataNew.arSubItemImageData.get(mnSubImageIdx);
						mnActualGroupIdx = mTemplateImageExItemData.arSubItemGroupData.size();
						mTemplateImageExItemData.arSubItemGroupData.add(subItemGroupDataNew);
					}
				}
				if (subItemImageData != null) {
					subItemImageData.strSrcUrl = imgFile;
					subItemImageData.nIsDefault = 0;
					subItemImageData.strBGColor = null;
				}
			}
		}
	}
	
	/**
	 * Sends an image to the cropper, or copies a GIF as-is. A null path does nothing.
	 */
	private void launchImageCrop(String imgPath, boolean bFromCamera) {
		if (imgPath == null)
			return;
		
		String dstFolder = getDstFolder();
		
		// GIF는 보정하지 않고 그대로 복사해서 사용
		if (!bFromCamera && YouFrameUtils.getFileExtFromPath(imgPath).equalsIgnoreCase("gif")) {
			// A GIF from a picker is copied under a "<millis>.gif" name and applied at once,
			// because cropping would lose its animation. Camera files always go to the cropper.
			String dstPath = dstFolder + Long.toString(System.currentTimeMillis()) + ".gif";
			YouFrameUtils.copyFile(imgPath, dstPath);
			mOptionChange = true;
			applyCroppedImage(dstPath.substring(dstPath.lastIndexOf("/") + 1));
			finishAnim();
		}
		else {
			if (imgPath.indexOf("%2F") != 0) {
				// %2F를 _로 대체한 이름으로 Temp 폴더에 복사해서 사용
				String imgPathNew = imgPath.replaceAll("%2F", "_");
				int idx = imgPathNew.lastIndexOf("/");
				if (idx != -1) {
					imgPathNew = msdCardPath + "/YouFrameDevice/Temp/" + imgPathNew.substring(idx + 1);
					YouFrameUtils.copyFile(imgPath, imgPathNew);
					imgPath = imgPathNew;
				}
			}

			mbCropCameraImg = bFromCamera;
			Intent i = new Intent(getBaseContext(), ImageCropActivity2.class);
			i.putExtra("ImagePath", imgPath);
			i.putExtra("DstFolder", dstFolder);
			// The target size and alpha mask let the cropper match the slot. For an extended item
			// they are read from the sub-image at mnSubImageIdx in group 0.
			if (mTemplateImageItemData != null) {
				i.putExtra("TargetW", mTemplateImageItemData.nWidth);
				i.putExtra("TargetH", mTemplateImageItemData.nHeight);
				i.putExtra("AlphaMask", mTemplateImageItemData.strAlphaMask);
			}
			else if (mTemplateImageExItemData != null 
					 && mTemplateImageExItemData.arSubItemGroupData.size() > 0) {
				SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(0);
				if (subItemGroupData != null
						&& mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
					if (subItemImageData != null) {
						i.putExtra("TargetW", subItemImageData.nWidth);
						i.putExtra("TargetH", subItemImageData.nHeight);
						i.putExtra("AlphaMask", subItemImageData.strAlphaMask);
					}
				}
			}
			i.putExtra("IsFullImage", mnIsFullImage);
			startActivityForResult(i, CROP_IMAGE);
			overridePendingTransition(mbLandscape ? R.anim.right_slide_in : R.anim.bottom_silde_in, R.anim.lefe_slide_out);
		}
	}
	
	/**
	 * Returns the plain item's mask, or the mask of the matching sub-image in group 0 of an
	 * extended item. Returns null when neither applies.
	 */
	private String getAlphaMask() {
		String strAlphaMask = null;
		if (mTemplateImageItemData != null) {
			strAlphaMask = mTemplateImageItemData.strAlphaMask;
		}
		else if (mTemplateImageExItemData != null && mTemplateImageExItemData.arSubItemGroupData.size() > 0) {
			SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(0);
			if (subItemGroupData != null
					&& mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
				SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
				if (subItemImageData != null)
					return subItemImageData.strAlphaMask;
			}
		}
		
		return strAlphaMask;
	}
	
	 /**
	  * Builds a new group from the last group, or from the only group. For example, with 3 groups
	  * it copies index 2. Returns null when there are no groups.
	  */
	 protected SubItemGroupData getDefaultSubItemGroupData(TemplateImageExItemData templateImageExItemData) {
		
		if (templateImageExItemData == null || templateImageExItemData.arSubItemGroupData.size() == 0)
			return null;

		int nGroupCnt = templateImageExItemData.arSubItemGroupData.size();
		SubItemGroupData subItemGroupDataBase = templateImageExItemData.arSubItemGroupData.get(nGroupCnt > 1 ? nGroupCnt - 1 : 0);
		SubItemGroupData subItemGroupDataNew = (SubItemGroupData) new SubItemGroupData();
		
		if (subItemGroupDataNew == null || subItemGroupDataBase == null)
			return null;
		
		for (int i = 0; i < subItemGroupDataBase.arSubItemImageData.size(); ++i) {
			SubItemImageData subItemImageData = subItemGroupDataBase.arSubItemImageData.get(i);
			
			SubItemImageData subItemImageDataNew;
			if (subItemImageData == null)
				subItemImageDataNew = new SubItemImageData();
			else
				subItemImageDataNew = new SubItemImageData(subItemImageData);
			
			// When only one group exists, the copies keep their layout but start with no image,
			// default flag or colour.
			if (nGroupCnt <= 1) {
				subItemImageDataNew.strSrcUrl = null;
				subItemImageDataNew.nIsDefault = 0;
				subItemImageDataNew.strBGColor = null;
			}
			subItemGroupDataNew.arSubItemImageData.add(subItemImageDataNew);
		}
		
		// With more than one group, text sub-items are copied too. Each old text becomes the new
		// hint and the text is emptied, so the new group shows the previous entry as a prompt.
		if (nGroupCnt > 1) {
			for (int i = 0; i < subItemGroupDataBase.arSubItemTextData.size(); ++i) {
				SubItemTextData subItemTextData = subItemGroupDataBase.arSubItemTextData.get(i);
				
				SubItemTextData subItemTextDataNew;
				if (subItemTextData == null)
					subItemTextDataNew = new SubItemTextData();
				else
					subItemTextDataNew = new SubItemTextData(subItemTextData);
				
				subItemTextDataNew.strHint = subItemTextDataNew.strText;
				subItemTextDataNew.strText = "";
				subItemGroupDataNew.arSubItemTextData.add(subItemTextDataNew);
			}
		}
		
		return subItemGroupDataNew;
	}
}
