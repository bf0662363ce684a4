package com.evlaren.club;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager of photo URLs, each page a center-cropped ImageView loaded with Picasso.
 */
public class AndroidImageAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<String> imageList = new ArrayList<String>();


    AndroidImageAdapter(Context context, ArrayList pictures) {

        // Context is kept only for the listed activity names; any other host leaves mContext null
        // and instantiateItem would fail.
        if (context.getClass().getSimpleName().equals("AgentDetails"))
            mContext = (AgentDetails) context;
        else if (context.getClass().getSimpleName().equals("FavoriteAgentsActivity"))
            mContext = (FavoriteAgentsActivity) context;
        else if (context.getClass().getSimpleName().equals("HiddenAgentsActivity"))
            mContext = (HiddenAgentsActivity) context;
        else if (context.getClass().getSimpleName().equals("MainActivity"))
            mContext = (MainActivity) context;

        imageList = pictures;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own ImageView.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        Picasso.with(mContext)
                .load(imageList.get(position).toString())
                .into(imageView);

        ((ViewPager) container).addView(imageView, 0);
        return imageView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
