/*
 * Supplies ViewPager pages from a list of image URLs: each page is a center-cropped ImageView that
 * Picasso fills when the pager asks for that position. instantiateItem adds the view to the
 * container and returns it as the page key, and destroyItem removes that same view.
 */
package com.evlaren.club;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AndroidImageAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<String> imageList = new ArrayList<String>();


    /**
     * Keeps the context only for the four named activity classes; for any other context mContext
     * stays null. The pictures list is kept as passed, not copied.
     */
    AndroidImageAdapter(Context context, ArrayList pictures) {

        if (context.getClass().getSimpleName().equals("AgentDetails"))
            mContext = context;
        else if (context.getClass().getSimpleName().equals("FavoriteAgentsActivity"))
            mContext = context;
        else if (context.getClass().getSimpleName().equals("HiddenAgentsActivity"))
            mContext = context;
        else if (context.getClass().getSimpleName().equals("MainActivity"))
            mContext = context;

        imageList = pictures;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        Picasso.with(mContext)
                .load(imageList.get(position))
                .into(imageView);

        // Inserted at child index 0; the returned view is what isViewFromObject and destroyItem
        // later match.
        container.addView(imageView, 0);
        return imageView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}
