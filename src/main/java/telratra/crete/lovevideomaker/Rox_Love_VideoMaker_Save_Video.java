/*
 * Moves the finished video from the path in Rox_Love_VideoMaker_Utils.video_url to a timestamped
 * mp4 in the app's external Video folder. It then removes files whose names contain "temp" from
 * that folder and plays the video on a square SurfaceView. Playback follows the surface:
 * surfaceCreated builds, prepares and starts the MediaPlayer and begins the seek loop, and
 * surfaceDestroyed stops the loop and releases the player. seekUpdation reposts itself through
 * seekHandler until the completion listener sets complete, and the play button clears that flag to
 * restart the loop. Share sends the file through a FileProvider URI, delete removes it after a
 * confirmation dialog and leaves the screen, and an adaptive banner loads into the ad container.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Rox_Love_VideoMaker_Save_Video extends Activity implements SurfaceHolder.Callback {

    RelativeLayout unt, center_lay;
    ImageView share, delete, back;
    SurfaceView bg_video;
    LinearLayout play_lay;
    TextView start_time, end_time, title;
    SeekBar player_seek;
    ImageView play_pause;
    Typeface font1;
    private FrameLayout adContainerView;
    AdView adView;

    /**
     * Null until surfaceCreated runs and released in surfaceDestroyed. Share, delete, onPause and
     * onResume wrap their player calls in try/catch, so a null or released player does not stop
     * them.
     */
    private MediaPlayer mp;
    private SurfaceHolder holder;
    File[] listFile = null;
    /**
     * Absolute path of the saved mp4, set once in onCreate and used for playback, sharing and
     * deletion alike.
     */
    String new_url;
    Handler seekHandler = new Handler();
    /**
     * Set by the completion listener. While it is true, seekUpdation stops reposting, and the play
     * button uses it to restart the update loop.
     */
    boolean complete = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_saved_video);

        loadBanner();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        complete = false;
        bg_video = findViewById(R.id.bg_video);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        title = findViewById(R.id.title);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);

        // The screen width is used for both sides, so the preview area and the video surface are
        // square: a 1080-pixel-wide screen gives 1080x1080.
        int wid = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(wid, wid);
        center_lay.setLayoutParams(lay);

        RelativeLayout.LayoutParams lay1 = new RelativeLayout.LayoutParams(wid, wid);
        lay1.addRule(RelativeLayout.CENTER_IN_PARENT);
        bg_video.setLayoutParams(lay1);

        File folder1 = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name));
        File file = new File(folder1 + "/Video");

        // The name is "video_" plus 14 digits from formatDate. Two saves within the same second
        // get the same name.
        new_url = file.getAbsoluteFile()
                + File.separator + "video_" + formatDate(System.currentTimeMillis()) + ".mp4";

        // Moves the rendered file to new_url before deleteTempVideos runs, so the sweep sees it
        // under its video_ name, which holds no "temp".
        File f1 = new File(Rox_Love_VideoMaker_Utils.video_url);
        f1.renameTo(new File(new_url));
        deleteTempVideos();

        // Playback cannot start until the surface exists; the SurfaceHolder callbacks below create
        // and release the player.
        holder = bg_video.getHolder();
        holder.addCallback(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Pauses before the chooser opens so the video does not keep playing behind
                    // it; the catch covers a player that is null or released.
                    if (mp.isPlaying()) {
                        mp.pause();
                        play_pause.setImageResource(R.drawable.play);
                    }
                } catch (Exception ex) {
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("*/*");
                // The authority is the package name plus ".fileprovider", which must match a
                // provider declared for this app. The read grant lets the receiving app open the
                // content URI.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Rox_Love_VideoMaker_Save_Video.this,
                        getPackageName() + ".fileprovider", new File(new_url)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Video"));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mp.isPlaying()) {
                        mp.pause();
                        play_pause.setImageResource(R.drawable.play);
                    }
                } catch (Exception ex) {
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Rox_Love_VideoMaker_Save_Video.this);
                builder.setTitle("Confirm Delete !");
                builder.setMessage("Are you sure to delete Image??");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        File file = new File(new_url);
                        // The delete result only decides whether the toast appears; the screen is
                        // left through onBackPressed either way.
                        boolean deleted = file.delete();
                        if (deleted){
                            Toast.makeText(Rox_Love_VideoMaker_Save_Video.this,"File Deleted",Toast.LENGTH_SHORT).show();
                        }
                        onBackPressed();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        // An empty listener makes unt clickable, so it consumes taps instead of passing them to
        // the views behind it.
        unt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion the update loop has stopped. Clearing complete and calling
                // seekUpdation restarts it, and start() on a completed player plays from the
                // beginning.
                if (complete) {
                    complete = false;
                    seekUpdation();
                }

                if (mp.isPlaying()) {
                    mp.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    mp.start();
                    play_pause.setImageResource(R.drawable.pause);
                }
            }
        });

        setLayout();
    }

    // Sizes are scaled from a 1080x1920 reference layout
    void setLayout() {
        // On a 1440x2560 screen this gives 126x126 (1440*95/1080 and 2560*95/1920 both round down
        // to 126) with a 40-pixel left margin.
        back.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920) {{
            addRule(RelativeLayout.CENTER_VERTICAL);
            setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        }});

        share.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 294 / 1080, getResources().getDisplayMetrics().heightPixels * 249 / 1920) {{
            // The top margin also scales from the width, so it is 50 pixels on a 1080-wide screen
            // whatever the height.
            setMargins(getResources().getDisplayMetrics().widthPixels * 80 / 1080, getResources().getDisplayMetrics().widthPixels * 50 / 1080, getResources().getDisplayMetrics().widthPixels * 80 / 1080, 0);
        }});

        delete.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 294 / 1080, getResources().getDisplayMetrics().heightPixels * 249 / 1920) {{
            setMargins(getResources().getDisplayMetrics().widthPixels * 80 / 1080, getResources().getDisplayMetrics().widthPixels * 50 / 1080, getResources().getDisplayMetrics().widthPixels * 80 / 1080, 0);
        }});

        play_pause.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 75 / 1080, getResources().getDisplayMetrics().heightPixels * 75 / 1920) {{
            addRule(RelativeLayout.CENTER_IN_PARENT);
        }});

        // The bottom bar is 140 pixels tall at a height of 1920; a 2560-tall screen gives
        // 2560*140/1920 = 186.
        play_lay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 140 / 1920) {{
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }});

    }

    public void deleteTempVideos() {
        // Sweeps the same Video folder that new_url is in and removes every file with "temp"
        // anywhere in its name.
        File f = new File(getExternalFilesDir(null) + "/", getString(R.string.app_name) + "/Video");
        if (f.isDirectory()) {
            listFile = f.listFiles();

            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().contains("temp")) {
                    listFile[i].delete();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is made each time the surface is created; surfaceDestroyed releases the
        // old one. A failure in setDataSource or prepare is reported, and play is turned off.
        mp = new MediaPlayer();
        // The display is attached before prepare so that decoded frames render on this surface.
        mp.setDisplay(holder);
        try {
            mp.setDataSource(this, Uri.parse(new_url));
            mp.prepare();
            mp.start();

            int duration = mp.getDuration();

            // The seek bar maximum is the duration in milliseconds, the same unit
            // getCurrentPosition returns as progress.
            player_seek.setMax(duration);
            seekUpdation();

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    complete = true;
                    play_pause.setImageResource(R.drawable.play);
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Video can't be played", Toast.LENGTH_SHORT).show();
            play_pause.setEnabled(false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop is cancelled before release so that no queued seekUpdation call reaches a
        // released player.
        seekHandler.removeCallbacks(run);
        mp.release();
    }

    public void seekUpdation() {
        // Time labels are built as minutes plus leftover seconds: 125000 ms gives toMinutes 2 and
        // 125 - 120 = 5 seconds, shown as 02:05.
        int mediaDuration = mp.getDuration();
        int mediaPos = mp.getCurrentPosition();

        String endTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaDuration),
                TimeUnit.MILLISECONDS.toSeconds(mediaDuration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaDuration)));
        String startTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPos),
                TimeUnit.MILLISECONDS.toSeconds(mediaPos) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPos)));

        start_time.setText(startTime);
        end_time.setText(endTime);
        player_seek.setProgress(mp.getCurrentPosition());

        // Repeat this method after the above assigning values
        if (!complete) {
            // A 10 ms delay keeps the time label and seek bar close to the playback position.
            seekHandler.postDelayed(run, 10);
        } else {
            // Once playback is complete, both labels show the full length and the bar is filled to
            // its maximum.
            start_time.setText(endTime);
            end_time.setText(endTime);
            player_seek.setProgress(player_seek.getMax());

        }
    }

    /**
     * A single Runnable instance lets removeCallbacks(run) cancel exactly the posts that
     * seekUpdation queued.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };


    @Override
    public void onBackPressed() {
        // Stops the update loop and resets the player before the activity finishes.
        seekHandler.removeCallbacks(run);
        mp.reset();
        super.onBackPressed();
    }

    public static String formatDate(long timestamp) {
        // Uses the default locale and time zone. The output is day, month, four-digit year,
        // 24-hour hour, minute and second with no separators, giving the 14 digits used in the
        // file name.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "ddMMyyyyHHmmss");
        String date = sdf.format(new Date(timestamp));
        return date.toUpperCase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses playback when the activity leaves the foreground and switches the button to
            // the play icon.
            if (mp.isPlaying()) {
                mp.pause();
                play_pause.setImageResource(R.drawable.play);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // If the player is still running when the activity returns, it is paused and the
            // button shows play.
            if (mp.isPlaying()) {
                mp.pause();
                play_pause.setImageResource(R.drawable.play);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Admob banner
     */

    private void loadBanner() {
        // The ad is created in code and added to the container; its size must be set before
        // loadAd.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_save_video_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner takes its width in dp: 1080 pixels at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
