/*
 * Runs end-to-end tests of the video edit and save screens under Robolectric, with the host's
 * ffmpeg and ffprobe programs. setUp writes five square slides (d0 to d4), start.jpg and en.jpg
 * into the work folder. It makes a 6 s sine-wave mp3 with ffmpeg and registers durations for the
 * song and the preview with ShadowMediaPlayer. It then points the earlier screens' static
 * mActivity fields at a plain activity and opens Rox_Love_VideoMaker_Video_Edit, calling
 * surfaceCreated by hand. Tests press buttons with click and clickItem, wait with idle or
 * ArrangeJobTest.await, and read the output files with probe and ArrangeJobTest.frames.
 */
package telratra.crete.lovevideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import com.google.common.io.ByteStreams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_FolderActivity;
import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_PhotosActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoEditJobTest {
    /**
     * song is the input mp3; preview is the Video/temp.mp4 that the edit screen makes for each
     * speed.
     */
    File song, preview;
    Rox_Love_VideoMaker_Video_Edit ve;

    /** As Arrange leaves it: intro d0, photos d1..d3, outro d4 in T; a song on the device; the earlier screens open. */
    @Before
    public void setUp() throws Exception {
        File t = ArrangeJobTest.temp();
        // The slides are square, with the display width in pixels as their side.
        int side = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The intro and outro slides are white and the photos green, blue and green; the frames
        // check later expects W at both ends and R between.
        int[] colours = {Color.WHITE, Color.GREEN, Color.BLUE, Color.GREEN, Color.WHITE};
        for (int i = 0; i < colours.length; i++) {
            ArrangeJobTest.jpeg(new File(t, "d" + i + ".jpg"), side, side, colours[i]);
        }
        ArrangeJobTest.jpeg(new File(t, "start.jpg"), 10, 10, Color.WHITE);
        ArrangeJobTest.jpeg(new File(t, "en.jpg"), 10, 10, Color.WHITE);
        // The name has a space and small letters, which the search check relies on when it matches
        // "LOVE".
        song = new File(Environment.getExternalStorageDirectory(), "Music/love song.mp3");
        song.getParentFile().mkdirs();
        // The output format follows the .mp3 extension. inheritIO sends ffmpeg's errors to the
        // test output, and waitFor blocks until the file is complete.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=6", song.getPath()).inheritIO().start().waitFor();
        // 6000 ms matches the 6 s sine, since ShadowMediaPlayer decodes nothing and takes
        // durations only from registered info.
        register(song, 6000);
        preview = new File(t.getParentFile(), "Video/temp.mp4");
        // 2500 ms is five slides at two a second, the starting x2 speed: 5 / 2 = 2.5 s.
        register(preview, 2500);

        Activity earlier = Robolectric.buildActivity(Activity.class).get();
        Rox_Love_VideoMaker_Arrange_Image.mActivity = Rox_Love_VideoMaker_Edit.mActivity = earlier;
        // These statics hold the earlier screens as Arrange would leave them; without this they
        // would be null.
        Rox_Love_VideoMaker_FolderActivity.mActivity = Rox_Love_VideoMaker_PhotosActivity.mActivity = earlier;
        Rox_Love_VideoMaker_Utils.photos = new ArrayList<>();
        ve = Robolectric.buildActivity(Rox_Love_VideoMaker_Video_Edit.class).setup().get();
        // The test calls surfaceCreated directly because the SurfaceView's callbacks are not fired
        // here, so the player and seek loop would not start.
        ve.surfaceCreated(((SurfaceView) ve.findViewById(R.id.bg_video)).getHolder());
        idle(1000);
    }

    static void register(File f, int ms) {
        // The key is built from Uri.parse(path), so it must match the data source the app sets;
        // ShadowMediaPlayer fails setDataSource for a source it has no info for. The 0 is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(f.getPath())),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every message due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String probe(File f, String entries) throws Exception {
        // -count_frames decodes the stream so nb_read_frames is filled in, and csv=p=0 prints bare
        // comma-separated values. Lines are joined with spaces, so two streams read
        // "video,1.250000 audio,1.250000".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries", entries, "-of", "csv=p=0", f.getPath()).start();
        String out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining(" "));
        p.waitFor();
        return out.trim();
    }

    void click(int id) {
        ve.findViewById(id).performClick();
        idle(200);
    }

    void clickItem(int list, int position) {
        // The frame or effect panel is opened first so its list has view holders; any list other
        // than frame_list is treated as the effect list.
        click(list == R.id.frame_list ? R.id.frame_btn : R.id.effect_btn);
        ((RecyclerView) ve.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    int songsShown() {
        return ((ListView) ve.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void framedVideoWithACutSongIsSavedAndCanBeDeleted() throws Exception {
        ArrangeJobTest.await(() -> ((ListView) ve.findViewById(R.id.list)).getAdapter() != null);
        // One song: the mp3 written in setUp.
        assertEquals(1, songsShown());
        EditText search = ve.findViewById(R.id.search);
        search.setText("xyz");
        assertEquals(0, songsShown());
        // "xyz" hides the song and "LOVE" shows it again although the name is in small letters, so
        // the filter ignores case.
        search.setText("LOVE");
        assertEquals(1, songsShown());

        ((ListView) ve.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(ve).getNextStartedActivity();
        Rox_Love_VideoMaker_MusicEdit edit = Robolectric.buildActivity(Rox_Love_VideoMaker_MusicEdit.class, pick).setup().get();
        ((SeekBar) edit.findViewById(R.id.music_seek)).setProgress(2000);
        edit.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        File cut = new File(Rox_Love_VideoMaker_Utils.music_url);
        assertEquals(4.0, Double.parseDouble(probe(cut, "format=duration")), 0.2);
        // The cut file is registered before the result goes back, so the edit screen's player can
        // prepare it.
        register(cut, 4000);
        shadowOf(ve).receiveResult(pick, Activity.RESULT_OK, null);

        // x4: five pictures at 4 a second.
        register(preview, 1250);
        click(R.id.x4img);
        ArrangeJobTest.await(() -> !Rox_Love_VideoMaker_Video_Edit.progress.isShowing());
        assertEquals("5", probe(preview, "stream=nb_read_frames"));
        assertEquals(1.25, Double.parseDouble(probe(preview, "format=duration")), 0.01);

        clickItem(R.id.frame_list, 1);
        clickItem(R.id.effect_list, 1);
        click(R.id.sticker_btn);
        // The sticker picker is not run; the test sets the static bitmap it would leave and
        // returns RESULT_OK.
        Rox_Love_VideoMaker_Video_Edit.stickBit = BitmapFactory.decodeStream(ve.getAssets().open("sticker/heart.png"));
        shadowOf(ve).receiveResult(shadowOf(ve).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(R.id.done);
        Intent saved = ArrangeJobTest.awaitStarted(ve);
        assertEquals(Rox_Love_VideoMaker_Save_Video.class.getName(), saved.getComponent().getClassName());
        File made = new File(Rox_Love_VideoMaker_Utils.video_url);
        // Both streams last 1.25 s, so the 4 s cut song is trimmed to the video's length.
        assertEquals("video,1.250000 audio,1.250000", probe(made, "stream=codec_type,duration"));
        // The pink frame on every photo's corner, none on the intro and outro (the effect would tint them too).
        assertEquals("WRRRW", ArrangeJobTest.frames(made, "4:4"));

        Rox_Love_VideoMaker_Save_Video sv = Robolectric.buildActivity(Rox_Love_VideoMaker_Save_Video.class, saved).setup().get();
        File[] kept = made.getParentFile().listFiles();
        // Exactly one file must remain in the folder once the save screen starts, named video_
        // followed by 14 digits.
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName(), kept[0].getName().matches("video_\\d{14}\\.mp4"));
        sv.surfaceCreated(((SurfaceView) sv.findViewById(R.id.bg_video)).getHolder());
        // Same reason as in MyWorkJobTest: a root cached by an earlier test would break the share
        // URI.
        MyWorkJobTest.forgetFileProviderRoots();
        sv.findViewById(R.id.share).performClick();
        Intent share = shadowOf(sv).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(Files.readAllBytes(kept[0].toPath()), ByteStreams.toByteArray(sv.getContentResolver().openInputStream(shared)));
        sv.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion that the dialog button posted before the file is checked.
        idle(0);
        assertFalse(kept[0].exists());
    }

    @Test
    public void withoutASongTheSavedVideoHasNoSound() throws Exception {
        click(R.id.done);
        assertEquals(Rox_Love_VideoMaker_Save_Video.class.getName(), ArrangeJobTest.awaitStarted(ve).getComponent().getClassName());
        // With no song picked, the output has a video stream only.
        assertEquals("video", probe(new File(Rox_Love_VideoMaker_Utils.video_url), "stream=codec_type"));
        assertTrue(ve.isFinishing());
    }

    @Test
    public void theSpeedIsRemadeOnlyWhenItChanges() throws Exception {
        click(R.id.x2img);
        // x2 is the starting speed, so no progress dialog appears and no preview file is written.
        assertFalse(Rox_Love_VideoMaker_Video_Edit.progress.isShowing());
        assertFalse(preview.exists());
        click(R.id.x8img);
        ArrangeJobTest.await(() -> !Rox_Love_VideoMaker_Video_Edit.progress.isShowing());
        // 5 slides / 8 a second = 0.625 s.
        assertEquals(0.625, Double.parseDouble(probe(preview, "format=duration")), 0.01);
    }

    @Test
    public void playersGoWithTheSurfaceAndTheSeekLoopStopsOnBack() throws Exception {
        SurfaceHolder holder = ((SurfaceView) ve.findViewById(R.id.bg_video)).getHolder();
        MediaPlayer old = Rox_Love_VideoMaker_Video_Edit.mp;
        ve.surfaceDestroyed(holder);
        // Destroying the surface must release the player (END) and remove the seek runnable; a new
        // surface posts it again, and back removes it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertFalse(ve.seekHandler.hasCallbacks(ve.run));
        ve.surfaceCreated(holder);
        assertTrue(ve.seekHandler.hasCallbacks(ve.run));
        ve.onBackPressed();
        assertFalse(ve.seekHandler.hasCallbacks(ve.run));

        // Every source now reports 2000 ms, so the empty made.mp4 needs no registration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        File made = new File(preview.getParentFile(), "made.mp4");
        made.getParentFile().mkdirs();
        made.createNewFile();
        Rox_Love_VideoMaker_Utils.video_url = made.getPath();
        Rox_Love_VideoMaker_Save_Video sv = Robolectric.buildActivity(Rox_Love_VideoMaker_Save_Video.class).setup().get();
        holder = ((SurfaceView) sv.findViewById(R.id.bg_video)).getHolder();
        sv.surfaceCreated(holder);
        // mp is private in Save_Video, so reflection reads it.
        Field mp = Rox_Love_VideoMaker_Save_Video.class.getDeclaredField("mp");
        mp.setAccessible(true);
        old = (MediaPlayer) mp.get(sv);
        sv.surfaceDestroyed(holder);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        assertFalse(sv.seekHandler.hasCallbacks(sv.run));
        sv.surfaceCreated(holder);
        assertTrue(sv.seekHandler.hasCallbacks(sv.run));
        sv.onBackPressed();
        assertFalse(sv.seekHandler.hasCallbacks(sv.run));
    }

    @Test
    public void songsSortDigitsThenCapitalsThenSmallLettersShorterFirst() {
        List<Rox_Love_VideoMaker_Songs> songs = new ArrayList<>();
        for (String title : new String[]{"b", "Zed", "abc", "1x", "Love2", "Love"}) {
            songs.add(new Rox_Love_VideoMaker_Songs(title, title));
        }
        // NameASS is an inner class, so it needs the activity instance; the expected order matches
        // String.compareTo's UTF-16 order.
        Collections.sort(songs, ve.new NameASS());
        List<String> titles = new ArrayList<>();
        for (Rox_Love_VideoMaker_Songs s : songs) {
            titles.add(s.getTitle());
        }
        assertEquals(Arrays.asList("1x", "Love", "Love2", "Zed", "abc", "b"), titles);
    }
}
