package telratra.crete.lovevideomaker.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Save_Video;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Utils;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Video_Edit;

/**
 * Makes Video/temp_edit.mp4 from the composited pictures. Without music it is the result and the
 * saved-video screen opens; with music the video edit screen's addMusic puts the song under it.
 * Started from a background thread, so onPreExecute is left alone.
 */
public class Rox_Love_VideoMaker_EditedMovieMaker extends AsyncTask<String, String, Integer> {
    Activity activity;
    String rate;
    String musicPath;
    String output;

    public Rox_Love_VideoMaker_EditedMovieMaker(Activity activity, String rate, String musicPath) {
        this.activity = activity;
        this.rate = rate;
        this.musicPath = musicPath;
        output = Rox_Love_VideoMaker_FirstMovieMaker.videoFile(activity, "temp_edit.mp4");
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return Rox_Love_VideoMaker_FirstMovieMaker.makeMovie(activity, rate, output);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result != 0) {
            Toast.makeText(activity, "Video could not be created", Toast.LENGTH_SHORT).show();
            Rox_Love_VideoMaker_Video_Edit.progress.dismiss();
        } else if (musicPath.isEmpty()) {
            Rox_Love_VideoMaker_Utils.video_url = output;
            Rox_Love_VideoMaker_Video_Edit.progress.dismiss();
            activity.startActivity(new Intent(activity, Rox_Love_VideoMaker_Save_Video.class));
            activity.finish();
        } else {
            ((Rox_Love_VideoMaker_Video_Edit) activity).addMusic(output);
        }
    }
}
