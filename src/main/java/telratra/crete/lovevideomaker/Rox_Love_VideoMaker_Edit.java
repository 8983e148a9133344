/*
 * Lets each photo in Rox_Love_VideoMaker_Utils.photos be edited before the video is arranged. The
 * pager shows the list. click_edit loads the current page's photo into an edit panel, where crop,
 * an effect overlay, stickers and text are layered on a StickerStage. Apply writes that stage to a
 * new file and puts its path into the list at the same index. onActivityResult reads the static
 * selected_Bitmap after a crop and stickBit after a sticker or text, and act tells those screens
 * which caller asked. Done copies the list, in order, as numbered files into the temp folder and
 * opens the arranging screen.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_Effect_Adapter;
import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_PagerAdapter;
import telratra.crete.lovevideomaker.sticker.StickerStage;

/**
 * Pages through the picked photos. click_edit() opens the edit panel on the current page's photo;
 * apply saves the composed square outside the temp folder and puts it in place of the original.
 */
public class Rox_Love_VideoMaker_Edit extends Activity {

    // 0 this screen, 1 Video_Edit, 2 the intro page, 3 the outro page: where Select_Sticker and
    // AddText hand their bitmap back.
    public static int act;
    /**
     * Read by onActivityResult after a GET_STICKER result and added to the stage as one more
     * sticker.
     */
    public static Bitmap stickBit;
    /**
     * Read after a GET_CROP result and shown in photo_img, so a crop changes only the panel. The
     * file in photos stays as it is until apply saves the stage.
     */
    public static Bitmap selected_Bitmap;
    /**
     * Static and set in onCreate, so it always refers to the most recently created edit screen.
     */
    public static Activity mActivity;

    ViewPager pager;
    ImageView back, done, start_btn, end_btn, close, apply, crop_btn, effect_btn, sticker_btn, text_btn;
    ImageView photo_img, effect_img;
    TextView title;
    Typeface font1;
    RelativeLayout edit_lay;
    FrameLayout frame;
    RecyclerView effect_list;
    /**
     * Asset names under effect/, listed once in onCreate. setEffect treats index 0 as no effect,
     * so that file is never drawn. The field stays null if the listing throws.
     */
    String[] effects;
    /**
     * Index into photos of the photo being edited. It is taken once in click_edit and not read
     * from the pager again, so crop and apply both act on that index.
     */
    int current;
    /**
     * Created over frame. click_edit clears it, onActivityResult adds stickers to it and apply
     * saves it.
     */
    StickerStage stage;

