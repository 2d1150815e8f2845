/*
 * Shows a single-row list for the device's camera folder, with a thumbnail of one file in it and a
 * count of its entries; tapping that row opens the system image picker. When the picker returns,
 * the chosen image's file path is looked up through the media store and the activity finishes. The
 * path goes back to the caller as "ReturnImageStr" from returnData, which runs on back press, on
 * the back button and in onPause. returnData only sets a result after a successful activity result
 * has set mOptionChange.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.jallabex.youframeeditor.data.SlideTagManager;
import com.jallabex.youframeeditor.data.TemplateData;
import com.jallabex.youframeeditor.data.TemplateImageItemData;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.io.File;
import java.util.ArrayList;

public class ImageGroupListActivity extends Activity implements OnItemClickListener
{
    /**
     * Request code that onActivityResult matches to pass the picker's Uri on to getImageFilePath.
     */
    private static final int PICK_FROM_ALBUM = 1002;
    private static final int CROP_FROM_CAMERA = 1003;
    private ImageGroupListAdapter mImageGroupListAdapter;
    private ListView mList;
    private ArrayList<ImageGroupItem> mImageGroupItem;

    private String msdCardPath;
    private String imagePath1;
    private String imagePath2;
    private TemplateImageItemData mTemplateImageItemData;
    private TemplateData mTemplateData;
    private String mPicPath;

    private Uri mImageCaptureUri;
    /**
     * Set by any RESULT_OK activity result; until then returnData sets no result, so leaving
     * without picking returns nothing to the caller.
     */
    private boolean mOptionChange = false;

    private String viewImagePath1;
    private String viewImagePath2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_listview);

        SharedPreferences prefs = getSharedPreferences("YouFrameEditor", Context.MODE_PRIVATE);

        //Localize
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), prefs.getInt("LanguageCode", 0));

        //AutoLock
        boolean autoLockDisable = prefs.getBoolean("DisableAutoLock", true);
        if (autoLockDisable) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView mTvTitle = (TextView)findViewById(R.id.textViewPlus_title1);
        mTvTitle.setText(R.string.img_group);

        msdCardPath = SlideTagManager.getInstance().getStoragePath();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras: getExtras returns null otherwise, and this line
        // throws.
        mTemplateImageItemData = (TemplateImageItemData)bundle.getParcelable("TemplateImage");
        mTemplateData = (TemplateData)bundle.getParcelable("Template");

        mImageGroupItem = new ArrayList<ImageGroupItem>();

        String[] strTemp = null;
        File cameraPath = null;
        File cameraRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Use the first existing camera folder under DCIM
        if(cameraRoot.exists()) {
            cameraPath = new File(cameraRoot, "100MEDIA/");
            if(!cameraPath.exists())
                cameraPath = new File(cameraRoot, "100ANDRO/");
            if(!cameraPath.exists())
                cameraPath = new File(cameraRoot, "Camera/");
            if(!cameraPath.exists())
                cameraPath = new File(cameraRoot, "588MEDIA/");
            if(!cameraPath.exists())
                cameraPath = null;
        }

        String path = "";
        if (cameraPath != null)
            path = cameraPath.getAbsolutePath();

        int cntImage = 0;
        try {
            imagePath1 = path;
            viewImagePath1 = imagePath1;
            // File.list returns null when the path is not a readable directory; the count then
            // stays 0 and the thumbnail path stays the bare folder path.
            File f = new File(imagePath1);
            if(f != null)
                strTemp = f.list(null);

            if(strTemp != null)
            {
                // The count covers every entry in the folder, including non-image files and
                // subfolders; a folder with 12 entries gives a title ending in " (12)".
                cntImage = strTemp.length;
                // Uses the first name from File.list, whose order is not guaranteed. In an empty
                // folder the length is 0, so strTemp[0] throws and is caught below, and the path
                // stays the folder itself.
                viewImagePath1 += "/" + strTemp[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageGroupItem imageGroupItem = new ImageGroupItem(viewImagePath1, getString(R.string.camera_roll) + " (" + cntImage + ")");
        mImageGroupItem.add(imageGroupItem);

        // The adapter keeps this same list, so clearing it in onDestroy also empties the adapter's
        // data.
        mImageGroupListAdapter = new ImageGroupListAdapter(getBaseContext(), R.layout.image_group_item, mImageGroupItem);
        mList = (ListView)findViewById(R.id.list);
        mList.setAdapter(mImageGroupListAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The adapter sets each row's view id to its position, so findViewById(i) finds rows by
        // index; rows not currently laid out return null and are skipped.
        int count = mImageGroupListAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            View mView = mList.findViewById(i);
            if (mView != null)
                YouFrameUtils.recursiveRecycle(mView);
        }
        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());
        if(mImageGroupItem != null) mImageGroupItem.clear();
        System.gc();
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list holds only the camera-folder row, so only position 0 is handled.
        switch(position) {
            case 0:{
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent, PICK_FROM_ALBUM);
            }
            break;
        }
    }

    public void onBackPressed() {
        doFinish();
    }

    /*
     * On Click Listener
     */
    public void mOnClick(View v) {
        switch(v.getId()) {
            case R.id.btn_back:
                doFinish();
                break;
        }
    }

    public void doFinish() {
        // Runs before finish so the result is already set when the activity closes.
        returnData();
        finish();
    }
    public void returnData() {
        if(mOptionChange) {
            Intent data = new Intent();
            data.putExtra("ReturnImageStr", mPicPath);
            setResult(RESULT_OK, data);
        }
    }
    @Override
    protected void onPause() {
        // Also sets the result whenever the activity leaves the foreground. Repeat calls just
        // overwrite it with the same path.
        returnData();
        super.onPause();
    }
    /**
     * Reads the DATA column for the Uri, newest modified first, and returns the first row. A null
     * Uri falls back to the whole external image collection, giving the most recently modified
     * image. A null cursor or no rows gives null.
     */
    private String getImageFilePath( Uri selectedImageURI )
    {

        String [] proj={MediaStore.Images.Media.DATA};

        if ( selectedImageURI == null  ) selectedImageURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor mCursor = getContentResolver().query( selectedImageURI, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc" );

        if ( mCursor == null || mCursor.getCount() < 1 ) return null;

        int columnIndex = mCursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
        mCursor.moveToFirst();
        String imageFilePath = mCursor.getString( columnIndex );
        if ( mCursor != null)
            mCursor.close();

        return imageFilePath;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if( resultCode != RESULT_OK ) return;
        // Set before the request code is checked, so any successful result marks a change, even if
        // the path lookup yields null.
        mOptionChange = true;

        switch(requestCode) {
            case PICK_FROM_ALBUM:
                if( intent != null ) {
                    mPicPath = getImageFilePath(intent.getData());
                    doFinish();
                }
                break;
            default:
        }
    }

}
