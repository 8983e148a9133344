/*
 * A RecyclerView adapter listing video effect choices. effect holds asset file names under
 * "effect/", and path is one image file shown beneath each effect. onBindViewHolder sizes each
 * cell as a square from the screen width. It loads the effect asset into img with Glide and the
 * image at path into selimg with Universal Image Loader. Taps report the position to the context
 * cast to Rox_Love_VideoMaker_Video_Edit through setEffect. Position 0 is handled differently: its
 * asset is fitted whole and the underlying image is hidden.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Video_Edit;

public class Rox_Love_VideoMaker_Video_Effect_Adapter extends RecyclerView.Adapter<Rox_Love_VideoMaker_Video_Effect_Adapter.MyViewHolder> {
    String[] effect;
    Context mContext;
    String path;

    public Rox_Love_VideoMaker_Video_Effect_Adapter(Context c, String[] effect, String path) {
        mContext = c;
        this.effect = effect;
        this.path = path;

    }


    /**
     * View holder to display each RecylerView item
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * img holds the effect asset and selimg the image at path. Both are centered in top at the
         * same size, so they overlap.
         */
        public ImageView img, selimg;
        public RelativeLayout top;

        public MyViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            selimg = view.findViewById(R.id.selimg);
            top = view.findViewById(R.id.top);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rox_love_videomaker_effect_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {




        // Both sides come from the width so the cell stays square. For example, 250*720/1080 = 166
        // px on a 720-wide screen.
        RelativeLayout.LayoutParams relativeparam = new RelativeLayout.LayoutParams(250 * mContext.getResources().getDisplayMetrics().widthPixels / 1080, 250 *mContext.getResources().getDisplayMetrics().widthPixels / 1080);

        holder.top.setLayoutParams(relativeparam);

        relativeparam = new RelativeLayout.LayoutParams(220 *mContext.getResources().getDisplayMetrics().widthPixels / 1080, 220 * mContext.getResources().getDisplayMetrics().widthPixels / 1080);
        relativeparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.img.setLayoutParams(relativeparam);
        // The same params object is shared by both views so they cover exactly the same square.
        holder.selimg.setLayoutParams(relativeparam);

        // Both branches set the scale type and visibility, so a recycled holder never keeps the
        // other case's state.
        if(position==0){
            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.selimg.setVisibility(View.GONE);


        }
        else {
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.selimg.setVisibility(View.VISIBLE);

        }

        Glide.with(mContext).load(Uri.parse("file:///android_asset/effect/" + effect[position])).into(holder.img);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .build();

        ImageLoader.getInstance().displayImage("file:///" + path, holder.selimg, defaultOptions);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Rox_Love_VideoMaker_Video_Edit) mContext).setEffect(position);

            }
        });

    }


    @Override
    public int getItemCount() {
        return effect.length;
    }


}
