/*
 * Runs the main, subsets and settings screens under Robolectric against a key started from the
 * intro screen's startKey link. startMain opens that key. rows, click and describe turn the
 * RecyclerView children into strings such as "Red [x]" and tap them by text prefix. The main
 * looper is idled around each step so posted work lands before the next read. Each test then
 * checks the row lists, the started intents, and the shared PlayerKey that LucidPlayer holds.
 */
package com.belbeza.lucid.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.ui.EntityActivity;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.views.settings.SettingsActivity;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.mobile.sew_full.intro.IntroHomeActivity;
import com.belbeza.mobile.sew_full.intro.IntroUrlListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The key screens: main, subsets and settings, started as the program starts them. A tall screen
 * keeps every row laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class KeyScreensTest {

    /**
     * The entity rows shown while nothing is selected; tests that restart or unselect expect this
     * list back.
     */
    private static final List<String> ENTITIES =
            Arrays.asList("Entities remaining (5)", "Group A", "Alpha", "Beta", "Gamma", "Delta");

    @After
    public void tearDown() {
        // Removes all Timber trees so none planted during a test stays for the next one.
        Timber.uprootAll();
    }

    /** Main screen: welcome, the features with their states and the entities; a tap and an untap. */
    @Test
    public void mainScreenSelectsAndUnselectsStates() {
        MainActivity main = startMain();

        assertEquals(main.getString(R.string.welcome_message), ShadowToast.getTextOfLatestToast());
        // Copied into a new ArrayList because Arrays.asList is fixed-size and addAll would throw.
        List<String> start = new ArrayList<>(Arrays.asList("Features available (4)",
                "Colour", "Red [ ]", "Blue [ ]", "Green [ ]", "Pattern", "Plain [ ]", "Striped [ ]",
                "Length (cm) [ ]", "Spot size", "Small [ ]", "Large [ ]"));
        start.addAll(ENTITIES);
        assertEquals(start, rows(main));

        click(main, "Red [ ]");
        // Selecting Red adds the Wing shape feature with its two states, lifting the count from 4
        // to 5, and narrows the entities to Alpha and Gamma.
        assertEquals(Arrays.asList("Features available (5)",
                "Colour", "Red [x]", "Blue [ ]", "Green [ ]", "Pattern", "Plain [ ]", "Striped [ ]",
                "Length (cm) [ ]", "Spot size", "Small [ ]", "Large [ ]", "Wing shape", "Round [ ]", "Pointed [ ]",
                "Entities remaining (2)", "Alpha", "Gamma"), rows(main));

        click(main, "Red [x]");
        // Unselecting restores the exact starting rows, entity order included.
        assertEquals(start, rows(main));
    }

    /** Main screen: a numeric feature asks for a value; an empty entry selects nothing and says so. */
    @Test
    public void mainScreenSelectsNumericInput() {
        MainActivity main = startMain();

        enterNumber(main, " ");
        assertEquals(main.getString(R.string.numeric_input_invalid), ShadowToast.getTextOfLatestToast());
        // A blank entry selects nothing: a toast appears and feature 4, the Length row, stays
        // unselected.
        assertFalse(getPlayerKey().isFeatureSelected(4));

        enterNumber(main, "15");
        List<String> rows = rows(main);
        // Once set, the Length row shows its value after a colon, which is why enterNumber looks
        // for "Length (cm): " when feature 4 is selected.
        assertTrue(rows.contains("Length (cm): 15 [x]"));
        // The last four rows are the entity count and the entities left; 15 keeps Alpha, Gamma and
        // Delta.
        assertEquals(Arrays.asList("Entities remaining (3)", "Alpha", "Gamma", "Delta"),
                rows.subList(rows.size() - 4, rows.size()));
    }

    /** Main screen: an entity opens its screen; the menu restarts and opens subsets and settings. */
    @Test
    public void mainScreenOpensEntitiesAndMenuItems() {
        MainActivity main = startMain();

        click(main, "Gamma");
        Intent entity = shadowOf(main).getNextStartedActivity();
        assertEquals(EntityActivity.class.getName(), entity.getComponent().getClassName());
        // The extra carries the tapped entity's id; Gamma has id 4 in this key.
        assertEquals(4, entity.getIntExtra("_item_id", -1));

        click(main, "Blue [ ]");
        // Restart drops the Blue selection, so the full entity list and an unticked Blue row come
        // back.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_restart));
        assertTrue(rows(main).containsAll(ENTITIES));
        assertTrue(rows(main).contains("Blue [ ]"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_subsets));
        // Subsets is started for a result, unlike settings, so it is read back with
        // getNextStartedActivityForResult.
        assertEquals(SubsetsActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Subsets: grouped rows ticked as the key has them; apply with and without a change. */
    @Test
    public void subsetsScreenAppliesOnlyChanges() {
        MainActivity main = startMain();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_subsets));
        // The intent is kept so later subsets screens can be built from it and their result fed
        // back to main.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        SubsetsActivity subsets = Robolectric.buildActivity(SubsetsActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Feature subsets", "Colour and pattern [ ]", "Entity subsets", "Group A [ ]"),
                rows(subsets));
        // Ticking and unticking Group A leaves the selection as it was loaded.
        click(subsets, "Group A [ ]");
        click(subsets, "Group A [x]");
        // a tap after the list is refreshed and before it is laid out again has no row to change
        View row = rowViews(subsets).get(3);
        ((RecyclerView) subsets.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        row.performClick();
        assertEquals("Group A [ ]", rows(subsets).get(3));
        subsets.findViewById(R.id.apply_button).performClick();
        assertTrue(subsets.isFinishing());
        // With no net change, apply finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subsets).getResultCode());

        // A new instance starts from the key again, with Group A still unticked.
        subsets = Robolectric.buildActivity(SubsetsActivity.class, intent).setup().get();
        click(subsets, "Group A [ ]");
        subsets.findViewById(R.id.apply_button).performClick();
        assertTrue(subsets.isFinishing());
        // A changed selection finishes with result code 3001 and is already applied to the key as
        // subset 2.
        assertEquals(3001, shadowOf(subsets).getResultCode());
        assertTrue(getPlayerKey().isSubsetSelected(2));

        // Feeding that result to main refreshes its list to Group A's entities. A fresh subsets
        // screen then shows Group A ticked.
        shadowOf(main).receiveResult(intent, 3001, null);
        assertTrue(rows(main).containsAll(Arrays.asList("Entities remaining (3)", "Group A", "Alpha", "Beta")));
        assertEquals(Arrays.asList("Feature subsets", "Colour and pattern [ ]", "Entity subsets", "Group A [x]"),
                rows(Robolectric.buildActivity(SubsetsActivity.class, intent).setup().get()));
    }

    /** Settings: the key's settings as toggles that replay the selections, and the subsets row. */
    @Test
    public void settingsScreenTogglesReplaySelections() {
        MainActivity main = startMain();
        click(main, "Red [ ]");
        click(main, "Green [ ]");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Key settings", "Allow misinterpretations [x]", "Retain uncertainties [x]",
                "Match all states [ ]", "Subsets"), rows(settings));
        // With Red and Green selected, entities 2, 4 and 5 remain; sorting makes the comparison
        // independent of set order.
        assertEquals(Arrays.asList(2, 4, 5), sorted(getPlayerKey().getEntitiesRemainingIdSet()));

        click(settings, "Match all states [ ]");
        assertEquals(PlayerKey.MatchingType.ALL_STATES, getPlayerKey().getMatchingType());
        // Matching all states drops entity 5, leaving 2 and 4.
        assertEquals(Arrays.asList(2, 4), sorted(getPlayerKey().getEntitiesRemainingIdSet()));

        click(settings, "Allow misinterpretations [x]");
        assertFalse(getPlayerKey().getAllowMisints());
        // Turning off misinterpretations narrows the entities to 4 alone.
        assertEquals(Arrays.asList(4), sorted(getPlayerKey().getEntitiesRemainingIdSet()));

        click(settings, "Subsets");
        // The Subsets row opens the subsets screen with a plain start, not for a result.
        assertEquals(SubsetsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // -- Helpers --

    /** Starts the key from an intro link, as IntroUrlListener does, and opens the main screen. */
    private static MainActivity startMain() {
        IntroHomeActivity home = Robolectric.buildActivity(IntroHomeActivity.class).setup().get();
        // Runs AsyncTask work inline on the calling thread so the key loads synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Takes the same start path a tapped intro link takes.
        IntroUrlListener.handleActionUrl(home, "action:startKey");
        // Delivers the results the load posted to the main thread; after that the intro screen has
        // started the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Main is built from the intent the intro screen started, so its extras match a real
        // launch.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

    private static List<Integer> sorted(Set<Integer> ids) {
        // TreeSet sorts the ids ascending, giving a stable list to compare.
        return new ArrayList<>(new TreeSet<>(ids));
    }

    private static void enterNumber(MainActivity main, String text) {
        // The Length row's text changes once a value is set, so the prefix to tap depends on
        // whether feature 4 is selected.
        click(main, main.getPlayerKey().isFeatureSelected(4) ? "Length (cm): " : "Length (cm) [ ]");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry field is the first child of the dialog's custom container, found by its
        // appcompat id.
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button land before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row's text; a check mark or switch adds [x] or [ ]. */
    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(activity)) {
            rows.add(describe(row));
        }
        return rows;
    }

    /** Taps the row that {@link #rows} describes as the text (or that starts with it). */
    private static void click(Activity activity, String text) {
        for (View row : rowViews(activity)) {
            // Prefix matching lets callers pass "Length (cm): " without the entered value; the
            // first matching row wins.
            if (describe(row).startsWith(text)) {
                // Rows with a switch are tapped on the switch, the state describe reads back.
                View toggle = row.findViewById(R.id.toggle);
                (toggle != null ? toggle : row).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists the current rows to show what was on screen.
        throw new AssertionError("no row " + text + " in " + rows(activity));
    }

    private static List<View> rowViews(Activity activity) {
        // Idles first so pending layout passes finish and the children reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i));
        }
        return views;
    }

    private static String describe(View row) {
        TextView text = row.findViewById(R.id.text_view);
        if (text == null) {
            // Rows with no text_view take their title from text_view_1.
            text = row.findViewById(R.id.text_view_1);
        }
        ImageView check = row.findViewById(R.id.check_box);
        Switch toggle = row.findViewById(R.id.toggle);
        // The switch is checked before the check mark, so toggle rows read their state from the
        // switch.
        if (toggle != null) {
            return text.getText() + (toggle.isChecked() ? " [x]" : " [ ]");
        }
        // A check box that is not visible counts as absent, so the row reads as plain text.
        if (check != null && check.getVisibility() == View.VISIBLE) {
            Drawable drawable = check.getDrawable();
            // The ImageView keeps no checked flag, so the tick is read from the drawable resource
            // the image was created from.
            boolean checked = shadowOf(drawable).getCreatedFromResId() == R.drawable.ic_checkmark_checked;
            return text.getText() + (checked ? " [x]" : " [ ]");
        }
        return text.getText().toString();
    }
}
