/*
 * Lets the user choose where the song at Rox_Love_VideoMaker_Utils.music_url should start. The
 * song plays on a loop from the moment the screen opens. The seek bar spans its length in
 * milliseconds, and dragging it both moves playback and sets the cut point. Done passes that point
 * in seconds to FFmpeg with stream copy, and music_url is replaced only when FFmpeg succeeds. The
 * player is paused in onPause and released in onDestroy.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Plays the song in Rox_Love_VideoMaker_Utils.music_url and lets the user pick where it starts
 * with the seek bar. Done cuts it from there to the end into the app folder, points music_url at
 * the cut file and returns RESULT_OK; back returns with no result.
 */
public class Rox_Love_VideoMaker_MusicEdit extends Activity {

    ImageView back, done, play_pause;
    TextView title, song_title, start_time, end_time;
    SeekBar music_seek;
    Typeface font1;
    /**
     * Created in onCreate and released only in onDestroy. Every listener uses it directly.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_music_edit);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        play_pause = findViewById(R.id.play_pause);
        title = findViewById(R.id.title);
        song_title = findViewById(R.id.song_title);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        music_seek = findViewById(R.id.music_seek);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        song_title.setTypeface(font1);
        song_title.setText(new File(Rox_Love_VideoMaker_Utils.music_url).getName());

        mp = new MediaPlayer();
        // prepare is synchronous, so start and getDuration can follow it at once. If the source
        // cannot be opened, the seek bar max and end time keep their layout defaults.
        try {
            mp.setDataSource(this, Uri.parse(Rox_Love_VideoMaker_Utils.music_url));
            mp.prepare();
            mp.setLooping(true);
            mp.start();
            music_seek.setMax(mp.getDuration());
            end_time.setText(format(mp.getDuration()));
        } catch (Exception e) {
            e.toString();
        }

        // The seek bar picks the start in milliseconds; the song is played from there.
        music_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser limits seeking to real drags, so a setProgress call in code updates the
                // label without moving playback.
                start_time.setText(format(progress));
                if (fromUser) {
                    mp.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action a tap will take next: play while paused, pause while
                // playing.
                if (mp.isPlaying()) {
                    mp.pause();
                    play_pause.setImageResource(R.drawable.play);
                } else {
                    mp.start();
                    play_pause.setImageResource(R.drawable.pause);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed name means each cut replaces the last one, and -y lets FFmpeg overwrite
                // it without asking.
                String out = getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/music_cut.mp3";
                new File(out).getParentFile().mkdirs();
                // -ss before -i seeks the input, so the output starts at the chosen point, e.g.
                // progress 45500 becomes "45.5". With -c copy the audio is copied, not re-encoded.
                // execute returns when FFmpeg finishes, with 0 for success.
                int result = FFmpeg.execute(new String[]{"-y", "-ss", (music_seek.getProgress() / 1000f) + "", "-i", Rox_Love_VideoMaker_Utils.music_url, "-c", "copy", out});
                if (result != 0) {
                    Toast.makeText(Rox_Love_VideoMaker_MusicEdit.this, "Music could not be cut", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Changed only after a successful cut. A failure leaves the original song selected
                // and the screen open.
                Rox_Love_VideoMaker_Utils.music_url = out;
                setResult(RESULT_OK);
                finish();
            }
        });

        setLayout();
    }

    // Sizes are scaled from a 1080x1920 reference.
    void setLayout() {
        // e.g. a 720x1280 screen gives 63x63 px back and done buttons, each 20 px in from its
        // edge.
        RelativeLayout.LayoutParams lbtns = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        lbtns.addRule(RelativeLayout.CENTER_VERTICAL);
        lbtns.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        back.setLayoutParams(lbtns);

        RelativeLayout.LayoutParams lbtns1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920);
        lbtns1.addRule(RelativeLayout.CENTER_VERTICAL);
        lbtns1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lbtns1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0);
        done.setLayoutParams(lbtns1);

        // Both sides come from the screen width, so the button stays square, e.g. 100 px on a 720
        // px wide screen.
        RelativeLayout.LayoutParams lplay = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, getResources().getDisplayMetrics().widthPixels * 150 / 1080);
        lplay.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(lplay);
    }

    // mm:ss, e.g. 125000 ms gives "02:05".
    String format(int ms) {
        // Minutes are not capped, e.g. 3723000 ms gives "62:03".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(ms), TimeUnit.MILLISECONDS.toSeconds(ms) % 60);
    }

    @Override
    protected void onPause() {
        // Stops the song from playing behind other screens and resets the icon so it matches on
        // return.
        if (mp.isPlaying()) {
            mp.pause();
            play_pause.setImageResource(R.drawable.play);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the native player. mp must not be used after this.
        mp.release();
        super.onDestroy();
    }
}
