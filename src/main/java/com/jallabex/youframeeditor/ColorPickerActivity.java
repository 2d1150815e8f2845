/*
 * Lets the user choose an ARGB color and hands it back to the calling activity as the
 * "SelectedColor" int extra. One activity field, mnCurColor, holds the working color. The hue
 * strip, the brightness square, the twenty preset cells and the hex editor each overwrite it, then
 * call one of three refresh methods that decide which views redraw and whether the square's
 * gradient is rebuilt. onCreate sizes every region by hand from the screen metrics, builds the
 * custom views inside layout frames, and ends with a full refresh so the square's bitmap exists
 * before any touch. Save sets the result and finishes; back finishes without setting one.
 */
package com.jallabex.youframeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframeeditor.controls.TextEditDialog;
import com.jallabex.youframeeditor.utils.DebugLog;
import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

public class ColorPickerActivity extends Activity {
    /**
     * Twenty packed ARGB ints, one per preset cell. onCreate builds a 5-by-4 grid whose index i *
     * 4 + j runs 0 to 19, so the table length and the grid size must change together.
     */
    private static final int[] rgbColorTable = new int[]{-2022346, -2150812, -633757, -549724, -11683284, -8406217, -5458035
            , -2761030, -14130770, -11703886, -12992316, -7813175, -14848, -3489975
            , -1511871, -529730, -16777216, -12434878, -7434610, -1};

    /**
     * Working color shared by the activity and all three inner view classes. It starts as opaque
     * white and is replaced by the caller's "SelectedColor" extra when one is given.
     */
    private int mnCurColor = 0xffffffff;

