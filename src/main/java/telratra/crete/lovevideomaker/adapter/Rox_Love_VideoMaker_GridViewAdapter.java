/*
 * Shows the photos of one folder in a grid: int_position picks a Model_images entry from al_menu
 * and each row is one path from its image list. Each bind loads the photo with Universal Image
 * Loader, caching in memory and on disc, and shows the selimg overlay when that path is in the
 * shared Rox_Love_VideoMaker_Utils.photos list, so the overlay reflects selections made elsewhere
 * once the grid binds again.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Utils;
import telratra.crete.lovevideomaker.gallery.Model_images;

public class Rox_Love_VideoMaker_GridViewAdapter extends ArrayAdapter<Model_images> {

    ArrayList<Model_images> al_menu = new ArrayList<>();
    Context context;
    /**
     * Reassigned on every getView, so it refers only to the holder of the row currently being
     * bound.
     */
    ViewHolder viewHolder;
    /**
     * Index of the folder in al_menu; every count and lookup goes through it, so it must be a
     * valid index.
     */
    int int_position;

    public Rox_Love_VideoMaker_GridViewAdapter(Context context, ArrayList<Model_images> al_menu,int int_position) {
        super(context, R.layout.rox_love_videomaker_sel_adapter_photosfolder, al_menu);
        this.al_menu = al_menu;
        this.context = context;
        this.int_position = int_position;
    }

    @Override
    public int getCount() {
        return al_menu.get(int_position).getAl_imagepath().size();
    }

    /**
     * Returns the photo count (at least 1) while getItemViewType returns the position, so each row
     * has its own view type and a recycled view is reused only at the position it came from.
     */
    @Override
    public int getViewTypeCount() {
        if (al_menu.get(int_position).getAl_imagepath().size() > 0) {
            return al_menu.get(int_position).getAl_imagepath().size();
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.rox_love_videomaker_sel_adapter_photosfolder, parent, false);
            viewHolder.iv_image = convertView.findViewById(R.id.iv_image);
            viewHolder.iv_image_top = convertView.findViewById(R.id.iv_image_top);
            viewHolder.selimg = convertView.findViewById(R.id.selimg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // Scaled from a 1080px-wide reference: on a 720px screen the top box is 720*340/1080 =
        // 226px and the photo 720*325/1080 = 216px.
        int top_width = (screenWidth * 340) / 1080;
        RelativeLayout.LayoutParams top_param = new RelativeLayout.LayoutParams(top_width, top_width);
        top_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.iv_image_top.setLayoutParams(top_param);

        int img_width = (screenWidth * 325) / 1080;
        RelativeLayout.LayoutParams img_param = new RelativeLayout.LayoutParams(img_width, img_width);
        img_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewHolder.iv_image.setLayoutParams(img_param);
        // selimg gets the same params object as iv_image, so the overlay matches the photo's size
        // and centring exactly.
        viewHolder.selimg.setLayoutParams(img_param);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage("file:///" + al_menu.get(int_position).getAl_imagepath().get(position), viewHolder.iv_image, options);

        boolean isSel = false;
        // Linear scan comparing path strings with equals; a match anywhere in the list marks the
        // row, and further matches change nothing.
        for (int i = 0; i < Rox_Love_VideoMaker_Utils.photos.size(); i++) {
            if (Rox_Love_VideoMaker_Utils.photos.get(i).equals(al_menu.get(int_position).getAl_imagepath().get(position))) {
                isSel = true;
            }
        }
        if (isSel)
            viewHolder.selimg.setVisibility(View.VISIBLE);
        else
            viewHolder.selimg.setVisibility(View.GONE);

        viewHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return convertView;
    }


    private static class ViewHolder {

        ImageView iv_image, iv_image_top, selimg;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
