/*
 * Lists effect thumbnails from the effect asset folder with Glide and draws one shared preview
 * bitmap over every entry except the first. Tapping an entry passes its index to the edit screen's
 * setEffect, so the context given must be that edit screen.
 */
package telratra.crete.lovevideomaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import telratra.crete.lovevideomaker.R;
import telratra.crete.lovevideomaker.Rox_Love_VideoMaker_Edit;

public class Rox_Love_VideoMaker_Effect_Adapter extends RecyclerView.Adapter<Rox_Love_VideoMaker_Effect_Adapter.MyViewHolder> {

    String[] effect;
    Context mContext;
    /**
     * Preview drawn over each non-first thumbnail; every such row shows this same bitmap.
     */
    Bitmap selectedBitmap = null;

    public Rox_Love_VideoMaker_Effect_Adapter(Context context, String[] effect, Bitmap selectedBitmap) {
        this.mContext = context;
        this.effect = effect;
        this.selectedBitmap = selectedBitmap;

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img, selimg;

        public MyViewHolder(View view) {
            super(view);

            img = view.findViewById(R.id.img);
            selimg = view.findViewById(R.id.selimg);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rox_love_videomaker_effect_adapter, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Glide.with(mContext).load(Uri.parse("file:///android_asset/effect/" + effect[position])).into(holder.img);

        // selimg is cleared explicitly at position 0 because a recycled holder may still carry the
        // bitmap from another row.
        if (position == 0) {
            holder.selimg.setImageDrawable(null);
        } else {
            holder.selimg.setImageBitmap(selectedBitmap);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Rox_Love_VideoMaker_Edit) mContext).setEffect(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // The row count follows the effect array, so every bound position indexes a valid entry.
        return effect.length;
    }

}
