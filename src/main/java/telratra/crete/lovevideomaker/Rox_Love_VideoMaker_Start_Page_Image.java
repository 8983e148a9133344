/*
 * Builds the intro or outro image of the video. A background asset fills the square frame, and
 * stickers and text from the child screens are layered on it through StickerStage. Done saves the
 * stage into the temp folder under a fixed name, so making it again replaces the earlier image,
 * then closes. isStart picks the asset folder, title, act value and file name, and it has to be
 * set before onCreate runs.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_Bg_Adapter;
import telratra.crete.lovevideomaker.sticker.StickerStage;

/**
 * The intro page: a background from assets Start/ with stickers and text on it, written as
 * start.jpg into the temp folder. Rox_Love_VideoMaker_End_Page_Image is the same screen for the
 * outro (isStart false: assets End/, act 3, en.jpg); both share stickBit.
 */
public class Rox_Love_VideoMaker_Start_Page_Image extends Activity {

    /**
     * Static, so the intro and outro screens read the same field whichever of them asked for the
     * sticker or text.
     */
    public static Bitmap stickBit;
    /**
     * Read only from onCreate on. The outro subclass sets it to false before calling
     * super.onCreate, which works because this initializer has already run when the object was
     * constructed.
     */
    boolean isStart = true;

    ImageView back, done, bg_img, sticker_btn, text_btn;
    TextView title;
    Typeface font1;
    FrameLayout frame;
    RecyclerView bg_list;
    String[] bgs;
    StickerStage stage;
    /**
     * Sticker and text results both come back under this code.
     */
    int GET_STICKER = 333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_page_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        frame = findViewById(R.id.frame);
        stage = new StickerStage(frame);
        bg_img = findViewById(R.id.bg_img);
        bg_list = findViewById(R.id.bg_list);
        sticker_btn = findViewById(R.id.sticker_btn);
        text_btn = findViewById(R.id.text_btn);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        title.setText(isStart ? "Intro Page" : "Outro Page");

        try {
            // The listed order decides which background setBG(0) shows first.
            bgs = getResources().getAssets().list(isStart ? "Start" : "End");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bg_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The names are relative to Start/ or End/, so isStart is passed along with them.
        bg_list.setAdapter(new Rox_Love_VideoMaker_Bg_Adapter(this, bgs, isStart));
        // Shows the first background at once. With no assets, or a failed listing, the error is
        // caught and logged.
        setBG(0);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        sticker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the sticker or text bitmap back to this screen's stickBit: 2 for the
                // intro, 3 for the outro.
                Rox_Love_VideoMaker_Edit.act = isStart ? 2 : 3;
                startActivityForResult(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Select_Sticker.class), GET_STICKER);
            }
        });
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Rox_Love_VideoMaker_Edit.act = isStart ? 2 : 3;
                startActivityForResult(new Intent(getApplicationContext(), Rox_Love_VideoMaker_AddText.class), GET_STICKER);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the edit screen's getTemp. That screen empties the folder each time
                // it is created, so a new edit screen drops an intro or outro made earlier.
                File dir = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
                dir.mkdirs();
                try {
                    // The screen closes even when save fails, and any earlier file of that name
                    // stays.
                    stage.save(new File(dir, isStart ? "start.jpg" : "en.jpg"));
                } catch (Exception e) {
                    Log.e("Save : ", "Failed");
                }
                finish();
            }
        });

        setLayout();
    }

    // Sizes are scaled from a 1080x1920 reference; the stage is a square as wide as the screen.
    void setLayout() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // e.g. a 720x1280 screen gives 63x63 px back and done buttons, 20 px in from their edges.
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(w * 95 / 1080, h * 95 / 1920);
        ll.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.setMargins(w * 30 / 1080, 0, 0, 0);
        back.setLayoutParams(ll);

        RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(w * 95 / 1080, h * 95 / 1920);
        ll2.addRule(RelativeLayout.CENTER_VERTICAL);
        ll2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll2.setMargins(0, 0, w * 30 / 1080, 0);
        done.setLayoutParams(ll2);

        // e.g. a 720x1280 screen gives 180x120 px sticker and text buttons.
        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(w * 270 / 1080, h * 180 / 1920);
        sticker_btn.setLayoutParams(ll3);
        text_btn.setLayoutParams(ll3);

        frame.getLayoutParams().height = w;
    }

    public void setBG(int position) {
        try {
            // A bad index, a null list or a failed open is caught and logged, and the previous
            // background stays.
            bg_img.setImageDrawable(Drawable.createFromStream(getAssets().open((isStart ? "Start/" : "End/") + bgs[position]), null));
        } catch (Exception e) {
            Log.e("Background : ", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child leaves the stage as it was.
        if (requestCode == GET_STICKER && resultCode == RESULT_OK) {
            stage.addStickerView(stickBit);
        }
    }
}
