/*
 * Sizes each frame cell from the screen width, loads the frame image from assets with Glide and
 * hands a tapped index to setFrame. Because the tap casts the context, it must be the video edit
 * screen.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Video_Edit;

/**
 * Lists frame thumbnails from the Frame asset folder; a tap asks the video edit screen to show
 * the frame at that index.
 */
public class Rox_Love_VideoMaker_Frame_Adapter extends RecyclerView.Adapter<Rox_Love_VideoMaker_Frame_Adapter.MyViewHolder> {

    String[] frames;
    Context mContext;

    public Rox_Love_VideoMaker_Frame_Adapter(Context context, String[] frames) {
        this.mContext = context;
        this.frames = frames;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;
        public RelativeLayout top;

        public MyViewHolder(View view) {
            super(view);

            img = view.findViewById(R.id.img);
            top = view.findViewById(R.id.top);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rox_love_videomaker_frame_adapter, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Sizes are scaled against a 1080px-wide reference, so a cell keeps the same share of the
        // width on any screen.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // Integer division truncates: on a 720px screen the outer box is 720*250/1080 = 166px and
        // the image below is 720*220/1080 = 146px, leaving about 10px of box around the image on
        // each side.
        int top_width = (screenWidth * 250) / 1080;
        RelativeLayout.LayoutParams top_param = new RelativeLayout.LayoutParams(top_width, top_width);
        holder.top.setLayoutParams(top_param);

        int img_width = (screenWidth * 220) / 1080;
        RelativeLayout.LayoutParams img_param = new RelativeLayout.LayoutParams(img_width, img_width);
        // Centring the smaller image inside the square top layout leaves an even margin on all
        // sides.
        img_param.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.img.setLayoutParams(img_param);

        // The first frame is fitted with its aspect ratio kept, while every other frame is
        // stretched to fill the full square.
        if (position == 0) {
            holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        Glide.with(mContext).load(Uri.parse("file:///android_asset/Frame/" + frames[position])).into(holder.img);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Rox_Love_VideoMaker_Video_Edit) mContext).setFrame(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

}
