package com.belbeza.lucid.mobile.core;

import android.util.SparseArray;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.history.History;
import com.belbeza.lucid.mobile.core.history.HistoryEvent;
import com.belbeza.lucid.mobile.core.lang.MappedList;
import com.belbeza.lucid.mobile.core.lang.Matrix;
import com.belbeza.lucid.mobile.core.model.DependencyScore;
import com.belbeza.lucid.mobile.core.model.NormalScore;
import com.belbeza.lucid.mobile.core.model.NumericInputHolder;
import com.belbeza.lucid.mobile.core.model.NumericScore;
import com.belbeza.lucid.mobile.core.utils.BitSetUtils;
import com.belbeza.lucid.mobile.core.utils.CollectionUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.NumericInputUtils;
import com.belbeza.lucid.mobile.core.utils.NumericScoreUtils;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Holds one key session: the feature, state and entity ids of the key, the current selections, and
 * which entities remain or are discarded. Match and dependency counts are kept incrementally, so
 * every select has to be undone by the matching unselect, with the same stored numeric input, for
 * the counts to return to zero.
 */
public class PlayerKey {

    private final static String LOG_TAG = "PlayerKey";
    
    private final static int COMMON_SCORES_COL = 1;
    private final static int RARE_SCORES_COL = 2;
    private final static int CHARS_COL = 1;
    private final static int STATES_COL = 2;
    private final static int POS_COUNT_COL = 2;
    private final static int POS_TOTAL_COL = 3;
    private final static int NEG_COUNT_COL = 1;
    private final static int COMMONS_COL = 4;
    private final static int RARES_COL = 3;
    
    private Matrix<Integer, Integer> matchValues;
    
    private boolean allowMisints = true;
    private boolean retainUncerts = true;
    private int matchingType = MatchingType.ANY_STATE;
    
    private int numFeaturesSelected = 0;
    private int numStatesSelected = 0;
    
    private boolean init = false;
    
    private final boolean inheritMatches = false;
    private final boolean useMatchValues = false;

    // ITEM ID SETS
    
    // all the available feature IDs for the current key
    private BitSet featuresIdSet = new BitSet();

    // all the available state IDs for the current key
    private BitSet statesIdSet = new BitSet();

    // all the available entity IDs for the current key (only non-group items)
    private BitSet entitiesIdSet = new BitSet();
    
    // set of features that are groupers of other features (contain no states or entities)
    private BitSet groupingFeaturesIdSet = new BitSet();
    
    // set of entities that are groupers of other entities (contain no matches)
    private BitSet groupingEntitiesIdSet = new BitSet();
    
    /**
     * A feature can be held back by dependencies (featuresDiscardedIdSet) or by scopes
     * (featuresUnscopedIdSet). featuresAvailableIdSet starts as a copy of featuresIdSet on restart
     * and loses or regains ids as those sets change.
     */
    private BitSet featuresAvailableIdSet = new BitSet();
    private BitSet featuresDiscardedIdSet = new BitSet();
    private BitSet featuresUnscopedIdSet = new BitSet();
    private BitSet entitiesRemainingIdSet = new BitSet();
    private BitSet entitiesDiscardedIdSet = new BitSet();

    private BitSet selectedFeaturesIdSet = new BitSet();
    private BitSet selectedStatesIdSet = new BitSet();
    
    // set of selected subsets - if the selected set is not empty the feature and entity id sets above 
    // will be limited to items that are only in the selected subsets
    private BitSet selectedSubsetsIdSet = new BitSet();
    
    // set of features that may be ruled out by one or more entities (scoped across entities)
    private BitSet scopedFeaturesIdSet = new BitSet();

    /**
     * Numeric input per selected feature. Backward matching reads it, so it must still hold the
     * input used when the feature was selected.
     */
    private SparseArray<NumericInputHolder> featureInputMap = new SparseArray<NumericInputHolder>();
    
    /**
     * Set on select but cleared only by restart, so these sets list everything chosen since the
     * last restart, including items later unselected.
     */
    private BitSet featuresChosenIdSet = new BitSet();
    private BitSet statesChosenIdSet = new BitSet();

    /**
     * Per entity and feature, the number of matching selections. It is used so matches column 1
     * counts each feature once per entity.
     */
    private Matrix<Integer, Integer> andOr = new Matrix<Integer, Integer>();
    
    /**
     * Per entity columns: 1 distinct matched features, 2 matched states, 4 normal matches, 3
     * outside matches.
     */
    private Matrix<Integer, Integer> matches = new Matrix<Integer, Integer>();
    
    /**
     * Per feature columns: 1 selected negative parent states, 2 selected positive parent states, 3
     * positive dependency rows loaded at start.
     */
    private Matrix<Integer, Integer> dependencies = new Matrix<Integer, Integer>();

    /**
     * Feature rows are loaded lazily by checkScopes. A value of 1 for a remaining entity keeps
     * that feature held back.
     */
    private Matrix<Integer, Integer> scopes = new Matrix<Integer, Integer>();
    
    /**
     * Entity parent ids cached by getEntityParentId, cleared only by closeKey.
     */
    private SparseArray<Integer> entityParentIds = new SparseArray<Integer>();
    /**
     * Events are recorded only when history is enabled. Restart replaces this with an empty
     * History.
     */
    private History session = new History();

    
    public boolean getAllowMisints() {
        return allowMisints;
    }

    public void setAllowMisints(boolean allowMisints) {
        this.allowMisints = allowMisints;
    }

    public boolean getRetainUncerts() {
    	return retainUncerts;
    }
    
    public void setRetainUncerts(boolean retainUncerts) {
    	this.retainUncerts = retainUncerts;
    }
    
    public int getMatchingType() {
        return matchingType;
    }

    public void setMatchingType(int matchingType) {
        this.matchingType = matchingType;
    }

    /**
     * The id sets are cleared before restart so that restart copies empty sets into the available
     * and remaining sets. init becomes false even if clearing throws.
     */
    public void closeKey() {
    	try {
    	    this.featuresIdSet.clear();
    	    this.statesIdSet.clear();
    	    this.entitiesIdSet.clear();
    	    this.groupingFeaturesIdSet.clear();
    	    this.groupingEntitiesIdSet.clear();
            this.selectedSubsetsIdSet.clear();
            this.scopedFeaturesIdSet.clear();
    	    this.scopes.clear();
    	    this.entityParentIds.clear();
    	    restart();
    	}
    	finally {
    		init = false;
    	}
    }
    
	public void initKey() {
        L.i(LOG_TAG, "initKey, entered.");
        try {
            L.d(LOG_TAG, "allowMisints: " + allowMisints);
            L.d(LOG_TAG, "retainUncerts: " + retainUncerts);
            L.d(LOG_TAG, "matchingType: " + matchingType);
            
            // initialize the selected subsets
            final String subsets = LucidPlayerConfig.defaultSubsets();
            // Subsets are applied first because fillItemIdSets restricts the loaded ids to the
            // selected subsets.
            if (StringUtils.isNotEmpty(subsets)) {
                this.initSubsets(StringUtils.getListFromString(subsets));
            }
            
            // This must precede restart, which copies featuresIdSet and entitiesIdSet into the
            // available and remaining sets.
            fillItemIdSets();

            restart();

            initDependencies();
            
            // Runs after initDependencies so features already discarded there are not also marked
            // unscoped.
            if (!scopedFeaturesIdSet.isEmpty()) {
                initScopes();
            }

            Runtime rt = Runtime.getRuntime();
            L.d(LOG_TAG, "initKey, memory: " + rt.freeMemory() + "/" + rt.totalMemory());
            
            fireEvent(new AppEvent("init_key"));
        } finally {
            // init is set even when a step above failed.
            init = true;
        }
    }
	
    public boolean isInit() {
        return init;
    }

    public History getSession() {
        return session;
    }
    
    private void addSessionEvent(byte eventType, int itemId) {
        session.addEvent(new HistoryEvent(eventType, itemId));
    }
    
    private void addSessionEvent(byte eventType, int itemId, String value) {
        session.addEvent(new HistoryEvent(eventType, itemId, value));
    }
    
    /**
     * Builds a separate History with a new event built from each recorded one. It stays intact
     * after restart replaces the live session, so it can be replayed.
     */
    public History saveSession() {
        History history = new History();
        for (HistoryEvent event : session.getEvents()) {
            history.addEvent(new HistoryEvent(event));
        }
        return history;
    }
    
    public void restoreSession(History history) {
        L.d(LOG_TAG, "restoreSession: " + history);
        restoreSession(history, "restore_session");
    }

