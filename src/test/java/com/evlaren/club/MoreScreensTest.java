/*
 * Checks the static pages, the message and report forms, and a few small helper classes. Each form
 * test fills in the text, presses send, waits for the screen to finish and then compares the
 * single record the backend stored, as user ID, agent ID and text. The scrolling test builds its
 * own list in a plain activity, so that only the layout manager is exercised.
 */
package com.evlaren.club;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.siegma.dardasha.LinearLayoutManagerWithSmoothScroller;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Terms and privacy, message and report an agent, the small classes. */
public class MoreScreensTest extends AppTestBase {

    @Test
    public void termsAndPrivacyLoadTheirPageUnderTheirTitle() {
        // Each row holds the screen class, the URL its web view must load and the title shown in
        // its custom action bar.
        Object[][] pages = {{ConditionsTerms.class, "https://terms-site.example/home/Terms?mobile=1&lang=en", "الشروط والأحكام"},
                {Privacy.class, "https://terms-site.example/home/Privacy?mobile=1&lang=en", "سياسة الخصوصية"}};
        for (Object[] page : pages) {
            // The unchecked cast is needed because the row is typed as Object, while start takes
            // an activity class.
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<Activity>) page[0]);
            WebView web = screen.findViewById(R.id.webview);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            // The title is read from the action bar's custom view, not from the window title.
            TextView title = screen.getActionBar().getCustomView().findViewById(R.id.title);
            assertEquals(page[2], title.getText().toString());
            // Pressing Close must finish the screen directly, without starting another one.
            press(screen, "Close");
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void messageGoesToTheAgent() throws Exception {
        MessageAgentActivity screen = start(MessageAgentActivity.class,
                new Intent(app(), MessageAgentActivity.class).putExtra("agentID", "105"));
        ((EditText) screen.findViewById(R.id.message_text)).setText("Call me tonight");
        press(screen, screen.getString(R.string.send_text));
        waitFor("the message to be sent", screen::isFinishing);
        // Exactly one record is expected, so a second send of the same message would fail the
        // test.
        assertEquals(1, backend.messages().size());
        assertArrayEquals(new String[]{userId, "105", "Call me tonight"}, backend.messages().get(0));
    }

    @Test
    public void reportGoesToTheBackend() throws Exception {
        ReportAgentActivity screen = start(ReportAgentActivity.class,
                new Intent(app(), ReportAgentActivity.class).putExtra("agentID", "108"));
        ((EditText) screen.findViewById(R.id.message_text)).setText("Rude");
        press(screen, screen.getString(R.string.send_text));
        waitFor("the report to be sent", screen::isFinishing);
        assertEquals(1, backend.reports().size());
        assertArrayEquals(new String[]{userId, "108", "Rude"}, backend.reports().get(0));
    }

    @Test
    public void imageSliderShowsItsPager() {
        AndroidImageSlider slider = start(AndroidImageSlider.class);
        ViewGroup content = slider.findViewById(android.R.id.content);
        // The slider's content root must itself be the pager, not a layout that wraps it.
        assertTrue(content.getChildAt(0) instanceof ViewPager);
    }

    @Test
    public void smoothScrollEndsWithTheTargetAtTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // With 60 rows 100 px tall, row 30 starts 3000 px down, well outside the first
                // screen.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 60;
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // After five seconds of looper time the scroll must have stopped with row 30's top at 0.
        // The layout manager must therefore bring the target to the top, not just into view.
        list.smoothScrollToPosition(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        assertEquals(0, list.findViewHolderForAdapterPosition(30).itemView.getTop());
    }

    @Test
    public void initializeSipPlacesTheCallOnceRegistered() {
        MainActivity main = start(MainActivity.class);
        // Arguments are the password, the username and the peer address. The expected profile URI
        // is the username under the same SIP domain as the peer.
        main.initializeSip("secret", "sip" + userId, "sip:+96170000101@s.unisip.com");
        assertEquals("sip:sip" + userId + "@s.unisip.com", main.sipProfile.getUriString());
        // A call object must exist once initializeSip returns.
        assertNotNull(main.sipcall);
    }
}