    /**
     * Request codes told apart in onActivityResult. The sticker and text screens share GET_STICKER
     * because both return through stickBit.
     */
    int GET_CROP = 111;
    int GET_STICKER = 333;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        // A new video starts from an empty temp folder, so no photo, intro or frame of an earlier
        // one is picked up.
        File[] old = getTemp().listFiles();
        // listFiles gives null when the folder does not exist yet, as on a first run. Only files
        // directly inside it are deleted, because delete fails on a non-empty subfolder.
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }

        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // screen finds it uninitialised.
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader();
        }

        pager = findViewById(R.id.pager);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        title = findViewById(R.id.title);
        start_btn = findViewById(R.id.start_btn);
        end_btn = findViewById(R.id.end_btn);
        edit_lay = findViewById(R.id.edit_lay);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        frame = findViewById(R.id.frame);
        stage = new StickerStage(frame);
        photo_img = findViewById(R.id.photo_img);
        effect_img = findViewById(R.id.effect_img);
        crop_btn = findViewById(R.id.crop_btn);
        effect_btn = findViewById(R.id.effect_btn);
        sticker_btn = findViewById(R.id.sticker_btn);
        text_btn = findViewById(R.id.text_btn);
        effect_list = findViewById(R.id.effect_list);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        title.setTextSize(18);

        // The adapter is given the shared list itself, so paths replaced by apply appear once the
        // adapter is rebuilt.
        pager.setAdapter(new Rox_Love_VideoMaker_PagerAdapter(this, Rox_Love_VideoMaker_Utils.photos));
        effect_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        try {
            effects = getResources().getAssets().list("effect");
        } catch (Exception e) {
            e.printStackTrace();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit_lay.setVisibility(View.GONE);
            }
        });

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intro and outro screens set act again themselves before opening the sticker
                // or text screen.
                act = 2;
                startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Start_Page_Image.class));
            }
        });
        end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                act = 3;
                startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_End_Page_Image.class));
            }
        });

        crop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effect_list.setVisibility(View.GONE);
                // The crop screen takes its input from the shared Utils.uri, so it must be set
                // before the launch. It starts from the file in photos, so a second crop in one
                // session starts again from the saved photo, not from the first crop.
                Rox_Love_VideoMaker_Utils.uri = Uri.fromFile(new File(Rox_Love_VideoMaker_Utils.photos.get(current)));
                startActivityForResult(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Crop.class), GET_CROP);
            }
        });
        effect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effect_list.setVisibility(effect_list.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        sticker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effect_list.setVisibility(View.GONE);
                // act 0 sends the sticker or text bitmap back to this screen's stickBit.
                act = 0;
                startActivityForResult(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Select_Sticker.class), GET_STICKER);
            }
        });
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effect_list.setVisibility(View.GONE);
                act = 0;
                startActivityForResult(new Intent(getApplicationContext(), Rox_Love_VideoMaker_AddText.class), GET_STICKER);
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // .edited sits beside the temp folder, not inside it, because onCreate empties the
                // temp folder. The timestamp keeps names apart: editing the same photo twice gives
                // a second file and leaves the first on disk.
                File dir = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/.edited");
                dir.mkdirs();
                File f = new File(dir, "edit_" + System.currentTimeMillis() + ".jpg");
                try {
                    stage.save(f);
                    // The list points at the new file only after save succeeds. On failure the
                    // original path stays, and the panel still closes.
                    Rox_Love_VideoMaker_Utils.photos.set(current, f.getAbsolutePath());
                } catch (Exception e) {
                    Log.e("Save : ", "Failed");
                }
                // A fresh adapter rebuilds the pages, so the edited photo shows.
                pager.setAdapter(new Rox_Love_VideoMaker_PagerAdapter(Rox_Love_VideoMaker_Edit.this, Rox_Love_VideoMaker_Utils.photos));
                // A new adapter starts the pager at the first page, so the edited page is selected
                // again.
                pager.setCurrentItem(current);
                edit_lay.setVisibility(View.GONE);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arrange_Image takes every name in the temp folder containing "zim" as a photo.
                File dir = getTemp();
                dir.mkdirs();
                try {
                    // Photos are numbered from 1 in list order, e.g. the third photo becomes
                    // zim3.jpg. The copy is byte for byte, so edited and original files are
                    // handled alike.
                    for (int i = 0; i < Rox_Love_VideoMaker_Utils.photos.size(); i++) {
                        // try-with-resources closes both streams even when a copy fails. The outer
                        // catch then ends the loop at that photo, so later photos are not copied.
                        try (InputStream in = new FileInputStream(Rox_Love_VideoMaker_Utils.photos.get(i));
                             OutputStream out = new FileOutputStream(new File(dir, "zim" + (i + 1) + ".jpg"))) {
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Save : ", "Failed");
                }
                // Started even after a failed copy. This screen stays beneath it, so Back returns
                // here.
                startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Arrange_Image.class));
            }
        });

        setLayout();
    }

    // Sizes are scaled from a 1080x1920 reference; the stage is a square as wide as the screen.
    void setLayout() {
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // e.g. a 720x1280 screen gives 63x63 px back and close buttons, 20 px from the left. Both
        // views share this one params object.
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(w * 95 / 1080, h * 95 / 1920);
        ll.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.setMargins(w * 30 / 1080, 0, 0, 0);
        back.setLayoutParams(ll);
        close.setLayoutParams(ll);

        RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(w * 95 / 1080, h * 95 / 1920);
        ll2.addRule(RelativeLayout.CENTER_VERTICAL);
        ll2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll2.setMargins(0, 0, w * 30 / 1080, 0);
        done.setLayoutParams(ll2);
        apply.setLayoutParams(ll2);

        // e.g. 720x1280 gives 240x74 px intro and outro buttons.
        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(w * 362 / 1080, h * 112 / 1920);
        start_btn.setLayoutParams(ll3);
        end_btn.setLayoutParams(ll3);

        LinearLayout.LayoutParams ll4 = new LinearLayout.LayoutParams(w * 270 / 1080, h * 180 / 1920);
        crop_btn.setLayoutParams(ll4);
        effect_btn.setLayoutParams(ll4);
        sticker_btn.setLayoutParams(ll4);
        text_btn.setLayoutParams(ll4);

        frame.getLayoutParams().height = w;
    }

    /**
     * The same folder that done writes to and onCreate empties. Start_Page_Image builds this path
     * too for start.jpg and en.jpg, so the two must stay in step.
     */
    File getTemp() {
        return new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
    }

    /**
     * Opens the edit panel on the photo of the current page, with no effect and no stickers.
     */
    public void click_edit() {
        current = pager.getCurrentItem();
        // Decoded from the path in photos, which after an earlier apply is the edited file. Edits
        // therefore build on each other.
        Bitmap bm = BitmapFactory.decodeFile(Rox_Love_VideoMaker_Utils.photos.get(current));
        photo_img.setImageBitmap(bm);
        // Drops stickers left from the previous photo before the panel shows.
        stage.clear();
        setEffect(0);
        // The adapter is rebuilt each time the panel opens, with the current photo's bitmap.
        effect_list.setAdapter(new Rox_Love_VideoMaker_Effect_Adapter(this, effects, bm));
        effect_list.setVisibility(View.GONE);
        edit_lay.setVisibility(View.VISIBLE);
    }

    /**
     * Position 0 clears the overlay; any other shows that effect asset over the photo.
     */
    public void setEffect(int position) {
        if (position == 0) {
            effect_img.setImageDrawable(null);
            return;
        }
        try {
            // Each call opens the asset again. A failed open, a bad index or a null effects array
            // is caught and logged, and the previous overlay stays.
            effect_img.setImageDrawable(Drawable.createFromStream(getAssets().open("effect/" + effects[position]), null));
        } catch (Exception e) {
            Log.e("Effect : ", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK, so a cancelled child changes nothing.
        if (requestCode == GET_CROP && resultCode == RESULT_OK) {
            photo_img.setImageBitmap(selected_Bitmap);
        }
        if (requestCode == GET_STICKER && resultCode == RESULT_OK) {
            stage.addStickerView(stickBit);
        }
    }

    /**
     * With the edit panel open, Back closes it instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (edit_lay.getVisibility() == View.VISIBLE) {
            edit_lay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void initImageLoader() {
        // Memory and disk caching become the default for every display call that passes no options
        // of its own. resetViewBeforeLoading clears a view before its new image arrives.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