    private ColorPicker mColorPicker;
    private BrightnessPicker mBrightnessPicker;
    private ColorCell mColorCurrent;
    private ArrayList<ColorCell> marColorCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker);

        // Apply the saved language
        SharedPreferences pref = getSharedPreferences("YouFrameEditor", Activity.MODE_PRIVATE);
        YouFrameUtils.changeLocaleConfiguration(getBaseContext(), pref.getInt("LanguageCode", 0));

        // Keep the screen on
        boolean bAutoLockDisable = pref.getBoolean("DisableAutoLock", true);
        if (bAutoLockDisable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent();
        mnCurColor = intent.getIntExtra("SelectedColor", mnCurColor);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int nWidth = dm.widthPixels;

        // Usable height is the screen height less 42dp, converted to pixels with rounding. At 320
        // dpi that is 42 * 2 + 0.5 truncated to 84, so a 720-pixel-high screen gives 636.
        int nHeight = (dm.heightPixels - (int) (42 * (dm.densityDpi / 160f) + 0.5f));
        int nRectWidth = nWidth;
        int nRectHeight = nHeight;

        // Every size below is scaled from a 1280 by 636 reference layout. For a 1280x720 screen at
        // 320 dpi: mgn 20, hue strip height 82, square side 636-82-60 = 494, grid width
        // 1280-494-60 = 726, cell width (726-60)/4 rounded = 167, current box 3*167+40 = 541 wide
        // and 173 high, grid height 636-173-60 = 403, cell height (403-80)/5 rounded = 65, hex box
        // 166 by 80.
        int mgn = (int) (nRectWidth * 20f / 1280f + 0.5f);// margin
        int nClrPickRectH = (int) (nRectHeight * 82f / 636f + 0.5f);
        int nBrtPickRectWH = nHeight - nClrPickRectH - mgn * 3;
        int nClrSelRectW = nRectWidth - nBrtPickRectWH - mgn * 3;
        int nClrSelUnitW = (int) ((nClrSelRectW - mgn * 3) / 4f + 0.5f);
        int nClrCurRectW = nClrSelUnitW * 3 + mgn * 2;
        int nClrCurRectH = (int) (nClrSelUnitW * 172f / 166f + 0.5f);
        int nClrSelRectH = nHeight - nClrCurRectH - mgn * 3;
        int nClrSelUnitH = (int) ((nClrSelRectH - mgn * 4) / 5f + 0.5f);
        int nClrCurHexRectW = (int) (nClrCurRectW * 166f / 540f + 0.5f);
        int nClrCurHexRectH = (int) (nClrCurRectH * 80f / 172f + 0.5f);

        // Focus markers scale with their host: the hue slider line is 18/80 of the strip's inner
        // height (18 in the example), and the square's marker is 24/498 of its side (24 for a 494
        // side).
        int nClrPickFocusW = (int) ((nClrPickRectH - 2) * 18f / 80f + 0.5f);
        int nBrtPickFocusWH = (int) (nBrtPickRectWH * 24f / 498f + 0.5f);

        // Each region is placed by giving a full-size frame top/left padding and then sizing an
        // inner frame; the square sits at (mgn, mgn).
        FrameLayout fLayout = (FrameLayout) findViewById(R.id.flo_bright_picker_pd);
        fLayout.setPadding(mgn, mgn, 0, 0);

        FrameLayout fLayout1 = (FrameLayout) findViewById(R.id.flo_bright_picker_bg);
        FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
        floPrms.width = nBrtPickRectWH;
        floPrms.height = nBrtPickRectWH;
        fLayout1.setLayoutParams(floPrms);

        mBrightnessPicker = new BrightnessPicker(this, nBrtPickRectWH, nBrtPickRectWH, nBrtPickFocusWH, nBrtPickFocusWH);
        LinearLayout.LayoutParams loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fLayout1.addView(mBrightnessPicker, loPrm);

        fLayout = (FrameLayout) findViewById(R.id.flo_color_picker_pd);
        // The hue strip goes under the square. Its top padding of 20+494+20 = 534 plus its height
        // of 82 ends at 616, one margin above the usable bottom of 636.
        fLayout.setPadding(mgn, mgn + nBrtPickRectWH + mgn, 0, 0);

        fLayout1 = (FrameLayout) findViewById(R.id.flo_color_picker_bg);
        floPrms = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
        floPrms.width = nBrtPickRectWH;
        floPrms.height = nClrPickRectH;
        fLayout1.setLayoutParams(floPrms);

        // Focus height is the strip height minus 2, so the slider line, which ColorPicker places
        // at y = 1, leaves one pixel above and below.
        mColorPicker = new ColorPicker(this, nBrtPickRectWH, nClrPickRectH, nClrPickFocusW, nClrPickRectH - 2);

        loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fLayout1.addView(mColorPicker, loPrm);

        fLayout = (FrameLayout) findViewById(R.id.flo_color_select_pd);
        // The preset grid starts one margin to the right of the square, at x = 534 in the example.
        fLayout.setPadding(mgn + nBrtPickRectWH + mgn, mgn, 0, 0);

        fLayout1 = (FrameLayout) findViewById(R.id.flo_color_select_bg);
        floPrms = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
        // The extra 5 pixels absorb rounding in the cell sizes. The last column ends at
        // 3*(167+20)+167 = 728 and the last row at 4*(65+20)+65 = 405, both past the computed 726
        // by 403 box.
        floPrms.width = nClrSelRectW + 5;
        floPrms.height = nClrSelRectH + 5;
        fLayout1.setLayoutParams(floPrms);

        marColorCell = new ArrayList<ColorCell>();
        // Each cell gets its own padded frame holding a sized frame holding the cell, so cells are
        // positioned purely by the padding j*(cellW+mgn), i*(cellH+mgn).
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                FrameLayout fLayoutPd = new FrameLayout(this);
                fLayout1.addView(fLayoutPd);
                fLayoutPd.setPadding(nClrSelUnitW * j + mgn * j, nClrSelUnitH * i + mgn * i, 0, 0);

                FrameLayout fLayoutBg = new FrameLayout(this);
                LinearLayout.LayoutParams loPrmTmp = new LinearLayout.LayoutParams(nClrSelUnitW, nClrSelUnitH);
                fLayoutPd.addView(fLayoutBg, loPrmTmp);

                // The hex-box size is zero because only the current-color cell draws a hex box.
                ColorCell colorCell = new ColorCell(this, nClrSelUnitW, nClrSelUnitH, i * 4 + j, 0, 0);
                loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                fLayoutBg.addView(colorCell, loPrm);

                marColorCell.add(colorCell);
            }
        }

        fLayout = (FrameLayout) findViewById(R.id.flo_color_cur_pd);
        fLayout.setPadding(mgn + nBrtPickRectWH + mgn, mgn + nClrSelRectH + mgn, 0, 0);

        fLayout1 = (FrameLayout) findViewById(R.id.flo_color_cur_bg);
        floPrms = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
        floPrms.width = nClrCurRectW;
        floPrms.height = nClrCurRectH;
        fLayout1.setLayoutParams(floPrms);

        // Index -1 marks the current-color swatch. It draws mnCurColor instead of a table entry,
        // adds the hex box and leaves touches to the normal View handling.
        mColorCurrent = new ColorCell(this, nClrCurRectW, nClrCurRectH, -1, nClrCurHexRectW, nClrCurHexRectH);

        loPrm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fLayout1.addView(mColorCurrent, loPrm);

        fLayout = (FrameLayout) findViewById(R.id.flo_color_cur_hex_pd);
        // The hex label frame is aligned to the bottom-right corner of the current-color box,
        // matching where ColorCell draws its hex background.
        fLayout.setPadding(mgn + nBrtPickRectWH + mgn + (nClrCurRectW - nClrCurHexRectW), mgn + nClrSelRectH + mgn + (nClrCurRectH - nClrCurHexRectH), 0, 0);

        fLayout1 = (FrameLayout) findViewById(R.id.flo_color_cur_hex_bg);
        floPrms = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
        floPrms.width = nClrCurHexRectW;
        floPrms.height = nClrCurHexRectH;
        fLayout1.setLayoutParams(floPrms);

        TextView tvTitle = (TextView) findViewById(R.id.txt_color_cur_hex);
        if (null != tvTitle) {
            // setTextSize takes scaled pixels, so dividing by density keeps the text at 40% of the
            // hex box height at the default font scale. An 80-pixel box at density 2 gives size
            // 16.
            tvTitle.setTextSize(nClrCurHexRectH * 0.4f / dm.density);
        }

        fLayout = (FrameLayout) findViewById(R.id.flo_color_save_pd);
        // The save button sits one margin right of the current box (534+541+20 = 1095) and is one
        // cell wide, so it ends at 1262.
        fLayout.setPadding(mgn + nBrtPickRectWH + mgn + nClrCurRectW + mgn, mgn + nClrSelRectH + mgn, 0, 0);

        fLayout1 = (FrameLayout) findViewById(R.id.flo_color_save_bg);
        floPrms = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
        floPrms.width = nClrSelUnitW;
        floPrms.height = nClrCurRectH;
        fLayout1.setLayoutParams(floPrms);

        // This must run after all views exist. It fills the current swatch and hex text and
        // creates the brightness gradient bitmap, which BrightnessPicker needs before a touch can
        // sample a pixel.
        onColorSecletChanged();
    }

    @Override
    protected void onDestroy() {
        // Bitmaps held by the custom views are recycled explicitly before the view tree is
        // recycled and super.onDestroy runs.
        if (null != mBrightnessPicker) {
            mBrightnessPicker.releaseView();
            mBrightnessPicker = null;
        }

        if (null != mColorPicker) {
            mColorPicker.releaseView();
            mColorPicker = null;
        }

        if (null != mColorCurrent) {
            mColorCurrent.releaseView();
            mColorCurrent = null;
        }

        for (int i = 0; i < marColorCell.size(); i++) {
            ColorCell colorCell = marColorCell.get(i);
            if (null != colorCell) {
                colorCell.releaseView();
            }
        }
        marColorCell.clear();

        YouFrameUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1000 is the hex editor started from mOnClick.
            if (requestCode == 1000 && data != null) {
                boolean bSucceed = false;
                int color = 0;
                // The editor returns six hex digits without alpha. Prefixing "#ff" forces full
                // opacity, so only a 9-character result such as "#ff336699" reaches
                // Color.parseColor. A parse failure is logged and treated as invalid.
                String colorText = "#ff" + data.getStringExtra("ReturnData");
                if (colorText != null) {
                    if (colorText.length() == 9) {
                        try {
                            color = Color.parseColor(colorText);
                            bSucceed = true;
                        } catch (Exception e) {
                            DebugLog.elog(e.toString());
                        }
                    }
                }
                // A valid color takes the same full refresh as a preset pick, which also resets
                // both focus markers. Anything else keeps the old color and shows an alert whose
                // OK button only dismisses it.
                if (bSucceed) {
                    mnCurColor = color;
                    onColorSecletChanged();
                } else {
                    // show alert
                    LinearLayout loTitle = (LinearLayout) View.inflate(this, R.layout.popup_title, null);
                    TextView tvTitle = (TextView) loTitle.findViewById(R.id.popup_title);
                    if (null != tvTitle) {
                        tvTitle.setText(R.string.color);
                    }
                    LinearLayout loBody = (LinearLayout) View.inflate(this, R.layout.popup_body_text, null);
                    TextView tvText = (TextView) loBody.findViewById(R.id.popup_title);
                    if (null != tvText) {
                        tvText.setText(R.string.invalid_color);
                    }

                    new AlertDialog.Builder(this).setCustomTitle(loTitle)
                            .setView(loBody)
                            .setPositiveButton(getResources().getString(R.string.popup_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                        }
                                    }).show();
                }
            }
        }
    }

    /**
     * Button handler. The hex button opens the text editor seeded with the current color. The save
     * case has no break, so after recording the result it falls through to the back case and both
     * end in finish().
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_color_hex:
                Intent intent = new Intent(getBaseContext(), TextEditDialog.class);
                intent.putExtra("EditColor", true);
                // Only the low 24 bits are formatted, as six lowercase hex digits; for example
                // 0xff336699 becomes "336699". Alpha is dropped here and restored as ff on return.
                String strTmp = String.format("%06x", mnCurColor & 0x00ffffff);
                intent.putExtra("EditText", strTmp);
                startActivityForResult(intent, 1000);
                break;

            case R.id.btn_color_save:
                returnData();

            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Stores mnCurColor as the "SelectedColor" extra with RESULT_OK; the caller receives it once
     * finish() runs.
     */
    private void returnData() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SelectedColor", mnCurColor);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Shared by all three refresh paths. It redraws the current-color swatch, which paints
     * mnCurColor in onDraw, and rewrites the hex label in the same six-digit format used for the
     * editor.
     */
    private void updateCurrentColor() {
        if (null != mColorCurrent) {
            mColorCurrent.invalidate();
        }

        TextView tvTitle = (TextView) findViewById(R.id.txt_color_cur_hex);
        if (null != tvTitle) {
            String strTmp = String.format("%06x", mnCurColor & 0x00ffffff);
            tvTitle.setText(strTmp);
        }
    }

    /**
     * Refresh for a color set from outside the pickers, by a preset cell or hex entry. Both focus
     * markers return to their start positions, and the square's gradient is rebuilt from the new
     * color, whose pure form sits at the square's top-right corner.
     */
    private void onColorSecletChanged() {
        updateCurrentColor();
        if (null != mColorPicker) {
            mColorPicker.resetFocusPos();
            mColorPicker.invalidate();
        }

        if (null != mBrightnessPicker) {
            mBrightnessPicker.resetFocusPos();
            mBrightnessPicker.updateGradientBitmap();
        }
    }

    /**
     * Refresh for a hue strip touch. The strip keeps its marker where the finger is, while the
     * square gets a new gradient toward the picked hue and its marker jumps to the top-right,
     * where the pixel equals that hue.
     */
    private void onColorPickChanged() {
        updateCurrentColor();
        if (null != mColorPicker) {
            mColorPicker.invalidate();
        }

        if (null != mBrightnessPicker) {
            mBrightnessPicker.resetFocusPos();
            mBrightnessPicker.updateGradientBitmap();
        }
    }

    /**
     * Refresh for a square touch. The gradient is not rebuilt here: it stays based on the hue, and
     * rebuilding it from the darkened pick would change the square under the finger. Only redraws
     * are needed.
     */
    private void onBrightnessPickChanged() {
        updateCurrentColor();

        if (null != mColorPicker) {
            mColorPicker.invalidate();
        }

        if (null != mBrightnessPicker) {
            mBrightnessPicker.invalidate();
        }
    }

    /**
     * Square whose x runs from white toward the current hue and whose y runs toward black.
     * updateGradientBitmap draws its gradient bitmap, a cover image is drawn over it, and a marker
     * image is centered on the last picked point.
     */
    class BrightnessPicker extends View {
        private Bitmap mBmpColor = null;
        private Bitmap mBmpCover = null;
        private Bitmap mBmpFocus = null;

        private Paint mShaderPaint = null;
        private Canvas mCanvas = null;

        private Rect rcSrcFocus = null;
        private Rect rcDstFocus = null;

        private int mnWidth;
        private int mnHeight;
        private int mnFocusW;
        private int mnFocusH;
        /**
         * Marker center in view pixels; resetFocusPos puts it at (mnWidth, 0).
         */
        private int mnColorPosX = 0;
        private int mnColorPosY = 0;

        public BrightnessPicker(Context context, int width, int height, int focusW, int focusH) {
            super(context);
            mnWidth = width;
            mnHeight = height;
            mnFocusW = focusW;
            mnFocusH = focusH;

            // Decoded resources are scaled to the view size and the originals recycled at once, so
            // only the scaled copies are kept.
            Bitmap bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.main_color_box);
            if (bmpCover != null) {
                mBmpCover = Bitmap.createScaledBitmap(bmpCover, mnWidth, mnHeight, true);
                bmpCover.recycle();
            }

            Bitmap bmpFocus = BitmapFactory.decodeResource(getResources(), R.drawable.picker);
            if (bmpFocus != null) {
                mBmpFocus = Bitmap.createScaledBitmap(bmpFocus, mnFocusW, mnFocusH, true);
                bmpFocus.recycle();
            }

            rcSrcFocus = new Rect();
            rcDstFocus = new Rect();

            // The source rect covers the whole scaled marker; only the destination rect moves.
            rcSrcFocus.left = 0;
            rcSrcFocus.right = mnFocusW;
            rcSrcFocus.top = 0;
            rcSrcFocus.bottom = mnFocusH;
        }

        public void releaseView() {
            if (mBmpColor != null) {
                mBmpColor.recycle();
                mBmpColor = null;
            }

            if (mBmpCover != null) {
                mBmpCover.recycle();
                mBmpCover = null;
            }

            if (mBmpFocus != null) {
                mBmpFocus.recycle();
                mBmpFocus = null;
            }
        }

        public void resetFocusPos() {
            // Top-right corner, where the horizontal gradient ends at mnCurColor and the vertical
            // one is still transparent, so the marker sits on the unchanged current color.
            mnColorPosX = mnWidth;
            mnColorPosY = 0;
        }

        public void updateGradientBitmap() {
            // The bitmap, canvas and paint are created on first use and reused. Each call repaints
            // the whole bitmap, so no clearing is needed.
            if (mBmpColor == null) {
                mBmpColor = Bitmap.createBitmap(mnWidth, mnHeight, Bitmap.Config.ARGB_8888);
            }

            if (mCanvas == null) {
                mCanvas = new Canvas(mBmpColor);
            }

            if (mShaderPaint == null) {
                mShaderPaint = new Paint();
            }

            mShaderPaint.setAntiAlias(true);
            // The horizontal gradient runs from white at the left to mnCurColor at the right. The
            // vertical one runs from transparent at the top to opaque black at the bottom. DARKEN
            // keeps the darker result, so the top row runs from white to the color and lower rows
            // fade until the bottom row is black.
            ComposeShader shader = new ComposeShader(new LinearGradient(0, 0, mnWidth, 0, 0xffffffff, mnCurColor, Shader.TileMode.CLAMP)
                    , new LinearGradient(0, 0, 0, mnHeight, 0x00000000, 0xff000000, Shader.TileMode.CLAMP)
                    , PorterDuff.Mode.DARKEN);
            mShaderPaint.setShader(shader);

            mCanvas.drawRect(0, 0, mnWidth, mnHeight, mShaderPaint);
            // The shader is detached after drawing so the reused paint holds no shader between
            // calls.
            mShaderPaint.setShader(null);

            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                // ACTION_DOWN has no break and falls into ACTION_MOVE, so both a press and a drag
                // pick a color.
                case MotionEvent.ACTION_DOWN: {
                }

                case MotionEvent.ACTION_MOVE: {
                    int posX = (int) ev.getX();
                    int posY = (int) ev.getY();
                    // Points outside the view are ignored, which also keeps getPixel in range. A
                    // drag past the edge leaves the last color and marker in place.
                    if (posX >= 0 && posX < mnWidth
                            && posY >= 0 && posY < mnHeight
                            && null != mBmpColor) {
                        // The picked color is the rendered gradient pixel rather than a computed
                        // value, so the user gets whatever the shader actually drew.
                        mnCurColor = mBmpColor.getPixel(posX, posY);

                        mnColorPosX = posX;
                        mnColorPosY = posY;

                        onBrightnessPickChanged();
                    }
                }
            }

            // Returning true for every action keeps the view receiving the move events that follow
            // a press.
            return true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                if (mBmpColor != null) {
                    canvas.drawBitmap(mBmpColor, 0.0f, 0.0f, null);
                }

                if (mBmpCover != null) {
                    canvas.drawBitmap(mBmpCover, 0.0f, 0.0f, null);
                }

                if (mBmpFocus != null) {
                    // The marker is centered on the picked point and may hang half outside the
                    // view. A 24-pixel marker at (494, 0) spans x 482 to 506 and y -12 to 12.
                    int nPosX = mnColorPosX - mnFocusW / 2;
                    int nPosY = mnColorPosY - mnFocusH / 2;

                    rcDstFocus.left = nPosX;
                    rcDstFocus.right = rcDstFocus.left + mnFocusW;
                    rcDstFocus.top = nPosY;
                    rcDstFocus.bottom = rcDstFocus.top + mnFocusH;

                    canvas.drawBitmap(mBmpFocus, rcSrcFocus, rcDstFocus, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Horizontal hue strip. The constructor draws its gradient once and never changes it. Touches
     * read the middle row to set mnCurColor, and a vertical slider line marks the picked x.
     */
    class ColorPicker extends View {
        private Bitmap mBmpColor = null;
        private Bitmap mBmpCover = null;
        private Bitmap mBmpFocus = null;

        private Rect rcSrcFocus = null;
        private Rect rcDstFocus = null;

        private int mnWidth;
        private int mnHeight;

        private int mnFocusW;
        private int mnFocusH;

        private int mnColorPos = 0;

        public ColorPicker(Context context, int width, int height, int focusW, int focusH) {
            super(context);
            mnWidth = width;
            mnHeight = height;
            mnFocusW = focusW;
            mnFocusH = focusH;

            mBmpColor = Bitmap.createBitmap(mnWidth, mnHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasClr = new Canvas(mBmpColor);
            Paint shader_paint = new Paint();
            shader_paint.setAntiAlias(true);
            // Seven stops at roughly equal spacing, with the first color repeated at the end so
            // the strip wraps back to where it started.
            int[] colors = new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000};
            float[] pos = new float[]{0.0f, 0.17f, 0.34f, 0.51f, 0.68f, 0.85f, 1.0f};
            shader_paint.setShader(new LinearGradient(0, 0, mnWidth, 0
                    , colors, pos, Shader.TileMode.CLAMP));
            canvasClr.drawRect(0, 0, mnWidth, mnHeight, shader_paint);

            shader_paint.setShader(null);

            Bitmap bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.side_slider_box);
            if (bmpCover != null) {
                mBmpCover = Bitmap.createScaledBitmap(bmpCover, mnWidth, mnHeight, true);
                bmpCover.recycle();
            }

            Bitmap bmpFocus = BitmapFactory.decodeResource(getResources(), R.drawable.slider_line);
            if (bmpFocus != null) {
                mBmpFocus = Bitmap.createScaledBitmap(bmpFocus, mnFocusW, mnFocusH, true);
                bmpFocus.recycle();
            }

            rcSrcFocus = new Rect();
            rcDstFocus = new Rect();

            rcSrcFocus.left = 0;
            rcSrcFocus.right = mnFocusW;
            rcSrcFocus.top = 0;
            rcSrcFocus.bottom = mnFocusH;

            // The slider line spans y 1 to 1 + mnFocusH. With the focus height passed in onCreate
            // (strip height minus 2), this leaves a one-pixel gap at top and bottom.
            rcDstFocus.top = 1;
            rcDstFocus.bottom = rcDstFocus.top + rcSrcFocus.bottom;
        }

        public void releaseView() {
            if (mBmpColor != null) {
                mBmpColor.recycle();
                mBmpColor = null;
            }

            if (mBmpCover != null) {
                mBmpCover.recycle();
                mBmpCover = null;
            }

            if (mBmpFocus != null) {
                mBmpFocus.recycle();
                mBmpFocus = null;
            }
        }

        public void resetFocusPos() {
            // Moves the slider line to the left edge. It does not look up where the new color lies
            // on the strip.
            mnColorPos = 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                // As in BrightnessPicker, a press falls through into the move handling.
                case MotionEvent.ACTION_DOWN: {
                }

                case MotionEvent.ACTION_MOVE: {
                    int posX = (int) ev.getX();
                    int posY = (int) ev.getY();
                    if (posX >= 0 && posX < mnWidth
                            && posY >= 0 && posY < mnHeight
                            && null != mBmpColor) {
                        // Only x matters: the pixel is always read from the middle row, since the
                        // gradient varies only horizontally.
                        mnCurColor = mBmpColor.getPixel(posX, mnHeight / 2);
                        mnColorPos = posX;
                        onColorPickChanged();
                    }
                }
            }

            return true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                if (mBmpColor != null) {
                    canvas.drawBitmap(mBmpColor, 0.0f, 0.0f, null);
                }

                if (mBmpCover != null) {
                    canvas.drawBitmap(mBmpCover, 0.0f, 0.0f, null);
                }

                if (mBmpFocus != null) {
                    // The line is centered on the picked x; at x = 0, half of an 18-pixel line
                    // falls left of the view.
                    int nPos = mnColorPos - mnFocusW / 2;

                    rcDstFocus.left = nPos;
                    rcDstFocus.right = rcDstFocus.left + rcSrcFocus.right;

                    canvas.drawBitmap(mBmpFocus, rcSrcFocus, rcDstFocus, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One swatch. Indices 0 to 19 show fixed rgbColorTable entries and select on touch release.
     * Index -1 shows mnCurColor with a hex box and behaves as a plain view.
     */
    class ColorCell extends View {
        private Bitmap mBmpCover = null;
        private Bitmap mBmpHexBg = null;

        private Rect rcHexSrc = null;
        private Rect rcHexDst = null;

        private int mnRgbIdx = 0;

        private int mnWidth;
        private int mnHeight;

        public ColorCell(Context context, int width, int height, int idx, int hexBgW, int hexBgH) {
            super(context);
            mnWidth = width;
            mnHeight = height;
            mnRgbIdx = idx;

            // The current swatch and the presets use different cover images, each scaled to the
            // cell.
            Bitmap bmpCover = BitmapFactory.decodeResource(
                    getResources(), (-1 == mnRgbIdx ? R.drawable.picked_box : R.drawable.color_box));
            if (bmpCover != null) {
                mBmpCover = Bitmap.createScaledBitmap(bmpCover, width, height, true);
                bmpCover.recycle();
            }

            if (-1 == mnRgbIdx) {
                Bitmap bmpHexBg = BitmapFactory.decodeResource(getResources(), R.drawable.hex_box);
                if (bmpHexBg != null) {
                    mBmpHexBg = Bitmap.createScaledBitmap(bmpHexBg, hexBgW, hexBgH, true);
                    bmpHexBg.recycle();
                }

                // The hex box rects exist only for index -1; onDraw checks the index before using
                // them.
                rcHexSrc = new Rect();
                rcHexSrc.left = 0;
                rcHexSrc.right = hexBgW;
                rcHexSrc.top = 0;
                rcHexSrc.bottom = hexBgH;

                rcHexDst = new Rect();
                // Anchored to the bottom-right corner, the same place onCreate puts the hex text
                // frame.
                rcHexDst.left = mnWidth - hexBgW;
                rcHexDst.right = mnWidth;
                rcHexDst.top = mnHeight - hexBgH;
                rcHexDst.bottom = mnHeight;
            }
        }

        public void releaseView() {
            if (mBmpCover != null) {
                mBmpCover.recycle();
                mBmpCover = null;
            }

            if (mBmpHexBg != null) {
                mBmpHexBg.recycle();
                mBmpHexBg = null;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (-1 == mnRgbIdx) {  // button click event
                return super.onTouchEvent(ev);
            }

            switch (ev.getAction()) {
                // Selection happens on release inside the cell, so a press that slides out before
                // release changes nothing. Presses and moves are still consumed by returning true.
                case MotionEvent.ACTION_UP: {
                    int posX = (int) ev.getX();
                    int posY = (int) ev.getY();
                    if (posX >= 0 && posX < mnWidth
                            && posY >= 0 && posY < mnHeight) {
                        mnCurColor = rgbColorTable[mnRgbIdx];
                        // Full refresh: both markers reset and the square is rebuilt around the
                        // preset.
                        onColorSecletChanged();
                    }
                }
            }

            return true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                // The fill is drawn first so the hex box and cover image lie on top of it.
                int clr = -1 == mnRgbIdx ? mnCurColor : rgbColorTable[mnRgbIdx];
                canvas.drawColor(clr);

                if (-1 == mnRgbIdx && mBmpHexBg != null) {
                    canvas.drawBitmap(mBmpHexBg, rcHexSrc, rcHexDst, null);
                }

                if (mBmpCover != null) {
                    canvas.drawBitmap(mBmpCover, 0.0f, 0.0f, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
