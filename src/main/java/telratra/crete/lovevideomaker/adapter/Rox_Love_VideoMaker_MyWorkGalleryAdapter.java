/*
 * Shows a list of saved work file paths, one row per path, with a Glide-loaded thumbnail and
 * delete, share and preview buttons. getView inflates or reuses a row and sizes every child from
 * the screen pixels scaled against a 1080x1920 reference. It then loads the path at that position
 * and wires the buttons. Every click is forwarded to the context cast to
 * Rox_Love_VideoMaker_MyWork, so the adapter must be built with that activity as its context or a
 * click throws ClassCastException. The count follows the caller's list, which is held by
 * reference.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_MyWork;
import com.makeramen.roundedimageview.RoundedImageView;

public class Rox_Love_VideoMaker_MyWorkGalleryAdapter extends BaseAdapter {


    private Context mContext;
    private ArrayList<String> image;

    LayoutInflater inflater = null;

    public Rox_Love_VideoMaker_MyWorkGalleryAdapter(Context c, ArrayList<String> thumbs) {
        mContext = c;
        image = thumbs;
        inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return image.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the path, so callers that need the path read it
        // from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the params and listeners from its previous position. Everything
        // below is therefore reapplied on every call.
        View v = convertView;
        if (convertView == null)
            v = inflater.inflate(R.layout.rox_love_videomaker_mywork_adapter, null);

        RelativeLayout relativeLayout = v.findViewById(R.id.mainLay);
        LinearLayout linearLayout = v.findViewById(R.id.bot_lay);

        RoundedImageView thumb = v.findViewById(R.id.image);
        ImageView bg = v.findViewById(R.id.bg_img);
        ImageView delete = v.findViewById(R.id.delete);
        ImageView share = v.findViewById(R.id.share);
        ImageView preview = v.findViewById(R.id.preview);

        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;

        // The product is taken before dividing so integer division loses less precision. On a
        // 720x1280 screen this gives 969*720/1080 = 646 px wide and 816*1280/1920 = 544 px high.
        RelativeLayout.LayoutParams relativeparam = new RelativeLayout.LayoutParams(969 * width / 1080, 816 * height / 1920);
        relativeparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeparam.setMargins(0, 10 * height / 1920, 0, 10 * height / 1920);
        relativeLayout.setLayoutParams(relativeparam);

        // The background gets the container's full size with no rules, so it fills the container
        // from its top-left corner.
        relativeparam = new RelativeLayout.LayoutParams(969 * width / 1080, 816 * height / 1920);
        bg.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(920 * width / 1080, 770 * height / 1920);
        relativeparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeparam.setMargins(0, 20 * height / 1920, 0, 0);
        thumb.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(932 * width / 1080, 133 * height / 1920);
        relativeparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        relativeparam.setMargins(0, 0, 0, 25 * height / 1920);

        linearLayout.setLayoutParams(relativeparam);


        // One params object is shared by all three buttons, giving each the same size and side
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(110 * width / 1080, 110 * height / 1920);
        params.setMargins(20 * width / 1080, 0, 20 * width / 1080, 0);
        delete.setLayoutParams(params);
        share.setLayoutParams(params);
        preview.setLayoutParams(params);



        /**********  Set Corner Radius   *****************/
        thumb.setCornerRadius(45 * width / 1080);

        // The path is handed to Glide as is. If loading fails, the mywork_bg drawable is shown
        // instead.
        String uri = image.get(position);
        Glide.with(mContext)
                .load(uri)
                .crossFade()
                .error(R.drawable.mywork_bg)
                .into(thumb);


        // The final position is captured fresh on every bind, so a reused row reports its current
        // position, not the old one.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Rox_Love_VideoMaker_MyWork) mContext).delete(position);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Rox_Love_VideoMaker_MyWork) mContext).share(position);
            }
        });

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Rox_Love_VideoMaker_MyWork) mContext).preview(position);
            }
        });

        // A tap anywhere else on the row does the same as the preview button.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((Rox_Love_VideoMaker_MyWork) mContext).preview(position);
            }
        });


        return v;
    }

}
