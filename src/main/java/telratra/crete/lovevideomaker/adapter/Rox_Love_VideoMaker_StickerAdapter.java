/*
 * Shows a grid of sticker images read from an asset folder, with stickers holding file names
 * relative to that folder. getView sizes a background and a smaller centered image from the screen
 * scaled against 1080x1920. It then opens the asset at folder/name, decodes it into a Drawable and
 * closes the stream. Decoding runs on every bind on the calling thread, with no caching between
 * calls.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import telratra.crete.lovevideomaker.R;

public class Rox_Love_VideoMaker_StickerAdapter extends BaseAdapter {


    private Context mContext;
    private String[] stickers;
    String folder;
    LayoutInflater inflater = null;
    /**
     * These two fields are scratch space for getView and are overwritten on each call.
     */
    Drawable d;
    InputStream inputStream;

    public Rox_Love_VideoMaker_StickerAdapter(Context c, String[] thumbs, String folder) {
        mContext = c;
        stickers = thumbs;
        this.folder = folder;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null)
            v = inflater.inflate(R.layout.rox_love_videomaker_sticker_adapter, null);

        ImageView sticker_img = v.findViewById(R.id.img);
        ImageView bg = v.findViewById(R.id.bg_img);

        RelativeLayout.LayoutParams relativeparam = new RelativeLayout.LayoutParams(331 * mContext.getResources().getDisplayMetrics().widthPixels / 1080, 331 * mContext.getResources().getDisplayMetrics().heightPixels / 1920);
        bg.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(300 * mContext.getResources().getDisplayMetrics().widthPixels / 1080, 300 * mContext.getResources().getDisplayMetrics().heightPixels / 1920);
        relativeparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeparam.setMargins(0, 10 * mContext.getResources().getDisplayMetrics().heightPixels / 1920, 0, 0);
        sticker_img.setLayoutParams(relativeparam);


        try {
            // With folder "sticker" and name "a.png", this opens the asset "sticker/a.png". A
            // failure is only logged.
            inputStream = mContext.getAssets().open(folder + "/" + stickers[position]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoding reads the whole stream into a Drawable before the stream is closed below.
        d = Drawable.createFromStream(inputStream, null);
        try {
            // Closing releases the asset stream after decoding, and any failure is only logged.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sticker_img.setImageDrawable(d);

        return v;
    }

}
