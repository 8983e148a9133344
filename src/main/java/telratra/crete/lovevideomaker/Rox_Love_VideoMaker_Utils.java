package telratra.crete.lovevideomaker;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * State shared between the screens: the picked photo paths, the photo the crop screen opens, the
 * rendered video and the chosen music.
 */
public class Rox_Love_VideoMaker_Utils {
    public static int checkAds;
    public static Uri uri;
    public static String video_url;
    public static String music_url;
    public static ArrayList<String> photos = new ArrayList<>();

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
