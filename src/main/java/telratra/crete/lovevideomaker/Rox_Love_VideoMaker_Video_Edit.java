/*
 * Runs the screen that previews a rendered slideshow video and lets the user pick a frame, an
 * effect overlay, stickers, a song and a playback rate, then burns those choices into the slide
 * images. The video plays through a MediaPlayer that is bound to a square SurfaceView when its
 * surface appears. A Handler loop keeps the seek bar and time labels current while it plays. A
 * second player carries the chosen song and is started, paused and rewound together with the
 * video. The frame, effect and sticker layers are each snapshotted to a PNG whose path is kept in
 * a field; tapping done reloads the numbered slides from the temp folder, draws those PNGs onto
 * each one, overwrites every slide as JPEG and, after the last slide, starts
 * Rox_Love_VideoMaker_EditedMovieMaker with the current rate and song path.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_Frame_Adapter;
import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_SongAdapter;
import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_Video_Effect_Adapter;
import telratra.crete.lovevideomaker.async.Rox_Love_VideoMaker_AddMusic;
import telratra.crete.lovevideomaker.async.Rox_Love_VideoMaker_EditedMovieMaker;
import telratra.crete.lovevideomaker.async.Rox_Love_VideoMaker_SetFrameRate;
import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_FolderActivity;
import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_PhotosActivity;
import telratra.crete.lovevideomaker.sticker.StickerStage;

/**
 * The activity is its own SurfaceHolder.Callback, so the video player follows the surface:
 * surfaceCreated creates and loads mp, and surfaceDestroyed stops the seek loop and releases it.
 */
public class Rox_Love_VideoMaker_Video_Edit extends Activity implements SurfaceHolder.Callback {

    LinearLayout music_lay;
    ListView list;
    EditText search;
    Rox_Love_VideoMaker_SongAdapter songAdapter;
    /**
     * Rank table for NameASS: digits first, then upper-case letters, then lower-case letters. Any
     * other character gets indexOf -1 and so ranks before every digit.
     */
    String ASSORDER = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    LinearLayout play_lay;
    private SurfaceHolder holder;

    ImageView back, done, frame_btn, effect_btn, music_btn, sticker_btn, frame_rate_btn;
    ImageView search_btn;
    ImageView search_img;
    RecyclerView frame_list;
    RecyclerView effect_list;
    LinearLayout searchlay;
    ImageView play_pause;
    SeekBar player_seek;
    /**
     * Video player drawing on bg_video. A new instance is made on each surfaceCreated and released
     * in surfaceDestroyed, so it can only be used while the surface exists.
     */
    public static MediaPlayer mp;
    /**
     * Song player. It stays null until a song result arrives in onActivityResult, so every use of
     * it is guarded by a null check.
     */
    public static MediaPlayer mp2;
    TextView start_time, end_time, title, title1;
    Typeface font1;
    RelativeLayout unt;
    StickerStage stage;
    /**
     * Asset file names listed from the Frame and effect folders. setFrame and setEffect treat
     * position 0 as "no overlay" and never open that file.
     */
    String[] frames, effects;
    /**
     * Paths of the three overlay snapshots and of the chosen song. CreateVideo decodes the first
     * three; setUnpressFR, the completion listener and addMusic read music_path.
     */
    String frame_path = "", effect_path = "", sticker_path = "", music_path = "";
    FrameLayout frame;
    /**
     * Bitmap that onActivityResult adds to the sticker stage when the sticker picker returns
     * RESULT_OK.
     */
    public static Bitmap stickBit;
    ImageView frame_img, effect_img;
    RecyclerView.LayoutManager layoutManager, layoutManager2;
    /**
     * Request code that routes the sticker picker's result in onActivityResult; SELECT_SONG does
     * the same for the song editor.
     */
    int GET_STICKER = 333;

    ImageView back1;
    ImageView x2img, x4img, x6img, x8img;

    public static Activity mActivity;
    LinearLayout frame_rate_lay;
    RelativeLayout center_lay;
    RelativeLayout none_lay;
    ImageView close_img;
    SurfaceView bg_video;

    Handler seekHandler = new Handler();

    Rox_Love_VideoMaker_Frame_Adapter frameAdapter;
    Rox_Love_VideoMaker_Video_Effect_Adapter effectAdapter;

    public static ProgressDialog progress;

    //AdView
    private FrameLayout adContainerView;
    AdView adView;
    public static InterstitialAd interstitialAd;

    int SELECT_SONG = 123456;
    ArrayList<Rox_Love_VideoMaker_Songs> songs = new ArrayList<>();

