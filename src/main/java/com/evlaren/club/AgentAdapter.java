/*
 * Binds a pageable list of Agent records to card rows in a RecyclerView, with each row's buttons
 * and overlays chosen by the simple class name of the context passed at construction. Each bind
 * fills the text fields, gathers up to five photo URLs into a ViewPager, draws a circular profile
 * icon, and attaches click and paging listeners that call methods on the host after casting
 * mContext to a host activity class. Binding the last row asks the host to load more, and the host
 * appends that page through addList. Because holders are reused, the blocked and unblocked
 * branches at the end of a bind both set the enabled and visibility state explicitly, since a
 * reused holder may still carry another agent's state.
 */
package com.evlaren.club;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgentAdapter extends RecyclerView.Adapter<AgentAdapter.ViewHolder> {

    /**
     * Host context; listeners cast it to MainActivity, FavoriteAgentsActivity or
     * HiddenAgentsActivity, so it must be an instance of the class the branch expects.
     */
    private Context mContext;
    /**
     * Simple class name of the host, fixed at construction; every behavior branch compares it with
     * literal class names, so renaming a host activity moves it into the fallback branches.
     */
    private String actName;

    /**
     * Appends a page to this adapter's list and reports the inserted range.
     */
    public void addList(List<Agent> newPosts) {
        // Size is read before addAll so the notified range starts at the first new row; with 20
        // agents and a page of 10, rows 20 to 29 are reported inserted.
        int start = mAgent.size();
        mAgent.addAll(newPosts);
        notifyItemRangeInserted(start, newPosts.size());
    }

    /**
     * Holds the views of one recycler_item row, looked up once when the row is inflated and reused
     * across every later bind of that holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView agentID;
        public TextView agentName;
        public TextView agentAge;
        public TextView agentCode;
        public ProgressBar loader;
        public RelativeLayout infoRelative;
        LinearLayout linearCamera;
        TextView photoNumber;
        ImageView swipePhoto;

        public ViewPager pagerPicture;
        public ImageView onlineIcon;
        public ImageView blockBggd;
        public Button blockBTN;
        public ImageView agentIcon;
        public LinearLayout callLinear;
        public LinearLayout showLinear;
        public LinearLayout recyclerLinear;


        /**
         * Each lookup uses an id from recycler_item; an id missing from the layout leaves that
         * field null, and a bind that touches it throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            agentID = (TextView) itemView.findViewById(R.id.id);
            agentName = (TextView) itemView.findViewById(R.id.name);
            agentAge = (TextView) itemView.findViewById(R.id.age);
            agentCode = (TextView) itemView.findViewById(R.id.code);
            loader = (ProgressBar) itemView.findViewById(R.id.loadingPanel);
            infoRelative = (RelativeLayout) itemView.findViewById(R.id.info_linear);
            linearCamera = (LinearLayout) itemView.findViewById(R.id.swipe_cam);
            photoNumber = (TextView) itemView.findViewById(R.id.image_number);
            swipePhoto = (ImageView) itemView.findViewById(R.id.image_swipe);
            pagerPicture = (ViewPager)itemView.findViewById(R.id.picturePager);
            onlineIcon = (ImageView) itemView.findViewById(R.id.online_icon);
            blockBggd = (ImageView) itemView.findViewById(R.id.blockBgd);
            blockBTN = (Button) itemView.findViewById(R.id.blockAgent);
            agentIcon = (ImageView) itemView.findViewById(R.id.profile_pictureIcon);
            callLinear = (LinearLayout) itemView.findViewById(R.id.call_linear);
            showLinear = (LinearLayout) itemView.findViewById(R.id.show_linear);
            recyclerLinear = (LinearLayout) itemView.findViewById(R.id.recycler_linear);

        }

    }

    /**
     * Backing list: updateList swaps in the caller's list, getAgentList hands out this same
     * object, and addList appends to it in place.
     */
    private List<Agent> mAgent;

    public AgentAdapter(Context context) {

        // For example a MainActivity context yields "MainActivity", the string the branches below
        // test.
        this.actName = context.getClass().getSimpleName();
        mAgent = new ArrayList<>();
        this.mContext = context;
    }

    /**
     * Used only to decode the fallback avatar drawable.
     */
    private Context getContext() {
        return mContext;
    }

    /**
     * The adapter has a single row type, so viewType is not consulted.
     */
    @Override
    public AgentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root gets the parent's layout params.
        View contactView = inflater.inflate(R.layout.recycler_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AgentAdapter.ViewHolder viewHolder, final int position) {

        // MainActivity rows show the call button and hide the show button; HiddenAgentsActivity
        // rows do the reverse and also hide the photo overlays. Any other host leaves both rows as
        // the layout or the holder's previous bind set them.
        if (actName.equals("MainActivity")) {
            viewHolder.showLinear.setVisibility(View.GONE);
            viewHolder.callLinear.setVisibility(View.VISIBLE);
        } else if (actName.equals("HiddenAgentsActivity")) {
            viewHolder.showLinear.setVisibility(View.VISIBLE);
            viewHolder.callLinear.setVisibility(View.GONE);
            viewHolder.swipePhoto.setVisibility(View.GONE);
            viewHolder.linearCamera.setVisibility(View.GONE);
            viewHolder.photoNumber.setVisibility(View.GONE);
            // swallow touches so the hidden agent's photos can't be swiped
            viewHolder.pagerPicture.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return true;
                }
            });
        }


        // number format by language
        Log.e("marek--", " the language is --" + Locale.getDefault().getDisplayLanguage());
        // Only a display language of exactly "English" selects the first locale; every other
        // language selects the second.
        final NumberFormat numberFormat;
        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
            numberFormat = NumberFormat.getInstance(new Locale("en", "en_USA"));
        } else {
            numberFormat = NumberFormat.getInstance(new Locale("ar", "ar_SA"));
        }
        // Grouping is off so values print as bare digits, e.g. a code of 12345 shows as 12345
        // rather than with a thousands separator.
        numberFormat.setGroupingUsed(false);

        // set data to be shown.

        final Agent agent = mAgent.get(position);

        // Local aliases of the holder's views; agentIDTV is read later by the click listeners, so
        // they send the id text shown on this row.
        TextView agentIDTV = viewHolder.agentID;
        TextView agentName = viewHolder.agentName;
        TextView agentAge = viewHolder.agentAge;
        TextView agentCode = viewHolder.agentCode;
        final LinearLayout linearCamera = viewHolder.linearCamera;
        final TextView photoNumber = viewHolder.photoNumber;
        ImageView swipePhoto = viewHolder.swipePhoto;
        RelativeLayout infoRelative = viewHolder.infoRelative;
        final ViewPager pagerPicture = viewHolder.pagerPicture;
        ImageView blockBggd = viewHolder.blockBggd;
        Button blockBTN = viewHolder.blockBTN;
        ImageView onlineIcon = viewHolder.onlineIcon;
        ImageView agentProfileIconIV = viewHolder.agentIcon;


        // set online icon on the profile icon.

        if (agent.getOnlineStatus().equals("0")) {
            // First pass: "0" shows the online icon and anything else hides it; the check further
            // down overrides this for "0" and "1".
            onlineIcon.setVisibility(View.VISIBLE);
        } else {
            onlineIcon.setVisibility(View.GONE);
        }

        // agent data.

        agentIDTV.setText(agent.getId());
        agentName.setText(agent.getName());
        // Age and code must be integer strings; parseInt throws NumberFormatException on empty or
        // non-numeric text and aborts the bind. The parsed value is then printed with the chosen
        // locale's digits.
        agentAge.setText(numberFormat.format(Integer.parseInt(agent.getAge())));
        // The code is shown after a fixed label.
        agentCode.setText("الرمز: " + numberFormat.format(Integer.parseInt(agent.getCode()))
                .toString().replace(",", ""));

        // photos.

        final ArrayList<String> picArray = new ArrayList<String>();


        // Photo URLs are collected in slot order photo, photo1 to photo4, skipping null or empty
        // slots, so pages stay contiguous; with only photo and photo3 set the list has two entries
        // and the counter shows 2.
        if ((agent.getPhoto() != null) && !(agent.getPhoto().isEmpty()))
            picArray.add(agent.getPhoto());

        if ((agent.getPhoto1() != null) && !(agent.getPhoto1().isEmpty()))
            picArray.add(agent.getPhoto1());

        if ((agent.getPhoto2() != null) && !(agent.getPhoto2().isEmpty()))
            picArray.add(agent.getPhoto2());

        if ((agent.getPhoto3() != null) && !(agent.getPhoto3().isEmpty()))
            picArray.add(agent.getPhoto3());

        if ((agent.getPhoto4() != null) && !(agent.getPhoto4().isEmpty()))
            picArray.add(agent.getPhoto4());

        // The counter uses the same number format, so its digits match the age and code.
        viewHolder.photoNumber.setText(numberFormat.format(picArray.size()));

        // With zero or one photo the swipe hint is hidden; the unblocked branch at the end shows
        // it again only when more than one photo exists.
        if (picArray.size() <= 1)
            viewHolder.swipePhoto.setVisibility(View.GONE);

        // A fresh AndroidImageAdapter is built on every bind, so a reused holder's pager always
        // shows this agent's photos. Any host name other than the first two takes the last branch
        // and is cast to HiddenAgentsActivity.
        if (actName.equals("MainActivity")) {
            AndroidImageAdapter adapter = new AndroidImageAdapter(((MainActivity) mContext), picArray);
            pagerPicture.setAdapter(adapter);
        } else if (actName.equals("FavoriteAgentsActivity")) {
            AndroidImageAdapter adapter = new AndroidImageAdapter(((FavoriteAgentsActivity) mContext), picArray);
            pagerPicture.setAdapter(adapter);
        } else {
            //HiddenAgentsActivity
            AndroidImageAdapter adapter = new AndroidImageAdapter(((HiddenAgentsActivity) mContext), picArray);
            pagerPicture.setAdapter(adapter);
        }


        // profile picture

        if ((agent.getPhoto() != null) && !(agent.getPhoto().isEmpty())) {
            // Glide decodes the main photo as a center-cropped bitmap; the overridden setResource
            // wraps it in a circular RoundedBitmapDrawable instead of setting the raw bitmap,
            // matching the round look of the fallback below.
            Glide.with(agentProfileIconIV.getContext())
                    .asBitmap()
                    .apply(new RequestOptions()
                            .centerCrop())
                    .load(agent.getPhoto())
                    .into(new BitmapImageViewTarget(agentProfileIconIV) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(agentProfileIconIV.getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            agentProfileIconIV.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            // Without a main photo the bundled avatar is decoded on each bind and masked to a
            // circle by hand.
            Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.pro_pic_avatar);

            // ARGB_8888 gives the output an alpha channel, so pixels outside the circle stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(icon.getWidth(),
                    icon.getHeight(), Bitmap.Config.ARGB_8888);
            // The shader paints the avatar pixels at their own coordinates, so the circle drawn
            // below shows the matching part of the image.
            BitmapShader shader = new BitmapShader(icon,
                    BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            Canvas c = new Canvas(output);
            // The center is half the width and half the height, and the radius is half the width,
            // all with integer division; a 100 by 80 avatar gets center (50, 40) and radius 50, so
            // the 80-pixel height cuts the circle off at top and bottom.
            c.drawCircle(icon.getWidth() / 2, icon.getHeight() / 2,
                    icon.getWidth() / 2, paint);

            agentProfileIconIV.setImageBitmap(output);
        }


        // paging

        if (position == getItemCount() - 1) {
            // load more items

            if (actName.equals("MainActivity")) {

                // Binding the last row asks the host for more agents after this agent's id; the
                // checked encoding and digest exceptions are only printed. A rebind of the same
                // last row repeats the call with the same id.
                try {
                    ((MainActivity) mContext).loadMore(agent.getId());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } else if (actName.equals("HiddenAgentsActivity")) {

                try {
                    ((HiddenAgentsActivity) mContext).loadMore(agent.getId());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } else if (actName.equals("FavoriteAgentsActivity")) {

                try {
                    ((FavoriteAgentsActivity) mContext).loadMore(agent.getId());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        }

        // profile picture listener.

        viewHolder.agentIcon.setOnClickListener(new View.OnClickListener() {


            // Opens the profile of this row's agent, using the id from the id text view and the
            // position captured at bind time.
            @Override
            public void onClick(View view) {
                Log.e("marek-- here in the pager listenrr onclick is ====", "====");
                // The icon stays disabled for one second after a tap, so taps within that window
                // are ignored.
                viewHolder.agentIcon.setEnabled(false);
                // Only MainActivity and FavoriteAgentsActivity open a profile; in other hosts the
                // tap just disables the icon briefly.
                if (actName.equals("MainActivity")) {

                    Log.e("marek-- here in the pager listenrr onclick is ====",
                            getAgentAtIndex(position).getName());
                    Log.e("marek-- here in the pager listenrr onclick is ====",
                            getAgentAtIndex(position).getFavorite());
                    Log.e("marek-- here in the pager listenrr onclick id is ====",
                            agentIDTV.getText().toString());

                    ((MainActivity) mContext).OpenAgentProfile(agentIDTV.getText().toString(),
                            position);
                } else if (actName.equals("FavoriteAgentsActivity")) {
                    ((FavoriteAgentsActivity) mContext).OpenAgentProfile(agentIDTV.getText().toString(),
                            position);
                }

                // new Handler() uses the looper of the calling thread, here the main thread that
                // delivered the click, so the re-enable runs on the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.agentIcon.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // swiping photos listener

        viewHolder.pagerPicture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                            // Here position is the pager's page index, shadowing
                                                            // the row position captured elsewhere. While the
                                                            // pager is enabled, page 0 shows the camera overlay
                                                            // and, with more than one photo, the swipe hint; any
                                                            // other page hides both.
                                                            @Override
                                                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                                                if (viewHolder.pagerPicture.isEnabled()) {

                                                                    if (position == 0) {
                                                                        viewHolder.linearCamera.setVisibility(View.VISIBLE);
                                                                        if (picArray.size() > 1)
                                                                            viewHolder.swipePhoto.setVisibility(View.VISIBLE);

                                                                    } else {
                                                                        //should be gone.
                                                                        viewHolder.linearCamera.setVisibility(View.GONE);
                                                                        viewHolder.swipePhoto.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onPageSelected(int position) {

                                                                // Selecting any page hides the loading spinner,
                                                                // whether or not the pager is enabled.
                                                                viewHolder.loader.setVisibility(View.GONE);

                                                                if (viewHolder.pagerPicture.isEnabled()) {

                                                                    // Returning to the first page restores the overlays
                                                                    // that scrolling hid.
                                                                    if (position == 0) {
                                                                        //should reappear.
                                                                        viewHolder.linearCamera.setVisibility(View.VISIBLE);
                                                                        if (picArray.size() > 1)
                                                                            viewHolder.swipePhoto.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            }

                                                            // Together with onPageScrolled this gives the
                                                            // overlay rule: hidden while moving, shown again
                                                            // once the pager reports page 0.
                                                            @Override
                                                            public void onPageScrollStateChanged(int state) {

                                                                if (viewHolder.pagerPicture.isEnabled()) {
                                                                    // Overlays hide while the pager is dragged or
                                                                    // settling.
                                                                    if (state != ViewPager.SCROLL_STATE_IDLE) {
                                                                        //should disappear.
                                                                        viewHolder.linearCamera.setVisibility(View.GONE);
                                                                        viewHolder.swipePhoto.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                            }
                                                        }
        );

        // call outside


        viewHolder.callLinear.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // The call row is disabled for half a second, half the lockout of the profile
                // taps. The re-enable is scheduled before the host call, so it runs even when that
                // call throws a caught exception.
                viewHolder.callLinear.setEnabled(false);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.callLinear.setEnabled(true);
                    }
                }, 500);
                // Only MainActivity and FavoriteAgentsActivity place the call, passing the id
                // shown on this row.
                if (actName.equals("MainActivity")) {

                    try {
                        ((MainActivity) mContext).callAgentOutside(agentIDTV.getText().toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                } else if (actName.equals("FavoriteAgentsActivity")) {
                    try {
                        ((FavoriteAgentsActivity) mContext).callAgentOutside(agentIDTV.getText().toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // agent profile

        viewHolder.infoRelative.setOnClickListener(new View.OnClickListener() {


            // Tapping the info area opens the same profile as the icon, with the same one-second
            // lockout on this view.
            @Override
            public void onClick(View view) {

                Log.e("marek-- here in the pager listenrr onclick is ====", "====");

                viewHolder.infoRelative.setEnabled(false);


                if (actName.equals("MainActivity")) {

                    Log.e("marek-- here in the pager listenrr onclick is ====",
                            getAgentAtIndex(position).getName());
                    Log.e("marek-- here in the pager listenrr onclick is ====",
                            getAgentAtIndex(position).getFavorite());

                    ((MainActivity) mContext).OpenAgentProfile(agentIDTV.getText().toString(),
                            position);
                } else if (actName.equals("FavoriteAgentsActivity")) {

                    ((FavoriteAgentsActivity) mContext).OpenAgentProfile(agentIDTV.getText().toString(),
                            position);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.infoRelative.setEnabled(true);
                    }
                }, 1000);
            }
        });

        // show agent

        viewHolder.showLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Casts mContext to HiddenAgentsActivity without checking actName, so the host
                // must be that activity whenever this row can be clicked; the position passed is
                // the one captured at bind.
                viewHolder.showLinear.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.showLinear.setEnabled(true);
                    }
                }, 1000);
                try {
                    ((HiddenAgentsActivity) mContext).showAgent(agentIDTV.getText().toString(), position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });


        // This second pass wins: "1" shows the online icon and "0" hides it, while any other value
        // keeps the first pass's result, which is hidden. Traced: "1" is first hidden then shown,
        // "0" first shown then hidden, "2" stays hidden.
        if (agent.getOnlineStatus().equals("1")) {

            viewHolder.onlineIcon.setVisibility(View.VISIBLE);

        } else if (agent.getOnlineStatus().equals("0")) {

            viewHolder.onlineIcon.setVisibility(View.GONE);
        }

        // Asks MainActivity, cast without checking actName, to unblock this agent, then unlocks
        // the card in place without waiting for a rebind. The Agent in mAgent is not changed here,
        // so a later rebind follows whatever blocked value the list holds then.
        viewHolder.blockBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((MainActivity) mContext).unblockAgent(agentIDTV.getText().toString(), position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                viewHolder.callLinear.setEnabled(true);
                viewHolder.pagerPicture.setEnabled(true);
                // A listener returning false lets the pager handle swipes again, undoing the
                // swallowing listener set for blocked cards.
                viewHolder.pagerPicture.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        return false;
                    }
                });
                viewHolder.agentIcon.setEnabled(true);
                viewHolder.infoRelative.setEnabled(true);
                viewHolder.linearCamera.setVisibility(View.VISIBLE);
                viewHolder.swipePhoto.setVisibility(View.VISIBLE);

                // Hiding the button and its background removes the block overlay from the card.
                viewHolder.blockBTN.setVisibility(View.GONE);
                viewHolder.blockBggd.setVisibility(View.GONE);
            }
        });
        // Blocked agents get a locked card: no calls, no swiping, no profile opening, with a block
        // overlay shown; an unblocked agent bound into a reused holder gets them back.
        if (agent.getBlocked().equals("1")) {

            Log.e("marek-- the agent is blocked=====", agent.getBlocked() + "----" + agent.getName());

            // Only the call row is disabled; the pager stays enabled and is locked through the
            // touch listener below, so its page listener still updates the overlays.
            viewHolder.callLinear.setEnabled(false);

            viewHolder.linearCamera.setVisibility(View.GONE);
            viewHolder.swipePhoto.setVisibility(View.GONE);

            // Consumes every touch so the photos cannot be swiped while the agent is blocked.
            viewHolder.pagerPicture.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return true;
                }
            });

            // Disabling both the icon and the info area closes both routes to the profile.
            viewHolder.agentIcon.setEnabled(false);

            viewHolder.infoRelative.setEnabled(false);


            blockBTN.setVisibility(View.VISIBLE);
            blockBggd.setVisibility(View.VISIBLE);
        } else {
            viewHolder.callLinear.setEnabled(true);
            viewHolder.agentIcon.setEnabled(true);
            viewHolder.infoRelative.setEnabled(true);
            blockBTN.setVisibility(View.GONE);
            blockBggd.setVisibility(View.GONE);
            // Hidden hosts keep their swallowing touch listener and hidden overlays from the top
            // of the bind; clearing the listener here would make their photos swipeable.
            if (!actName.equals("HiddenAgentsActivity")) {
                // Removing the listener undoes a swallowing one left on this holder by an earlier
                // blocked bind.
                viewHolder.pagerPicture.setOnTouchListener(null);
                viewHolder.linearCamera.setVisibility(View.VISIBLE);
                if (picArray.size() > 1)
                    viewHolder.swipePhoto.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns null for -1, the value RecyclerView uses for no position, and for any index at or
     * past the end; with 5 agents, index 4 gives the last agent and 5 gives null.
     */
    public Agent getAgentAtIndex(int index) {

        if ((index != (-1)) && (index < mAgent.size()))
            return mAgent.get(index);
        else
            return null;
    }

    /**
     * Also decides which row counts as last, the one whose bind triggers loadMore.
     */
    @Override
    public int getItemCount() {
        return mAgent.size();
    }

    /**
     * Removes the agent at item, then notifies the removal and a change from item onward so the
     * following rows rebind and their listeners capture their new positions. On an empty list it
     * only logs; an index outside the list throws from List.remove.
     */
    public void removeitem(int item) {
        // remove the item from the array.
        if (mAgent.size() > 0) {
            mAgent.remove(item);
            notifyItemRemoved(item);
            notifyItemRangeChanged(item, mAgent.size());
        } else {
            Log.e("marek--- in the nulllll ==========", "=========");
        }
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it need a matching notify
     * call.
     */
    public List<Agent> getAgentList() {
        return mAgent;
    }

    /**
     * Adopts the caller's list as the backing store without copying it and redraws every row;
     * later addList calls append into it, so it must accept additions.
     */
    public void updateList(List<Agent> list) {
        mAgent = list;
        notifyDataSetChanged();
    }
}
