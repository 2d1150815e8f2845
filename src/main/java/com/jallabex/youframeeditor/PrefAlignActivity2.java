/*
 * A slide-in version of the alignment picker, in which the currently chosen cell of the 3x3 grid
 * is shown with a "selected" drawable. onCreate reads the title and current position from the
 * intent, works out whether the screen is landscape, and then calls ViewUI and onTouchEvent. All
 * sizes come from getCurrentVlaue, which scales against a 1920- or 1080-pixel reference chosen by
 * mbLandscape, so mbLandscape must be set before the layout and the cells are built. Tapping a
 * cell, pressing btn_back, lifting a touch far enough along the back button, and the back key all
 * call returnData and then close with a slide animation. onDestroy recycles the grid cells through
 * the ids that getView assigns.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

/**
    <p><strong>The activity for choosing a text alignment.</strong></p>
    @class       PrefAlignActivity2
 */
public class PrefAlignActivity2 extends Activity
{
    /**
     * This is indexed by grid position in the same order as idtopBtn and holds the image for the
     * chosen cell.
     */
    private final static int idtopBtnSel[] = {
            R.drawable.align_left_top_sel,
            R.drawable.align_middle_top_sel,
            R.drawable.align_right_top_sel,
            R.drawable.align_left_center_sel,
            R.drawable.align_middle_center_sel,
            R.drawable.align_right_center_sel,
            R.drawable.align_left_bottom_sel,
            R.drawable.align_middle_bottom_sel,
            R.drawable.align_right_bottom_sel
    };

    /**
     * These are the unselected images, one for each grid position.
     */
    private final static int idtopBtn[] = {
            R.drawable.align_left_top,
            R.drawable.align_middle_top,
            R.drawable.align_right_top,
            R.drawable.align_left_center,
            R.drawable.align_middle_center,
            R.drawable.align_right_center,
            R.drawable.align_left_bottom,
            R.drawable.align_middle_bottom,
            R.drawable.align_right_bottom
    };

    private AlignAdapter mAlignAdapter;
    private ArrayList<AlignItem> marAlignItem;
    private GridView mGridView;
    private int mnValue = 0;
    /**
     * getCurrentVlaue, ViewUI, the touch threshold, the cell sizes and the exit animation all read
     * this flag.
     */
    private boolean mbLandscape;
    private int mnWidth;
    private int mnHeight;
    /**
     * This stays 1 until onCreate reads the display density, which ViewUI uses to turn the title
     * size into scaled pixels.
     */
    private float mfDensity=1;