    File[] listFile = null;
    /**
     * Slide image paths. getFromSdcard only appends to this list, so a caller must clear it before
     * reloading.
     */
    ArrayList<String> photo = new ArrayList<>();

    private ImageLoader imageLoader;

    /**
     * Set when the video reaches its end. It stops the seek loop, and the next play tap clears it
     * and restarts the loop.
     */
    boolean complete = false;

    /**
     * Builds the whole screen in one pass: it binds the views, sizes the square preview, wires
     * every control and starts the song scan. The frame and effect snapshots for position 0 are
     * written 200 ms later, and the video itself loads only when the surface callback fires.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_video_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The interstitial is requested on every start, but the banner only when a connected
        // network is reported.
        loadInterstitial();
        if (isNetworkAvailable()) {
            loadBanner();
        }

        complete = false;
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        mActivity = this;

        frame_path = "";
        effect_path = "";
        sticker_path = "";
        music_path = "";
        // Matches the x2 button as the starting rate, so the first tap on x2 does not rebuild the
        // video.
        framerate = "2";

        music_lay = findViewById(R.id.music_lay);
        play_lay = findViewById(R.id.play_lay);
        searchlay = findViewById(R.id.searchlay);
        none_lay = findViewById(R.id.none_lay);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);

        effect_img = findViewById(R.id.effect_img);
        frame_img = findViewById(R.id.frame_img);

        unt = findViewById(R.id.unt);

        center_lay = findViewById(R.id.center_lay);

        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        title = findViewById(R.id.title);
        title1 = findViewById(R.id.title1);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        search_img = findViewById(R.id.search_img);
        close_img = findViewById(R.id.close_img);
        back1 = findViewById(R.id.back1);
        search_btn = findViewById(R.id.search_btn);

        frame_btn = findViewById(R.id.frame_btn);
        effect_btn = findViewById(R.id.effect_btn);
        music_btn = findViewById(R.id.music_btn);
        sticker_btn = findViewById(R.id.sticker_btn);
        frame_rate_btn = findViewById(R.id.frame_rate_btn);

        frame = findViewById(R.id.frame);
        // The stage works inside the FrameLayout frame, and Save_Sticker later snapshots that same
        // layout to capture the stickers.
        stage = new StickerStage(frame);
        frame_list = findViewById(R.id.frame_list);
        effect_list = findViewById(R.id.effect_list);
        bg_video = findViewById(R.id.bg_video);

        x2img = findViewById(R.id.x2img);
        x4img = findViewById(R.id.x4img);
        x6img = findViewById(R.id.x6img);
        x8img = findViewById(R.id.x8img);

        frame_rate_lay = findViewById(R.id.frame_rate_lay);

        holder = bg_video.getHolder();
        holder.addCallback(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        try {
            // If listing either folder throws, the arrays stay null, and the frame adapter below
            // is built with null.
            frames = getResources().getAssets().list("Frame");
            effects = getResources().getAssets().list("effect");
        } catch (Exception e) {
            e.printStackTrace();
        }

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        title1.setTypeface(font1);
        start_time.setTypeface(font1);
        end_time.setTypeface(font1);

        frameAdapter = new Rox_Love_VideoMaker_Frame_Adapter(this, frames);
        frame_list.setAdapter(frameAdapter);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        layoutManager2 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frame_list.setLayoutManager(layoutManager);
        effect_list.setLayoutManager(layoutManager2);

        // The preview, sticker layer and both overlay images all get the same width by width size,
        // so their snapshots line up pixel for pixel. For example, a 1080 px wide screen gives
        // 1080x1080 for each one.
        int width = getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(width, width);
        center_lay.setLayoutParams(ll);

        RelativeLayout.LayoutParams ll1 = new RelativeLayout.LayoutParams(width, width);
        bg_video.setLayoutParams(ll1);
        frame.setLayoutParams(ll1);
        effect_img.setLayoutParams(ll1);
        frame_img.setLayoutParams(ll1);

        // The frame, effect and frame-rate buttons each toggle their own panel and hide the other
        // two. setUnpress resets all three icons first, so only an opened panel's button shows
        // pressed, and closing one leaves all three unpressed.
        frame_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpress();
                effect_list.setVisibility(View.GONE);
                frame_rate_lay.setVisibility(View.GONE);
                if (frame_list.getVisibility() == View.GONE) {
                    frame_list.setVisibility(View.VISIBLE);
                    frame_btn.setImageResource(R.drawable.frame2_pressed);
                } else {
                    frame_list.setVisibility(View.GONE);
                }
            }
        });

        effect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpress();
                frame_list.setVisibility(View.GONE);
                frame_rate_lay.setVisibility(View.GONE);
                if (effect_list.getVisibility() == View.GONE) {
                    effect_list.setVisibility(View.VISIBLE);
                    effect_btn.setImageResource(R.drawable.effect2_pressed);
                } else {
                    effect_list.setVisibility(View.GONE);
                }
            }
        });

        // Closes the other panels and opens the sticker picker; the chosen bitmap comes back
        // through stickBit in onActivityResult under GET_STICKER.
        sticker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpress();
                effect_list.setVisibility(View.GONE);
                frame_list.setVisibility(View.GONE);
                frame_rate_lay.setVisibility(View.GONE);

                Rox_Love_VideoMaker_Edit.act = 1;
                startActivityForResult(new Intent(getApplicationContext(), Rox_Love_VideoMaker_Select_Sticker.class), GET_STICKER);
            }
        });

        // Only shows the song panel. It is hidden again by onBackPressed or when a song result
        // arrives.
        music_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpress();
                effect_list.setVisibility(View.GONE);
                frame_list.setVisibility(View.GONE);
                frame_rate_lay.setVisibility(View.GONE);
                music_lay.setVisibility(View.VISIBLE);
            }
        });

        frame_rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpress();
                effect_list.setVisibility(View.GONE);
                frame_list.setVisibility(View.GONE);
                if (frame_rate_lay.getVisibility() == View.GONE) {
                    frame_rate_lay.setVisibility(View.VISIBLE);
                    frame_rate_btn.setImageResource(R.drawable.f_rate_pressed);
                } else {
                    frame_rate_lay.setVisibility(View.GONE);
                }
            }
        });

        // The order matters: the button is disabled against a second tap, and the earlier screens
        // are finished through their static references while the shared photo list is cleared.
        // Both players are then paused and the sticker layer is snapshotted synchronously.
        // CreateVideo starts 200 ms later. Only a failed write of the last slide in Save turns the
        // button back on.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done.setEnabled(false);
                Rox_Love_VideoMaker_Arrange_Image.mActivity.finish();
                Rox_Love_VideoMaker_Edit.mActivity.finish();
                Rox_Love_VideoMaker_FolderActivity.mActivity.finish();
                Rox_Love_VideoMaker_PhotosActivity.mActivity.finish();
                Rox_Love_VideoMaker_Utils.photos.clear();
                progress.setMessage("Creating Video...");
                progress.show();
                if (mp2 != null) {
                    mp2.reset();
                }
                mp.pause();
                stage.endEdit();
                Save_Sticker();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new CreateVideo().execute();
                    }
                }, 200);
            }
        });

        // A finished video left the seek loop stopped, so it is restarted here. When the video is
        // under 1000 ms from its start, the song is rewound to 0 so both begin together. Each
        // player is then toggled by its own playing state.
        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (complete) {
                    complete = false;
                    seekUpdation();
                }

                if (mp2 != null && mp.getCurrentPosition() < 1000) {
                    mp2.seekTo(0);
                }

                if (mp.isPlaying()) {
                    mp.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    mp.start();
                    play_pause.setImageResource(R.drawable.pause);
                }
                if (mp2 != null) {
                    if (mp2.isPlaying()) {
                        mp2.pause();
                    } else {
                        mp2.start();
                    }
                }
            }
        });

        list = findViewById(R.id.list);
        search = findViewById(R.id.search);
        search.setTypeface(font1);

        // The scan fills songs off the main thread; list taps then read a song by the tapped
        // position.
        songs.clear();
        new SongFinder().execute();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The song path goes through Rox_Love_VideoMaker_Utils.music_url to the MusicEdit
                // screen, and onActivityResult reads it back from there on RESULT_OK.
                Rox_Love_VideoMaker_Utils.music_url = songs.get(position).getPath();

                Intent transitionIntent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_MusicEdit.class);
                startActivityForResult(transitionIntent, SELECT_SONG);

                // Closes the search bar and clears the query as soon as a song is picked.
                close_img.performClick();
            }
        });

        // Setting a listener makes the layout clickable, so taps on it are consumed instead of
        // reaching the views underneath; none_lay below works the same way.
        unt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        bg_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stage.endEdit();
            }
        });

        // Hides the search bar, restores back1 and empties the query, which also runs the song
        // filter with "" once the watcher is attached, then hides the keyboard.
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchlay.setVisibility(View.GONE);
                back1.setVisibility(View.VISIBLE);
                search.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
        });

        none_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Focuses the query field and asks for the keyboard, then swaps back1 for the search bar.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) Rox_Love_VideoMaker_Video_Edit.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);

                searchlay.setVisibility(View.VISIBLE);
                back1.setVisibility(View.GONE);
            }
        });


        x2img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpressFR();
                play_pause.setImageResource(R.drawable.play);
                x2img.setImageResource(R.drawable.x2_pressed);
                // Only a changed rate rebuilds the video; repeated taps just reset the icons and
                // the music, and pause the video.
                if (!framerate.equals("2")) {
                    framerate = "2";
                    startFramedVideo();
                }
            }
        });
        x4img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUnpressFR();
                play_pause.setImageResource(R.drawable.play);
                x4img.setImageResource(R.drawable.x4_pressed);
                if (!framerate.equals("4")) {
                    framerate = "4";
                    startFramedVideo();
                }
            }
        });
        x6img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_pause.setImageResource(R.drawable.play);

                setUnpressFR();
                x6img.setImageResource(R.drawable.x6_pressed);
                if (!framerate.equals("6")) {
                    framerate = "6";
                    startFramedVideo();
                }
            }
        });
        x8img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_pause.setImageResource(R.drawable.play);
                setUnpressFR();
                x8img.setImageResource(R.drawable.x8_pressed);
                if (!framerate.equals("8")) {
                    framerate = "8";
                    startFramedVideo();
                }
            }
        });

        // Writes empty frame.png and effect.png snapshots 200 ms after start, so frame_path and
        // effect_path name real files even when the user never picks an overlay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFrame(0);
                setEffect(0);
            }
        }, 200);

        // The slide whose path contains "d1.jpg" becomes the preview image for the effect adapter.
        // Each match replaces the adapter, so the last match wins, and with no match effect_list
        // gets no adapter.
        getFromSdcard();
        for (int i = 0; i < photo.size(); i++) {
            String p = photo.get(i);
            if (p.contains("d1.jpg")) {
                effectAdapter = new Rox_Love_VideoMaker_Video_Effect_Adapter(this, effects, p);
                effect_list.setAdapter(effectAdapter);
            }
        }

        initImageLoader();

        setLayout();
    }

    /**
     * Runs before every rate change. The music player is reloaded from music_path and set to loop,
     * so the music restarts along with the rebuilt video. The video is paused, so both wait for play.
     */
    void setUnpressFR() {
        if (mp.isPlaying()) {
            mp.pause();
        }
        try {
            mp2.setLooping(true);
        } catch (Exception e) {
        }
        if (mp2 != null) {
            mp2.reset();
            try {
                mp2.setDataSource(this, Uri.parse(music_path));
                mp2.prepare();
                mp2.setLooping(true);
            } catch (Exception e) {
            }
        }
        x2img.setImageResource(R.drawable.x2_unpressed);
        x4img.setImageResource(R.drawable.x4_unpressed);
        x6img.setImageResource(R.drawable.x6_unpressed);
        x8img.setImageResource(R.drawable.x8_unpressed);
    }

