/*
 * Lists song entries by title and filters them by typed text. The constructor keeps the caller's
 * list as the displayed list and copies its contents into a second list that serves as the
 * unfiltered master. filter() clears the displayed list and refills it from the master. Because
 * the displayed list is the caller's own, filtering also changes that list. Rows are sized from
 * the screen scaled against 1080x1920, and titles use a font loaded once from assets.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Songs;

public class Rox_Love_VideoMaker_SongAdapter extends BaseAdapter {
    Context mContext;


    LayoutInflater inflater = null;
    private ArrayList<Rox_Love_VideoMaker_Songs> title;
    /**
     * This is a snapshot taken at construction. Entries added to the caller's list later are
     * missing from it, so the next filter call drops them.
     */
    private ArrayList<Rox_Love_VideoMaker_Songs> list;
    Typeface font;


    public Rox_Love_VideoMaker_SongAdapter(Context c, ArrayList<Rox_Love_VideoMaker_Songs> title) {
        mContext = c;
        this.title = title;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<Rox_Love_VideoMaker_Songs>();
        list.addAll(title);
        // The font is loaded once here rather than per row. createFromAsset throws if the asset is
        // missing.
        font = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Light_0.otf");
    }

    @Override
    public int getCount() {
        return title.size();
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
            v = inflater.inflate(R.layout.rox_love_videomaker_song_adapter, null);

        RelativeLayout mainlay = v.findViewById(R.id.mainLay);
        // The margin is derived from the width and used as the row's top and right margin, for
        // example 30 px on a 1080-wide screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 175 * mContext.getResources().getDisplayMetrics().heightPixels / 1920);
        int margin = 30 * mContext.getResources().getDisplayMetrics().widthPixels / 1080;
        params.setMargins(0, margin, margin, 0);
        mainlay.setLayoutParams(params);

        TextView listText = v.findViewById(R.id.listtext);
        ImageView thumbImage = v.findViewById(R.id.thumb_img);
        ImageView arrow = v.findViewById(R.id.arrow);

        RelativeLayout.LayoutParams relativeparam = new RelativeLayout.LayoutParams(152 * mContext.getResources().getDisplayMetrics().widthPixels / 1080, 142 * mContext.getResources().getDisplayMetrics().heightPixels / 1920);
        relativeparam.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeparam.setMargins(margin, 0, 0, 0);
        thumbImage.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(25 * mContext.getResources().getDisplayMetrics().widthPixels / 1080, 46 * mContext.getResources().getDisplayMetrics().heightPixels / 1920);
        relativeparam.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeparam.setMargins(margin, 0, margin, 0);
        arrow.setLayoutParams(relativeparam);

        // The title is read from the displayed list, so positions index the filtered results.
        listText.setText(title.get(position).getTitle());
        listText.setTypeface(font);

        return v;
    }

    /**
     * Matching is a case-insensitive substring test in the default locale. For example, "LO"
     * becomes "lo" and keeps "Love Song" but not "Happy". An empty string restores every master
     * entry, and null throws.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        title.clear();
        if (charText.length() == 0) {
            title.addAll(list);
        } else {
            for (Rox_Love_VideoMaker_Songs wp : list) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    title.add(wp);
                }
            }
        }
        // This makes the list re-read getCount and redraw with the filtered contents.
        notifyDataSetChanged();
    }

}
