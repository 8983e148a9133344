/*
 * Finds the finished videos in the app's Video folder and shows them in a list. getFromSdcard
 * refills the videos list in place and notifies the adapter, so this screen and the adapter always
 * hold the same list object. delete rescans the folder after a confirmed removal. share and
 * preview hand a file to other apps as a FileProvider content URI with read permission granted.
 */
package telratra.crete.lovevideomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import telratra.crete.lovevideomaker.adapter.Rox_Love_VideoMaker_MyWorkGalleryAdapter;

/**
 * Lists the videos saved under the app's Video folder, in name order, with delete, share and
 * preview for each.
 */
public class Rox_Love_VideoMaker_MyWork extends Activity {

    ListView list;
    TextView title;
    ImageView back;
    Typeface font1;
    /**
     * One list object for the life of the screen. The adapter holds it, so it must be cleared and
     * refilled, never replaced.
     */
    ArrayList<String> videos = new ArrayList<>();
    Rox_Love_VideoMaker_MyWorkGalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_mywork);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        list = findViewById(R.id.list);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adapter = new Rox_Love_VideoMaker_MyWorkGalleryAdapter(this, videos);
        list.setAdapter(adapter);
        // Runs after setAdapter because it ends with adapter.notifyDataSetChanged.
        getFromSdcard();

        // e.g. a 720x1280 screen gives a 63x63 px back button 20 px from the left. The anonymous
        // subclass only lets the rules be set inline.
        back.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920) {{
            addRule(RelativeLayout.CENTER_VERTICAL);
            setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        }});
    }

    /**
     * Reads again the saved videos (video_*.mp4 in the Video folder) into the adapter's list.
     */
    public void getFromSdcard() {
        videos.clear();
        // listFiles gives null when the Video folder does not exist yet, and the list then stays
        // empty.
        File[] listFile = new File(getExternalFilesDir(null) + "/", getString(R.string.app_name) + "/Video").listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (file.getName().startsWith("video_") && file.getName().endsWith(".mp4")) {
                    videos.add(file.getAbsolutePath());
                }
            }
        }
        // Plain string order of full paths. All the paths share one folder, so e.g. video_10.mp4
        // sorts before video_9.mp4.
        Collections.sort(videos);
        adapter.notifyDataSetChanged();
    }

    public void delete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Delete !");
        builder.setMessage("Are you sure to delete Video??");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The toast appears only when delete reports success, but the list is rescanned
                // either way.
                if (new File(videos.get(position)).delete()) {
                    Toast.makeText(Rox_Love_VideoMaker_MyWork.this, "File Deleted", Toast.LENGTH_SHORT).show();
                }
                getFromSdcard();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    public void share(int position) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri(position));
        // The read grant lets the receiving app open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Video"));
    }

    public void preview(int position) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri(position), "video/*");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(view);
    }

    // A content URI from the app's FileProvider, which other apps can read with the granted permission.
    Uri uri(int position) {
        // The authority is the package name plus .fileprovider and must match the provider
        // declared for the app. The file must sit under a path that the provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videos.get(position)));
    }
}