    String framerate = "2";

    void startFramedVideo() {
        progress.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Rox_Love_VideoMaker_SetFrameRate(Rox_Love_VideoMaker_Video_Edit.this, framerate).execute();
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_STICKER && resultCode == RESULT_OK) {
            stage.addStickerView(stickBit);
        }
        if (requestCode == SELECT_SONG && resultCode == RESULT_OK) {
            music_path = Rox_Love_VideoMaker_Utils.music_url;
            music_lay.setVisibility(View.GONE);

            if (mp2 != null) {
                mp2.release();
            }
            mp2 = new MediaPlayer();
            try {
                mp2.setDataSource(this, Uri.parse(music_path));
                mp2.prepare();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resets the frame, effect and frame-rate buttons to their unpressed icons; the caller then
     * marks the one it opens.
     */
    void setUnpress() {
        frame_btn.setImageResource(R.drawable.frame2_unpressed);
        effect_btn.setImageResource(R.drawable.effect2_unpressed);
        frame_rate_btn.setImageResource(R.drawable.f_rate_unpressed);
    }

    /**
     * Appends every entry of the temp folder whose name contains a lower-case "d", sorted by
     * number (d10 after d9), so the intro d0 comes first and the outro last.
     */
    public void getFromSdcard() {
        // Slides are read from <app_name>/<temp_folder> under the app's external files folder.
        // frame.png, start.jpg and en.jpg in that folder contain no "d", so the filter never takes
        // them as slides.
        File file = new File(getExternalFilesDir(null), getString(R.string.app_name) + "/" + getString(R.string.temp_folder));
        if (file.isDirectory()) {
            listFile = file.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().contains("d")) {
                    photo.add(listFile[i].getAbsolutePath());
                }
            }
            Collections.sort(photo, Rox_Love_VideoMaker_Utils.BY_NUMBER);
        }
    }

