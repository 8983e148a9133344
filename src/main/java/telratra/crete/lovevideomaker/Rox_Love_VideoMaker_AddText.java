/*
 * Lets the user compose a single text sticker: type the words, then pick a font from the bundled
 * "fonts" asset folder, a text size and a colour, previewing each change on one TextView. The
 * entry dialog opens as soon as the screen starts, and each toolbar button closes the size bar
 * before opening its own dialog. On Done the preview view is drawn into a bitmap, which is handed
 * back through a static stickBit field on one of three screens, chosen by
 * Rox_Love_VideoMaker_Edit.act. Every size is computed from a 1080x1920 reference layout scaled to
 * the real display, and a banner ad loads only when a connection is up.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_TextAdapter;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class Rox_Love_VideoMaker_AddText extends Activity {
    /**
     * The live preview; its text, typeface, size and colour are what Done turns into the sticker
     * bitmap.
     */
    TextView text;
    /**
     * Built once in onCreate from styles and reused by every font dialog, so the font list is read
     * from assets only once.
     */
    Rox_Love_VideoMaker_TextAdapter adapter;
    ImageView back, done, color, add, size, style;
    /**
     * Font file names under the "fonts" asset folder; a grid position in the font dialog indexes
     * straight into this array.
     */
    String[] styles;
    Typeface font1;
    SeekBar size_seek;
    /**
     * Stays true until the entry dialog first accepts non-empty text; while true, Cancel in that
     * dialog also leaves the screen, so the user never lands on an empty sticker.
     */
    boolean first = true;
    /**
     * Colour the picker opens with; it is updated only when the colour dialog's OK is pressed, so
     * Cancel keeps the previous choice.
     */
    int pick_color = 0xff80ff00;
    TextView title;
    private ColorPicker picker;
    private SVBar svBar;
    private OpacityBar opacityBar;
    RelativeLayout seek_lay;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_addtext);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);



        // The banner is skipped entirely offline, so the ad row keeps whatever visibility the
        // layout gives it.
        if (isNetworkAvailable()) {
            loadBanner();
        }

        seek_lay = findViewById(R.id.seek_lay);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done = findViewById(R.id.done);
        style = findViewById(R.id.style);
        color = findViewById(R.id.color);
        add = findViewById(R.id.add);
        size = findViewById(R.id.size);
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);

        // Shared by the screen title and the dialog titles and the entry field; the preview text
        // gets its own typeface from the font dialog.
        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        size_seek = findViewById(R.id.size_seek);

        // Size is progress + 10, so the range is 10 to 110. Progress 40 is set before the listener
        // is attached, so the listener does not fire; the matching size of 50 is therefore applied
        // by hand on the next line.
        size_seek.setMax(100);
        size_seek.setProgress(40);
        text.setTextSize(50f);
        size_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: dragging to 0 gives 10 and dragging to 100 gives 110, both in the
                // default sp unit of setTextSize.
                text.setTextSize(progress + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the size bar and swaps the button icon so the icon always reflects
                // whether the bar is showing.
                if (seek_lay.getVisibility() == View.GONE) {
                    seek_lay.setVisibility(View.VISIBLE);
                    size.setImageResource(R.drawable.size_pressed);
                } else {
                    seek_lay.setVisibility(View.GONE);
                    size.setImageResource(R.drawable.size_unpressed);
                }

            }
        });

        // Opens the text entry at start-up; together with the first flag this makes text the first
        // thing the user provides.
        dialog();
        try {
            // If listing the assets throws, the exception is only printed and styles keeps its
            // previous value.
            styles = getResources().getAssets().list("fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new Rox_Love_VideoMaker_TextAdapter(getApplicationContext(), styles);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
                seek_lay.setVisibility(View.GONE);
                size.setImageResource(R.drawable.size_unpressed);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
                seek_lay.setVisibility(View.GONE);
                size.setImageResource(R.drawable.size_unpressed);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width and height are read from the current layout, so the view must already have
                // been measured; Bitmap.createBitmap rejects a zero width or height.
                int h = text.getHeight();
                int w = text.getWidth();
                // Clearing the background before drawing makes everything except the glyphs
                // transparent in the ARGB_8888 bitmap.
                text.setBackgroundColor(Color.TRANSPARENT);
                Bitmap mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(mBitmap);
                // Lays the view out at the origin so draw() paints into the bitmap starting at 0,0
                // rather than at the view's on-screen position.
                text.layout(0, 0, w, h);
                text.draw(mCanvas);
                // The bitmap itself travels through a static field on the target screen; the
                // result intent carries no extras and only signals RESULT_OK. act 0 goes to the
                // edit screen, 2 to the start page, and any other value to the end page.
                if (Rox_Love_VideoMaker_Edit.act == 0) {
                    Rox_Love_VideoMaker_Edit.stickBit = mBitmap;
                    Intent intent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Edit.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (Rox_Love_VideoMaker_Edit.act == 2) {
                    Rox_Love_VideoMaker_Start_Page_Image.stickBit = mBitmap;
                    Intent intent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_Start_Page_Image.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Rox_Love_VideoMaker_End_Page_Image.stickBit = mBitmap;
                    Intent intent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_End_Page_Image.class);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The style, colour, text and add buttons all hide the size bar and reset its icon before
        // their dialog appears, so the toggle state stays consistent.
        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sel_text_dialog();
                seek_lay.setVisibility(View.GONE);
                size.setImageResource(R.drawable.size_unpressed);
            }
        });
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                color_dialog();
                seek_lay.setVisibility(View.GONE);
                size.setImageResource(R.drawable.size_unpressed);
            }
        });

        // Runs after all views are looked up, because it replaces their layout parameters.
        setLayout();
    }

    void setLayout() {
        // Sizes scale from a 1080x1920 design. Multiplying before dividing keeps precision under
        // integer division: on a 720x1280 screen, 720*95/1080 = 63 px wide and 1280*95/1920 = 63
        // px high, truncated.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(param);
        done.setLayoutParams(param);

        // All four toolbar buttons share one parameter object, so they always get identical sizes.
        LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 270 / 1080, getResources().getDisplayMetrics().heightPixels * 180 / 1920);
        add.setLayoutParams(para1);
        color.setLayoutParams(para1);
        size.setLayoutParams(para1);
        style.setLayoutParams(para1);

        RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        para3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin scales with height as well, e.g. 20 px on a 1920-high screen becomes
        // 13 px on a 1280-high one.
        para3.setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels * 20 / 1920);
        seek_lay.setLayoutParams(para3);


        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);
        // The thumb keeps its design proportions. Each side is multiplied by the
        // screen-to-reference ratio, e.g. a 60 px wide thumb on a 720-wide screen becomes
        // 720*60/1080 = 40 px.
        Bitmap newBitmap = Bitmap.createScaledBitmap(originalBitmap, getResources().getDisplayMetrics().widthPixels * originalBitmap.getWidth() / 1080, getResources().getDisplayMetrics().heightPixels * originalBitmap.getHeight() / 1920, true);
        size_seek.setThumb(new BitmapDrawable(getResources(), newBitmap));


    }

    /**
     * Shows the font grid; picking a font applies it to the preview and closes the dialog, while
     * Close leaves the font as it was.
     */
    void sel_text_dialog() {
        final Dialog dialog = new Dialog(this);
        // The transparent window background lets the layout's own rounded panel show without the
        // default dialog frame; the title feature must be requested before setContentView.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rox_love_videomaker_sel_text);
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        ViewGroup.LayoutParams param;
        param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 900 / 1080, getResources().getDisplayMetrics().heightPixels * 1310 / 1920);
        mainLay.setLayoutParams(param);

        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(font1);

        ImageView cancel = dialog.findViewById(R.id.close);

        ImageView logoicon = dialog.findViewById(R.id.icon);


        RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 64 / 1080, getResources().getDisplayMetrics().heightPixels * 49 / 1920);
        para2.addRule(RelativeLayout.CENTER_VERTICAL);
        // One margin, scaled from width only, is reused for the icon's left side and the close
        // button's right side so both insets match.
        int margin = getResources().getDisplayMetrics().widthPixels * 40 / 1080;
        para2.setMargins(margin, 0, 0, 0);
        logoicon.setLayoutParams(para2);

        RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 65 / 1080, getResources().getDisplayMetrics().heightPixels * 65 / 1920);
        para3.addRule(RelativeLayout.CENTER_VERTICAL);
        para3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para3.setMargins(0, 0, margin, 0);
        cancel.setLayoutParams(para3);


        GridView list = dialog.findViewById(R.id.stylelist);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new Typeface is created from the asset on each pick; the grid position maps
                // one-to-one onto styles because the adapter was built from the same array.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + styles[position]);
                text.setTypeface(font);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Text entry dialog, used both for the first entry and for later edits; it pre-fills the
     * current preview text.
     */
    void dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rox_love_videomaker_custom_dialog);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        ViewGroup.LayoutParams param;
        param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 842 / 1080, getResources().getDisplayMetrics().heightPixels * 579 / 1920);
        mainLay.setLayoutParams(param);

        TextView title = dialog.findViewById(R.id.title);
        // Asks for the soft keyboard as soon as the dialog window shows, so the user can type at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        ImageView cancel = dialog.findViewById(R.id.cancel);
        ImageView done = dialog.findViewById(R.id.submit);
        ImageView close = dialog.findViewById(R.id.close);
        ImageView logoicon = dialog.findViewById(R.id.icon);
        final EditText entertext = dialog.findViewById(R.id.entertext);

        RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 332 / 1080, getResources().getDisplayMetrics().heightPixels * 122 / 1920);
        para1.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(para1);
        done.setLayoutParams(para1);
        title.setTypeface(font1);
        entertext.setTypeface(font1);

        RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 64 / 1080, getResources().getDisplayMetrics().heightPixels * 61 / 1920);
        para2.addRule(RelativeLayout.CENTER_VERTICAL);
        int margin = getResources().getDisplayMetrics().widthPixels * 40 / 1080;
        para2.setMargins(margin, 0, 0, 0);
        logoicon.setLayoutParams(para2);


        RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 65 / 1080, getResources().getDisplayMetrics().heightPixels * 65 / 1920);
        para3.addRule(RelativeLayout.CENTER_VERTICAL);
        para3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para3.setMargins(0, 0, margin, 0);
        close.setLayoutParams(para3);


        // Pre-filling with the preview text turns reopening into editing; the next line moves the
        // cursor to the end of that text.
        entertext.setText(text.getText());

        entertext.setSelection(entertext.getText().length());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the very first entry backs out of the screen on Cancel; after that, Cancel
                // just closes the dialog and keeps the current text.
                if (first) {
                    onBackPressed();
                }
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = entertext.getText().toString();
                // Empty input shows an inline error and keeps the dialog open, so the preview can
                // never be set to an empty string from here.
                if (s.equals("")) {
                    entertext.setError("Enter Text");
                } else {
                    first = false;
                    text.setText(s);
                    dialog.dismiss();
                }
            }
        });
        // The close icon dismisses without touching first, so on the first entry it leaves the
        // screen open with the layout's initial text.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Colour dialog; the picker starts from pick_color, and only OK writes the result back to the
     * preview.
     */
    void color_dialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rox_love_videomaker_pop_color);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        ViewGroup.LayoutParams param;
        param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 900 / 1080, getResources().getDisplayMetrics().heightPixels * 1310 / 1920);
        mainLay.setLayoutParams(param);

        TextView title = dialog.findViewById(R.id.title);

        ImageView cancel = dialog.findViewById(R.id.cancel);
        ImageView done = dialog.findViewById(R.id.ok);
        ImageView close = dialog.findViewById(R.id.close);
        ImageView logoicon = dialog.findViewById(R.id.icon);

        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 332 / 1080, getResources().getDisplayMetrics().heightPixels * 122 / 1920);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(para);
        done.setLayoutParams(para);
        title.setTypeface(font1);

        RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 64 / 1080, getResources().getDisplayMetrics().heightPixels * 61 / 1920);
        para2.addRule(RelativeLayout.CENTER_VERTICAL);
        int margin = getResources().getDisplayMetrics().widthPixels * 40 / 1080;
        para2.setMargins(margin, 0, 0, 0);
        logoicon.setLayoutParams(para2);


        RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 65 / 1080, getResources().getDisplayMetrics().heightPixels * 65 / 1920);
        para3.addRule(RelativeLayout.CENTER_VERTICAL);
        para3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        para3.setMargins(0, 0, margin, 0);
        close.setLayoutParams(para3);


        picker = dialog.findViewById(R.id.picker);
        svBar = dialog.findViewById(R.id.svbar);
        opacityBar = dialog.findViewById(R.id.opacitybar);
        LinearLayout.LayoutParams picParam = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 650 / 1080, getResources().getDisplayMetrics().heightPixels * 650 / 1920);

        picParam.gravity = Gravity.CENTER;

        picker.setLayoutParams(picParam);

        // The SV and opacity bars are linked to the picker so their changes feed into
        // picker.getColor().
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        // The old centre colour shows the previous choice beside the new one for comparison; the
        // bars are also seeded so all three controls agree on opening.
        picker.setOldCenterColor(pick_color);
        picker.setColor(pick_color);
        svBar.setColor(pick_color);
        opacityBar.setColor(pick_color);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pick_color is stored before being applied so the next opening of this dialog
                // starts from this colour.
                pick_color = picker.getColor();
                text.setTextColor(pick_color);
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // ad banner start
    private void loadBanner() {
        // Creates the banner in code inside the container, sizes it adaptively, and reserves
        // matching height in the ad row before requesting an ad.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_add_text_id));
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        LinearLayout ads = findViewById(R.id.layADs);
        ads.setVisibility(View.VISIBLE);
        // The ad size height is in dp and is converted to pixels for the row's layout height, so
        // the row matches the banner's real height.
        ads.getLayoutParams().height = (int) Rox_Love_VideoMaker_Utils.convertDpToPixel(adSize.getHeight(), this);
        // The request is built through ConsentSDK, so the ad follows the consent state that
        // library holds.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    /**
     * Adaptive banners take a width in dp. Example: 1080 px at density 3.0 gives 360 dp, and the
     * SDK picks a height for that width in the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so a fractional dp width is rounded down and the banner never
        // exceeds the screen width.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    // ad banner end

    private boolean isNetworkAvailable() {
        // Reports a connection only when an active network exists and is connected; with no active
        // network, getActiveNetworkInfo returns null and the method returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
