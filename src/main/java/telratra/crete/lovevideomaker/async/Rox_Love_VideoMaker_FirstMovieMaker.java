package telratra.crete.lovevideomaker.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Arrange_Image;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Video_Edit;

/**
 * Makes Video/temp.mp4 from the temp folder's d<n>.jpg and opens the video edit screen. Started
 * from a background thread, so onPreExecute is left alone.
 */
public class Rox_Love_VideoMaker_FirstMovieMaker extends AsyncTask<String, String, Integer> {
    Activity activity;
    String rate;

    public Rox_Love_VideoMaker_FirstMovieMaker(Activity activity, String rate) {
        this.activity = activity;
        this.rate = rate;
    }

    /** Returns the path of a file in the app's Video folder, making the folder. */
    static String videoFile(Context context, String name) {
        File dir = new File(context.getExternalFilesDir(null) + "/" + context.getString(R.string.app_name) + "/Video");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Encodes d0.jpg (the intro, when there is one) or d1.jpg onwards, up to the first missing
     * number, at rate pictures a second into output. Returns FFmpeg's exit code (0 = success).
     */
    static int makeMovie(Context context, String rate, String output) {
        String temp = context.getExternalFilesDir(null) + "/" + context.getString(R.string.app_name) + "/" + context.getString(R.string.temp_folder);
        return FFmpeg.execute(new String[]{"-y", "-framerate", rate, "-start_number", new File(temp, "d0.jpg").exists() ? "0" : "1",
                "-i", temp + "/d%d.jpg", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", output});
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return makeMovie(activity, rate, videoFile(activity, "temp.mp4"));
    }

    @Override
    protected void onPostExecute(Integer result) {
        Rox_Love_VideoMaker_Arrange_Image.progress.dismiss();
        if (result != 0) {
            Toast.makeText(activity, "Video could not be created", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(new Intent(activity, Rox_Love_VideoMaker_Video_Edit.class));
    }
}
