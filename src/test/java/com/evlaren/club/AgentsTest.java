/*
 * Drives the agents list, agent details, favourites and hidden-agent screens against the test
 * backend. Each test checks what the screens show and also the backend's favourite, blocked and
 * hidden sets for the signed-in user. Most tests open details from a row, start the requested
 * AgentDetails by hand from the captured intent, act on it, and then give its result code to the
 * list with receiveResult. The result codes seen here are 8 after favouriting, 7 after
 * unfavouriting, 5 after hiding and RESULT_OK after blocking.
 */
package com.evlaren.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.android.internal.view.menu.MenuItemImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Set;

/** The agents list, an agent's details and the results back, favourites, hidden agents. */
public class AgentsTest extends AppTestBase {

    private MainActivity mainWithAgents() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Rows bind only after the first page's answer runs on the main looper, so a bound holder
        // 0 means that answer has been applied.
        waitFor("the first agents", () -> main.rvAgents.findViewHolderForAdapterPosition(0) != null);
        return main;
    }

    private static View row(RecyclerView list, int position, int id) {
        // The holder at that position must be bound; otherwise findViewHolderForAdapterPosition
        // gives null and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps a row's info to open its agent; returns the intent the list started for a result. */
    private Intent open(Activity list, RecyclerView rows) throws Exception {
        waitFor("row 0", () -> rows.findViewHolderForAdapterPosition(0) != null);
        row(rows, 0, R.id.info_linear).performClick();
        return waitForStarted(list, AgentDetails.class);
    }

    /** Clicks the latest popup menu's item with this title, through its android:onClick binding. */
    private static void menu(String title) throws Exception {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The first item whose title matches exactly is invoked. A missing title fails the
            // test rather than doing nothing.
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The result an agent screen finishes with (read when it finishes, as the platform does). */
    private int finishedWith(Activity activity) throws Exception {
        // A one-slot array lets the lambda store the code. It is read on each poll, so the value
        // kept is the one present when finishing is first seen.
        int[] code = new int[1];
        waitFor(activity.getLocalClassName() + " to finish", () -> {
            code[0] = shadowOf(activity).getResultCode();
            return activity.isFinishing();
        });
        return code[0];
    }

    private AgentDetails details(String agentId) {
        // Only UserId is passed, with no favorite extra, unlike the intents that the lists start.
        return start(AgentDetails.class, new Intent(app(), AgentDetails.class).putExtra("UserId", agentId));
    }

    @Test
    public void listShowsAgentsPageByPageWithTheirPhotos() throws Exception {
        MainActivity main = mainWithAgents();
        RecyclerView list = main.rvAgents;
        // Row 0 is agent 101, Maya. Her name, age, code label and photo count come from the first
        // backend agent, and image_number matches the pager's 2 pages.
        assertEquals("Maya", ((TextView) row(list, 0, R.id.name)).getText().toString());
        assertEquals("22", ((TextView) row(list, 0, R.id.age)).getText().toString());
        assertEquals("الرمز: 7101", ((TextView) row(list, 0, R.id.code)).getText().toString());
        assertEquals("2", ((TextView) row(list, 0, R.id.image_number)).getText().toString());
        ViewPager photos = (ViewPager) row(list, 0, R.id.picturePager);
        assertEquals(2, photos.getAdapter().getCount());
        waitFor("the first photo page", () -> photos.getChildCount() > 0);

        // binding the last row asks for the agents after its id, until the backend has no more
        waitFor("all agents", () -> {
            // Each round scrolls to the last row, which binds it and asks for the next page. The
            // wait ends when 12 agents are held and no request is still running, so no page can
            // arrive after the ids are checked.
            list.scrollToPosition(main.agentAdapter.getItemCount() - 1);
            return main.agentAdapter.getItemCount() == 12 && main.client.dispatcher().runningCallsCount() == 0;
        });
        // Pages join in order, so index i holds id 101 + i; for example, index 11 holds 112.
        for (int i = 0; i < 12; i++) {
            assertEquals(String.valueOf(101 + i), main.agentAdapter.getAgentAtIndex(i).getId());
        }
        assertEquals(View.GONE, main.loader.getVisibility());

        // With no listener on the port the first request fails, and the loader must still go.
        Globals.link = deadLink();
        MainActivity failed = start(MainActivity.class);
        waitFor("the loading panel to go", () -> failed.loader.getVisibility() == View.GONE);
    }

    @Test
    public void updateDialogShowsOnlyWhenTheAppIsOlderThanTheMinimum() throws Exception {
        try {
            // With minimum 4.5 the app counts as current. The looper is idled after the version
            // request so that a late dialog would show before the null check.
            backend.minVersion = "4.5";
            MainActivity current = mainWithAgents();
            waitFor("the version check", () -> current.client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());

            // With minimum 4.7 the app is too old. The dialog's delete button opens the store page
            // for the package and dismisses the dialog.
            backend.minVersion = "4.7";
            MainActivity old = start(MainActivity.class);
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.delete).performClick();
            Intent store = shadowOf(old).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.evlaren.club", store.getDataString());
            assertFalse(dialog.isShowing());
        } finally {
            // The backend is static and shared by all tests, so the minimum is reset even when an
            // assertion fails.
            backend.minVersion = "1.0";
        }
    }

    @Test
    public void callFromTheListGoesInAppToPurchaseOrVoice() throws Exception {
        MainActivity main = mainWithAgents();
        // The call button's route depends on the saved inApp answer, so the test waits for "inapp"
        // before clicking.
        waitFor("the in-app answer", () -> "inapp".equals(prefs().getString("inApp", "")));
        View call = row(main.rvAgents, 0, R.id.call_linear);

        // Steps: with no subscription the click gives minutes "subscribe". With a subscription and
        // 0 minutes it gives "no". With 30 minutes and RECORD_AUDIO granted it opens VoiceActivity
        // for agent 101.
        call.performClick();
        Intent subscribe = waitForStarted(main, PurchaseActivity.class);
        assertEquals("subscribe", subscribe.getStringExtra("minutes"));

        backend.setCredits(userId, 0, true);
        // Delivering RESULT_OK makes the list read the credits again, which picks up the
        // subscription set just above.
        shadowOf(main).receiveResult(subscribe, Activity.RESULT_OK, null);
        waitFor("the subscription", () -> main.isSubscription == 1);
        call.performClick();
        Intent purchase = waitForStarted(main, PurchaseActivity.class);
        assertEquals("no", purchase.getStringExtra("minutes"));

        backend.setCredits(userId, 30, true);
        shadowOf(main).receiveResult(purchase, Activity.RESULT_OK, null);
        waitFor("the new minutes", () -> main.minutesNumber.getText().toString().equals("30"));
        grant(Manifest.permission.RECORD_AUDIO);
        call.performClick();
        assertEquals("101", waitForStarted(main, VoiceActivity.class).getStringExtra("agentID"));
    }

    @Test
    public void callFromTheListDialsTheBackendNumberOnceAllowed() throws Exception {
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("41501");
        MainActivity main = mainWithAgents();
        // The click's outcome depends on Globals.number, so the test waits until it holds the
        // backend's dial-in number.
        waitFor("the dial-in number", () -> BackendServer.DIAL_IN_NUMBER.equals(Globals.number));

        row(main.rvAgents, 0, R.id.call_linear).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Nothing starts before the user confirms. Confirming asks for CALL_PHONE with request
        // code 1.
        assertNull(shadowOf(main).getNextStartedActivity());
        ask.findViewById(R.id.confirm).performClick();
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        // The grant comes before the permission answer, and that answer alone starts ACTION_CALL
        // to "tel:" plus the number.
        grant(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + BackendServer.DIAL_IN_NUMBER, dial.getDataString());
    }

    @Test
    public void popupMenuOpensEachScreen() throws Exception {
        MainActivity main = mainWithAgents();
        press(main, "Menu");
        String[][] items = {{"My profile", MyProfileActivity.class.getName()},
                {"Favorites", FavoriteAgentsActivity.class.getName()},
                {"Hidden agents", HiddenAgentsActivity.class.getName()},
                {"Create a profile", CreateProfile.class.getName()},
                {"Terms and conditions", ConditionsTerms.class.getName()},
                {"Privacy policy", Privacy.class.getName()}};
        // Each click is read back at once with getNextStartedActivity, so the items and the
        // started screens pair up in order.
        for (String[] item : items) {
            menu(item[0]);
            assertEquals(item[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // "Contact us" starts a chooser rather than one of the app's screens.
        menu("Contact us");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationOpensTheAgentItCarries() throws Exception {
        String photo = backend.link() + "photos/agent107-0.png";
        // The agent is placed in Globals.notificationAgentList before main starts. The extras
        // messagel=profileAgent and agentid=107 make main open that agent, with favorite "1".
        Globals.notificationAgentList.add(new Agent(new JSONObject().put("Id", "107").put("Name", "Karim")
                .put("Age", 28).put("Code", "7107").put("Photo", photo).put("Photo1", photo)
                .put("Description", "Hello").put("OnlineStatus", "1").put("Favorite", "1")));
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra("messagel", "profileAgent").putExtra("agentid", "107"));
        Intent open = waitForStarted(main, AgentDetails.class);
        assertEquals("107", open.getStringExtra("UserId"));
        assertEquals("1", open.getStringExtra("favorite"));

        AgentDetails details = start(AgentDetails.class, open);
        assertEquals("Karim", details.nameTV.getText().toString());
        assertEquals("Hello", details.descriptionTV.getText().toString());
        assertEquals("2", details.imageNumber.getText().toString());
        // Opening the details takes the entry out of the list, which is then empty.
        assertTrue(Globals.notificationAgentList.isEmpty());

        // no row opened these details: their result changes no row of the list
        waitFor("the first agents", () -> main.rvAgents.findViewHolderForAdapterPosition(0) != null);
        press(details, "Favorite");
        waitFor("the favourite result", () -> shadowOf(details).getResultCode() == 8);
        press(details, "Back");
        shadowOf(main).receiveResult(open, finishedWith(details), null);
        // Row 0 is agent 101. Its favourite flag stays "0" even though result 8 arrived, and the
        // backend records 107.
        assertEquals("0", main.agentAdapter.getAgentAtIndex(0).getFavorite());
        assertEquals(Set.of("107"), backend.favorites(userId));
    }

    @Test
    public void detailsShowTheAgentAndLeadToCallMessageAndReport() throws Exception {
        MainActivity main = mainWithAgents();
        waitFor("the in-app answer", () -> "inapp".equals(prefs().getString("inApp", "")));
        // The list passes the row's agent id and favourite flag, which is "0" for a new user.
        Intent open = open(main, main.rvAgents);
        assertEquals("101", open.getStringExtra("UserId"));
        assertEquals("0", open.getStringExtra("favorite"));

        AgentDetails details = start(AgentDetails.class, open);
        assertEquals("Maya", details.nameTV.getText().toString());
        assertEquals("22", details.ageTV.getText().toString());
        assertEquals("Hello, I am Maya.", details.descriptionTV.getText().toString());
        assertEquals("2", details.imageNumber.getText().toString());
        ViewPager photos = details.findViewById(R.id.viewPageAndroid);
        assertEquals(2, photos.getAdapter().getCount());

        // With no minutes, Call on the details goes to the subscribe purchase screen, as the
        // list's call button does.
        press(details, "Call");
        assertEquals("subscribe", waitForStarted(details, PurchaseActivity.class).getStringExtra("minutes"));
        press(details, "Message");
        assertEquals("101", waitForStarted(details, MessageAgentActivity.class).getStringExtra("agentID"));
        press(details, "More");
        menu("Report");
        assertEquals("101", waitForStarted(details, ReportAgentActivity.class).getStringExtra("agentID"));
    }

    @Test
    public void favouriteAndUnfavouriteComeBackToTheList() throws Exception {
        MainActivity main = mainWithAgents();
        Intent open = open(main, main.rvAgents);
        AgentDetails details = start(AgentDetails.class, open);
        press(details, "Favorite");
        // Result 8 is set once the backend answers. The test then gives it to the list, which
        // marks row 0 as a favourite.
        waitFor("the favourite result", () -> shadowOf(details).getResultCode() == 8);
        assertEquals(Set.of("101"), backend.favorites(userId));
        shadowOf(main).receiveResult(open, 8, null);
        assertEquals("1", main.agentAdapter.getAgentAtIndex(0).getFavorite());

        Intent again = open(main, main.rvAgents);
        // The reopened intent carries favorite "1", so the menu offers removal. Removal sets
        // result 7 and empties the backend set.
        assertEquals("1", again.getStringExtra("favorite"));
        AgentDetails favourite = start(AgentDetails.class, again);
        press(favourite, "More");
        menu("Remove from favorites");
        waitFor("the unfavourite result", () -> shadowOf(favourite).getResultCode() == 7);
        assertTrue(backend.favorites(userId).isEmpty());
        shadowOf(main).receiveResult(again, 7, null);
        assertEquals("0", main.agentAdapter.getAgentAtIndex(0).getFavorite());
    }

    @Test
    public void blockUnblockAndHideComeBackToTheList() throws Exception {
        MainActivity main = mainWithAgents();
        Intent open = open(main, main.rvAgents);
        AgentDetails details = start(AgentDetails.class, open);
        press(details, "More");
        menu("Block");
        // Blocking finishes the details with RESULT_OK, and the list then shows the block overlay
        // on row 0.
        assertEquals(Activity.RESULT_OK, finishedWith(details));
        assertEquals(Set.of("101"), backend.blocked(userId));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        waitFor("the blocked row", () -> row(main.rvAgents, 0, R.id.blockAgent).getVisibility() == View.VISIBLE);
        // the blocked row's holder, bound again for an agent who isn't blocked, is unlocked
        AgentAdapter.ViewHolder reused = (AgentAdapter.ViewHolder) main.rvAgents.findViewHolderForAdapterPosition(0);
        // Binding the holder to another position must remove the overlay and enable call and info
        // again. Binding it back to 0 restores the row for the clicks below.
        main.agentAdapter.onBindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.blockBggd.getVisibility());
        assertTrue(reused.callLinear.isEnabled() && reused.infoRelative.isEnabled());
        main.agentAdapter.onBindViewHolder(reused, 0);

        // Clicking the overlay unblocks the agent through the backend, hides the overlay and sets
        // blocked to "0".
        row(main.rvAgents, 0, R.id.blockAgent).performClick();
        waitFor("the unblock", () -> backend.blocked(userId).isEmpty());
        assertEquals(View.GONE, row(main.rvAgents, 0, R.id.blockAgent).getVisibility());
        assertEquals("0", main.agentAdapter.getAgentAtIndex(0).getBlocked());

        Intent hide = open(main, main.rvAgents);
        AgentDetails hiding = start(AgentDetails.class, hide);
        press(hiding, "More");
        menu("Hide");
        assertEquals(5, finishedWith(hiding));
        assertEquals(Set.of("101"), backend.hidden(userId));
        shadowOf(main).receiveResult(hide, 5, null);
        // Hiding (result 5) removes the row, leaving 4 rows with 102 at the top.
        assertEquals(4, main.agentAdapter.getItemCount());
        assertEquals("102", main.agentAdapter.getAgentAtIndex(0).getId());
    }

    @Test
    public void favouritesListDropsUnfavouritedAndHiddenAgents() throws Exception {
        FavoriteAgentsActivity none = start(FavoriteAgentsActivity.class);
        waitFor("the empty favourites note", () -> none.noFavorite.getVisibility() == View.VISIBLE);
        // Three favourites are made in two ways: the Favorite button for 102 and 106, and the More
        // menu for 104. Agent 106 is then blocked.
        press(details("102"), "Favorite");
        AgentDetails byMenu = details("104");
        press(byMenu, "More");
        menu("Add to favorites");
        AgentDetails blocked = details("106");
        press(blocked, "Favorite");
        waitFor("three favourites", () -> backend.favorites(userId).equals(Set.of("102", "104", "106")));
        press(blocked, "More");
        menu("Block");
        waitFor("the block", () -> backend.blocked(userId).equals(Set.of("106")));

        // favourites opened from the list's bottom bar leave the list's agents to open with their details
        MainActivity main = mainWithAgents();
        press(main, "Favorites");
        FavoriteAgentsActivity favourites = start(FavoriteAgentsActivity.class, waitForStarted(main, FavoriteAgentsActivity.class));
        waitFor("the favourites", () -> favourites.agentAdapter.getItemCount() > 0);
        assertEquals(2, favourites.agentAdapter.getItemCount()); // the blocked one is left out
        assertEquals("104", favourites.agentAdapter.getAgentAtIndex(1).getId());
        assertEquals("Maya", start(AgentDetails.class, open(main, main.rvAgents)).nameTV.getText().toString());

        Intent open = open(favourites, favourites.rvAgents);
        assertEquals("102", open.getStringExtra("UserId"));
        assertEquals("1", open.getStringExtra("favorite"));
        AgentDetails details = start(AgentDetails.class, open);
        press(details, "Unfavorite");
        waitFor("the unfavourite result", () -> shadowOf(details).getResultCode() == 7);
        // Unfavouriting from the favourites list returns 7. The list drops 102, so 104 moves to
        // index 0.
        assertEquals(Set.of("104", "106"), backend.favorites(userId));
        shadowOf(favourites).receiveResult(open, 7, null);
        assertEquals("104", favourites.agentAdapter.getAgentAtIndex(0).getId());

        Intent hide = open(favourites, favourites.rvAgents);
        AgentDetails hiding = start(AgentDetails.class, hide);
        press(hiding, "More");
        menu("Hide");
        assertEquals(5, finishedWith(hiding));
        // Hiding a favourite also removes it from the backend's favourites, leaving only the
        // blocked 106.
        waitFor("the hide", () -> backend.hidden(userId).equals(Set.of("104")) && backend.favorites(userId).equals(Set.of("106")));
        shadowOf(favourites).receiveResult(hide, 5, null);
        // With no rows left, the empty note shows again.
        assertEquals(0, favourites.agentAdapter.getItemCount());
        assertEquals(View.VISIBLE, favourites.noFavorite.getVisibility());
    }

    @Test
    public void favouritesComePageByPageOrStopLoadingOnAFailure() throws Exception {
        // Seven favourites, ids 101 to 107, are posted straight to the backend before the screen
        // opens.
        for (int id = 101; id <= 107; id++) {
            post("v1/Agents/Favorite", "Agentid=" + id);
        }
        FavoriteAgentsActivity favourites = start(FavoriteAgentsActivity.class);
        RecyclerView list = favourites.rvAgents;
        waitFor("all favourites", () -> {
            list.scrollToPosition(favourites.agentAdapter.getItemCount() - 1);
            return favourites.agentAdapter.getItemCount() == 7 && favourites.client.dispatcher().runningCallsCount() == 0;
        });
        for (int i = 0; i < 7; i++) {
            // Each row is scrolled into view and bound before its name is compared with the
            // adapter's agent at that index.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(favourites.agentAdapter.getAgentAtIndex(i).getName(), ((TextView) row(list, i, R.id.name)).getText().toString());
        }

        Globals.link = deadLink();
        FavoriteAgentsActivity failed = start(FavoriteAgentsActivity.class);
        waitFor("the loading panel to go", () -> failed.loader.getVisibility() == View.GONE);
    }

    @Test
    public void hiddenAgentCanBeShownAgain() throws Exception {
        AgentDetails details = details("103");
        press(details, "More");
        menu("Hide");
        waitFor("the hide", () -> backend.hidden(userId).contains("103"));

        HiddenAgentsActivity hidden = start(HiddenAgentsActivity.class);
        waitFor("the hidden agent", () -> hidden.rvAgents.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Nour", ((TextView) row(hidden.rvAgents, 0, R.id.name)).getText().toString());
        // Rows on the hidden list have no call button and show a show button instead.
        assertEquals(View.GONE, row(hidden.rvAgents, 0, R.id.call_linear).getVisibility());
        View show = row(hidden.rvAgents, 0, R.id.show_linear);
        assertEquals(View.VISIBLE, show.getVisibility());

        // Showing the agent removes the row, empties the backend's hidden set and brings back the
        // empty note.
        show.performClick();
        waitFor("the row to go", () -> hidden.agentAdapter.getItemCount() == 0);
        assertTrue(backend.hidden(userId).isEmpty());
        assertEquals(View.VISIBLE, hidden.noHidden.getVisibility());
    }
}
