/*
 * A non-cancelable dialog covers a background walk of external storage. When the walk ends on the
 * main thread, the static al_images is replaced and the list rows are built from it in the same
 * order. That shared order lets a row's position serve as the index handed to the photos screen.
 */
package telratra.crete.lovevideomaker.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import telratra.crete.lovevideomaker.R;

/**
 * Lists the folders on the device's storage that hold images (.jpg, .jpeg, .png), with the number
 * of images in each. A folder opens Rox_Love_VideoMaker_PhotosActivity with its index in al_images.
 */
public class Rox_Love_VideoMaker_FolderActivity extends Activity {

    /**
     * Static, so the photos screen can read the folders by the index this screen passes.
     */
    public static ArrayList<Model_images> al_images = new ArrayList<>();
    public static Activity mActivity;

    ListView list;
    TextView title;
    ImageView back;
    Typeface font1;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_love_videomaker_folder);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;

        list = findViewById(R.id.list);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        font1 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular_0.otf");
        title.setTypeface(font1);
        title.setTextSize(18);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), Rox_Love_VideoMaker_PhotosActivity.class);
                // This index matches al_images only because the rows are built from al_images in
                // order in onPostExecute.
                intent.putExtra("value", position);
                startActivity(intent);
            }
        });

        // Sized from the screen: 95/1080 of its width and 95/1920 of its height, with a 30/1080
        // left margin. On 720×1280 that gives 63×63 px and a 20 px margin.
        back.setLayoutParams(new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 95 / 1080, getResources().getDisplayMetrics().heightPixels * 95 / 1920) {{
            addRule(RelativeLayout.CENTER_VERTICAL);
            setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        }});

        // Not cancelable, so the screen stays blocked until onPostExecute dismisses the dialog.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        progress.show();
        new FolderFinder().execute();
    }

    class FolderFinder extends AsyncTask<String, String, ArrayList<Model_images>> {

        @Override
        protected ArrayList<Model_images> doInBackground(String... params) {
            ArrayList<Model_images> folders = new ArrayList<>();
            // The walk starts at the root of external storage and can take a while on a full
            // device.
            checkDirectory(Environment.getExternalStorageDirectory(), folders);
            return folders;
        }

        @Override
        protected void onPostExecute(ArrayList<Model_images> folders) {
            // Cleared first because the static list outlives this activity; without it, reopening
            // the screen would append duplicates.
            al_images.clear();
            al_images.addAll(folders);
            ArrayList<Map<String, String>> rows = new ArrayList<>();
            for (Model_images folder : al_images) {
                Map<String, String> row = new HashMap<>();
                row.put("name", folder.getStr_folder());
                // Shown as, for example, "(12)" for a folder holding twelve images.
                row.put("count", "(" + folder.getAl_imagepath().size() + ")");
                rows.add(row);
            }
            list.setAdapter(new SimpleAdapter(Rox_Love_VideoMaker_FolderActivity.this, rows, R.layout.rox_love_videomaker_folder_adapter,
                    new String[]{"name", "count"}, new int[]{R.id.folder_name, R.id.folder_count}));
            progress.dismiss();
        }
    }

    /**
     * Depth-first walk of every folder below the given one, hidden ones aside; each folder holding
     * images becomes one Model_images.
     */
    void checkDirectory(File dir, ArrayList<Model_images> folders) {
        File[] listFile = dir.listFiles();
        // listFiles returns null for a file that cannot be listed, so such a folder is skipped
        // instead of failing.
        if (listFile == null) {
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        for (File file : listFile) {
            // Lower-cased so names such as "IMG.JPG" match the extension tests.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // Hidden folders, such as the app's own work folders, are not galleries.
                if (!name.startsWith(".")) {
                    checkDirectory(file, folders);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
        if (!images.isEmpty()) {
            // Only the images directly inside dir count. Subfolders are added first during the
            // loop, so nested folders come before their parent, and two folders with the same last
            // name show the same label.
            folders.add(new Model_images(dir.getName(), images));
        }
    }
}
