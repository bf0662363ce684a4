/*
 * Exercises the profile and create-profile screens against the test backend and checks both the
 * shown values and the stored profile after each action. openProfile waits until loading is done
 * and the photo grid has its four cells. pick answers the gallery chooser with a content URI whose
 * fake cursor returns a real file path. Stored values are read back through backend.profile, where
 * gender and interest use numeric codes: 1 shows as male and 2 as female.
 */
package com.evlaren.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ProfileTest extends AppTestBase {

    /**
     * The method returns only when the loading panel is gone and four cells exist, so tests can
     * use cells 0 and 1 by index.
     */
    private MyProfileActivity openProfile() throws Exception {
        MyProfileActivity a = start(MyProfileActivity.class);
        GridView grid = a.findViewById(R.id.gridView);
        waitFor("profile and photo grid", () -> a.findViewById(R.id.loadingPanel).getVisibility() == View.GONE
                && grid.getChildCount() == 4);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Map<String, Object> profile() {
        return backend.profile(userId);
    }

    @Test
    public void loadsTheProfileIntoTheScreen() throws Exception {
        // Seeds the profile through the app's own API. Gender 2 must show as female and
        // InterestedIn 1 as the male interest.
        post("v1/Users/Editprofile", "NickName=Mira&Age=31&Gender=2&InterestedIn=1&Description=Hi+there");
        // Seeding a picture puts the backend's Photo1 name in cell 0, while cell 1 keeps the
        // avatar placeholder.
        post("v1/Users/EditPicture", "PhotoName=");
        MyProfileActivity a = openProfile();
        assertEquals(userId, text(a, R.id.agent_id));
        assertEquals("Mira", text(a, R.id.name));
        assertEquals("31", text(a, R.id.ageValue));
        assertEquals(a.getString(R.string.female), text(a, R.id.genderValue));
        assertEquals(a.getString(R.string.malegender), text(a, R.id.interestedValue));
        assertEquals("Hi there", text(a, R.id.description_text));
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(profile().get("Photo1"), ((ImageItem) grid.getItemAtPosition(0)).getTitle());
        assertEquals("avatar", ((ImageItem) grid.getItemAtPosition(1)).getTitle());
    }

    @Test
    public void editsBasicInfo() throws Exception {
        MyProfileActivity a = openProfile();
        // The edit icon must switch the basic info into edit fields, which the next assertion
        // checks through the name field.
        a.findViewById(R.id.edit_icon).performClick();
        EditText name = a.findViewById(R.id.editName);
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("Sami");
        ((EditText) a.findViewById(R.id.editAge)).setText("27");
        ((RadioButton) a.findViewById(R.id.radiogenderFemale)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkintmale)).setChecked(false);
        press(a.findViewById(R.id.linearbuttonprofilerdit), "Save");
        waitFor("the saved profile on screen", () -> a.findViewById(R.id.name).getVisibility() == View.VISIBLE);
        assertEquals("Sami", text(a, R.id.name));
        assertEquals("27", text(a, R.id.ageValue));
        assertEquals(a.getString(R.string.female), text(a, R.id.genderValue));
        assertEquals(a.getString(R.string.femalegender), text(a, R.id.interestedValue));
        assertEquals("Sami", profile().get("NickName"));
        // Age must be stored as the integer 27, not as the text "27".
        assertEquals(27, profile().get("Age"));
        assertEquals(2, profile().get("Gender"));
        // The stored key is spelled InterestedIN, unlike the InterestedIn form field that the seed
        // post uses.
        assertEquals(2, profile().get("InterestedIN"));
    }

    @Test
    public void editsDescription() throws Exception {
        MyProfileActivity a = openProfile();
        a.findViewById(R.id.edit_icon_aboutme).performClick();
        ((EditText) a.findViewById(R.id.editDescription)).setText("Night owl, jazz fan");
        a.findViewById(R.id.btnConfirmDescription).performClick();
        // The description loading panel hides only after the save has been handled, so the checks
        // after it see the result.
        waitFor("the description saved", () -> a.findViewById(R.id.descLoadingPanel).getVisibility() == View.GONE);
        assertEquals("Night owl, jazz fan", text(a, R.id.description_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.description_text).getVisibility());
        assertEquals("Night owl, jazz fan", profile().get("Description"));
    }

    /** Picks this file from the gallery for the picker the screen started last. */
    private static void pick(MyProfileActivity a, File file) {
        // The last activity started for a result must be a chooser. Its intent is reused to
        // deliver the result.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Uri picked = Uri.parse("content://gallery.test/images/" + file.getName());
        // Every column lookup returns index 0 and every string read returns the file path, so the
        // screen resolves the URI to this file whichever column it asks for.
        shadowOf(a.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return file.getPath(); }
            @Override public void close() { }
        });
        // Returns the picked URI as the data of an OK result, the way a gallery would.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void addsAPhotoFromTheGallery() throws Exception {
        MyProfileActivity a = openProfile();
        GridView grid = a.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // the storage permission asked by the grid, once granted, opens the grid's dialog
        assertEquals(7, shadowOf(a).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Item 1 of the dialog must start the chooser that pick expects.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // A real 40 by 40 JPEG is written so the picked file can be decoded and uploaded.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(a, photo);

        ImageItem cell = (ImageItem) grid.getItemAtPosition(0);
        // The same cell object is polled, and its title changes from "avatar" to the uploaded name
        // once the upload is handled.
        waitFor("the upload", () -> !cell.getTitle().equals("avatar"));
        assertEquals(profile().get("Photo1"), cell.getTitle());
        // A freshly uploaded photo shows its delete control, and pressing it clears Photo1 on the
        // backend.
        View delete = grid.getChildAt(0).findViewById(R.id.delete_image_item);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor("the backend to drop the new photo", () -> profile().get("Photo1").equals(""));
    }

    @Test
    public void aPickedImageThatCannotBeReadLeavesTheScreenUp() throws Exception {
        // Granted before the screen opens, so the cell click goes straight to the dialog without a
        // permission request.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfileActivity a = openProfile();
        GridView grid = a.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File gone = File.createTempFile("gone", ".jpg");
        // Deleting the temp file leaves a path that names no file, so reading the picked image
        // fails.
        gone.delete();
        pick(a, gone);
        // The failed read must neither finish the screen nor replace the placeholder in cell 0.
        assertFalse(a.isFinishing());
        assertEquals("avatar", ((ImageItem) grid.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void deletesAPhoto() throws Exception {
        post("v1/Users/EditPicture", "PhotoName=");
        MyProfileActivity a = openProfile();
        GridView grid = a.findViewById(R.id.gridView);
        grid.getChildAt(0).findViewById(R.id.delete_image_item).performClick();
        waitFor("the backend to drop the photo", () -> profile().get("Photo1").equals(""));
        // The photo cell is removed, so the grid drops from four cells to three and the avatar
        // placeholder moves to position 0.
        waitFor("the cell to go", () -> grid.getChildCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("avatar", ((ImageItem) grid.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void clickingAPhotoShowsItInDetails() throws Exception {
        post("v1/Users/EditPicture", "PhotoName=");
        MyProfileActivity a = openProfile();
        GridView grid = a.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent details = waitForStarted(a, DetailsActivity.class);
        // The details intent carries the stored photo name as "image", and the details screen must
        // load a drawable for it.
        assertEquals(profile().get("Photo1"), details.getStringExtra("image"));
        DetailsActivity d = start(DetailsActivity.class, details);
        waitFor("the photo", () -> ((android.widget.ImageView) d.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void deactivatesTheAccountAndStartsOver() throws Exception {
        MyProfileActivity a = openProfile();
        a.findViewById(R.id.deleteAccounttext).performClick();
        // The delete button sits in a custom dialog, so it is found in the latest dialog rather
        // than in the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor("the account removed", () -> !backend.hasUser(userId));
        waitForStarted(a, SplashActivity.class);
        assertEquals("#failed#", prefs().getString("credential", ""));
        // After the account is removed, the splash screen registers the device again under a
        // different UserId.
        waitFor("the device registered again", () -> backend.hasUser(prefs().getString("UserId", "")));
        assertNotEquals(userId, prefs().getString("UserId", ""));
    }

    @Test
    public void popupMenuOpensEachScreen() throws Exception {
        MyProfileActivity a = openProfile();
        press(a, "Menu");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        Class<?>[] opens = {MainActivity.class, FavoriteAgentsActivity.class, HiddenAgentsActivity.class,
                CreateProfile.class, ConditionsTerms.class, Privacy.class};
        // Six items start the listed screens in order. One more item, the last, opens a mail
        // chooser.
        assertEquals(opens.length + 1, menu.size());
        for (int i = 0; i < opens.length; i++) {
            ((MenuItemImpl) menu.getItem(i)).invoke();
            assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        ((MenuItemImpl) menu.getItem(opens.length)).invoke();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps a SENDTO intent, which is checked through its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void createsAProfile() throws Exception {
        CreateProfile c = start(CreateProfile.class);
        ((EditText) c.findViewById(R.id.editName)).setText("Lea");
        ((EditText) c.findViewById(R.id.editAge)).setText("24");
        ((RadioButton) c.findViewById(R.id.radiogenderFemale)).setChecked(true);
        ((CheckBox) c.findViewById(R.id.checkintmale)).setChecked(true);
        ((EditText) c.findViewById(R.id.editDescription)).setText("Loves hiking");
        press(c, c.getString(R.string.save_profile));
        waitFor("the screen to finish", c::isFinishing);
        assertEquals("Lea", profile().get("NickName"));
        assertEquals(24, profile().get("Age"));
        assertEquals(2, profile().get("Gender"));
        assertEquals(1, profile().get("InterestedIN"));
        assertEquals("Loves hiking", profile().get("Description"));
    }

    @Test
    public void interestedInIsRequired() throws Exception {
        CreateProfile c = start(CreateProfile.class);
        ((EditText) c.findViewById(R.id.editName)).setText("Lea");
        // Only the name is filled in, with no interest checked, so saving must show the
        // pleaseinterest toast and keep the screen open.
        press(c, c.getString(R.string.save_profile));
        assertEquals(c.getString(R.string.pleaseinterest), ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());

        // Cleared so the next toast check can only see the profile screen's toast.
        ShadowToast.reset();
        MyProfileActivity a = openProfile();
        a.findViewById(R.id.edit_icon).performClick();
        ((CheckBox) a.findViewById(R.id.checkintmale)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.checkintfemale)).setChecked(false);
        press(a.findViewById(R.id.linearbuttonprofilerdit), "Save");
        assertEquals(a.getString(R.string.pleaseinterest), ShadowToast.getTextOfLatestToast());
        // The edit loading panel stays hidden and the edit fields stay visible, because the save
        // request is never sent.
        assertEquals(View.GONE, a.findViewById(R.id.editLoadingPanel).getVisibility());
        assertTrue(a.findViewById(R.id.editName).isShown());
        // The nickname is still the empty value checked here, so nothing from the rejected edit
        // reached the backend.
        assertEquals("", profile().get("NickName"));
    }
}