    @Override
    public  void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.border_select2 );

        SharedPreferences pref = getSharedPreferences( "YouFrameEditor", Context.MODE_PRIVATE );
        int nCode = pref.getInt( "LanguageCode", 0 );
        YouFrameUtils.changeLocaleConfiguration( getBaseContext(), nCode );

        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if(bAutoLockDisable == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent();

        TextView tv = (TextView)( findViewById( R.id.lo_title ) );
        tv.setText( intent.getStringExtra( "Title" ) );

        // Without the extra, index 4 is used, which is the middle cell of the 3x3 grid.
        mnValue = intent.getIntExtra( "AlignPosition", 4 );

        this.marAlignItem = new ArrayList<>();
        for( int i = 0; i < 9; i++ ) {
            this.marAlignItem.add(new AlignItem(i));
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics( outMetrics );
        mfDensity = ( float )( outMetrics.density );
        mnWidth = outMetrics.widthPixels;
        // mbLandscape still holds its default false here, so the 1080 reference applies: on a
        // 1080-wide screen about 50 pixels are taken off the height.
        mnHeight = outMetrics.heightPixels - ( int )( getCurrentVlaue( 112, mnWidth ) * 0.44642857f );

        int rotation = YouFrameUtils.getRealRotation( display.getRotation(),
                getResources().getConfiguration() );

        // Rotations 90 and 270 mean landscape, while 180 and 4 mean portrait; any other value,
        // including Surface.ROTATION_0, leaves mbLandscape at its default false.
        switch( rotation ) {

            case Surface.ROTATION_90: {
                mbLandscape = true;
            } break;

            case Surface.ROTATION_180: {
                mbLandscape = false;
            } break;

            case Surface.ROTATION_270: {
                mbLandscape = true;
            } break;

            case 4: {
                mbLandscape = false;
            } break;
        }

        // ViewUI runs after the orientation is known, because its sizes and the cells that the
        // adapter builds all depend on mbLandscape.
        ViewUI();
        onTouchEvent();
    }
    /**
     * Only ACTION_UP does anything here: the lift point is measured from the button's own left or
     * top edge, along x in landscape and y in portrait. Lifting at least two button sizes away,
     * for example 224 pixels on a 1920-wide landscape screen, closes the picker.
     */
    public void onTouchEvent() {

        Button backBtn = (Button)findViewById(R.id.btn_back);
        backBtn.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int w = mnWidth;
                int nBtnWidth = getCurrentVlaue(112, w);
                int nBtnHeight = (int) (1.0f * nBtnWidth);
                float end_x, end_y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {

                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        end_x = event.getX();
                        end_y = event.getY();

                        if (mbLandscape == true) {
                            if (end_x >= nBtnWidth * 2) {
                                finishAnim();
                            }
                        }
                        else {
                            if (end_y >= nBtnHeight * 2) {
                                finishAnim();
                            }
                        }
                    } break;
                }
                // Returning false leaves the event unconsumed, so the button's normal click
                // handling still runs.
                return false;
            }
        });
    }
    /**
     * Every margin is a ratio of nBtnWidth, the 112-unit button scaled to the screen. On a
     * 1080-wide portrait screen nBtnWidth is 112, the center top margin is about 167, the side
     * margins are about 33, and the title's left margin is 54.
     */
    public void ViewUI() {
        int w = mnWidth;
        int nBtnWidth = getCurrentVlaue(112, w);
        int nBtnHeight = (int) (1.0f * nBtnWidth);
        int nCenterMgnT = (int) (((mbLandscape == true) ? 261.0f : 167.0f) / ((float) (112.0f)) * nBtnWidth);
        int nTopBar = (int) (0.44642857f * nBtnWidth);
        int nTopBarMgnT = (int) (1.5357143f * nBtnWidth);
        int nCenterMgnL_R = (int) (((mbLandscape == true) ? 357.0f : 33.0f) / ((float) (112.0f)) * nBtnWidth);
        int nTitleMgnT = (int) (0.5625f * nBtnWidth);
        int nTitleMgnL = getCurrentVlaue(54, w);

        FrameLayout flo = ( FrameLayout )( findViewById( R.id.silde_side_bar ) );
        FrameLayout.LayoutParams param_layout = ( android.widget.FrameLayout.LayoutParams )( flo.getLayoutParams() );
        // The side bar takes the button width in landscape and the button height in portrait,
        // matching the axis that the touch threshold checks.
        if( mbLandscape == true ) {
            param_layout.width = nBtnWidth;
        }
        else {
            param_layout.height = nBtnHeight;
        }
        flo.setLayoutParams( param_layout );
        flo = ( FrameLayout )( findViewById( R.id.lo_top_bar_pd ) );
        flo.setPadding( 0, 0, 0, 0 );
        flo = ( FrameLayout )( findViewById( R.id.lo_top_bar_bg ) );
        param_layout = ( android.widget.FrameLayout.LayoutParams )( flo.getLayoutParams() );
        param_layout.height = nTopBarMgnT;
        flo.setLayoutParams( param_layout );

        flo = ( FrameLayout )( findViewById( R.id.lo_title_bar_pd ) );
        flo.setPadding( nTitleMgnL, nTitleMgnT, 0, 0 );

        flo = ( FrameLayout )( findViewById( R.id.lo_title_bar_bg ) );
        param_layout = ( android.widget.FrameLayout.LayoutParams )( flo.getLayoutParams() );
        param_layout.height = nTopBar;
        flo.setLayoutParams( param_layout );

        flo = ( FrameLayout )( findViewById( R.id.lo_center ) );
        flo.setPadding( nCenterMgnL_R, nCenterMgnT, nCenterMgnL_R, 0 );

        TextView tv = ( TextView )( findViewById( R.id.lo_title ) );
        // setTextSize(float) takes scaled pixels, so the pixel size (23.5% of the top bar height)
        // is divided by the density.
        tv.setTextSize( ( float )( ( nTopBarMgnT * 0.235 ) / mfDensity ) );

        mAlignAdapter = new AlignAdapter( getBaseContext(), marAlignItem,  mnWidth, mnHeight );
        mGridView = ( GridView )( findViewById( R.id.plmgmt_grid ) );
        mGridView.setNumColumns( 3 );
        mGridView.setAdapter( mAlignAdapter );
        // The highlight moves to the tapped cell before finishAnim, so it shows during the exit
        // animation.
        mGridView.setOnItemClickListener( new GridView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                mnValue = position;
                updateAlignImage(mnValue);

                finishAnim();
            }
        } );
    }
    // scales a value designed for a 1920 (landscape) or 1080 (portrait) wide screen
    public int getCurrentVlaue(int value, int deviceW) {
        // For example, 54 on a 1920-wide landscape screen gives 54*1920/1920 + 0.5, which
        // truncates to 54, and 112 on a 1440-wide portrait screen gives 149.33 + 0.5, which
        // truncates to 149.
        return (mbLandscape == true) ?
                (int) (value * ((float) deviceW) / 1920.f + 0.5f) : (int) (value * ((float) deviceW) / 1080.f + 0.5f);
    }
    @Override
    protected void onDestroy()
    {
        // Cells are found through the position ids set in getView, and any cell without a view is
        // skipped.
        int nIdx = mAlignAdapter.getCount();
        for( int i = 0; i < nIdx; i++ ) {
            View giv = mGridView.findViewById( i );
            if( giv != null ) {
                YouFrameUtils.recursiveRecycle( giv );
            }
        }

        View view = getWindow().getDecorView();
        YouFrameUtils.recursiveRecycle( view );

        marAlignItem.clear();
        System.gc();
        super.onDestroy();

        // The heap is logged after super.onDestroy, once the views have been recycled and the list
        // cleared.
        DebugLog.ilog("onDestroy 999Used Heap: " +
                YouFrameUtils.getUsedHeapMemory() + " MB");
    }
    /**
     * returnData has to come before finish for the caller to receive the value;
     * overridePendingTransition then picks a right slide-out in landscape and a bottom slide-out
     * in portrait.
     */
    public void finishAnim(){
        returnData();
        finish();
        overridePendingTransition( R.anim.lefe_silde_in,
                ( mbLandscape == true ) ?
                        R.anim.right_slide_out : R.anim.bottom_sile_out  );
    }
    /**
     * The back key also returns RESULT_OK with mnValue, which is still the starting
     * "AlignPosition" if nothing was tapped.
     */
    @Override
    public void onBackPressed() {
        returnData();
        super.onBackPressed();
        overridePendingTransition( R.anim.lefe_silde_in,
                ( mbLandscape == true ) ?
                        R.anim.right_slide_out : R.anim.bottom_sile_out );
    }
    /**
     * btn_back takes the same path as a tap, so the current value is returned.
     */
    public void mOnClick( View v )
    {
        switch( v.getId() ) {
            case R.id.btn_back: {
                finishAnim();
            } break;
        }
    }
    public void returnData()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra( "nReturnValue", mnValue );
        setResult( RESULT_OK, returnIntent );
    }
    /**
     * The position indexes idtopBtnSel directly, so it must lie between 0 and 8. The chosen cell
     * gets its selected image and the other eight get their plain image; cells that findViewById
     * does not return are left as they are.
     */
    public void updateAlignImage(int position) {
        if( mGridView != null ) {

            AlignItemView alignItemView = ( AlignItemView )
                    ( mGridView.findViewById( position ) );
            if (alignItemView != null && alignItemView.mfloBorder != null) {
                alignItemView.mfloBorder.setBackgroundResource(idtopBtnSel[position]);
            }
            for( int i = 0; i < 9; i++ ) {

                if( i != position ) {
                    alignItemView = ( AlignItemView )( mGridView.findViewById( i ) );
                    if( alignItemView != null && alignItemView.mfloBorder != null ) {
                        alignItemView.mfloBorder.setBackgroundResource( idtopBtn[i] );
                    }
                }
            }
        }
    }
    class AlignAdapter extends BaseAdapter
    {
        Context mContext;
        LayoutInflater inflater;
        ArrayList<AlignItem> marAlignItem;
        int mnWidth;
        int mnHeight;

        public AlignAdapter( Context context, ArrayList<AlignItem> arItem, int w, int h )
        {
            mContext = context;
            inflater = (LayoutInflater)( context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) );
            marAlignItem = arItem;
            mnWidth = w;
            mnHeight = h;
        }
        public void addItem( AlignItem item )
        {
            marAlignItem.add( item );
        }
        @Override
        public int getCount()
        {
            return marAlignItem.size();
        }
        @Override
        public Object getItem( int position )
        {
            return marAlignItem.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            View v;
            int nPosition = position;

            // A recycled AlignItemView keeps its layout and only has its background chosen again.
            if( convertView == null || convertView instanceof AlignItemView ) {

                AlignItemView itemView = ( convertView == null )
                        ? new AlignItemView( mContext, inflater, mnWidth, mnHeight )
                        : ( AlignItemView )convertView;
                FrameLayout flo = itemView.getBorderFrameLayout();
                if( flo != null ) {

                    int nImgId = 0;
                    int i;
                    // The loop stops at i == position and compares it with mnValue, which is read
                    // on every call, so cells that are rebound show the latest choice; a position
                    // outside 0 to 8 leaves nImgId at 0, which clears the background.
                    for( i = 0; i < 9; i++ ) {
                        if( i == nPosition ) {
                            if( i != mnValue ) {
                                nImgId = idtopBtn[i];
                            }
                            else {
                                nImgId = idtopBtnSel[i];
                            }
                            break;
                        }
                    }
                    flo.setBackgroundResource( nImgId );
                }
                v = itemView;
            }
            else {
                v = convertView;
            }
            if( v != null ) {
                // The position id is what updateAlignImage and onDestroy look up.
                v.setId( position );
            }
            return( v );
        }
    }
    class AlignItem
    {
        int mnValue;

        AlignItem( int value )
        {
            this.mnValue = value;
        }
    }
    class AlignItemView extends LinearLayout
    {
        private FrameLayout mfloBorder;

        public FrameLayout getBorderFrameLayout()
        {
            return this.mfloBorder;
        }

        /**
         * This reads the enclosing activity's mbLandscape and getCurrentVlaue, so orientation must
         * be set before the first cell is built. For a nBtnWidth of 112 in portrait, the outer
         * frame is about 1014 pixels wide and 286 high, and the border frame is about 297x201.
         */
        public AlignItemView( Context context, LayoutInflater inflater, int w, int h )
        {
            super( context );
            int nBtnWidth = getCurrentVlaue(112, w);
            FrameLayout flo = new FrameLayout( context );
            LinearLayout.LayoutParams loParam = new LinearLayout.LayoutParams(
                (mbLandscape==true) ?
                        getCurrentVlaue(1194, w) : getCurrentVlaue(1014, w),
                (int) ((mbLandscape==true)?(nBtnWidth * 2.1964285f):(nBtnWidth * 2.5535715f)));

            addView( flo, loParam );

            LinearLayout loDummy;
            int loDummyW = (mbLandscape==true)?
                    getCurrentVlaue(1194, w) : getCurrentVlaue(1014, w);

            int loDummyh = (int) ((mbLandscape==true)?(nBtnWidth * 2.1964285f):(nBtnWidth * 2.5535715f));

            int loDummyPad = 0;
            if( mbLandscape==true ) {
                loDummyPad = (int) (nBtnWidth * 0.4017857f);
            }
            else {
                loDummyPad = (int) (nBtnWidth * 0.1875f);
            }

            // getPaddedLayout is given the outer frame, the frame size, an orientation-dependent
            // padding and a second value; it returns the LinearLayout that holds the border frame.
            loDummy = YouFrameUtils.getPaddedLayout
            (context, flo, loDummyW, loDummyh, loDummyPad, (mbLandscape==true)?
                (int)(nBtnWidth * 0.20535715f):(int)(nBtnWidth * 0.38392857f));

            // This is the frame whose background getView and updateAlignImage switch between the
            // plain and the selected image.
            mfloBorder = new FrameLayout( context );
            loParam = new LinearLayout.LayoutParams
                    ( (int) (nBtnWidth * 2.6517856f), (int) (nBtnWidth * 1.7946428f) );
            loDummy.addView( mfloBorder, loParam );
        }
    }
}
