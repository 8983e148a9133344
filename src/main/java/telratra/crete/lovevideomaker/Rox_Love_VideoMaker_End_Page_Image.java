package telratra.crete.lovevideomaker;

import android.os.Bundle;

/**
 * The outro page: the intro page's screen over assets End/, with act 3, written as en.jpg.
 */
public class Rox_Love_VideoMaker_End_Page_Image extends Rox_Love_VideoMaker_Start_Page_Image {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isStart = false;
        super.onCreate(savedInstanceState);
    }
}
