/*
 * Shows background thumbnails in a RecyclerView, loading each with Glide from either the Start or
 * the End asset folder, and reports a tapped index back to the hosting screen. The isStart flag is
 * fixed at construction and picks both the folder and the screen type that receives setBG, so the
 * two always stay paired.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_End_Page_Image;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Start_Page_Image;

public class Rox_Love_VideoMaker_Bg_Adapter extends RecyclerView.Adapter<Rox_Love_VideoMaker_Bg_Adapter.MyViewHolder> {

    String[] backgrounds;
    Context mContext;
    boolean isStart;

    /**
     * The context must be the screen that matches isStart, because a tap casts it to that type; a
     * mismatch throws ClassCastException on the first tap.
     */
    public Rox_Love_VideoMaker_Bg_Adapter(Context context, String[] backgrounds, boolean isStart) {
        this.mContext = context;
        this.backgrounds = backgrounds;
        this.isStart = isStart;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;

        public MyViewHolder(View view) {
            super(view);

            img = view.findViewById(R.id.img);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the frame item layout, so that layout must contain an ImageView with id img.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rox_love_videomaker_frame_adapter, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // FIT_XY stretches each background to fill the cell, ignoring its aspect ratio.
        holder.img.setScaleType(ImageView.ScaleType.FIT_XY);

        // backgrounds holds file names inside the chosen asset folder, and position indexes it
        // directly.
        if (isStart) {
            Glide.with(mContext).load(Uri.parse("file:///android_asset/Start/" + backgrounds[position])).into(holder.img);
        } else {
            Glide.with(mContext).load(Uri.parse("file:///android_asset/End/" + backgrounds[position])).into(holder.img);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is captured when the row is bound, so the index sent is the one this
                // row was last bound to.
                if (isStart)
                    ((Rox_Love_VideoMaker_Start_Page_Image) mContext).setBG(position);
                else
                    ((Rox_Love_VideoMaker_End_Page_Image) mContext).setBG(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return backgrounds.length;
    }

}
