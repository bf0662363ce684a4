/*
 * Adapts ImageItem entries into grid cells with view-holder reuse. A real photo loads its URL
 * through Glide while a progress bar spins, and shows a delete button that calls back into
 * MyProfileActivity. An "avatar" entry shows its stored bitmap with no spinner and no delete. The
 * hosting context must be a MyProfileActivity for delete to work.
 */
package com.evlaren.club;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * MyProfileActivity's photo grid: each cell shows the photo at the item's URL with a delete button,
 * or the item's bitmap for an empty ("avatar") slot.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private Context context;
    private int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * Caches a cell's three views in its tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView image;
        ProgressBar progressBar;
        Button delete;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Null means no recycled view is available: inflate one and attach a new holder; otherwise
        // reuse the stored holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_item);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.delete = (Button) convertView.findViewById(R.id.delete_image_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = getItem(position);
        // Cancels any load still pending for the recycled ImageView, so an earlier cell's photo
        // cannot arrive into this cell.
        Glide.with(context).clear(holder.image);
        // The title doubles as a marker: exactly "avatar" selects the bitmap branch, and any other
        // title is treated as a URL.
        if (item.getTitle().equals("avatar")) {
            holder.image.setImageBitmap(item.getImage());
            holder.progressBar.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            // The spinner shows until either listener hides it. Returning false from both lets
            // Glide still place the image or error drawable itself.
            Glide.with(context)
                    .load(item.getTitle())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.image);
        }
        // The listener is reset on every bind because a recycled cell now stands for a different
        // position and item. The context cast throws if the host is not a MyProfileActivity.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deletePicture receives the URL and the clicked view; deletPicture then receives
                // the position. Either checked exception is only printed, and the click ends
                // there.
                try {
                    ((MyProfileActivity) context).deletePicture(item.getTitle(), v);
                    ((MyProfileActivity) context).deletPicture(position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
}