    /**
     * Sizes the toolbar and control views against a 1080x1920 reference with integer division. For
     * example, on a 720x1280 screen the back button gets 720*95/1080 = 63 by 1280*95/1920 = 63 px,
     * with a 720*30/1080 = 20 px left margin.
     */
    void setLayout() {
        int wt = getResources().getDisplayMetrics().widthPixels * 95 / 1080;
        int ht = getResources().getDisplayMetrics().heightPixels * 95 / 1920;
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(wt, ht);
        ll.addRule(RelativeLayout.CENTER_VERTICAL);
        ll.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        back.setLayoutParams(ll);
        back1.setLayoutParams(ll);

        RelativeLayout.LayoutParams ll2 = new RelativeLayout.LayoutParams(wt, ht);
        ll2.addRule(RelativeLayout.CENTER_VERTICAL);
        ll2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll2.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0);
        done.setLayoutParams(ll2);
        search_btn.setLayoutParams(ll2);

        wt = getResources().getDisplayMetrics().widthPixels * 216 / 1080;
        ht = getResources().getDisplayMetrics().heightPixels * 180 / 1920;
        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(wt, ht);
        frame_btn.setLayoutParams(ll3);
        effect_btn.setLayoutParams(ll3);
        sticker_btn.setLayoutParams(ll3);
        music_btn.setLayoutParams(ll3);
        frame_rate_btn.setLayoutParams(ll3);

