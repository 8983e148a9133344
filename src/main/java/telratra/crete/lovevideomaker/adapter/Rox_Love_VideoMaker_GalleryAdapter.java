/*
 * Supplies cells for a dynamic grid whose base adapter holds the items; each item's toString() is
 * treated as a file path and loaded with Universal Image Loader. Cell geometry is computed once
 * per inflated view from the screen width, while the static scaleMode is checked on every bind.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.gridview.BaseDynamicGridAdapter;

public class Rox_Love_VideoMaker_GalleryAdapter extends BaseDynamicGridAdapter {
    Context mContext;
    // scale mode of the images: "c" crops to fill, anything else fits inside
    public static String scaleMode = "r";

    public Rox_Love_VideoMaker_GalleryAdapter(Context context, List<?> items, int rows) {
        super(context, items, rows);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the XML root are dropped; the
            // holder then sets explicit sizes on the child views.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.rox_love_videomaker_gallery_adapter, null);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // scaleMode is static and read on every bind, so changing it affects every instance once
        // its cells are bound again.
        if (scaleMode.equals("c")) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        holder.build(getItem(position).toString());

        return convertView;
    }

    private class PhotoViewHolder {


        private ImageView image, bg_img;

        private PhotoViewHolder(View v) {
            image = v.findViewById(R.id.image);
            bg_img = v.findViewById(R.id.bg_img);
            bg_img.setVisibility(View.VISIBLE);

            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            // On a 1080px screen padding is 22 and padding1 is 10, so the photo is 540-44 = 496px
            // square and the background 540-20 = 520px, each filling half the screen width with
            // its margins.
            int padding = (screenWidth * 22) / 1080;
            int padding1 = (screenWidth * 10) / 1080;

            int img_width = (screenWidth / 2) - (2 * padding);
            RelativeLayout.LayoutParams img_param = new RelativeLayout.LayoutParams(img_width, img_width);

            int img1_width = (screenWidth / 2) - (2 * padding1);
            RelativeLayout.LayoutParams bg_img_param = new RelativeLayout.LayoutParams(img1_width, img1_width);

            img_param.setMargins(padding, padding, padding, padding);
            bg_img_param.setMargins(padding1, padding1, padding1, padding1);

            image.setLayoutParams(img_param);
            bg_img.setLayoutParams(bg_img_param);

            // padding is reused as a 2px inner padding on a 1080px screen, and the black
            // background shows through it as a thin border.
            padding = (screenWidth * 2) / 1080;
            image.setPadding(padding, padding, padding, padding);
            image.setBackgroundColor(Color.BLACK);


        }

        void build(String image_path) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().build();
            ImageLoader.getInstance().displayImage("file:///" + image_path, image, options);
        }
    }
}