	/**
	 * Restarts, then replays the events through the normal select and unselect methods. When
	 * history is enabled, those calls record into the new session that restart created, rebuilding
	 * it.
	 */
	private void restoreSession(History session, String event) {
	    try {
    	    // restart with no selections
    	    restart();
    	    
    	    // re-initialize dependencies and scopes
    	    initDependencies();
    	    if (!scopedFeaturesIdSet.isEmpty()) {
    	        initScopes();
    	    }
    	    
    	    // disable app events during the processing
    	    AppEventManager.instance().disableEvents();

    	    // replay each event (3: feature selected, value holding the input string; 4: feature
    	    // unselected; 1: state selected; 2: state unselected; other types are skipped)
    	    List<HistoryEvent> events = session.getEvents();
    	    if (CollectionUtils.isNotEmpty(events)) {
    	        for (HistoryEvent eachEvent : events) {
    	            if (3 == eachEvent.getEventType()) {
    	                NumericInputHolder input = NumericInputUtils.parseInput(eachEvent.getValue());
    	                selectFeature(eachEvent.getItemId(), input);
    	            }
                    else if (4 == eachEvent.getEventType()) {
                        unselectFeature(eachEvent.getItemId());
    	            }
    	            else if (1 == eachEvent.getEventType()) {
    	                selectState(eachEvent.getItemId());
    	            }
    	            else if (2 == eachEvent.getEventType()) {
    	                unselectState(eachEvent.getItemId());
    	            }
    	        }
    	    }
	    } finally {
	        // Events are re-enabled before the single closing event fires, so listeners see only
	        // the final state.
	        AppEventManager.instance().enableEvents();
            // fire event that features list should be restored for any listeners
            fireEvent(new AppEvent(event));
	    }
	}

	/**
	 * Uses the same order as initKey: restart, then dependencies, then scopes.
	 */
	public void restartKey() {
        L.d(LOG_TAG, "restartKey, entered");
        try {
            restart();
    
            initDependencies();
            
            if (!scopedFeaturesIdSet.isEmpty()) {
                initScopes();
            }
        }
        finally {
            fireEvent(new AppEvent("restart_key"));
        }
    }

    /**
     * Fill the various itemIds sets from the database.
     */
    private void fillItemIdSets() {
        // Loads all ids, then narrows them. The grouping and scoped sets are filtered by
        // featuresIdSet and entitiesIdSet after the subset restriction, so they only hold ids kept
        // in the key.
        L.d(LOG_TAG, "fillItemIdSets, entered");

        DatabaseHelper dbHelper = getHelper();
        try {
            // the sets filtered below are refilled, so that ids outside newly selected subsets go
            groupingFeaturesIdSet.clear();
            groupingEntitiesIdSet.clear();
            scopedFeaturesIdSet.clear();

            // load all the ids from the database into the BitSet objects for each kind of object
            Iterator<Integer> itemIt = dbHelper.getFeatureDao().getFeatureIds().iterator();
            while (itemIt.hasNext()) {
                int id = itemIt.next();
                featuresIdSet.set(id);
            }
            
            itemIt = dbHelper.getStateDao().getStateIds().iterator();
            while (itemIt.hasNext()) {
                int id = itemIt.next();
                statesIdSet.set(id);
            }
            
            itemIt = dbHelper.getEntityDao().getEntityIds().iterator();
            while (itemIt.hasNext()) {
                int id = itemIt.next();
                entitiesIdSet.set(id);
            }
            
            if (hasSelectedSubsets()) {
                // restrict item ids to current subsets selected (1: features, 2: entities)
                BitSet subsetSet = getSubsetFilterSet((byte) 1);
                // A subset filter is applied only when it holds ids. If the selected subsets name
                // no items of a kind, that kind stays unrestricted.
                if (BitSetUtils.count(subsetSet) > 0) {
                    featuresIdSet.and(subsetSet);
                }
                subsetSet = getSubsetFilterSet((byte) 2);
                if (BitSetUtils.count(subsetSet) > 0) {
                    entitiesIdSet.and(subsetSet);
                }
            }
            
            // fill out the set of non-matchable grouping feature ids
            itemIt = dbHelper.getFeatureDao().getFeatureIdsByType((byte) 3).iterator();
            // Features of type 3 are kept here as grouping features.
            while (itemIt.hasNext()) {
                int id = itemIt.next();
                if (featuresIdSet.get(id)) {
                    groupingFeaturesIdSet.set(id);
                }
            }

            // fill out the set of non-matchable grouping entity ids
            itemIt = dbHelper.getEntityDao().getEntityIdsByType((byte) 2).iterator();
            while (itemIt.hasNext()) {
                int id = itemIt.next();
                if (entitiesIdSet.get(id)) {
                    groupingEntitiesIdSet.set(id);
                }
            }

            // fill feature ids that may have inter-entity scopes applied
            itemIt = dbHelper.getScopingScoreDao().getScopedFeatureIds().iterator();
            while (itemIt.hasNext()) {
                int id = itemIt.next();
                if (featuresIdSet.get(id)) {
                    scopedFeaturesIdSet.set(id);
                }
            }
        } catch (Exception e) {
            // Errors are logged and the sets are left as filled so far.
            L.e(LOG_TAG, "error during initKey: " + e.getMessage(), e);
        }
    }

    /**
     * Reset the current selections and score matrices.
     */
    private void restart() {
        // Returns every set and counter to the no-selection state. Available and remaining become
        // copies of the key's feature and entity ids.
        L.d(LOG_TAG, "restart, entered");
        this.featuresAvailableIdSet.clear();
        this.featuresAvailableIdSet.or(featuresIdSet);
        this.featuresDiscardedIdSet.clear();
        this.featuresUnscopedIdSet.clear();
        this.entitiesRemainingIdSet.clear();
        this.entitiesRemainingIdSet.or(entitiesIdSet);
        this.entitiesDiscardedIdSet.clear();
        
        this.andOr.clear();
        this.matches.clear();

        this.dependencies.clear();

        this.selectedFeaturesIdSet.clear();
        this.selectedStatesIdSet.clear();
        this.featureInputMap.clear();
        this.numFeaturesSelected = 0;
        this.numStatesSelected = 0;

        this.featuresChosenIdSet.clear();
        this.statesChosenIdSet.clear();
        
        // A fresh History is used so replays and new selections do not append to earlier events.
        if (session != null) {
            session = new History();
        }
    }
    
