/*
 * Runs on the background thread, and its exit code returns to the main thread. There the video
 * edit screen's shared progress dialog is closed, so that dialog must exist before the task
 * starts. On success the output path is recorded as the shared video path.
 */
package telratra.crete.lovevideomaker.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;

import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Save_Video;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Utils;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Video_Edit;

/**
 * Puts the music under the video, each from its start for its length in seconds, into output,
 * then opens the saved-video screen with it.
 */
public class Rox_Love_VideoMaker_AddMusic extends AsyncTask<String, String, Integer> {
    Activity activity;
    String[] command;
    String output;

    public Rox_Love_VideoMaker_AddMusic(Activity activity, String videoStart, String videoLength, String video, String musicStart, String music, String musicLength, String output) {
        this.activity = activity;
        this.output = output;
        // "-ss" and "-t" placed before each "-i" trim that input. For example, start 0 and length
        // 12 with music start 30 take video seconds 0–12 and music seconds 30–42. "-map 0:v" and
        // "-map 1:a" keep only the first input's picture and the second input's sound. The video
        // is copied without re-encoding, and the audio is encoded as AAC.
        command = new String[]{"-y", "-ss", videoStart, "-t", videoLength, "-i", video, "-ss", musicStart, "-t", musicLength, "-i", music,
                "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", output};
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return FFmpeg.execute(command);
    }

    @Override
    protected void onPostExecute(Integer result) {
        Rox_Love_VideoMaker_Video_Edit.progress.dismiss();
        if (result != 0) {
            Toast.makeText(activity, "Music could not be added", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the next screen starts, so the path is in place when it opens; finish then
        // takes the edit screen off the back stack.
        Rox_Love_VideoMaker_Utils.video_url = output;
        activity.startActivity(new Intent(activity, Rox_Love_VideoMaker_Save_Video.class));
        activity.finish();
    }
}
