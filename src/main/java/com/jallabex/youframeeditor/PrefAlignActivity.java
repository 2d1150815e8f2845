/*
 * Shows a 3x3 grid of alignment images and hands the tapped cell's index back to the calling
 * activity. onCreate applies the stored language and keep-screen-on preferences, reads the title
 * and a starting value from the intent, builds nine AlignItem entries and sizes the grid from the
 * screen metrics. AlignAdapter builds an AlignItemView for each cell, picks its drawable by
 * position and sets the cell's view id to that position. A tap stores the position in mnValue,
 * returnData puts it into the result under "nReturnValue", and the activity finishes. onDestroy
 * finds the cells through those ids and recycles them before the rest of the window.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

/**
    <p><strong>The activity for choosing a text alignment.</strong></p>
    @class       PrefAlignActivity
 */
public class PrefAlignActivity extends Activity
{
    private AlignAdapter mAlignAdapter;
    private ArrayList<AlignItem> marAlignItem;
    private GridView mGridView;
    /**
     * Starts from the "IntValue" extra and is replaced by the tapped position; returnData sends
     * this value, and getView does not read it.
     */
    private int mnValue = 0;

    @Override
    public  void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.border_select );

        // The same preferences file supplies both the language code and the keep-screen-on setting
        // below.
        SharedPreferences pref = getSharedPreferences( "YouFrameEditor", Context.MODE_PRIVATE );
        int nCode = pref.getInt( "LanguageCode", 0 );
        YouFrameUtils.changeLocaleConfiguration( getBaseContext(), nCode );

        // The default of true keeps the screen on unless the preference has been stored as false.
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if(bAutoLockDisable == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent();

        TextView tv = (TextView)( findViewById( R.id.lo_title ) );
        tv.setText( intent.getStringExtra( "Title" ) );

        mnValue = intent.getIntExtra( "IntValue", 0 );

        this.marAlignItem = new ArrayList<>();
        // Nine entries give getCount its value, and positions 0 to 8 are the cases that getView
        // maps to a drawable.
        for( int i = 0; i < 9; i++ ) {
            this.marAlignItem.add(new AlignItem(i));
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics( outMetrics );

        int nWidth = outMetrics.widthPixels;
        // subtract the 42dp title bar
        int nHeight = outMetrics.heightPixels - ( int )( 42.0F * ( outMetrics.densityDpi / 160.0F ) + 0.5F );
        FrameLayout flo = ( FrameLayout )( findViewById( R.id.lo_center ) );
        // Padding is scaled from a 1280x758 reference: on a 1920-pixel-wide screen the left
        // padding is 1920*179/1280 = 268 and the right padding is 210, after truncation.
        flo.setPadding( ( int )( nWidth * 179.0F / 1280.0F ),
                ( int )( nHeight * 45.0F / 758.0F ),
                ( int )( nWidth * 140.0F / 1280.0F ),
                0 );

        // The adapter gets the same width and title-adjusted height so that each cell scales from
        // the same reference as the padding.
        mAlignAdapter = new AlignAdapter( getBaseContext(), marAlignItem,  nWidth, nHeight );
        mGridView = ( GridView )( findViewById( R.id.plmgmt_grid ) );
        mGridView.setNumColumns( 3 );
        mGridView.setAdapter( mAlignAdapter );
        // A tap is the only path that sets a result: the position (0 to 8) is stored, returnData
        // sets RESULT_OK, and only then does finish run.
        mGridView.setOnItemClickListener( new GridView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                mnValue = position;
                returnData();
                finish();
            }
        } );
    }
    @Override
    protected void onDestroy()
    {
        // This relies on getView having set each cell's id to its position; positions without a
        // matching view return null and are skipped.
        int nIdx = mAlignAdapter.getCount();
        for( int i = 0; i < nIdx; i++ ) {
            View giv = mGridView.findViewById( i );
            if( giv != null ) {
                YouFrameUtils.recursiveRecycle( giv );
            }
        }

        // The decor view is recycled after the grid cells, and the item list is cleared
        // afterwards.
        View view = getWindow().getDecorView();
        YouFrameUtils.recursiveRecycle( view );

        marAlignItem.clear();
        System.gc();
        super.onDestroy();
    }
    /**
     * Only btn_back is handled, and it calls finish without returnData, so no result is set on
     * this path.
     */
    public void mOnClick( View v )
    {
        switch( v.getId() ) {
            case R.id.btn_back: {
                finish();
            } break;
        }
    }
    /**
     * setResult has to run before finish for the caller to receive nReturnValue.
     */
    public void returnData()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra( "nReturnValue", mnValue );
        setResult( RESULT_OK, returnIntent );
    }

    /**
     * The adapter holds the activity's own list instance, so clearing marAlignItem in onDestroy
     * also empties the adapter.
     */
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
            // An item's id equals its position, which matches the view id that getView assigns.
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            View v;
            int nPosition = position;

            // The image is chosen for the current position on every call, for new and recycled
            // cell views alike.
            if( convertView == null || convertView instanceof AlignItemView ) {

                // A recycled AlignItemView is reused and only its background is replaced;
                // otherwise a new cell is built from the stored width and height.
                AlignItemView itemView = ( convertView == null )
                        ? new AlignItemView( mContext, inflater, mnWidth, mnHeight )
                        : ( AlignItemView )convertView;
                FrameLayout flo = itemView.getBorderFrameLayout();
                if( flo != null ) {

                    int nImgId = 0;
                    // Positions run row by row, following the drawable names: 0 to 2 top, 3 to 5
                    // center, 6 to 8 bottom, each left, center and right; any other position
                    // leaves nImgId at 0.
                    switch( nPosition ) {
                        case 0: {
                            nImgId = R.drawable.textalign_top_left;
                        } break;
                        case 1: {
                            nImgId = R.drawable.textalign_top_center;
                        } break;
                        case 2: {
                            nImgId = R.drawable.textalign_top_right;
                        } break;
                        case 3: {
                            nImgId = R.drawable.textalign_center_left;
                        } break;
                        case 4: {
                            nImgId = R.drawable.textalign_center_center;
                        } break;
                        case 5: {
                            nImgId = R.drawable.textalign_center_right;
                        } break;
                        case 6: {
                            nImgId = R.drawable.textalign_bottom_left;
                        } break;
                        case 7: {
                            nImgId = R.drawable.textalign_bottom_center;
                        } break;
                        case 8: {
                            nImgId = R.drawable.textalign_bottom_right;
                        } break;
                    }
                    // A resource id of 0 clears the background instead of setting an image.
                    flo.setBackgroundResource( nImgId );

                }
                v = itemView;
            }
            else {
                // A convert view of any other type is returned unchanged, without a new image.
                v = convertView;
            }
            if( v != null ) {
                // The id equals the position, which lets onDestroy look the cell up with
                // findViewById(i).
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
    /**
     * The cell nests an outer frame (319x235 reference units), a padded inner frame and a 271x187
     * border frame that shows the image; a 281x197 cover layout is added to the outer frame after
     * the inner frame, so it draws on top.
     */
    class AlignItemView extends LinearLayout
    {
        private FrameLayout mfloBorder;

        /**
         * This returns the frame whose background getView sets to the alignment drawable.
         */
        public FrameLayout getBorderFrameLayout()
        {
            return this.mfloBorder;
        }

        public AlignItemView( Context context, LayoutInflater inflater, int w, int h )
        {
            super( context );

            FrameLayout flo = new FrameLayout( context );
            LayoutParams loParam = new LayoutParams( ( int )( w * 319.0F / 1280.0F ),
                    ( int )( h * 235.0F / 758.0F ) );
            addView( flo, loParam );

            FrameLayout flo1 = new FrameLayout( context );
            loParam = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
            flo.addView( flo1, loParam );
            flo1.setPadding( ( int )( w * 5.0F / 1280.0F ),
                    ( int )( h * 5.0F / 758.0F ),
                    ( int )( w * 5.0F / 1280.0F ),
                    ( int )( h * 5.0F / 758.0F ) );

            mfloBorder = new FrameLayout( context );
            loParam = new LayoutParams( ( int )( w * 271.0F / 1280.0F ),
                    ( int )( h * 187.0F / 758.0F ) );
            flo1.addView( mfloBorder, loParam );

            // Inflating with a null root drops the XML root's layout params, so explicit params
            // are applied when the cover is added.
            LinearLayout loCover = ( LinearLayout )inflater.inflate( R.layout.align_sel_gi, null );
            loCover.setGravity( Gravity.TOP | Gravity.LEFT );
            loCover.setOrientation( LinearLayout.VERTICAL );
            loParam = new LayoutParams( ( int )( w * 281.0F / 1280.0F ),
                    ( int )( h * 197.0F / 758.0F ) );
            flo.addView( loCover, loParam );
        }
    }
}
