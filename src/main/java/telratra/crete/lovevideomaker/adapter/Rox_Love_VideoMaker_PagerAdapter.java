/*
 * Builds ViewPager pages, one per image file path. Each page shows the image in a rounded view
 * over a background frame, with an edit button. instantiateItem inflates the page, sizes its
 * children as squares scaled from the screen width against 1080, loads the file through Universal
 * Image Loader, adds the page to the container and returns the page itself as its key.
 * isViewFromObject and destroyItem cast that key to RelativeLayout, so the page layout's root must
 * be a RelativeLayout. The edit button calls click_edit on the context cast to
 * Rox_Love_VideoMaker_Edit.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Edit;
import com.makeramen.roundedimageview.RoundedImageView;

public class Rox_Love_VideoMaker_PagerAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater layoutInflater;

    ArrayList<String> images;

    public Rox_Love_VideoMaker_PagerAdapter(Context context, ArrayList<String> images) {
        this.mContext = context;
        this.images = images;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page is inflated unattached because it is added to the container explicitly below.
        // Attaching here would make inflate return the container instead of the page.
        View itemView = layoutInflater.inflate(R.layout.rox_love_videomaker_page_adapter, container, false);

        RoundedImageView imageView = itemView.findViewById(R.id.imageView);
        ImageView edit = itemView.findViewById(R.id.edit);
        ImageView bg = itemView.findViewById(R.id.bg_img);

        String path = images.get(position);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        // Both sides are derived from the width only, so the view stays square. For example,
        // 620*720/1080 = 413 px on a 720-wide screen.
        RelativeLayout.LayoutParams relativeparam = new RelativeLayout.LayoutParams(620 * width / 1080, 620 * width / 1080);
        relativeparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(751 * width / 1080, 751 * width / 1080);
        relativeparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        bg.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(120 * width / 1080, 120 * width / 1080);
        relativeparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeparam.setMargins(40 * width / 1080, 75 * width / 1080, 40 * width / 1080, 75 * width / 1080);
        edit.setLayoutParams(relativeparam);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .build();

        ImageLoader.getInstance().displayImage("file:///" + path, imageView, defaultOptions);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Rox_Love_VideoMaker_Edit) mContext).click_edit();
            }
        });


        /**********  Set Corner Radius   *****************/
        imageView.setCornerRadius(40 * width / 1080);

        // PagerAdapter requires the page to be added to the container before it is returned as the
        // key.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