    /**
     * Every feature with a positive dependency row starts discarded, and is released only when a
     * parent state is selected. This must run after restart, because restart clears the
     * dependencies matrix.
     */
    private void initDependencies() {
        L.d(LOG_TAG, "initDependencies, entered");
        // convert the state id BitSet to a Set so the DAO method can use it
        try {
            List<DependencyScore> depScores = getHelper().getDependencyScoreDao().
                    getByStateIds(BitSetUtils.set(statesIdSet), (byte) 2);
            for (DependencyScore eachScore : depScores) {
                int featureId = eachScore.getFeatureId();
                if (!featuresIdSet.get(featureId)) {
                    continue;
                }
                // increment dependency count and record that we have at least one dependent state
                this.dependencies.increment(featureId, POS_TOTAL_COL);
                // mark feature as unavailable if we have not done so already
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    if (featuresAvailableIdSet.get(featureId)) {
                        removeFeatureAvailable(featureId);
                    }
                }
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "error during initDependencies: " + e.getMessage(), e);
        }
    }

    /**
     * Every scoped feature starts unavailable until checkScopes finds no remaining entity that
     * scopes it out. Features already discarded by initDependencies are left only in the discarded
     * set.
     */
    private void initScopes() {
        L.d(LOG_TAG, "initScopes, entered");
        // mark every scoped feature as unscoped (unavailable) until checkScopes() decides otherwise
        int featureId = scopedFeaturesIdSet.nextSetBit(0);
        while (featureId >= 0) {
            // mark feature as unavailable if we have not done so already
            // (NB: initDependencies() may have already marked the feature as discarded)
            if (!featuresDiscardedIdSet.get(featureId) && !featuresUnscopedIdSet.get(featureId)) {
                // since all scoped entities *may* have it scoped out, all features that can be scoped start unavailable
                featuresUnscopedIdSet.set(featureId);
                if (featuresAvailableIdSet.get(featureId)) {
                    removeFeatureAvailable(featureId);
                }
            }
            featureId++;
            featureId = scopedFeaturesIdSet.nextSetBit(featureId);
        }
    }

    /**
     * Fills one feature's row of the scopes matrix with value 1 for each entity id returned.
     */
    private void initScopes(int featureId) {
        L.d(LOG_TAG, "initScopes: " + featureId);
        try {
            List<Integer> entityIds = getHelper().getScopingScoreDao().
                    getNotScopedEntityIds(featureId);
            // look through all the entities for the current feature and initialize the
            // current feature -> entity backward scope (to scoped = true)
            for (int entityId : entityIds) {
                scopes.put(featureId, entityId, 1);
            }
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "error during initScopes: " + e.getMessage(), e);
        }
    }

    private void initSubsets(List<String> subsets) {
        Timber.d("initSubsets: %s", subsets);
        List<Integer> subsetIds = new ArrayList<Integer>();
        for (String subset : subsets) {
            int subsetId = StringUtils.toInt(subset);
            // Entries for which toInt gives -1 are skipped. If none parse, the current subset
            // selection is left as it was.
            if (subsetId == -1) {
                Timber.w("invalid subset: %s", subset);
                continue;
            }
            else {
                subsetIds.add(subsetId);
            }
        }
        if (CollectionUtils.isNotEmpty(subsetIds)) {
            setSelectedSubsets(subsetIds);
        }
    }
    
    /**
     * Clears the selection first, then keeps only ids whose subset exists. A SQLException ends the
     * loop, keeping the ids set before it.
     */
    private void setSelectedSubsets(List<Integer> subsetIds) {
        Timber.d("setSelectedSubsets: %s", subsetIds);
        this.selectedSubsetsIdSet.clear();
        try {
            for (Integer subsetId : subsetIds) {
                if (getHelper().getSubsetDao().getSubset(subsetId) == null) {
                    Timber.w("invalid subsetId: %d", subsetId);
                    continue;
                }
                selectedSubsetsIdSet.set(subsetId);
            }
        } catch (SQLException e) {
            Timber.e(e, "Exception: %s", e.getMessage());
        }
    }
    
    /**
     * Select a list of subsets for the current key. The choices available for the user 
     * may be restricted as a result of this selection.
     * @param subsetIds
     */
    public void selectSubsets(List<Integer> subsetIds) {
        // The session is saved before the subset ids and item id sets change, and then replayed
        // against the new sets.
        Timber.d("selectSubsets: %s", subsetIds);
        try {
            // disable app events to prevent any listeners on the BG side from picking up the
            // intermediate recalculations that take place as a result of this method call
            AppEventManager.instance().disableEvents();
            
            // save the current selections
            final History session = saveSession();
            
            // set the selected subset ids (removing any existing ones)
            setSelectedSubsets(subsetIds);
            
            // recalculate item id sets
            fillItemIdSets();
            
            // recalculate selection/discard states
            restoreSession(session, "subsets_changed");
        }
        finally {
            AppEventManager.instance().enableEvents();
        }
    }
    
    /**
     * Mark this feature as having been selected for the current key. This causes the entity scores array to 
     * be recomputed to be restricted to states from the selected feature.
     * @param featureId
     */
    public void selectFeature(int featureId, NumericInputHolder input) {
        L.d(LOG_TAG, "selectFeature, featureId: " + featureId + ", input: " + input);
	   try {
           // store the selection of the given feature (updating the previous selection using a
           // different input as necessary)
           
           if (this.selectedFeaturesIdSet.get(featureId)) {
               // On reselection, the old matches are removed using the input still held in
               // featureInputMap. Only then is the new input stored and matched again, so the
               // entity counts are not doubled.
               calculateBackwardMatch(featureId);
           }
           else {
               this.selectedFeaturesIdSet.set(featureId);
               // A numeric feature counts as one selected feature and one selected state. The
               // forward match adds at most one column-2 match per entity, so ALL_STATES matching
               // can still balance against numStatesSelected.
               this.numFeaturesSelected++;
               this.numStatesSelected++;
           }
           
           // The input is stored after any backward match above and before the forward match
           // below. The backward pass must see the old input and the forward pass the new one;
           // swapping the order would leave stale counts.
           this.featuresChosenIdSet.set(featureId);

           // store the input used for this feature
           this.featureInputMap.put(featureId, input);
           
           // update all the necessary matrices that rely on this feature being selected
           calculateForwardMatch(featureId);

           reportMatches(true);

           // check this feature for interscopes
           if (!scopedFeaturesIdSet.isEmpty()) {
               checkScopes();
           }

           if (LucidPlayerConfig.enableHistory()) {
               addSessionEvent((byte) 3, featureId, input.toString());
           }
	   }
	   finally {
           fireEvent(new AppEvent("feature_selected", featureId));
	   }
	}

    /**
     * Mark the given state as having been selected for the current key. This causes the entity 
     * scores array to be recomputed to be restricted to the given state.
     * @param stateId
     */
    public void selectState(int stateId) {
        // Selecting a state also marks its feature selected. Dependants are updated after matching
        // and before scopes, since checkScopes reads both the remaining entities and the discarded
        // features.
        L.d(LOG_TAG, "selectState, stateId: " + stateId);
        
        try {
            // check whether we have a prior selection of any state for current feature
            if (!selectedStatesIdSet.get(stateId)) {
                this.selectedStatesIdSet.set(stateId);
                this.numStatesSelected++;
            }
            else {
                // an already selected state is matched once only
                return;
            }
            
            int featureId = getStateFeatureId(stateId);
            
            // also make sure that feature id is marked selected as well
            if (!selectedFeaturesIdSet.get(featureId)) {
                this.selectedFeaturesIdSet.set(featureId);
                this.numFeaturesSelected++;
            }

            this.featuresChosenIdSet.set(featureId);
            this.statesChosenIdSet.set(stateId);

            calculateStateForwardMatch(featureId, stateId);

            // Remaining entities must be updated before checkScopes runs, since it tests scopes
            // against them.
            reportMatches(true);

            selectDependantState(stateId);

            if (!scopedFeaturesIdSet.isEmpty()) {
                checkScopes();
            }

            if (LucidPlayerConfig.enableHistory()) {
                addSessionEvent((byte) 1, stateId);
            }
        }
        finally {
            fireEvent(new AppEvent("state_selected", stateId));
        }
    }

    /**
     * Mark this feature as having been un-selected for the current key. This causes the entity scores array to be
     * recomputed to be restricted to states from the previously selected feature(s).
     * @param featureId
     */
    public void unselectFeature(int featureId) {
        L.d(LOG_TAG, "unselectFeature, featureId: " + featureId);

        try {
            if (!selectedFeaturesIdSet.get(featureId)) {
                L.w(LOG_TAG, "feature not in selected features set...");
                // The early return still passes through finally, so a "feature_selected" event
                // fires even when nothing was selected.
                return;
            }
            
            this.selectedFeaturesIdSet.clear(featureId);
            this.numFeaturesSelected--;
            this.numStatesSelected--;

            // This must run before the input is removed below. The backward pass rereads the
            // stored input, and without it every entity scores 0 and nothing is decremented.
            calculateBackwardMatch(featureId);

            this.featureInputMap.remove(featureId);

            reportMatches(false);

            if (!scopedFeaturesIdSet.isEmpty()) {
                checkScopes();
            }

            if (LucidPlayerConfig.enableHistory()) {
                addSessionEvent((byte) 4, featureId);
            }
        }
        finally {
            fireEvent(new AppEvent("feature_selected", featureId));
        }
    }

    /**
     * Mark this state as having been unselected for the current key. This causes the
     * entity scores array to be recomputed to be restricted to the state(s) from
     * the previously selected feature(s).
     * @param stateId
     */
    public void unselectState(int stateId) {
        // The feature stays selected while any of its states is still selected.
        L.d(LOG_TAG, "unselectState, stateId: " + stateId);
        
        try {
            if (!selectedStatesIdSet.get(stateId)) {
                L.w(LOG_TAG, "unselectState(): state not in selection set!");
                return;
            }
            
            this.selectedStatesIdSet.clear(stateId);
            this.numStatesSelected--;
            
            int featureId = getStateFeatureId(stateId);
            
            // check if all the states for the given feature have been unselected
            if (selectedFeaturesIdSet.get(featureId)) {
                // Scans all states of the feature; one selected state is enough to keep the
                // feature selected.
                boolean hasSelectedState = false;
                Iterator<Integer> stateIt = getStateIdsForFeature(featureId).iterator();
                while (stateIt.hasNext()) {
                    int eachStateId = stateIt.next();
                    if (selectedStatesIdSet.get(eachStateId)) {
                        hasSelectedState = true;
                    }
                }
                
                if (!hasSelectedState) {
                    this.selectedFeaturesIdSet.clear(featureId);
                    this.numFeaturesSelected--;
                }
            }
            
            calculateStateBackwardMatch(featureId, stateId);
            
            reportMatches(false);
            
            unselectDependantState(stateId);
            
            if (!scopedFeaturesIdSet.isEmpty()){
                checkScopes();
            }

            if (LucidPlayerConfig.enableHistory()) {
                addSessionEvent((byte) 2, stateId);
            }
        }
        finally {
            fireEvent(new AppEvent("state_selected", stateId));
        }
    }
    
    /**
     * Compares the stored numeric input with this entity's numeric scores. It returns 1 if the
     * input falls in a normal range, 2 if it falls only in an outside range, and 0 otherwise. A
     * missing input, or one with a NaN upper value, always gives 0.
     */
    private byte getTranslatedNumericScoreValue(int featureId, int entityId) {
        final NumericInputHolder inputHolder = featureInputMap.get(featureId);
        if (inputHolder == null || Double.isNaN(inputHolder.getUpper().getValue())) {
            // we cannot compare a null or empty input value
            return 0;
        }
        
        // score values: 1 normal, 2 outside, 4 uncertain, 8 missing
        int scoreValue = 0;
        try {
            final List<NumericScore> numericScores = getHelper().getNumericScoreDao().getScores(featureId, entityId);
            // Scores are checked in order. A later score can raise a 2 to a 1 but never lower it.
            // On SQLException, the value found so far is returned.
            for (NumericScore eachScore : numericScores) {
                // check to see if given feature & input are NormalScore
                if (eachScore.getValue() == 1) {
                    if (NumericScoreUtils.compareInput(eachScore.getNormalMin(), eachScore.getNormalMax(), inputHolder)) {
                        scoreValue = 1;
                    }
                    else if (NumericScoreUtils.compareInput(eachScore.getOutsideMin(), eachScore.getOutsideMax(), inputHolder)) {
                        scoreValue = 2;
                    }
                }
                else if (allowMisints && eachScore.getValue() == 8) {
                    // check to see if given feature & input are MiSSING
                    if (NumericScoreUtils.compareInput(eachScore.getNormalMin(), eachScore.getNormalMax(), inputHolder)) {
                        scoreValue = 1;
                    }
                    else if (NumericScoreUtils.compareInput(eachScore.getOutsideMin(), eachScore.getOutsideMax(), inputHolder)) {
                        scoreValue = 2;
                    }
                }
                else if (retainUncerts && eachScore.getValue() == 4) {
                    // uncertain scores always count as normal
                    scoreValue = 1;
                }
                
                // a normal match ends the search; an outside match may still be improved upon
                if (scoreValue == 1) {
                    break;
                }
            }
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "exception during selectFeature: " + e.getMessage(), e);
        }
        return (byte) scoreValue;
    }
	
	/**
	 * Only entities with a numeric score for the feature are visited. A value of 0 adds no match.
	 */
	private void calculateForwardMatch(int featureId) {
	    L.d(LOG_TAG, "calculateForwardMatch, featureId: " + featureId);

	    try {
            final List<Integer> entityIds = getHelper().getNumericScoreDao().getEntityIdsByFeatureId(featureId);
            
            int scoreValue = 0;
            for (int entityId : entityIds) {
                scoreValue = getTranslatedNumericScoreValue(featureId, entityId);
                if (scoreValue == 1 || scoreValue == 2) {
                    this.incrementMatches(featureId, entityId, (byte) scoreValue);
                }
            }   
	    } catch (Exception e) {
            L.e(LOG_TAG, "exception during selectState: " + e.getMessage(), e);
        }
    }

    private void calculateStateForwardMatch(int featureId, int stateId) {
        L.d(LOG_TAG, "calculateStateForwardMatch(): stateId: " + stateId);

        try {
            final List<NormalScore> normalScores = getHelper().getNormalScoreDao().getByStateId(stateId);
            for (NormalScore eachScore : normalScores) {
                byte value = getTranslatedNormalScoreValue(eachScore.getValue());
                if (value == 1 || value == 2){
                    this.incrementMatches(featureId, eachScore.getEntityId(), value);
                }
            }
        } catch (Exception e) {
            L.e(LOG_TAG,"exception during selectState: " +e.getMessage(), e);
        }
    }

    // matches columns: 1 matched features, 2 matched states, 4 normal matches, 3 outside matches
    private void incrementMatches(int featureId, int entityId, byte value) {
        // Example: an entity matching two selected states of feature 5, one normal and one
        // outside, ends with andOr(entity, 5) = 2. Its columns are then 1 = 1, 2 = 2, 4 = 1 and 3
        // = 1; column 1 rises only on the first match per feature.
        if (andOr.increment(entityId, featureId) == 1) {
            // first match for this feature for this entity
            matches.increment(entityId, CHARS_COL);
        }
        
        matches.increment(entityId, STATES_COL);
        if (value == 1) {
            matches.increment(entityId, COMMONS_COL);
        }
        else if (value == 2) {
            matches.increment(entityId, RARES_COL);
        }
    }
    
	/**
	 * Match values are recomputed here with the input currently stored. The decrements mirror the
	 * forward pass only if that input is unchanged since it ran.
	 */
	private void calculateBackwardMatch(int featureId) {
	    L.d(LOG_TAG, "calculateBackwardMatch, featureId: " + featureId);

	    try {
	        final List<Integer> entityIds = getHelper().getNumericScoreDao().getEntityIdsByFeatureId(featureId);
	        
	        int scoreValue = 0;
	        for (int entityId : entityIds) {
	            scoreValue = getTranslatedNumericScoreValue(featureId, entityId);
	            if (scoreValue == 1 || scoreValue == 2) {
	                this.decrementMatches(featureId, entityId, (byte) scoreValue);
	            }
	        }   
	    } catch (Exception e) {
            L.e(LOG_TAG, "exception during unselectFeature: " + e.getMessage(), e);
        }
	}

	private void calculateStateBackwardMatch(int featureId, int stateId) {
	    L.d(LOG_TAG, "calculateStateBackwardMatch, stateId: " + stateId);

	    try {
	        final List<NormalScore> normalScores = getHelper().getNormalScoreDao().getByStateId(stateId);
            for (NormalScore eachScore : normalScores) {
                byte value = getTranslatedNormalScoreValue(eachScore.getValue());
                if (value == 1 || value == 2){
                    this.decrementMatches(featureId, eachScore.getEntityId(), value);
                }
            }
	        
        } catch (Exception e) {
            L.e(LOG_TAG,"exception during unselectState: " +e.getMessage(), e);
        }
    }
	
    private void decrementMatches(int featureId, int entityId, byte value){
        // This guard keeps the counts from going below zero when the entity and feature pair has
        // no recorded match.
        if(andOr.get(entityId, featureId) > 0){
            if (andOr.decrement(entityId, featureId) == 0) {
                // no more matches for this feature for this entity
                matches.decrement(entityId, CHARS_COL);
            }
            
            matches.decrement(entityId, STATES_COL);
            if (value == 1) {
                matches.decrement(entityId, COMMONS_COL);
            }
            else if (value == 2) {
                matches.decrement(entityId, RARES_COL);
            }
        }
    }
    
    /**
     * Recalculate the remaining entities.
     * @param selecting
     */
    private void reportMatches(boolean selecting){
        L.d(LOG_TAG, "reportMatches, entered");
        
        // determine if we have any selections yet or not
	    boolean hasSelections = (numFeaturesSelected > 0 || numStatesSelected > 0);
	    
	    // With no selection, every entity counts as a match and is restored.
	    int numRestored = 0;
	    int numDiscarded = 0;
	    int entityId = entitiesIdSet.nextSetBit(0);
	    while (entityId >= 0) {
	        boolean match;
	        if (!hasSelections) {
	            // with no selections every entity remains
	            match = true;
	        }
	        else if (matchingType == MatchingType.ANY_STATE) {
                // ANY_STATE: an entity remains when it matched at least one selected state or
                // input of every selected feature. Example: with 3 features selected, its column 1
                // must be 3.
                match = (matches.get(entityId, CHARS_COL) == numFeaturesSelected);
	        }
	        else if (matchingType == MatchingType.ALL_STATES) {
	            // ALL_STATES: an entity remains only when it matched every selected state, with
	            // each numeric input counting as one state.
	            match = (matches.get(entityId, STATES_COL) == numStatesSelected);
            }
            else {
                // Any other matching type discards every entity once something is selected.
                match = false;
            }
	        
	        if (match) {
                if (!entitiesRemainingIdSet.get(entityId)) {
                    // mark the current entity as remaining
                    entitiesRemainingIdSet.set(entityId);
                    entitiesDiscardedIdSet.clear(entityId);
                    numRestored++;
                }
            }
	        else if (entitiesRemainingIdSet.get(entityId)) {
                // mark the current entity as dropped
                entitiesRemainingIdSet.clear(entityId);
                entitiesDiscardedIdSet.set(entityId);
                numDiscarded++;
            }

	        entityId++;
	        entityId = entitiesIdSet.nextSetBit(entityId);
	    }
	    
	    // Only one event is fired per call. A tie fires "entities_discarded" when selecting and
	    // "entities_restored" when unselecting.
	    if (selecting) {
	        // fire an entities discarded event with the number of entities discarded
	        if (numRestored > numDiscarded) {
                fireEvent(new AppEvent("entities_restored", numRestored));
	        }
	        else {
	            fireEvent(new AppEvent("entities_discarded", numDiscarded));
	        }
	    }
	    else {
	        if (numDiscarded > numRestored) {
	            fireEvent(new AppEvent("entities_discarded", numDiscarded));
	        }
	        else {
	            fireEvent(new AppEvent("entities_restored", numRestored));
	        }
	    }
	}
    
    private void selectDependantState(int stateId) {
        DatabaseHelper helper = getHelper();
        
        // look up dependencies for given state and NSR them
        try {
            // first check for negative dependency
            if (helper.getDependencyScoreDao().countByStateId(stateId, (byte) 1) > 0) {
                selectNegDependentState(stateId);
            }
            // now check for positive dependency
            if (helper.getDependencyScoreDao().countByStateId(stateId, (byte) 2) > 0) {
                selectPosDependentState(stateId);
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
    }
    
    private void selectNegDependentState(int stateId) {
        L.d(LOG_TAG, "selectNegDependentState, stateId: " + stateId);
        
        int numDiscarded = 0;
        int numRestored = 0;
        
        for (int featureId : getDependentFeatureIds(stateId, (byte) 1)) {
            
            if (!featuresIdSet.get(featureId)) {
                continue; // nothing to do here, move along...
            }
            
            // increment the number of negative dependencies on the feature id
            this.dependencies.increment(featureId, NEG_COUNT_COL);
            
            // Each selected negative parent state adds one to column 1, and the feature stays
            // discarded until all of them are unselected.
            if (!isDepFeatureRemaining(featureId)) {
                // if this existing dependency's feature was previously remaining
                // remove it from the available set and bump our discarded counter
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    if (featuresAvailableIdSet.get(featureId)) {
                        removeFeatureAvailable(featureId);
                    }
                    numDiscarded++;
                }
            }
            else if (featuresDiscardedIdSet.get(featureId)) {
                // if this feature was previously discarded, make it available again and
                // increment our restored counter
                featuresDiscardedIdSet.clear(featureId);
                if (!featuresAvailableIdSet.get(featureId)) {
                    addFeatureAvailable(featureId);
                }
                
                numRestored++;
            }
        }

        if (numDiscarded > 0 || numRestored > 0) {
            fireEvent(new AppEvent("features_changed"));
        }
    }
    
    private void selectPosDependentState(int stateId) {
        L.d(LOG_TAG, "selectPosDependentState, stateId: " + stateId);

        int numDiscarded = 0;
        int numRestored = 0;
        
        for (int featureId : getDependentFeatureIds(stateId, (byte) 2)) {
            
            if (!featuresIdSet.get(featureId)) {
                continue; // nothing to do here, move along...
            }

            // increment the number of positive dependencies on the feature id
            dependencies.increment(featureId, POS_COUNT_COL);
            
            // Selecting a positive parent raises column 2, which can release a feature discarded
            // by initDependencies.
            if (isDepFeatureRemaining(featureId)) {
                if (featuresDiscardedIdSet.get(featureId)) {
                    // if this feature was previously discarded, make it available again (unless a
                    // scope still holds it back) and increment our restored counter
                    featuresDiscardedIdSet.clear(featureId);
                    if (!featuresAvailableIdSet.get(featureId) && !featuresUnscopedIdSet.get(featureId)) {
                        addFeatureAvailable(featureId);
                    }
                    numRestored++;
                }
            }
            // if this existing dependency's feature was previously remaining
            // remove it from the available set and bump our discarded counter
            else if (!featuresDiscardedIdSet.get(featureId)) {
                featuresDiscardedIdSet.set(featureId);
                if (featuresAvailableIdSet.get(featureId)) {
                    removeFeatureAvailable(featureId);
                }
                numDiscarded++;
            }
        }
        
        if (numDiscarded > 0 || numRestored > 0) {
            fireEvent(new AppEvent("features_changed"));
        }   
    }
    
    private void unselectDependantState(int stateId){
        DatabaseHelper helper = getHelper();
        // look up dependencies for given state and remove the reference
        
        try {
            // first check for any negative dependency
            if (helper.getDependencyScoreDao().countByStateId(stateId, (byte) 1) > 0) {
                unselectNegDependentState(stateId);
            }
            
            // now check for any positive dependency
            if (helper.getDependencyScoreDao().countByStateId(stateId, (byte) 2) > 0) {    
                unselectPosDependentState(stateId);
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
    }
    
    private void unselectNegDependentState(int stateId){
        L.d(LOG_TAG, "unselectNegDependentState, stateId: " + stateId);
        
        int numDiscarded = 0;
        int numRestored = 0;
        
        for (int featureId : getDependentFeatureIds(stateId, (byte) 1)) {
            if (!featuresIdSet.get(featureId)) {
                continue; // nothing to do here, move along...
            }

            // make sure we only operate on existing negative dependencies
            if (this.dependencies.get(featureId, NEG_COUNT_COL) > 0) {
                // This guard keeps column 1 at zero or above if the state is unselected more times
                // than it was selected.
                this.dependencies.decrement(featureId, NEG_COUNT_COL);
            }
            
            // check if this feature is still unavailable due to a remaining dependency
            if (isDepFeatureRemaining(featureId)) {
                    // if this feature was previously discarded, make it available again (unless a
                    // scope still holds it back) and increment our restored counter
                if (featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.clear(featureId);
                    if (!featuresAvailableIdSet.get(featureId) && !featuresUnscopedIdSet.get(featureId)) {
                        addFeatureAvailable(featureId);
                    }
                    numRestored++;
                }
            }
            // if this existing dependency's feature was previously remaining remove
            // it from the available set and bump our discarded counter
            else if (!featuresDiscardedIdSet.get(featureId)) {
                featuresDiscardedIdSet.set(featureId);
                if (featuresAvailableIdSet.get(featureId)) {
                    removeFeatureAvailable(featureId);
                }
                
                numDiscarded++;
            }
        }
        
        if (numDiscarded > 0 || numRestored > 0) {
            fireEvent(new AppEvent("features_changed"));
        } 
    }
    
    private void unselectPosDependentState(int stateId) {
        L.d(LOG_TAG, "unselectPosDependentState, stateId: " + stateId);

        int numDiscarded = 0;
        int numRestored = 0;
        
        for (int featureId : getDependentFeatureIds(stateId, (byte) 2)) {
            if (!featuresIdSet.get(featureId)) {
                continue; // nothing to do here, move along...
            }

            // make sure we only operate on existing positive dependencies
            if (this.dependencies.get(featureId, POS_COUNT_COL) > 0) {
                // This guard keeps column 2 at zero or above, the same way as for negative
                // dependencies.
                this.dependencies.decrement(featureId, POS_COUNT_COL);
            } 
    
            if (!isDepFeatureRemaining(featureId)) {
                // if this existing dependency's feature was previously remaining
                // remove it from the available set and bump our discarded counter
                if (!featuresDiscardedIdSet.get(featureId)) {
                    featuresDiscardedIdSet.set(featureId);
                    if (featuresAvailableIdSet.get(featureId)) {
                        removeFeatureAvailable(featureId);
                    }
                    numDiscarded++;
                }
            }
            else if (featuresDiscardedIdSet.get(featureId)) {
                // if this feature was previously discarded, make it available again and
                // increment our restored counter
                featuresDiscardedIdSet.clear(featureId);
                if (!featuresAvailableIdSet.get(featureId)) {
                    addFeatureAvailable(featureId);
                }
                numRestored++;
            }
        }
        if (numDiscarded > 0 || numRestored > 0) {
            fireEvent(new AppEvent("features_changed"));
        }    
    }

    /**
     * Check if there are dependencies remaining on the given feature id or not. This is used to determine whether or
     * not to make it available for selection again when dependencies are removed.
     * @param featureId
     * @return
     */
    private boolean isDepFeatureRemaining(int featureId) {
        // A feature is released only when no selected state has a negative dependency on it
        // (column 1 = 0). It must also either have no positive dependency rows (column 3 = 0) or
        // have at least one selected positive parent state (column 2 > 0). Example: column 3 = 2
        // and column 2 = 0 keeps it held; selecting one parent state makes column 2 = 1 and
        // releases it.
        return dependencies.get(featureId, NEG_COUNT_COL) == 0 &&
               (dependencies.get(featureId, POS_TOTAL_COL) == 0 ||
                dependencies.get(featureId, POS_COUNT_COL) > 0);
    }

    private List<Integer> getDependentFeatureIds(int stateId, byte dependencyType) {
        try {
            return getHelper().getDependencyScoreDao().
                    getFeatureIds(stateId, dependencyType);
        }
        catch (SQLException e) {
            // A failed lookup yields an empty list, so the dependency update for that state does
            // nothing.
            return new ArrayList<Integer>();
        }
    }
    
    /**
     * Check the remaining entities for scoping out features against newly selected/unselected entities.
     */
    private void checkScopes() {
        // Walks every scoped feature not already discarded by a dependency. An unselected feature
        // is unscoped (held back) while any remaining entity has scope value 1 for it. A selected
        // feature is always released.
        L.d(LOG_TAG, "checkScopes, entered");

        int numUnscoped = 0;
        int numRescoped = 0;

        // walk through each of the feature ids for which interscoping is valid
        int featureId = scopedFeaturesIdSet.nextSetBit(0);
        while (featureId >= 0) {
            if (!featuresDiscardedIdSet.get(featureId)) {
                // Rows are loaded lazily. If the query returns no entity ids, no row is created,
                // so the query repeats on every check.
                if (!scopes.hasRow(featureId)) {
                    initScopes(featureId);
                }

                boolean featureStatus = featuresUnscopedIdSet.get(featureId);
                boolean isSelected = isFeatureSelected(featureId);
            
                // if we have not selected this feature yet, walk through the
                // remaining entities ids and check for a negative scope on any entity
                if (!isSelected) {
                    int entityId = entitiesRemainingIdSet.nextSetBit(0);
                    // If no entity remains, this loop never runs and the feature keeps its
                    // previous scope status.
                    while (entityId >= 0) {
                        if (scopes.get(featureId, entityId) == 1) {
                            // since at least one entity has a negative scope, we should not
                            // have the feature as available
                            featureStatus = true;
                            break;
                        }
                        
                        // if we have not found a scoping out for this feature, then we should
                        // mark it as valid if it was previously not valid
                        featureStatus = false;

                        entityId++;
                        entityId = entitiesRemainingIdSet.nextSetBit(entityId);
                    }
                }
                else {
                    // a selected feature is never scoped out
                    featureStatus = false;
                }
    
                if (featureStatus) {
                    if (!featuresUnscopedIdSet.get(featureId)) {
                        featuresUnscopedIdSet.set(featureId);
                        if (featuresAvailableIdSet.get(featureId)) {
                            removeFeatureAvailable(featureId);
                        }
                        numUnscoped++;
                    }
                }
                else if (featuresUnscopedIdSet.get(featureId)) {
                    featuresUnscopedIdSet.clear(featureId);
                    if (!featuresAvailableIdSet.get(featureId)) {
                        addFeatureAvailable(featureId);
                    }
                    numRescoped++;
                }
            }
            featureId++;
            featureId = scopedFeaturesIdSet.nextSetBit(featureId);
        }

        if (numUnscoped > 0 || numRescoped > 0) {
            // fire a features changed event
            fireEvent(new AppEvent("features_changed"));
        }
    }
    
    /**
     * Marks the feature available, then walks up its groups marking each available. The walk stops
     * at the first group already available or at a parent id of 0 or below, which includes the -1
     * returned on error.
     */
    private void addFeatureAvailable(int featureId) {
        featuresAvailableIdSet.set(featureId);

        int parentId = getFeatureParentId(featureId);
        while (parentId > 0) {
            if (!featuresAvailableIdSet.get(parentId)) {
                featuresAvailableIdSet.set(parentId);
            }
            else {
                // once we hit a parent already marked available, we can stop because
                // none of the parents above can be unmarked...
                break;
            }
            parentId = getFeatureParentId(parentId);
        }
    }
    
    /**
     * Clears the feature, then clears each parent group that no longer has an available child. The
     * walk stops at the first group that still has one or is already unavailable.
     */
    private void removeFeatureAvailable(int featureId) {
        featuresAvailableIdSet.clear(featureId);

        int parentId = getFeatureParentId(featureId);
        while (parentId > 0) {
            if (featuresAvailableIdSet.get(parentId)) {
                // check if any of the children of this parent are available
                boolean hasAvailableChild = false;
                for (int childId : getFeatureChildIds(parentId)) {
                    if (featuresAvailableIdSet.get(childId)) {
                        hasAvailableChild = true;
                        break;
                    }
                }
                
                if (!hasAvailableChild) {
                    featuresAvailableIdSet.clear(parentId);
                }
                else {
                    // once we hit a parent that still has an available child, we can stop because
                    // the parents above stay available too...
                    break;
                }
            }
            else {
                // once we hit a parent already marked unavailable, we can stop because
                // none of the parents above can be unmarked...
                break;
            }
            
            parentId = getFeatureParentId(parentId);
        }
    }

    /**
     * Get the list of available feature IDs that differ among the given entities, sorted by their best value.
     * @return
     */
    public List<Integer> differences(Set<Integer> entityIdSet) {
        // Ranks available features whose scores differ among the given entities (difference 2) by
        // best value, lowest first. Features whose best value is NaN are dropped.
        L.d(LOG_TAG, "differences, entered");
        DatabaseHelper dbHelper = getHelper();
        try {
            // store a score for each available feature id
            final Map<Integer, Double> differences = CollectionUtils.newHashMap();
            
            // feature types: 1 state, 2 numeric
            for (int featureId : dbHelper.getFeatureDao().getBestFeatureIds()) {
                if (!featuresAvailableIdSet.get(featureId)) {
                    continue;
                }

                byte featureType = dbHelper.getFeatureDao().getFeatureType(featureId);
                
                int diff = -1;
                if (featureType == 2) {
                    diff = calculateNumericDifference(featureId, entityIdSet);
                }
                else if (featureType == 1) {
                    diff = calculateNormalDifference(featureId, entityIdSet);
                }
                
                if (diff == 2) {
                    double bestValue = Double.NaN;
                    if (featureType == 2) {
                        bestValue = calculateNumericBestValue(featureId, entityIdSet);
                    }
                    else if (featureType == 1) {
                        bestValue = calculateNormalBestValue(featureId, entityIdSet);
                    }
                    
                    if (!Double.isNaN(bestValue)) {
                        differences.put(featureId, bestValue);
                    }
                }
            }
            
            // build version of the best ids array with available feature ids
            final ArrayList<Integer> diffList = new ArrayList<Integer>(differences.keySet());

            // now sort the feature ids by difference score
            Collections.sort(diffList, new Comparator<Integer>() {
                /**
                 * Compare the values of the provided map for the given keys, in ascending order.
                 * 
                 * @param fId1
                 * @param fId2
                 * @return
                 */
                @Override
                public int compare(final Integer fId1, final Integer fId2) {   
                    // Ascending order. Ties follow the HashMap key order, not the order from
                    // getBestFeatureIds.
                    return Double.compare(differences.get(fId1), differences.get(fId2));
                }
            });

            return diffList;
        }
        catch (Exception e) {
            L.e(LOG_TAG, "exception calculating differences: " + e.getMessage(), e);
        }
        
        return new ArrayList<Integer>();
    }
    
    /**
     * Calculate whether there is any difference among the given feature states for each of the
     * remaining entities.
     * @param featureId
     * @return
     */
    private int calculateNormalDifference(int featureId, Set<Integer> entityIdSet) {
        // Returns 2 as soon as any state's scores differ among the entities, 1 if no state
        // differs, and 0 on error. States with no scores are skipped.
        L.d(LOG_TAG, "calculateNormalDifference, featureId: " + featureId);
        DatabaseHelper dbHelper = getHelper();
        try {
            // get the list of state ids for this feature
            final Iterator<Integer> stateIt = dbHelper.getStateDao().getStateIdsForFeature(featureId).iterator();
            while (stateIt.hasNext()) {
                final int stateId = stateIt.next();
                // get the set of scores for all available entities and this state
                List<NormalScore> scores = dbHelper.getNormalScoreDao().getByStateId(stateId, entityIdSet);
                // A state where only some of the entities have a score counts as a difference.
                if (scores.size() == 0) {
                    // this state's feature can be put aside
                    continue;
                }
                else if (scores.size() != entityIdSet.size()) {
                    // there is a difference, 
                    return 2;
                }
                else { 
                    // check each state's values against the previous value
                    byte previousValue = getTranslatedNormalScoreValue(scores.get(0).getValue());
                    for (int i = 1; i < scores.size(); i++) {
                        byte eachValue = getTranslatedNormalScoreValue(scores.get(i).getValue());
                        if (eachValue != previousValue) {
                            return 2;
                        }
                        else {
                            // update previous state for next round
                            previousValue = eachValue;
                        }
                    }
                    
                }
            }
        }
        catch (Exception e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            return 0;
        }
        // since the difference points has not short-circuited anywhere, the feature is
        // discriminant over the available entities and should count towards the discriminant points
        return 1;
    }
    
    /**
     * Returns 1 when no entity has a score, 2 when only some do or their translated score codes
     * differ, and 0 on error. Only the stored codes are compared, not the ranges.
     */
    private int calculateNumericDifference(int featureId, Set<Integer> entityIdSet) {
        L.d(LOG_TAG, "calculateNumericDifference, featureId: " + featureId);
        try {
            // first get the numeric scores for the given feature and entities
            List<NumericScore> scores = getHelper().getNumericScoreDao().getScores(featureId, entityIdSet); 
            if (scores.size() == 0) {
                // this feature can be put aside as it's a discriminant
                return 1;
            }
            else if (scores.size() != entityIdSet.size()) {
                // there is a difference, 
                return 2;
            }
            else { 
                // check each score's value against the previous value
                byte previousValue = getTranslatedNumericScoreValue(scores.get(0).getValue());
                for (int i = 1; i < scores.size(); i++) {
                    byte eachValue = getTranslatedNumericScoreValue(scores.get(i).getValue());
                    if (eachValue != previousValue) {
                        return 2;
                    }
                    else {
                        // update previous value for next round
                        previousValue = eachValue;
                    }
                }
                
                // this feature is discriminant
                return 1;
            }
        }
        catch (Exception e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            return 0;
        }
    }
    
    /**
     * Get the list of all available feature IDs, sorted by how close they are to eliminating 50% of the 
     * remaining entities.
     * @return
     */
    public List<Integer> findBest() {
        // Ranks available, unselected features by best value, lowest first. Selected features keep
        // NaN and are left out.
        L.d(LOG_TAG, "findBest, entered");
        DatabaseHelper dbHelper = getHelper();
        try {
            // store a score for each available feature id
            final Map<Integer, Double> bestValues = CollectionUtils.newHashMap();
            
            // first get the currently remaining entity set
            Set<Integer> entityIdSet = BitSetUtils.set(entitiesRemainingIdSet);
            // With one entity or none remaining, an empty list is returned.
            if (entityIdSet.size() <= 1) {
                // don't bother calculating "best" if there's just one entity left
                return new ArrayList<Integer>();
            }
            
            double bestValue;
            for (int featureId : dbHelper.getFeatureDao().getBestFeatureIds()) {
                // don't consider any unavailable features
                if (!featuresAvailableIdSet.get(featureId)) {
                    continue;
                }

                bestValue = Double.NaN;
                if (!selectedFeaturesIdSet.get(featureId)) {
                    // feature types: 1 state, 2 numeric
                    byte featureType = dbHelper.getFeatureDao().getFeatureType(featureId);
                    if (featureType == 2) {
                        bestValue = calculateNumericBestValue(featureId, entityIdSet);
                    }
                    else if (featureType == 1) {
                        bestValue = calculateNormalBestValue(featureId, entityIdSet);
                    }
                }

                if (!Double.isNaN(bestValue)) {
                    bestValues.put(featureId, bestValue);
                }
            }
            
            // build version of the best ids array with available feature ids
            final ArrayList<Integer> bestIds = new ArrayList<Integer>(bestValues.keySet());

            // now sort the feature ids by best value
            Collections.sort(bestIds, new Comparator<Integer>() {
                // A lower value ranks first. For a fixed number of entities, a more even split
                // between states gives a lower sum of squares over sum.
                public int compare(Integer id1, Integer id2) {
                    return bestValues.get(id1).compareTo(bestValues.get(id2));
                }
            });
            L.d(LOG_TAG, "findBest, bestIds: " + bestIds);
            return bestIds;
        }
        catch (Exception e) {
            L.e(LOG_TAG, "exception calculating best: " + e.getMessage(), e);
        }
        
        return new ArrayList<Integer>();
    }

    /**
     * Scores each state by how many of the given entities it keeps, then returns the sum of
     * squares over the sum. Example: 4 entities, state A scored for {1, 2}, B for {3}, entity 4
     * for neither; unmatched = 1, scores [3, 2], total 5, squares 13, result 2.6.
     */
    private double calculateNormalBestValue(int featureId, Set<Integer> entityIdSet) {
        L.v(LOG_TAG, "calculateNormalBestValue, featureId: " + featureId);
        DatabaseHelper dbHelper = getHelper();
        try {
            final int mask = getNormalScoreMask();
            final MappedList<Integer, Integer> states = dbHelper.getNormalScoreDao().getByFeatureIdWithMask(featureId, mask, entityIdSet);
            if (states.size() == 0) {
                return Double.NaN;
            }
            
            final List<Integer> stateValues = dbHelper.getStateDao().getStateIdsForFeature(featureId);
            
            int[] scores = new int[stateValues.size()];
            Set<Integer> matchedEntities = CollectionUtils.newHashSet();
            for (int i = 0; i < stateValues.size(); i++) {
                final List<Integer> stateEntities = states.get(stateValues.get(i));
                scores[i] = stateEntities.size();
                matchedEntities.addAll(stateEntities);
            }
            
            // adjust any unique numbers to reflect the fact that nothing matched the 
            // entity for any state
            int unmatchedCount = entityIdSet.size() - matchedEntities.size();
            // Unmatched entities are added to every state because no state choice rules them out.
            int totalScore = 0;
            double variance = 0;
            for (int i = 0; i < stateValues.size(); i++) {
                scores[i] = scores[i] + unmatchedCount;
                totalScore += scores[i];
                variance += Math.pow(scores[i], 2);
            }
            
            // A feature with no states gives 0.0/0, which is NaN and is dropped by the callers.
            return variance / totalScore;
        }
        catch (Exception e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        
        return Double.NaN;
    }
    
    /**
     * Uses the outside ranges of scores whose translated code is 1 to build interval boundaries,
     * and counts entities per boundary. Example: ranges [1,5] and [3,8] with 3 entities give
     * boundaries [1,3,5,8,9] and counts [1,2,2,1]; adding 1 unmatched gives [2,3,3,2], squares 26,
     * sum 10, result 2.6.
     */
    private double calculateNumericBestValue(int featureId, Set<Integer> entityIdSet) {
        L.v(LOG_TAG, "calculateNumericBestValue, featureId: " + featureId);
        try {               
            // first get the numeric scores for the given feature
            final Set<Double> intervalSet = new HashSet<Double>();
            double maxOutside = -1;
            final List<NumericScore> scores = getHelper().getNumericScoreDao().getScores(featureId, entityIdSet);
            if (CollectionUtils.isEmpty(scores)) {
                return Double.NaN;
            }
            
            for (NumericScore eachScore : scores) {
                if (!getValidNumericScoreSet(eachScore.getValue())) {
                    continue;
                }
                
                double minValue = eachScore.getOutsideMin();
                double maxValue = eachScore.getOutsideMax();
                
                intervalSet.add(minValue);
                intervalSet.add(maxValue);
                
                // remember the maximum interval value
                if (maxValue > maxOutside) {
                    maxOutside = maxValue;
                }
            }

            // add one whole point past the maximum interval 
            if (intervalSet.size() > 0) {
                // This boundary past the largest maximum stops the inner loop before the last
                // index, which the counts array (one shorter than the boundary list) does not
                // have.
                intervalSet.add(maxOutside + 1);
            }
            
            // convert the interval set to an ordered list by increasing value
            final List<Double> intervals = new ArrayList<Double>(intervalSet);
            Collections.sort(intervals);
            
            // create an interval array to store matches and non-matches
            final int count = intervals.size();
            final int intervalLen = (count > 0 ? count - 1 : 0);
            final int[] intervalArray = new int[intervalLen];

            Set<Integer> matchedEntities = CollectionUtils.newHashSet();
            double value;
            for (NumericScore eachScore : scores) {
                if (!getValidNumericScoreSet(eachScore.getValue())) {
                    continue;
                }
                
                double minValue = eachScore.getOutsideMin();
                double maxValue = eachScore.getOutsideMax();
                int loop = 0;
                int loop2;
                
                // Finds the boundary equal to this range's minimum, then counts every boundary up
                // to the maximum.
                while ((loop + 1) < count) {
                    if (minValue != intervals.get(loop)) {
                        loop++;
                        continue;
                    }

                    // increment matches for the current interval
                    intervalArray[loop]++;
                    
                    // continue processing the intervals until the max value is covered
                    loop2 = loop + 1;
                    while (loop2 < count) {
                        value = intervals.get(loop2);
                        if (value > maxValue) {
                            break;
                        }
                        intervalArray[loop2]++;
                        loop2++;
                    }
                        
                    // continue processing any additional scores for the given feature
                    break;
                }
                
                // Every valid score's entity counts as matched, even if it produced no interval
                // count.
                matchedEntities.add(eachScore.getEntityId());
            }
            
            // calculate total matches and sq sum of intervals
            double sqSum = 0;
            double intervalSum = 0;
            
            // adjust each interval array value for the entities that have not been matched (by definition
            // they do not match any feature state)
            int adjust = entityIdSet.size() - matchedEntities.size();
            
            // Entities without a valid score are added to every interval.
            for (int i = 0; i < intervalLen; i++) {
                intervalArray[i] += adjust;
                intervalSum += intervalArray[i];
                sqSum += Math.pow(intervalArray[i], 2);
            }

            // With no valid scores the array is empty, giving 0/0, which is NaN and is dropped by
            // the callers.
            return sqSum/intervalSum;
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        
        return Double.NaN;
    }
    
    private int getEntityParentId(int entityId) {
        Integer parentId = entityParentIds.get(entityId);
        if (parentId == null) {
            parentId = -1;
            try {
                parentId = getHelper().getEntityDao().getParentId(entityId);
            } catch (SQLException e) {
                L.e(LOG_TAG, "exception: " + e.getMessage(), e);
            }
            // Failed lookups are cached as -1 too and are not retried until closeKey.
            entityParentIds.put(entityId, parentId);
        }
        return parentId;
    }
    
    /**
     * -1 on error ends the parent walks, which run only while the id is above 0.
     */
    private int getFeatureParentId(int featureId) {
        try {
            return getHelper().getFeatureDao().getGroupId(featureId);
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        return -1;
    }
    
    private List<Integer> getFeatureChildIds(int featureId) {
        try {
            return getHelper().getFeatureDao().getFeatureIdsByGroupId(featureId);
        }
        catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        
        return new ArrayList<Integer>();
    }
    
	private int getStateFeatureId(int stateId) {
		try {
		    return getHelper().getStateDao().getFeatureId(stateId);
		} catch (SQLException e) {
			L.e(LOG_TAG, "exception: " + e.getMessage(), e);
		}
		return -1;
	}

	private List<Integer> getStateIdsForFeature(int featureId) {
	    try {
	        return getHelper().getStateDao().getStateIdsForFeature(featureId);
	    } catch (SQLException e) {
	        L.e(LOG_TAG, "exception: " + e.getMessage(), e);
	    }
	    
	    return CollectionUtils.newArrayList();
	}
	
	private boolean getValidNormalScoreSet(byte scoreValue) {
	    scoreValue = getTranslatedNormalScoreValue(scoreValue);
	    return (scoreValue == 1 || scoreValue == 2);
	}
	
	// score values: 1 normal, 2 outside, 4 uncertain, 8 missing, 16 none
	private byte getTranslatedNormalScoreValue(byte scoreValue) {
	    // translate uncertain to normal if we retain them
	    if (retainUncerts && scoreValue == 4) {
	        return 1;
	    }
	    // translate missing to normal if we allow misinterpretations
        else if (allowMisints && scoreValue == 8) {
            return 1;
        }
        // if misinterpretations are allowed, make NONE behave like an outside score
        else if (allowMisints && scoreValue == 16) {
            return 2;
        }

        // Any other code is returned unchanged, including 4, 8 or 16 when their flag is off.
        // Callers count only 1 and 2 as matches, so those scores never match.
        return scoreValue;
	}
	
    private boolean getValidNumericScoreSet(byte scoreValue) {
        return (getTranslatedNumericScoreValue(scoreValue) == 1);
    }
    
    /**
     * Unlike the normal-score translation, only missing (8) becomes normal here; uncertain scores
     * are left as 4.
     */
    private byte getTranslatedNumericScoreValue(byte scoreValue) {
        // if misinterpretations are allowed, make MISSING behave like a normal score
        if (allowMisints && scoreValue == 8) {
            return 1;
        }
        
        return scoreValue;
    }
    
    /**
     * Bit mask of score codes passed to the normal score query. Example: retainUncerts on and
     * allowMisints off gives 7; both on gives 31.
     */
    private int getNormalScoreMask() {
        int mask = 0;

        if (retainUncerts) {
            // normal | outside | uncertain
            mask |= 1 | 2 | 4;
        }
        else {
            // normal | outside
            mask |= 1 | 2;
            
        }
        
        if (allowMisints) {
            // missing | none
            mask |= 8 | 16; 
        }
        
        return mask;
    }
    
    public NumericInputHolder getFeatureInput(int featureId) {
        return featureInputMap.get(featureId);
    }
    
    public boolean isFeatureSelected(int featureId) {
        return selectedFeaturesIdSet.get(featureId);
    }

    public boolean isStateSelected(int stateId) {
        return selectedStatesIdSet.get(stateId);
    }
    
    public boolean isSubsetSelected(int subsetId) {
        return selectedSubsetsIdSet.get(subsetId);
    }
    
    public boolean isEntityRemaining(int entityId) {
        return entitiesRemainingIdSet.get(entityId);
    }
    
    public boolean isEntityDiscarded(int entityId) {
        return entitiesDiscardedIdSet.get(entityId);
    }
    
    public boolean hasGroupingEntities() {
        /// check if there's at least one grouping entity set in the grouping entity id set
        return BitSetUtils.isNotEmpty(groupingEntitiesIdSet);
    }
    
    /**
     * Checks positive dependencies only.
     */
    public boolean hasSelectedDependents(int stateId) {
        for (int featureId : getDependentFeatureIds(stateId, (byte) 2)) {
            if (isFeatureSelected(featureId)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasSelectedSubsets() {
        return (BitSetUtils.count(selectedSubsetsIdSet) > 0);
    }
    
    /**
     * Union of the item ids of every selected subset with the given type.
     */
    public BitSet getSubsetFilterSet(byte subsetType) {
        BitSet subsetFilterSet = new BitSet();
        
        try {
            int subsetId = selectedSubsetsIdSet.nextSetBit(0);
            while (subsetId > 0) {
                if (getHelper().getSubsetDao().getSubset(subsetId).getSubsetType() == subsetType) {
                    for (Integer eachId : getHelper().getSubsetItemDao().getItemIds(subsetId)) {
                        subsetFilterSet.set(eachId);
                    }
                }
                subsetId++;
                subsetId = selectedSubsetsIdSet.nextSetBit(subsetId);
            }
        } catch (SQLException e) {
            Timber.e(e, "Exception: %s", e.getMessage());
        }
        
        return subsetFilterSet;
    }
    
    //----------------------------------------------------------------------
    // EVENTS
    //----------------------------------------------------------------------
    
    protected void fireEvent(AppEvent event) {
        AppEventManager.instance().fireEvent(event);
    }
    
    //----------------------------------------------------------------------
    // ACCESSORS
    //----------------------------------------------------------------------

    // returns all entity item ids
    public Set<Integer> getEntitiesIdSet() {
        return BitSetUtils.set(entitiesIdSet);
    }
    
    public Set<Integer> getEntitiesRemainingIdSet() {
        return getEntitiesRemainingIdSet(false);
    }

    /**
     * With includeParents, a remaining entity's parent is added only when it is a grouping entity.
     */
    public Set<Integer> getEntitiesRemainingIdSet(boolean includeParents) {
        Set<Integer> entitiesRemainingIdSet = new HashSet<Integer>();
        int entityId = this.entitiesRemainingIdSet.nextSetBit(0);
        while (entityId > 0) {
            entitiesRemainingIdSet.add(entityId);
            if (includeParents) {
                int parentId = getEntityParentId(entityId);
                // if the parent of the current entity is a grouper, add it explicitly
                if (parentId > 0 && groupingEntitiesIdSet.get(parentId)) {
                    entitiesRemainingIdSet.add(parentId);
                }
            }
            entityId++;
            entityId = this.entitiesRemainingIdSet.nextSetBit(entityId);
        }
        
        return entitiesRemainingIdSet;
    }
    
    public Set<Integer> getEntitiesDiscardedIdSet() {
        return BitSetUtils.set(entitiesDiscardedIdSet);
    }
    
    public Set<Integer> getFeaturesAvailableIdSet() {
        return BitSetUtils.set(featuresAvailableIdSet);
    }
    
    public Set<Integer> getSelectedStateIdSet() {
        return BitSetUtils.set(selectedStatesIdSet); 
    }
    
    public Set<Integer> getSelectedFeatureIdSet() {
        return BitSetUtils.set(selectedFeaturesIdSet);
    }
    
    public Set<Integer> getFeaturesChosenIdSet() {
        return BitSetUtils.set(featuresChosenIdSet);
    }
    
    public Set<Integer> getStatesChosenIdSet() {
        return BitSetUtils.set(statesChosenIdSet);
    }
    
    /**
     * Grouping features are left out of this count.
     */
    public int getFeaturesAvailableCount() {
        int count = 0;
        int featureId = featuresAvailableIdSet.nextSetBit(0);
        while (featureId > 0) {
            // grouping features are not counted
            if (!this.groupingFeaturesIdSet.get(featureId)) {
                count++;
            }
            
            featureId = featuresAvailableIdSet.nextSetBit(featureId + 1);
        }
        return count;
    }
    
    public int getFeaturesSelectedCount() {
        return BitSetUtils.count(selectedFeaturesIdSet);
    }
    
    public int getEntitiesRemainingCount() {
        return BitSetUtils.count(entitiesRemainingIdSet);
    }
    
    public int getEntitiesDiscardedCount() {
        return BitSetUtils.count(entitiesDiscardedIdSet);
    }

    public int getStateCount() {
        return BitSetUtils.count(statesIdSet);
    }
    
    //----------------------------------------------------------------------
    // DAOs
    //---------------------------------------------------------------------- 
    
    private DatabaseHelper getHelper() {
        return LucidPlayer.getInstance().getDatabaseHelper();
    }

    /**
     * ANY_STATE is 0, the initial value of matchingType.
     */
    public interface MatchingType {
        byte ALL_STATES = 1;
        byte ANY_STATE = 0;
    }
    
}
