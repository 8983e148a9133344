/*
 * Rebuilds the same temp.mp4 that the first movie step writes, now at the new rate. The preview is
 * pointed at the file only when FFmpeg returns 0.
 */
package telratra.crete.lovevideomaker.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Video_Edit;

/**
 * Remakes Video/temp.mp4 at the new rate and hands it to the video edit screen's preview.
 */
public class Rox_Love_VideoMaker_SetFrameRate extends AsyncTask<String, String, Integer> {
    Activity activity;
    String rate;
    String path;

    public Rox_Love_VideoMaker_SetFrameRate(Activity activity, String rate) {
        this.activity = activity;
        this.rate = rate;
        // Same Video/temp.mp4 path as the first build, so each speed change overwrites that file.
        path = Rox_Love_VideoMaker_FirstMovieMaker.videoFile(activity, "temp.mp4");
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return Rox_Love_VideoMaker_FirstMovieMaker.makeMovie(activity, rate, path);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0) {
            Toast.makeText(activity, "Speed could not be changed", Toast.LENGTH_SHORT).show();
        } else {
            ((Rox_Love_VideoMaker_Video_Edit) activity).setVideo(path);
        }
        // Dismissed after either outcome; on failure setVideo is never called.
        Rox_Love_VideoMaker_Video_Edit.progress.dismiss();
    }
}