        wt = getResources().getDisplayMetrics().widthPixels * 75 / 1080;
        ht = getResources().getDisplayMetrics().heightPixels * 75 / 1920;
        RelativeLayout.LayoutParams ll4 = new RelativeLayout.LayoutParams(wt, ht);
        ll4.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(ll4);

        ht = getResources().getDisplayMetrics().heightPixels * 140 / 1920;
        RelativeLayout.LayoutParams ll5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ht);
        ll5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        play_lay.setLayoutParams(ll5);

        RelativeLayout.LayoutParams ll6 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1010 / 1080, getResources().getDisplayMetrics().heightPixels * 90 / 1920);
        ll6.addRule(RelativeLayout.CENTER_IN_PARENT);
        searchlay.setLayoutParams(ll6);

        RelativeLayout.LayoutParams ll7 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 46 / 1080, getResources().getDisplayMetrics().heightPixels * 46 / 1920);
        ll7.addRule(RelativeLayout.CENTER_IN_PARENT);
        search_img.setLayoutParams(ll7);
        close_img.setLayoutParams(ll7);

        // Both sides of the rate buttons scale by width, so they keep a 220:100 shape on any
        // screen height.
        RelativeLayout.LayoutParams ll8 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 220 / 1080, getResources().getDisplayMetrics().widthPixels * 100 / 1080);
        ll8.addRule(RelativeLayout.CENTER_IN_PARENT);
        x2img.setLayoutParams(ll8);
        x4img.setLayoutParams(ll8);
        x6img.setLayoutParams(ll8);
        x8img.setLayoutParams(ll8);
    }

    /**
     * Formats milliseconds as mm:ss from whole minutes plus the leftover seconds. For example,
     * 125400 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05". Minutes are not capped, so
     * 3,600,000 ms shows "60:00".
     */
    public void seekUpdation() {
        int total = mp.getDuration();
        int current = mp.getCurrentPosition();

        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(total),
                TimeUnit.MILLISECONDS.toSeconds(total) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(total)));

        String cTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(current),
                TimeUnit.MILLISECONDS.toSeconds(current) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current)));

        start_time.setText(cTime);
        end_time.setText(time);

        player_seek.setProgress(mp.getCurrentPosition());
        if (!complete) {
            // Reposts the same run object every 10 ms; surfaceDestroyed and onBackPressed cancel
            // it through removeCallbacks(run).
            seekHandler.postDelayed(run, 10);
        } else {
            // After completion both labels show the total, and the bar is pinned to its maximum.
            start_time.setText(time);
            end_time.setText(time);
            player_seek.setProgress(player_seek.getMax());
        }
    }

    /**
     * Kept as one shared instance so removeCallbacks can find and cancel the pending post.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Shows the chosen frame asset, or clears it for position 0. 100 ms later it snapshots
     * frame_img into frame.png in the temp folder. The snapshot is taken from the view's drawing
     * cache, so it holds what the view last drew at its square size.
     */
    public void setFrame(final int pos) {
        try {
            if (pos == 0) {
                frame_img.setImageDrawable(null);
            } else {
                InputStream is = getAssets().open("Frame/" + frames[pos]);
                Drawable d = Drawable.createFromStream(is, null);
                is.close();
                frame_img.setImageDrawable(d);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String path = getExternalFilesDir(null) + "/" + getResources().getString(R.string.app_name);
                    File dir = new File(path + "/" + getString(R.string.temp_folder));
                    dir.mkdir();

                    // Turning the cache off and on discards the previous bitmap, so the snapshot
                    // reflects the new drawable and not the earlier one.
                    frame_img.setDrawingCacheEnabled(false);
                    frame_img.setDrawingCacheEnabled(true);
                    frame_img.buildDrawingCache();
                    Bitmap bm = frame_img.getDrawingCache();

                    File f = new File(dir, "frame.png");

                    // The path is recorded before the write, so when the write fails frame_path
                    // still names frame.png even though that file was just deleted.
                    frame_path = f.getAbsolutePath();

                    if (f.exists()) {
                        f.delete();
                    }
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } catch (Exception e) {
                        Log.e("Save : ", "Failed");
                    }
                }
            }, 100);

        } catch (Exception e) {
            Log.e("Asset Download : ", e.toString());
        }
    }


    /**
     * Overwrites the slide file at path with the composited bitmap as JPEG at quality 100. i is
     * the slide's position and is compared with photo.size() - 1 to detect the last slide.
     */
    void Save(final Bitmap bm, String path, int i) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // Only the call for the last index starts Rox_Love_VideoMaker_EditedMovieMaker. If the
            // write for that last index fails, the progress is closed and done can be tapped again;
            // with an empty photo list encoding never starts.
            if (i == photo.size() - 1) {
                // The rate and song path are read at this moment, so a change made while slides
                // are being written is what the encoder receives.
                new Rox_Love_VideoMaker_EditedMovieMaker(this, framerate, music_path).execute();
            }
            return;
        } catch (Exception e) {
            Log.e("Save : ", "Failed");
            if (i == photo.size() - 1) {
                runOnUiThread(() -> {
                    progress.dismiss();
                    done.setEnabled(true);
                    Toast.makeText(this, "Video not saved", Toast.LENGTH_SHORT).show();
                });
            }
            return;
        }
    }

    /**
     * Makes a square canvas sized to the source's longer side, fills it black and draws the layers
     * at the top-left corner without scaling. For example, a 1080x720 slide gives a 1080x1080
     * result with a black band below. The layers stack photo, then effect, then frame, then
     * sticker on top, following the argument order CreateVideo passes.
     */
    private Bitmap createSquaredBitmap(Bitmap srcBmp, Bitmap bm, Bitmap bm1, Bitmap bm2) {
        int dim = Math.max(srcBmp.getWidth(), srcBmp.getHeight());
        // ARGB_4444 stores 2 bytes per pixel, so a 1080x1080 result takes about 2.3 MB.
        Bitmap dstBmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(dstBmp);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(srcBmp, 0, 0, null);
        canvas.drawBitmap(bm, 0, 0, null);
        canvas.drawBitmap(bm1, 0, 0, null);
        canvas.drawBitmap(bm2, 0, 0, null);

        return dstBmp;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Follows the same scheme as setFrame but writes effect.png under .tempImages. The empty
     * effect_path set for position 0 is replaced 100 ms later by the file path.
     */
    public void setEffect(final int pos) {
        try {
            if (pos == 0) {
                effect_img.setImageDrawable(null);
                effect_path = "";
            } else {
                InputStream is = getAssets().open("effect/" + effects[pos]);
                Drawable d = Drawable.createFromStream(is, null);
                is.close();
                effect_img.setImageDrawable(d);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    String path = getExternalFilesDir(null) + "/" + getResources().getString(R.string.app_name);
                    // The same cache reset as in setFrame; here the snapshot lands in .tempImages
                    // instead of the temp folder.
                    effect_img.setDrawingCacheEnabled(false);
                    effect_img.setDrawingCacheEnabled(true);
                    effect_img.buildDrawingCache();
                    Bitmap bm = effect_img.getDrawingCache();

                    File dir = new File(path + "/.tempImages");
                    dir.mkdirs();
                    File f = new File(dir, "effect.png");

                    effect_path = f.getAbsolutePath();

                    if (f.exists()) {
                        f.delete();
                    }

                    try (FileOutputStream out = new FileOutputStream(f)) {
                        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } catch (Exception e) {
                        Log.e("Save : ", "Failed");
                    }
                }
            }, 100);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Snapshots the whole sticker layer into .tempImages/sticker.png synchronously. Done calls
     * stage.endEdit() just before this, so the capture is taken after editing has ended.
     */
    void Save_Sticker() {
        String path = getExternalFilesDir(null) + "/" + getResources().getString(R.string.app_name);

        frame.setDrawingCacheEnabled(false);
        frame.setDrawingCacheEnabled(true);
        frame.buildDrawingCache();
        Bitmap bm = frame.getDrawingCache();

        File dir = new File(path + "/.tempImages");
        dir.mkdirs();
        File f = new File(dir, "sticker.png");

        sticker_path = f.getAbsolutePath();

        if (f.exists()) {
            f.delete();
        }

        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (Exception e) {
            Log.e("Save : ", "Failed");
        }
    }

    /**
     * Pauses both players and resets the play icon; nothing resumes them automatically, so the
     * user taps play again.
     */
    @Override
    protected void onPause() {
        mp.pause();
        if (mp2 != null) {
            mp2.pause();
        }
        play_pause.setImageResource(R.drawable.play);
        super.onPause();
    }

    /**
     * mp2 is static: released and cleared here, so the next screen does not start with this
     * screen's song player.
     */
    @Override
    protected void onDestroy() {
        if (mp2 != null) {
            mp2.release();
            mp2 = null;
        }
        super.onDestroy();
    }

    /**
     * Records Video/temp.mp4 in Rox_Love_VideoMaker_Utils.video_url and binds a fresh player to
     * this holder before loading it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        String path = getExternalFilesDir(null) + "/" + getResources().getString(R.string.app_name);

        Rox_Love_VideoMaker_Utils.video_url = new File(path + "/Video").getAbsoluteFile() + File.separator + "temp.mp4";
        mp = new MediaPlayer();
        mp.setDisplay(holder);
        setVideo(Rox_Love_VideoMaker_Utils.video_url);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The seek loop is stopped before the release, because it calls mp.getDuration and
     * getCurrentPosition every 10 ms.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        seekHandler.removeCallbacks(run);
        mp.release();
    }

    /**
     * Walks the whole external storage tree off the main thread. On the main thread it then sorts
     * the results, dismisses the progress dialog, shows the list and attaches the search filter.
     */
    class SongFinder extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            Collections.sort(songs, new NameASS());

            progress.dismiss();
            songAdapter = new Rox_Love_VideoMaker_SongAdapter(Rox_Love_VideoMaker_Video_Edit.this, songs);
            list.setAdapter(songAdapter);
            // The watcher is attached only after the scan ends, so text typed earlier filters
            // nothing until it changes again.
            search.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The query is lower-cased with the default locale before it is passed to the
                    // adapter's filter.
                    String text = search.getText().toString().toLowerCase(Locale.getDefault());
                    songAdapter.filter(text);
                }
            });
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                File home = new File(Environment.getExternalStorageDirectory() + "");
                checkDirectory(home);
            } catch (Exception e) {

            }
            return null;
        }
    }

    /**
     * Compares titles character by character using ASSORDER ranks and stops at the first differing
     * rank. For example, "b" against "a" gives 11 - 10 = 1. When one title is a prefix of the
     * other, the shorter sorts first: "ab" against "abc" gives 2 - 3 = -1. Two different
     * characters that are both missing from ASSORDER share rank -1 and count as equal.
     */
    class NameASS implements Comparator<Rox_Love_VideoMaker_Songs> {
        @Override
        public int compare(Rox_Love_VideoMaker_Songs c1, Rox_Love_VideoMaker_Songs c2) {
            int res = 0, pos1 = 0, pos2 = 0;
            for (int i = 0; i < Math.min(c1.getTitle().length(), c2.getTitle().length()) && pos1 == pos2; i++) {
                pos1 = ASSORDER.indexOf(c1.getTitle().charAt(i));
                pos2 = ASSORDER.indexOf(c2.getTitle().charAt(i));
            }
            if (pos1 == pos2 && c1.getTitle().length() != c2.getTitle().length()) {
                res = c1.getTitle().length() - c2.getTitle().length();
            } else {
                res = pos1 - pos2;
            }
            return res;
        }
    }

    /**
     * Recurses into each subdirectory and keeps files whose names end in ".mp3"; the match is
     * case-sensitive, so ".MP3" is skipped. If listFiles returns null, the loop throws and the
     * catch ends this directory only, because each recursion level has its own try.
     */
    void checkDirectory(File dir) {
        try {
            File listFile[] = dir.listFiles();
            for (File file : listFile) {
                if (file.isDirectory()) {
                    checkDirectory(file);
                } else if ((file.isFile() || file.canRead() || file.getTotalSpace() > 0) && file.getName().endsWith(".mp3")) {
                    String name = file.getName();
                    String path = file.getAbsolutePath();
                    Rox_Love_VideoMaker_Songs so = new Rox_Love_VideoMaker_Songs(name, path);
                    songs.add(so);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * With the song panel open, back only closes the search and the panel. Otherwise it stops the
     * seek loop, resets the video player and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (music_lay.getVisibility() == View.VISIBLE) {
            close_img.performClick();
            music_lay.setVisibility(View.GONE);
        } else {
            seekHandler.removeCallbacks(run);
            mp.reset();
            super.onBackPressed();
        }
    }

    /**
     * The clip length in seconds comes from the seek bar maximum, e.g. 125400 ms gives "125.4",
     * and is passed twice. Output goes to Video/temp11.mp4.
     */
    public void addMusic(String output1) {
        String path = getExternalFilesDir(null) + "/" + getResources().getString(R.string.app_name);
        String output = new File(path + "/Video").getAbsoluteFile() + File.separator + "temp11.mp4";
        new Rox_Love_VideoMaker_AddMusic(this, "0", ((player_seek.getMax()) / 1000f) + "", output1, "0", music_path, ((player_seek.getMax()) / 1000f) + "", output).execute();
    }

    /**
     * Loads the video, starts it and pauses it 10 ms later, leaving the player paused near the
     * start. The seek bar's maximum is set to the duration in milliseconds, and the update loop
     * starts. Any failure here shows a toast and leaves the bar unchanged.
     */
    public void setVideo(String path) {
        try {
            mp.reset();
            mp.setDataSource(this, Uri.parse(path));
            mp.prepare();
            mp.start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp.pause();
                }
            }, 10);

            // At the end the song player is reset and reloaded from music_path, so the next play
            // starts the music from its beginning.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play_pause.setImageResource(R.drawable.play);
                    player_seek.setProgress(player_seek.getMax());
                    complete = true;
                    if (mp2 != null) {
                        mp2.reset();
                        try {
                            mp2.setDataSource(Rox_Love_VideoMaker_Video_Edit.this, Uri.parse(music_path));
                            mp2.prepare();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            int finalTime = mp.getDuration();
            player_seek.setMax(finalTime);
            seekUpdation();
        } catch (Exception e) {
            Toast.makeText(this, "Video can't be played", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sets up the shared ImageLoader singleton with memory and disk caching and clears each view
     * before loading into it.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayOptions)
                .build();
        imageLoader.init(config);
    }

    /**
     * Runs the compositing off the main thread. The progress dialog shown by done stays up; only
     * Save's failure path on the last slide dismisses it here.
     */
    class CreateVideo extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected String doInBackground(String... strings) {

            // The list is cleared first because getFromSdcard appends, and it is reloaded from
            // disk so it matches the files as they exist now.
            photo.clear();
            getFromSdcard();

            // These are the PNG snapshots last written by setFrame, setEffect and
            // Save_Sticker.
            Bitmap sticker = BitmapFactory.decodeFile(sticker_path);
            Bitmap frameBm = BitmapFactory.decodeFile(frame_path);
            Bitmap effectBm = BitmapFactory.decodeFile(effect_path);

            String downStart = getExternalFilesDir(null) + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder) + File.separator + "start.jpg";
            String downEnd = getExternalFilesDir(null) + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder) + File.separator + "en.jpg";

            // When start.jpg exists the intro d0 is dropped from the front of the list, and when
            // en.jpg exists the outro from the end, before compositing.
            File f = new File(downStart);
            if (f.exists()) {
                photo.remove(0);
            }
            f = new File(downEnd);
            if (f.exists()) {
                photo.remove(photo.size() - 1);
            }

            // Each slide is decoded, composited with the three overlays and written back in place.
            // Save starts encoding when it reaches the last index, so an empty list starts
            // nothing.
            for (int i = 0; i < photo.size(); i++) {
                Bitmap bt = BitmapFactory.decodeFile(photo.get(i));
                Bitmap img = createSquaredBitmap(bt, effectBm, frameBm, sticker);
                Save(img, photo.get(i), i);
            }
            return null;
        }
    }

    // BANNER AND FULL SCREEN AD START
    private boolean isNetworkAvailable() {
        // Counts the device as online only when an active network exists and reports itself
        // connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stores the interstitial in a static field and requests it with the consent-aware request
     * from ConsentSDK.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_video_edit_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Adds the banner to its container and gives the ad row the adaptive banner's height,
     * converted from dp to pixels, before loading.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_video_edit_id));

        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        LinearLayout lyt = findViewById(R.id.layADs);
        lyt.setVisibility(View.VISIBLE);
        lyt.getLayoutParams().height = (int) Rox_Love_VideoMaker_Utils.convertDpToPixel(adSize.getHeight(), Rox_Love_VideoMaker_Video_Edit.this);

        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The ad width in dp is the pixel width divided by the density and truncated. For example,
     * 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
