package com.belbeza.lucid.mobile.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.model.keys.Key;
import com.belbeza.lucid.mobile.app.tasks.InitKeyTask;
import com.belbeza.lucid.mobile.app.ui.MainActivity;
import com.belbeza.lucid.mobile.app.utils.MediaUtils;
import com.belbeza.lucid.mobile.core.event.AppEventListener;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.history.HistoryEvent;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.Subset;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;
import com.belbeza.mobile.sew_full.intro.IntroHomeActivity;
import com.belbeza.mobile.sew_full.intro.IntroUrlListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The identification engine of the shipped key "main" (assets/keys/main.sql), started the way an
 * intro link starts it. Entities: 1 Group A (grouping), 2 Alpha, 3 Beta, 4 Gamma, 5 Delta.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyEngineTest {

    // features (1 Appearance groups 2, 3 and 5)
    private static final int COLOUR = 2, PATTERN = 3, LENGTH = 4, STRIPE_WIDTH = 5, SPOT_SIZE = 6, WING_SHAPE = 7;
    // states
    private static final int RED = 1, BLUE = 2, GREEN = 3, PLAIN = 4, STRIPED = 5, SMALL = 8, LARGE = 9;
    private static final Set<Integer> ALL_ENTITIES = ids(1, 2, 3, 4, 5);
    /** At start Stripe width waits for Striped and Delta scopes out Wing shape. */
    private static final Set<Integer> START_FEATURES = ids(1, 2, 3, 4, 6);

    private PlayerKey key;
    private AppEventListener listener;

    @After
    public void tearDown() {
        if (listener != null) {
            AppEventManager.instance().removeListener(listener);
        }
        AppEventManager.instance().enableEvents();
        Timber.uprootAll();
    }

    /** Job: start a key from an intro link; the main screen is asked for and every entity remains. */
    @Test
    public void startKeyFromIntroLink() {
        Activity home = Robolectric.buildActivity(IntroHomeActivity.class).setup().get();
        startKey(home);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LucidPlayerConfig.showWelcomeMessage());
        assertTrue(next.getBooleanExtra("_welcome_on_start", false));
        assertTrue(next.getBooleanExtra("_on_start", false));
        assertTrue(key.isInit());
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
    }

    /** Job: an unknown key name starts nothing; a key whose data cannot be read reports failure. */
    @Test
    public void startKeyFailures() {
        Activity home = Robolectric.buildActivity(IntroHomeActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(IntroUrlListener.handleActionUrl(home, "action:startKey:nope"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        List<Boolean> results = new ArrayList<>();
        InitKeyTask task = new InitKeyTask(home);
        task.setTaskListener(results::add);
        task.execute(new Key("broken", "keys/missing.sql"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), results);
        assertFalse(LucidPlayer.getInstance().getPlayerKey().isInit());
    }

    /** Job: the key's data, read through its DAOs, holds every case the engine handles. */
    @Test
    public void keyDataHasEngineCasesAndFactSheets() throws Exception {
        startKey(RuntimeEnvironment.getApplication());
        DatabaseHelper db = LucidPlayer.getInstance().getDatabaseHelper();
        assertEquals(Arrays.asList(1), db.getFeatureDao().getFeatureIdsByType((byte) 3));
        assertEquals(Arrays.asList(4), db.getFeatureDao().getFeatureIdsByType((byte) 2));
        assertEquals(Arrays.asList(1), db.getEntityDao().getEntityIdsByType((byte) 2));
        assertEquals(1, db.getEntityDao().getParentId(2));
        assertEquals(ids(1, 2, 4, 8, 16), db.getNormalScoreDao().queryForAll().stream()
                .map(s -> (int) s.getValue()).collect(Collectors.toSet()));
        assertEquals(ids(1, 4, 8), db.getNumericScoreDao().queryForAll().stream()
                .map(s -> (int) s.getValue()).collect(Collectors.toSet()));
        assertEquals(Arrays.asList(SPOT_SIZE), db.getDependencyScoreDao().getFeatureIds(PLAIN, (byte) 1));
        assertEquals(Arrays.asList(STRIPE_WIDTH), db.getDependencyScoreDao().getFeatureIds(STRIPED, (byte) 2));
        assertEquals(Arrays.asList(WING_SHAPE), db.getScopingScoreDao().getScopedFeatureIds());
        assertEquals(Arrays.asList(5), db.getScopingScoreDao().getNotScopedEntityIds(WING_SHAPE));
        assertEquals(Arrays.asList((byte) 1, (byte) 2), db.getSubsetDao().getSubsets().stream()
                .map(Subset::getSubsetType).collect(Collectors.toList()));

        List<Entity> entities = db.getEntityDao().queryForAll();
        assertEquals(5, entities.size());
        for (Entity entity : entities) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                    .open(MediaUtils.getTextPath(entity.getFactSheetPath()))) {
                assertTrue(entity.getFactSheetPath(), in.read() >= 0);
            }
        }
    }

    /** Job: identify by states and a numeric input; events reach a listener unless disabled. */
    @Test
    public void identifyNarrowsRestoresAndFiresEvents() {
        startKey(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        listener = e -> events.add(e.getName() + ":" + e.getValue());
        AppEventManager.instance().addListener(listener);

        // Red: Alpha normal, Gamma outside
        key.selectState(RED);
        assertEquals(ids(2, 4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 3, 5), key.getEntitiesDiscardedIdSet());
        assertEquals(Arrays.asList("entities_discarded:3", "features_changed:0", "state_selected:1"), events);

        events.clear();
        AppEventManager.instance().disableEvents();
        try {
            key.unselectState(RED);
        } finally {
            AppEventManager.instance().enableEvents();
        }
        assertEquals(Collections.emptyList(), events);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());

        // 15: Alpha normal, Gamma missing (as normal), Delta uncertain; then reselected as a range
        key.selectFeature(LENGTH, NumericInputUtils.parseInput("15"));
        assertEquals(ids(2, 4, 5), key.getEntitiesRemainingIdSet());
        key.selectFeature(LENGTH, NumericInputUtils.parseInput("30-35"));
        assertEquals(ids(3, 4, 5), key.getEntitiesRemainingIdSet());
        key.unselectFeature(LENGTH);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());

        // a state selected twice is matched once, so one unselect undoes it
        key.selectState(RED);
        key.selectState(RED);
        key.unselectState(RED);
        key.selectState(PLAIN);
        assertEquals(ids(2, 5), key.getEntitiesRemainingIdSet());
    }

    /** Rule: ANY_STATE keeps an entity matching one state per feature, ALL_STATES every state. */
    @Test
    public void matchingTypes() {
        startKey(RuntimeEnvironment.getApplication());
        key.selectState(RED);
        key.selectState(GREEN);
        assertEquals(ids(2, 4, 5), key.getEntitiesRemainingIdSet());
        key.selectFeature(LENGTH, NumericInputUtils.parseInput("35"));
        assertEquals(ids(4, 5), key.getEntitiesRemainingIdSet());

        // as the settings screen applies it: the session is replayed under the new type
        key.setMatchingType(PlayerKey.MatchingType.ALL_STATES);
        key.restoreSession(key.saveSession());
        assertEquals(ids(4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(RED, GREEN), key.getSelectedStateIdSet());
        key.unselectState(RED);
        assertEquals(ids(4, 5), key.getEntitiesRemainingIdSet());
        key.selectState(RED);
        assertEquals(ids(4), key.getEntitiesRemainingIdSet());

        key.setMatchingType(PlayerKey.MatchingType.ANY_STATE);
        key.restoreSession(key.saveSession());
        assertEquals(ids(4, 5), key.getEntitiesRemainingIdSet());
    }

    /** Rule: allowMisints and retainUncerts decide which of the codes 4, 8 and 16 match. */
    @Test
    public void scoreCodeTranslation() {
        startKey(RuntimeEnvironment.getApplication());
        // {allowMisints, retainUncerts}, then the remaining entities for Green, Blue and 15
        Object[][] cases = {
            {true, true, ids(2, 4, 5), ids(3, 5), ids(2, 4, 5)},
            {true, false, ids(2, 4), ids(3, 5), ids(2, 4)},
            {false, true, ids(4, 5), ids(3), ids(2, 5)},
            {false, false, ids(4), ids(3), ids(2)},
        };
        for (Object[] c : cases) {
            key.setAllowMisints((Boolean) c[0]);
            key.setRetainUncerts((Boolean) c[1]);
            String name = "misints " + c[0] + ", uncerts " + c[1];
            // Green: Gamma normal, Delta uncertain, Alpha none
            key.restoreSession(history(new HistoryEvent((byte) 1, GREEN)));
            assertEquals(name, c[2], key.getEntitiesRemainingIdSet());
            key.unselectState(GREEN);
            assertEquals(name, ALL_ENTITIES, key.getEntitiesRemainingIdSet());
            // Blue: Beta normal, Delta missing
            key.restoreSession(history(new HistoryEvent((byte) 1, BLUE)));
            assertEquals(name, c[3], key.getEntitiesRemainingIdSet());
            key.unselectState(BLUE);
            // 15: Alpha normal, Gamma missing, Delta uncertain
            key.restoreSession(history(new HistoryEvent((byte) 3, LENGTH, "15")));
            assertEquals(name, c[4], key.getEntitiesRemainingIdSet());
            key.unselectFeature(LENGTH);
            assertEquals(name, ALL_ENTITIES, key.getEntitiesRemainingIdSet());
        }
    }

    /** Rule: numeric inputs match normal or outside ranges, bounds included; parsing of inputs. */
    @Test
    public void numericRanges() {
        startKey(RuntimeEnvironment.getApplication());
        // Alpha 10-20 (8-25), Beta 30-40 (25-45), Gamma missing 15-35 (12-38), Delta uncertain
        Object[][] cases = {
            {"24", ids(2, 4, 5)}, {"45", ids(3, 5)}, {"50", ids(5)},
            {"21-29", ids(2, 3, 4, 5)}, {"36-39", ids(3, 4, 5)},
        };
        for (Object[] c : cases) {
            // each input after the first reselects the feature
            key.selectFeature(LENGTH, NumericInputUtils.parseInput((String) c[0]));
            assertEquals((String) c[0], c[1], key.getEntitiesRemainingIdSet());
        }
        key.unselectFeature(LENGTH);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());

        assertTrue(Double.isNaN(NumericInputUtils.parseInput("").getUpper().getValue()));
        assertTrue(Double.isNaN(NumericInputUtils.parseInput("abc").getUpper().getValue()));
        NumericInputHolder reversed = NumericInputUtils.parseInput("5-2");
        assertEquals(2.0, reversed.getLower().getValue(), 0);
        assertEquals(5.0, reversed.getUpper().getValue(), 0);
        assertEquals("2-5", reversed.toString());
    }

    /** Rule: Striped releases Stripe width (positive); Plain holds Spot size back (negative). */
    @Test
    public void dependencies() {
        startKey(RuntimeEnvironment.getApplication());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
        key.selectState(STRIPED);
        assertEquals(ids(3, 4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4, 5, 6, 7), key.getFeaturesAvailableIdSet());
        key.selectState(PLAIN);
        assertEquals(ids(2, 3, 4, 5), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4, 5), key.getFeaturesAvailableIdSet());
        key.unselectState(STRIPED);
        assertEquals(ids(2, 5), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4), key.getFeaturesAvailableIdSet());
        key.unselectState(PLAIN);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
    }

    /** Rule: Wing shape is held back while Delta remains and released while it is discarded. */
    @Test
    public void scopes() {
        startKey(RuntimeEnvironment.getApplication());
        key.selectState(SMALL);
        assertEquals(ids(2, 4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4, 6, 7), key.getFeaturesAvailableIdSet());
        key.selectState(LARGE);
        assertEquals(ids(2, 4, 5), key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
        key.unselectState(SMALL);
        assertEquals(ids(5), key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
        key.unselectState(LARGE);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());

        // a dependency that discards and then releases Wing shape leaves it held back by Delta
        LucidPlayer.getInstance().getDatabaseHelper().getWritableDatabase().execSQL(
                "INSERT INTO dependency_score (state_id, feature_id, dependency_type) VALUES (?, ?, ?)",
                new Object[] {PLAIN, WING_SHAPE, 1});
        key.selectState(PLAIN);
        key.unselectState(PLAIN);
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
        key.selectState(SMALL);
        assertEquals(ids(1, 2, 3, 4, 6, 7), key.getFeaturesAvailableIdSet());

        // so does a positive one, released again while Delta remains
        LucidPlayer.getInstance().getDatabaseHelper().getWritableDatabase().execSQL(
                "INSERT INTO dependency_score (state_id, feature_id, dependency_type) VALUES (?, ?, ?)",
                new Object[] {LARGE, WING_SHAPE, 2});
        key.restartKey();
        key.selectState(LARGE);
        key.unselectState(LARGE);
        key.selectState(LARGE);
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
    }

    /** Rule: subsets restrict the key's features and entities and replay the selections. */
    @Test
    public void subsets() {
        startKey(RuntimeEnvironment.getApplication());
        key.selectState(RED);
        key.selectSubsets(Arrays.asList(1, 2));
        assertEquals(ids(1, 2, 3), key.getEntitiesIdSet());
        assertEquals(ids(2), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3), key.getFeaturesAvailableIdSet());
        assertEquals(ids(RED), key.getSelectedStateIdSet());

        // Delta is discarded, but Wing shape is outside the feature subset
        key.selectSubsets(Arrays.asList(1));
        assertEquals(ids(2, 4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3), key.getFeaturesAvailableIdSet());

        key.selectSubsets(Collections.<Integer>emptyList());
        assertFalse(key.hasSelectedSubsets());
        assertEquals(ids(2, 4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4, 6, 7), key.getFeaturesAvailableIdSet());
        key.unselectState(RED);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
    }

    /** Rule: a saved session replayed after restartKey rebuilds the same selections. */
    @Test
    public void sessionReplay() {
        startKey(RuntimeEnvironment.getApplication());
        key.selectState(RED);
        key.selectState(GREEN);
        key.selectFeature(LENGTH, NumericInputUtils.parseInput("15"));
        key.unselectState(GREEN);
        assertEquals(ids(2, 4), key.getEntitiesRemainingIdSet());
        History saved = key.saveSession();
        String events = saved.getEvents().toString();

        key.restartKey();
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());
        assertEquals(START_FEATURES, key.getFeaturesAvailableIdSet());
        assertTrue(key.getSelectedFeatureIdSet().isEmpty());
        assertTrue(key.getSession().getEvents().isEmpty());
        assertEquals(4, saved.getEvents().size());

        key.restoreSession(saved);
        assertEquals(ids(2, 4), key.getEntitiesRemainingIdSet());
        assertEquals(ids(1, 2, 3, 4, 6, 7), key.getFeaturesAvailableIdSet());
        assertEquals(ids(RED), key.getSelectedStateIdSet());
        assertEquals(ids(COLOUR, LENGTH), key.getSelectedFeatureIdSet());
        assertEquals(ids(RED, GREEN), key.getStatesChosenIdSet());
        assertEquals("15", key.getFeatureInput(LENGTH).toString());
        assertEquals(events, key.getSession().getEvents().toString());

        key.unselectFeature(LENGTH);
        key.unselectState(RED);
        assertEquals(ALL_ENTITIES, key.getEntitiesRemainingIdSet());
    }

    /** Rule: findBest ranks unselected available features; differences ranks differing ones. */
    @Test
    public void bestAndDifferences() {
        startKey(RuntimeEnvironment.getApplication());
        // Pattern 18/6, Colour 34/10, Spot size 25/7, Length 75/19
        assertEquals(Arrays.asList(PATTERN, COLOUR, SPOT_SIZE, LENGTH), key.findBest());
        key.selectState(RED);
        // Pattern 1, Length 10/6, then Spot size and Wing shape at 2
        List<Integer> best = key.findBest();
        assertEquals(Arrays.asList(PATTERN, LENGTH), best.subList(0, 2));
        assertEquals(ids(SPOT_SIZE, WING_SHAPE), new HashSet<>(best.subList(2, best.size())));
        key.selectState(LARGE);
        assertEquals(Collections.emptySet(), key.getEntitiesRemainingIdSet());
        assertEquals(Collections.emptyList(), key.findBest());
        key.unselectState(RED);
        assertEquals(ids(5), key.getEntitiesRemainingIdSet());
        assertEquals(Collections.emptyList(), key.findBest());

        key.restartKey();
        // Alpha and Gamma: Pattern 1, Colour 2; Length codes 1 and 8 read alike; Spot size alike
        assertEquals(Arrays.asList(PATTERN, COLOUR), key.differences(ids(2, 4)));
        key.setAllowMisints(false);
        // Length codes now differ (8/4); Colour 5/3
        assertEquals(Arrays.asList(PATTERN, COLOUR, LENGTH), key.differences(ids(2, 4)));
    }

    /** Starts the key "main" as an intro link does, running the task and the main looper. */
    private void startKey(Context context) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(IntroUrlListener.handleActionUrl(context, "action:startKey"));
        shadowOf(Looper.getMainLooper()).idle();
        key = LucidPlayer.getInstance().getPlayerKey();
    }

    private static History history(HistoryEvent event) {
        History history = new History();
        history.addEvent(event);
        return history;
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
