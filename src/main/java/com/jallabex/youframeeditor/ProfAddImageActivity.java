/*
 * Lets the user replace one image slot of a template with a picture from bundled folders, the
 * camera or the phone gallery, or with a background color. The slot is either a plain image item
 * or one sub-image inside a group of an extended image item. Each preference entry starts another
 * activity, and onActivityResult passes every picked image on to the crop activity under
 * CROP_IMAGE. The cropped file name, or the chosen color, is written into whichever template
 * object arrived in the launching intent, and returnData hands that object back before the screen
 * closes. All storage paths hang off the storage root from SlideTagManager and the folder built by
 * getDstFolder.
 */
package com.jallabex.youframeeditor;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.SgPreferenceCategory;
import com.jallabex.youframeeditor.controls.SgTextValuePreference;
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

/**
 * Acts as its own preference click listener, while the OnClickListener and shared preference
 * callbacks are left empty; the back button is handled through mOnClick.
 */
public class ProfAddImageActivity extends PreferenceActivity 
	implements View.OnClickListener,
	SharedPreferences.OnSharedPreferenceChangeListener,
	Preference.OnPreferenceClickListener
{
	private SgTextValuePreference mCustomerImage;
	private SgTextValuePreference mTakePhoto;
	private SgTextValuePreference mPhotoInPhone;
	private SgTextValuePreference mCropImage;
	private SgTextValuePreference mBgColor;
	private SgTextValuePreference mBgTexture;
	
	/**
	 * Methods check mTemplateImageItemData first and use mTemplateImageExItemData only when the
	 * plain item is null.
	 */
	private TemplateData mTemplateData;
	private TemplateImageItemData mTemplateImageItemData;
	private TemplateImageExItemData mTemplateImageExItemData;
	
	/**
	 * Position in listSrcUrl for plain items and group index for extended items; onCreate may
	 * clamp it to the list end.
	 */
	private int mnImageIdx = 0;
	private int mnIsBackGround = 0;
	private int mnIsFullImage = 0;
	private boolean mbNotAddible = false;
	/**
	 * Index of the sub-image within a group; it also indexes group 0 when target size and alpha
	 * mask are read.
	 */
	private int mnSubImageIdx = 0;
	/**
	 * Group the edit is written into for extended items; it starts as the requested index and
	 * moves to the list end when a new group is appended.
	 */
	private int mnActualGroupIdx = 0;

	/**
	 * Cached by getDstFolder once it has been built.
	 */
	private String msDstFolder;
	private String msdCardPath;
	/**
	 * Mirrored in the CameraImgPath preference, so the camera output path survives if the activity
	 * is recreated while the camera runs.
	 */
	private String msCameraImgPath;

	/**
	 * Set once a crop or color is applied; returnData sets a result only when it is true.
	 */
	private boolean mOptionChange = false;
	/**
	 * Remembers whether the pending crop works on a temporary camera shot, which is deleted when
	 * the crop returns.
	 */
	private boolean mbCropCameraImg = false;
	/**
	 * Resolved file of the selected extended sub-image, used as the crop source.
	 */
	private String mImageExPath = "";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int PICK_FROM_BG_FOLDER = 1001;
	private static final int PICK_FROM_PHONE = 1002;
	private static final int TAKE_PHOTO = 1003;
	private static final int CROP_IMAGE = 1004;
	private static final int BG_COLOR = 1005;
	private static final int PICK_FROM_CUSTOMER_IMG = 1006;
	private static final int PICK_FROM_BG_TEXTURES_IMG = 1007;

	private Uri mImageCaptureUri;	
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Locale and keep-screen-on settings come from the app's private YouFrameEditor
		// preferences.
		SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
		YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));
	    // Auto lock disable
		boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
		if(bAutoLockDisable == true)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
		msdCardPath = SlideTagManager.getInstance().getStoragePath();
		// Restores a camera path stored by createSaveCropFile, so a TAKE_PHOTO result still finds
		// its file after recreation.
		msCameraImgPath = pref.getString("CameraImgPath","");
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mTemplateImageItemData = bundle.getParcelable("ImageEdit");
		mTemplateImageExItemData = bundle.getParcelable("ImageExEdit");
		mTemplateData = bundle.getParcelable("ImageTemplate");  
		mnImageIdx = intent.getIntExtra("ImageIdx", 0);
		mnIsBackGround = intent.getIntExtra("IsBG",0);	
		mnIsFullImage = intent.getIntExtra("IsFullImage",0);	
		mbNotAddible = intent.getBooleanExtra("NotAddible", false);
		mnSubImageIdx = intent.getIntExtra("SubImageIdx", 0);
		// Captured before the clamp below, so the extended item keeps the group index the caller
		// asked for.
		mnActualGroupIdx = mnImageIdx;
		
		if(mTemplateImageItemData != null && mTemplateImageItemData.listSrcUrl != null) {
			// An index past the end appends an empty source and points at it; for example, size 2
			// with ImageIdx 5 gives size 3 and index 2.
			if(mnImageIdx >= mTemplateImageItemData.listSrcUrl.size()) {
				mTemplateImageItemData.listSrcUrl.add(new SrcUrlItem("", 0, 0));
				mnImageIdx = mTemplateImageItemData.listSrcUrl.size() - 1;
			}
		}		
		
		// Group 0 of an addible extended item is not resolved here, because an edit on it later
		// appends a new group instead of changing group 0.
		if(mTemplateImageExItemData != null && (mbNotAddible || mnImageIdx > 0)) {
			if(mnImageIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
				SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnImageIdx);				
				if(subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
					if(subItemImageData != null) {
						// Default images live in the shared ETC folder; other images are looked
						// for in the template's Temp resources first, then in SaveTemplate.
						if(subItemImageData.nIsDefault == 1)
							mImageExPath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/" + "ETC/" + subItemImageData.strSrcUrl;
						else {
							mImageExPath = msdCardPath + "/YouFrameDevice/Temp/" + mTemplateData.strTemplateID + 
									"/resource/"+subItemImageData.strSrcUrl;
							if(!YouFrameUtils.FileExists(mImageExPath))
								mImageExPath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTemplateData.strTemplateID + 
										"/resource/"+subItemImageData.strSrcUrl;
						}
					}
				}
			}		
		}		
		
		// Builds the preference fields, so the listener registration below must come after it.
		setPreferenceScreen(createPreferenceHierarchy());
		
		setContentView(R.layout.template_edit_property);				

		((TextView)findViewById(R.id.lo_title)).setText(R.string.add_image);		
		
		mCustomerImage.setOnPreferenceClickListener(this);
		mTakePhoto.setOnPreferenceClickListener(this);
		mPhotoInPhone.setOnPreferenceClickListener(this);
		mCropImage.setOnPreferenceClickListener(this);
		if(mBgColor != null)
			mBgColor.setOnPreferenceClickListener(this);
		if(mBgTexture != null)
			mBgTexture.setOnPreferenceClickListener(this);
	}

	/**
	 * The optional color and texture entries are null-checked, as in onCreate, before their
	 * layouts go to recursiveRecycle.
	 */
	@Override
	protected void onDestroy() {		
		YouFrameUtils.recursiveRecycle(mCustomerImage.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mTakePhoto.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mPhotoInPhone.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(mCropImage.getPreferenceFrameLayout());
		if(mBgColor != null)
			YouFrameUtils.recursiveRecycle(mBgColor.getPreferenceFrameLayout());
		if(mBgTexture != null)
			YouFrameUtils.recursiveRecycle(mBgTexture.getPreferenceFrameLayout());
		YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}	

	@Override
	public void onClick(View v) {}
	
	/**
	 * Back button handler: it hands the edited object back if anything changed, then closes.
	 */
	public void mOnClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			returnData();
			finish();
			break;
		}
	}
	
	/**
	 * When nothing changed, no result is set, so the caller sees the activity's default result.
	 * Extended items also return ImageIdx, taken from mnImageIdx, and SubImageIdx.
	 */
	public void returnData() {
		if(mOptionChange){
			Intent intent = new Intent();
			
			if(mTemplateImageItemData != null) intent.putExtra("ReturnImageObject", mTemplateImageItemData);
			if(mTemplateImageExItemData != null) {
				intent.putExtra("ReturnImageExObject", mTemplateImageExItemData);
				intent.putExtra("ImageIdx", mnImageIdx);
				intent.putExtra("SubImageIdx", mnSubImageIdx);
			}
			// -1 is the value of RESULT_OK.
			setResult(-1, intent);

		}	
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

    /**
     * Returns null without creating entries if the manager or screen cannot be made. Source
     * entries go under an image category and the crop entry alone under a region category; the
     * keys set here are the ones onPreferenceClick switches on.
     */
    private PreferenceScreen createPreferenceHierarchy() {
        PreferenceManager   myPrefMgr = getPreferenceManager();
        if (null == myPrefMgr) return null;
        
        PreferenceScreen    root = myPrefMgr.createPreferenceScreen(this);
        if (null == root) return null;
        
    	SgPreferenceCategory    prefCat = new SgPreferenceCategory(this, getString(R.string.image));
        root.addPreference(prefCat);
        
        mCustomerImage = new SgTextValuePreference(this, getString(R.string.customer_image), null, true);
        mCustomerImage.setKey("customer_image");      	
        prefCat.addPreference(mCustomerImage);
        
    	mTakePhoto = new SgTextValuePreference(this, getString(R.string.take_photo), null, true);
    	mTakePhoto.setKey("take_photo");      	
        prefCat.addPreference(mTakePhoto);

    	mPhotoInPhone = new SgTextValuePreference(this, getString(R.string.photo_in_phone), null, true);
    	mPhotoInPhone.setKey("photo_in_phone");      	
        prefCat.addPreference(mPhotoInPhone);  
        
    	mBgColor = new SgTextValuePreference(this, getString(R.string.color), null, true);
    	mBgColor.setKey("bg_color");      	
        prefCat.addPreference(mBgColor);
        
        if ("102".equals("102")) {
	        mBgTexture = new SgTextValuePreference(this, getString(R.string.bg_texture), null, true);
	        mBgTexture.setKey("bg_texture_image");      	
	        prefCat.addPreference(mBgTexture);
        }
    	
    	prefCat = new SgPreferenceCategory(this, getString(R.string.select_region));
        root.addPreference(prefCat);

        mCropImage = new SgTextValuePreference(this, getString(R.string.crop_image), null, true);
        mCropImage.setKey("crop_image");      	
        prefCat.addPreference(mCropImage);
        
        return root;
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean bRet = false;
		
		// Each branch starts one activity for result and reports the click as handled; an unknown
		// key returns false.
		String key = preference.getKey();
		if(key.equals("customer_image") == true) {
			// Both bundled-folder pickers send ImageSelectActivity a base folder with DftBgMode 0
			// and read SelectedPath back.
			String path = msdCardPath + "/YouFrameDevice/DefaultResource/Image/" + "CustomerImage" + "/";   			
			Intent intent = new Intent(getBaseContext(), ImageSelectActivity.class);    			
			intent.putExtra("BasePath", path);
			intent.putExtra("DftBgMode", 0);
			startActivityForResult(intent, PICK_FROM_CUSTOMER_IMG);
			bRet = true;
		}
		else if(key.equals("take_photo") == true) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The output file is named and persisted before the camera starts, so the result
			// handler only needs to check that the file exists.
			mImageCaptureUri = createSaveCropFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, TAKE_PHOTO);
			bRet = true;
		}
		else if(key.equals("photo_in_phone") == true) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			startActivityForResult(intent, PICK_FROM_PHONE);		
			bRet = true;
		}
		else if(key.equals("bg_color") == true) {			
			// The picker starts from opaque white unless the plain item or the targeted sub-image
			// already holds a color.
			String colorText = "#ffffffff";
			
			if(mTemplateImageItemData != null && mTemplateImageItemData.strBGColor != null) {
				colorText = mTemplateImageItemData.strBGColor;
			}
			else if(mTemplateImageExItemData != null) {
				if(mbNotAddible || mnActualGroupIdx > 0) {
					if(mnActualGroupIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
						SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnActualGroupIdx);				
						if(subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
							SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
							if(subItemImageData != null && subItemImageData.strBGColor != null)
								colorText = subItemImageData.strBGColor;		
						}
					}
				}
			}

			// Launch color picker.
			Intent intent = new Intent(getBaseContext(), ColorPickerActivity.class);
						
			intent.putExtra("SelectedColor", YouFrameUtils.colorTextToInt(colorText));
			startActivityForResult(intent, BG_COLOR);
			bRet = true;
		}
		else if(key.equals("bg_texture_image") == true) {
			String path = msdCardPath + "/YouFrameDevice/DefaultResource/Image/" + "BackgroundTextures" + "/";				
			Intent intent = new Intent(getBaseContext(), ImageSelectActivity.class);    			
			intent.putExtra("BasePath", path);
			intent.putExtra("DftBgMode", 0);
			startActivityForResult(intent, PICK_FROM_BG_TEXTURES_IMG);
			bRet = true;
		}						
		else if(key.equals("crop_image") == true) {			
			// Resolves where the current image lives. Bundled defaults use BackGround (for
			// backgrounds) and then ETC; templates with an original ID and nIsModify 0 use
			// TemplateDownload under that ID; others try Temp before SaveTemplate.
			String imagePath = msdCardPath;

			if(mTemplateImageItemData != null) {
				String imgFileName = mTemplateImageItemData.listSrcUrl.get(mnImageIdx).strSrcUrl;
				if(mTemplateImageItemData.listSrcUrl.get(mnImageIdx).nIsDefault == 1){
					if(mnIsBackGround == 1) {
						imagePath = imagePath + "/YouFrameDevice/DefaultResource/Image/" + "BackGround/" + imgFileName;
						if(!YouFrameUtils.FileExists(imagePath))
							imagePath = msdCardPath + "/YouFrameDevice/DefaultResource/Image/" + "ETC/" + imgFileName;
					} else 	
						imagePath = imagePath + "/YouFrameDevice/DefaultResource/Image/" + "ETC/" + imgFileName;
				} else {
					if(mTemplateData.strTemplateOriginalID != null && mTemplateImageItemData.nIsModify == 0)
						imagePath = imagePath + "/YouFrameDevice/TemplateDownload/" + mTemplateData.strTemplateOriginalID + 
						"/resource/"+imgFileName;
					else {
						imagePath = imagePath + "/YouFrameDevice/Temp/" + mTemplateData.strTemplateID + 
								"/resource/"+imgFileName;
						if(!YouFrameUtils.FileExists(imagePath))
							imagePath = msdCardPath + "/YouFrameDevice/SaveTemplate/" + mTemplateData.strTemplateID + 
								"/resource/"+imgFileName;
					}
				}
			}
			else if(mTemplateImageExItemData != null) {
				// Extended items reuse the path found in onCreate, which stays empty for group 0
				// of an addible item.
				imagePath = mImageExPath;
			}

			launchImageCrop(imagePath, false);			
			bRet = true;
		}
		
		return bRet;
	}	

	/**
	 * Builds tmp_<millis>.png in the destination folder and returns a file Uri for the camera. The
	 * path is committed to preferences synchronously first; on an exception the Uri stays null.
	 */
	private Uri createSaveCropFile(){

		File photoFile = null;
		Uri   imageUri = null;

		String dstFolder = getDstFolder();
		String filename;
		try{
			
			filename = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
			msCameraImgPath = dstFolder + filename;
			SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("CameraImgPath",msCameraImgPath);
			editor.commit();

			photoFile = new File(dstFolder, filename);				    

			imageUri = Uri.fromFile(photoFile);			

		} catch (Exception e){
			e.printStackTrace();
		}

		return imageUri;
	}		

	/**
	 * On the first call, creates Temp/<templateID>/ and its resource/ subfolder under the storage
	 * root and caches the result; this needs mTemplateData. A failure to create the folders is
	 * only printed, and the path is returned anyway.
	 */
	public String getDstFolder(){
		String path;
		if (msDstFolder != null && msDstFolder.length() > 0){
			return msDstFolder;
		}
		else {
			msDstFolder = msdCardPath + "/YouFrameDevice/Temp/" + mTemplateData.strTemplateID + "/";
			try {
				File dir = new File(msDstFolder);
				if (!dir.exists())
					dir.mkdirs();
				msDstFolder += "resource/";
				dir = new File(msDstFolder);
				if (!dir.exists())
					dir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			path = msDstFolder;
		}
		return path;
	}

	private String getImageFilePath(Uri uri)
	{
        // With no Uri it queries all external images. Either way the row with the newest
        // modification date wins, and null is returned when no row is found.
        Uri targetUri = uri;
        if (targetUri == null)
        {
            // An explicit picture uri isn't given. Just retrieve the last
            // modified one.
            targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        String filePath;
        Cursor cursor = getContentResolver().query(targetUri, projection, null, null, sortOrder);
 
        if((cursor != null) && (cursor.getCount() >= 1))
        {
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
 
            // The latest picture was found.
            filePath = cursor.getString(idx);
        }
        else {
            filePath = null;
        }
 
        if(cursor != null) {
            cursor.close();
        }
 
        return filePath;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and crop results are handled even when cancelled. Both act only on non-null
		// data, and a cancelled crop must still delete a temporary camera shot.
		if(requestCode != PICK_FROM_PHONE && requestCode != CROP_IMAGE) {
			if (resultCode != RESULT_OK) 
				return;
		}

		switch (requestCode) {
		// Folder picks go straight to cropping; they are never camera shots, so no temporary file
		// is deleted afterwards.
		case PICK_FROM_BG_FOLDER:
		case PICK_FROM_CUSTOMER_IMG:
		case PICK_FROM_BG_TEXTURES_IMG:
			if(data != null) {
				String imagePath = data.getStringExtra("SelectedPath");			
				launchImageCrop(imagePath, false);
			}
			break;
		case TAKE_PHOTO:			
			// Uses the remembered path rather than the intent, since the camera wrote to the Uri
			// given as EXTRA_OUTPUT.
			if(msCameraImgPath != null && msCameraImgPath.length() > 0 && YouFrameUtils.FileExists(msCameraImgPath))
				launchImageCrop(msCameraImgPath, true);
			break;
		case PICK_FROM_PHONE :
			if(data != null)
				launchImageCrop(getImageFilePath(data.getData()), false);
			break;
		case CROP_IMAGE:
			
			// Deletes the camera shot and clears the stored path whether or not the crop
			// succeeded.
			if(mbCropCameraImg == true && msCameraImgPath != null && msCameraImgPath.length() > 0) {
				YouFrameUtils.removeFile(msCameraImgPath);
				msCameraImgPath = "";
				SharedPreferences pref = getSharedPreferences("YouFrameEditor", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("CameraImgPath",msCameraImgPath);
				editor.commit();
			}
			
			if(data != null){
				String croppedPath = data.getStringExtra("CroppedImgPath");

				if(croppedPath != null && croppedPath.length() != 0){
					mOptionChange = true; 
					// Only the file name is stored, since the crop activity was given getDstFolder
					// as its output folder; for example, /x/resource/crop_1.png becomes
					// crop_1.png.
					croppedPath = croppedPath.substring(croppedPath.lastIndexOf("/")+1); // filename without path				
					applyCroppedImage(croppedPath);
					returnData();
					finish();
				}
			}
			break;			
		case BG_COLOR:	
			if(data != null) {
				// Formats eight hex digits with alpha first; for example, 0xff00ff00 gives
				// #ff00ff00, and a missing extra falls back to opaque white.
				String colorText = String.format("#%08x", data.getIntExtra("SelectedColor", 0xffffffff));	
				String alphaMask = getAlphaMask();								
				
				// A masked slot needs an image, so the color is rendered through the mask from ETC
				// into the destination folder and applied like a crop. If no file name comes back,
				// nothing changes and the screen stays open.
				if(alphaMask != null && alphaMask.length() > 0) {
					String imgFolder = msdCardPath + "/YouFrameDevice/DefaultResource/Image/" + "ETC/";
					String filename = YouFrameUtils.makeMaksedColorImage(colorText, imgFolder, alphaMask, getDstFolder());
					if(filename != null && filename.length() > 0) {
						mOptionChange = true;
						applyCroppedImage(filename);	
						returnData();
						finish();
					}					
				}
				else {
					mOptionChange = true;					
					
					// Without a mask the color replaces the image: a plain item drops every source
					// entry, and a sub-image loses its source and default flag.
					if(mTemplateImageItemData != null) {
						if(mTemplateImageItemData.listSrcUrl != null) mTemplateImageItemData.listSrcUrl.clear();
						mTemplateImageItemData.strBGColor = colorText;						
					}
					else if(mTemplateImageExItemData != null) {
						if(mnActualGroupIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
							SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnActualGroupIdx);				
							if(subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
								SubItemImageData subItemImageData = null;
								// Uses the same group selection as applyCroppedImage: existing
								// groups are edited, while group 0 of an addible item becomes a
								// new appended copy.
								if(mbNotAddible || mnActualGroupIdx > 0) 
									subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
								else {
									SubItemGroupData subItemGroupDataNew = getDefaultSubItemGroupData(mTemplateImageExItemData);
									if(subItemGroupDataNew != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
										subItemImageData = subItemGroupDataNew.arSubItemImageData.get(mnSubImageIdx);
										mnActualGroupIdx = mTemplateImageExItemData.arSubItemGroupData.size();
										mTemplateImageExItemData.arSubItemGroupData.add(subItemGroupDataNew);
									}
								}									

								if(subItemImageData != null) {
									subItemImageData.strSrcUrl = null;
									subItemImageData.nIsDefault = 0;
									subItemImageData.strBGColor = colorText;
								}
							}
						}						
					}

					returnData();
					finish();
				}					
			}	
			
			break;
		}
	}
	
	/**
	 * Stores imgFile as a non-default source. For plain items it replaces the entry at mnImageIdx
	 * or appends one, and clears the color.
	 */
	private void applyCroppedImage(String imgFile) {
		if(mTemplateImageItemData != null) {
			if(mTemplateImageItemData.listSrcUrl == null) 
				mTemplateImageItemData.listSrcUrl = new ArrayList<SrcUrlItem>();						
			
			if(mnImageIdx < mTemplateImageItemData.listSrcUrl.size())
				mTemplateImageItemData.listSrcUrl.set(mnImageIdx, new SrcUrlItem(imgFile, 0, 0));															
			else
				mTemplateImageItemData.listSrcUrl.add(new SrcUrlItem(imgFile, 0, 0));															
			
			mTemplateImageItemData.strBGColor = null;
		}
		else if(mTemplateImageExItemData != null) {
			if(mnActualGroupIdx < mTemplateImageExItemData.arSubItemGroupData.size()) {
				SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(mnActualGroupIdx);				
				if(subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
					SubItemImageData subItemImageData = null;
					// When the target is group 0 and more groups may be added, the edit goes into
					// a fresh group from getDefaultSubItemGroupData, appended at the end.
					// mnActualGroupIdx then moves to that group; for example, with 1 group the new
					// one gets index 1.
					if(mbNotAddible || mnActualGroupIdx > 0) 
						subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
					else {
						SubItemGroupData subItemGroupDataNew = getDefaultSubItemGroupData(mTemplateImageExItemData);
						if(subItemGroupDataNew != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
							subItemImageData = subItemGroupDataNew.arSubItemImageData.get(mnSubImageIdx);
							mnActualGroupIdx = mTemplateImageExItemData.arSubItemGroupData.size();
							mTemplateImageExItemData.arSubItemGroupData.add(subItemGroupDataNew);
						}
					}									

					if(subItemImageData != null) {
						subItemImageData.strSrcUrl = imgFile;
						subItemImageData.nIsDefault = 0;
						subItemImageData.strBGColor = null;
					}
				}
			}											
		}
	}
	
	/**
	 * Returns at once for a null path, such as a gallery query that found no row.
	 */
	private void launchImageCrop(String imgPath, boolean bFromCamera) {
		// Launch crop activity.
		if(imgPath == null)
			return;
		
		// Unless the path starts with %2F, encoded slashes become underscores and the file is
		// copied into Temp under its last segment, which then becomes the crop source. For
		// example, /a/b%2Fc.png is copied to <root>/YouFrameDevice/Temp/b_c.png, and a path with
		// no %2F is copied too.
		if(imgPath.indexOf("%2F") != 0) {
			String imgPathNew = imgPath.replaceAll("%2F", "_");
			int idx = imgPathNew.lastIndexOf("/");
			if(idx != -1) {
				imgPathNew = msdCardPath + "/YouFrameDevice/Temp/" + imgPathNew.substring(idx+1); 
				YouFrameUtils.copyFile(imgPath, imgPathNew);
				imgPath = imgPathNew;
			}
		}
		// Recorded for the CROP_IMAGE result, which deletes the source only when it was a camera
		// shot.
		mbCropCameraImg = bFromCamera;
		String dstFolder = getDstFolder();			
		Intent intent = new Intent(getBaseContext(), ImageCropActivity2.class);
		
		intent.putExtra("ImagePath", imgPath);
		intent.putExtra("DstFolder", dstFolder);
		if(mTemplateImageItemData != null) {
			intent.putExtra("TargetW", mTemplateImageItemData.nWidth);
			intent.putExtra("TargetH", mTemplateImageItemData.nHeight);
			intent.putExtra("AlphaMask", mTemplateImageItemData.strAlphaMask);					
		}
		else if(mTemplateImageExItemData != null) {
			// Target size and alpha mask are read from group 0 at the sub-image index, whichever
			// group is being edited.
			if(mTemplateImageExItemData.arSubItemGroupData.size() > 0) {
				SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(0);				
				if(subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);					
					if(subItemImageData != null) {
						intent.putExtra("TargetW", subItemImageData.nWidth);
						intent.putExtra("TargetH", subItemImageData.nHeight);
						intent.putExtra("AlphaMask", subItemImageData.strAlphaMask);
					}
				}
			}
		}
		intent.putExtra("IsFullImage", mnIsFullImage);
		
		startActivityForResult(intent, CROP_IMAGE);
	}
	
	/**
	 * Looks up the mask the same way launchImageCrop does; it returns null when no item or
	 * sub-image supplies one.
	 */
	private String getAlphaMask() {
		String strAlphaMask = null;
		
		if(mTemplateImageItemData != null) {
			strAlphaMask = mTemplateImageItemData.strAlphaMask;
		}
		else if(mTemplateImageExItemData != null) {
			if(mTemplateImageExItemData.arSubItemGroupData.size() > 0) {
				SubItemGroupData subItemGroupData = mTemplateImageExItemData.arSubItemGroupData.get(0);				
				if(subItemGroupData != null && mnSubImageIdx < subItemGroupData.arSubItemImageData.size()) {
					SubItemImageData subItemImageData = subItemGroupData.arSubItemImageData.get(mnSubImageIdx);
					if(subItemImageData != null)
						strAlphaMask = subItemImageData.strAlphaMask;
				}
			}
		}	
		
		return strAlphaMask;
	}
	
	/**
	 * Builds the group to append. With several groups it copies the last one and turns each text
	 * into the next hint, emptying the text. With one group it copies group 0's images with
	 * source, default flag and color cleared, and copies no texts. Returns null for a missing or
	 * empty group list.
	 */
	protected SubItemGroupData getDefaultSubItemGroupData(TemplateImageExItemData templateImageExItemData) {
		SubItemGroupData subItemGroupDataNew = null;
		
		if(templateImageExItemData == null || templateImageExItemData.arSubItemGroupData.size() == 0) return subItemGroupDataNew;
		int nGroupCnt = templateImageExItemData.arSubItemGroupData.size();
		// For example, 3 groups copy index 2, and 1 group copies index 0.
		SubItemGroupData subItemGroupDataBase = templateImageExItemData.arSubItemGroupData.get(nGroupCnt > 1 ? nGroupCnt-1 : 0);
		subItemGroupDataNew = new SubItemGroupData();	
		
		if(subItemGroupDataBase == null || subItemGroupDataNew == null) return null;
		
		for(int i = 0;i < subItemGroupDataBase.arSubItemImageData.size();i++) {
			SubItemImageData subItemImageData = subItemGroupDataBase.arSubItemImageData.get(i);
			SubItemImageData subItemImageDataNew = null;
			if(subItemImageData == null)
				subItemImageDataNew = new SubItemImageData();
			else
				subItemImageDataNew = new SubItemImageData(subItemImageData);
			
			if(nGroupCnt <= 1) {
				subItemImageDataNew.strSrcUrl = null;
				subItemImageDataNew.nIsDefault = 0;
				subItemImageDataNew.strBGColor = null;
			}				
			
			subItemGroupDataNew.arSubItemImageData.add(subItemImageDataNew);
		}
		
		if(nGroupCnt > 1) {
			for(int i = 0;i < subItemGroupDataBase.arSubItemTextData.size();i++) {
				SubItemTextData subItemTextData = subItemGroupDataBase.arSubItemTextData.get(i);
				SubItemTextData subItemTextDataNew = null;
				if(subItemTextData == null) 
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
