/*
 * Builds the settings list from the current PlayerKey values, shows it with a SettingsAdapter and
 * handles the clicks that the adapter reports through ViewClickListener. Each row is identified by
 * a string key that onViewClicked reads from the clicked view's R.id.settings_key tag. The subsets
 * row opens SubsetsActivity. A toggle row writes the matching PlayerKey setting, then saves and
 * restores the session.
 */
package com.belbeza.lucid.mobile.app.views.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.ViewClickListener;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.views.settings.model.ActionItem;
import com.belbeza.lucid.mobile.app.views.settings.model.HeaderItem;
import com.belbeza.lucid.mobile.app.views.settings.model.SettingsItem;
import com.belbeza.lucid.mobile.app.views.settings.model.ToggleItem;
import com.belbeza.lucid.mobile.app.views.subsets.SubsetsActivity;
import com.belbeza.lucid.mobile.core.PlayerKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the PlayerKey's settings as toggles, and a row that opens the subsets screen. A toggle
 * sets its setting and replays the current selections under it.
 */
public class SettingsActivity
        extends LucidActivity
        implements ViewClickListener {

    /**
     * These keys link each list item to its branch in onViewClicked, so an item's key and its
     * branch must use the same constant.
     */
    private static final String KEY_ALLOW_MISINTS = "allow_misints";
    private static final String KEY_RETAIN_UNCERTS = "retain_uncerts";
    private static final String KEY_MATCH_ALL_STATES = "match_all_states";
    private static final String KEY_SUBSETS = "subsets";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        // bind must come after setContentView, because it finds mToolbar and mRecyclerView in the
        // content view.
        ButterKnife.bind(this);

        setupToolbar(mToolbar);

        PlayerKey playerKey = getPlayerKey();
        List<SettingsItem> items = new ArrayList<>();
        items.add(new HeaderItem(getString(R.string.header_key_settings)));
        items.add(new ToggleItem(KEY_ALLOW_MISINTS, getString(R.string.setting_allow_misints),
                getString(R.string.setting_allow_misints_hint), playerKey.getAllowMisints()));
        items.add(new ToggleItem(KEY_RETAIN_UNCERTS, getString(R.string.setting_retain_uncerts),
                getString(R.string.setting_retain_uncerts_hint), playerKey.getRetainUncerts()));
        // The switch starts on only for ALL_STATES; any other matching type shows it as off.
        items.add(new ToggleItem(KEY_MATCH_ALL_STATES, getString(R.string.setting_match_all_states),
                getString(R.string.setting_match_all_states_hint),
                playerKey.getMatchingType() == PlayerKey.MatchingType.ALL_STATES));
        items.add(new ActionItem(KEY_SUBSETS, getString(R.string.title_subsets),
                getString(R.string.setting_subsets_hint)));

        // The listener is set before update, so the rows are clickable from their first bind.
        SettingsAdapter adapter = new SettingsAdapter(this);
        adapter.setViewClickListener(this);
        adapter.update(items);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewClicked(View view) {
        // The clicked view must carry its item's key under R.id.settings_key; a key matching no
        // constant changes no setting.
        String key = (String) view.getTag(R.id.settings_key);
        PlayerKey playerKey = getPlayerKey();

        // The subsets row returns before the cast below, because only toggle rows are Switch
        // views.
        if (KEY_SUBSETS.equals(key)) {
            startActivity(new Intent(this, SubsetsActivity.class));
            return;
        }

        // The switch's state at click time is the new value. For example, turning off the
        // match-all-states toggle sets ANY_STATE.
        boolean checked = ((Switch) view).isChecked();
        if (KEY_ALLOW_MISINTS.equals(key)) {
            playerKey.setAllowMisints(checked);
        } else if (KEY_RETAIN_UNCERTS.equals(key)) {
            playerKey.setRetainUncerts(checked);
        } else if (KEY_MATCH_ALL_STATES.equals(key)) {
            playerKey.setMatchingType(checked ? PlayerKey.MatchingType.ALL_STATES : PlayerKey.MatchingType.ANY_STATE);
        }

        // Replays the selections so that the remaining entities follow the new setting.
        playerKey.restoreSession(playerKey.saveSession());
    }
}
