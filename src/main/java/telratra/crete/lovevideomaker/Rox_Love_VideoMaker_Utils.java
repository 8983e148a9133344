package telratra.crete.lovevideomaker;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Comparator;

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

    // Orders the temp folder's numbered files (zim<n>, d<n>) by number: zim10 after zim9.
    public static final Comparator<String> BY_NUMBER = (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
