/*
 * Entry screen for making or viewing videos. On Android 6 and later it asks for storage and media
 * permissions as soon as it is created. It then wires two buttons, one to the gallery folder
 * picker and one to the saved-video list, and setLayout sizes them from the screen.
 */
package telratra.crete.lovevideomaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telratra.crete.lovevideomaker.gallery.Rox_Love_VideoMaker_FolderActivity;

/**
 * Main screen: one button starts a new video from the gallery folders, one opens My Work.
 */
public class Rox_Love_VideoMaker_MainActivity extends Activity {

    ImageView start, mywork;
    TextView title;
    Typeface font1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The gallery and the song list read the device's storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asked again each time the screen is created. Request code 1 is not read anywhere in
            // this class, so the screen opens whatever is granted. Below Android 6 nothing is
            // asked at runtime.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}, 1);
        }

        title = findViewById(R.id.title);
        start = findViewById(R.id.start);
        mywork = findViewById(R.id.mywork);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_FolderActivity.class));
            }
        });

        mywork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Rox_Love_VideoMaker_MyWork.class));
            }
        });

        setLayout();
    }

    // Sizes are scaled from a 1080x1920 reference layout
    void setLayout() {
        // e.g. a 720x1280 screen gives 466x133 px buttons with a 40 px top margin. Both buttons
        // share one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 700 / 1080, getResources().getDisplayMetrics().heightPixels * 200 / 1920);
        params.setMargins(0, getResources().getDisplayMetrics().heightPixels * 60 / 1920, 0, 0);
        start.setLayoutParams(params);
        mywork.setLayoutParams(params);
    }
}
