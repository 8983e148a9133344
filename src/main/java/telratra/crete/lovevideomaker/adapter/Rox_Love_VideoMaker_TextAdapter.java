/*
 * Lists font samples, one row per font file name under the assets "fonts" folder, with each row's
 * text view drawn in that typeface. The text itself comes from the row layout, and only the
 * typeface changes per position.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import telratra.crete.lovevideomaker.R;

public class Rox_Love_VideoMaker_TextAdapter extends BaseAdapter {


    private Context mContext;
    private String[] fonts;

    LayoutInflater inflater = null;
    Typeface custom_font;

    public Rox_Love_VideoMaker_TextAdapter(Context c, String[] fonts) {
        mContext = c;
        this.fonts = fonts;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return fonts.length;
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
            v = inflater.inflate(R.layout.rox_love_videomaker_text_adapter, null);

        TextView font_text = v.findViewById(R.id.t);

        // A new Typeface is created from "fonts/" plus the name on every bind, replacing the field
        // each time. A name missing from assets makes createFromAsset throw.
        custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fonts[position]);
        font_text.setTypeface(custom_font);


        return v;
    }

}
