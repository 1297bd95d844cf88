package com.belbeza.lucid.mobile.app.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.MediaUtils;
import com.belbeza.lucid.mobile.core.model.Entity;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * Shows an entity (extra "_item_id"): its name as the title and its fact sheet page.
 */
public class EntityActivity extends LucidActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entity);
        ButterKnife.bind(this);

        setupToolbar(mToolbar);

        try {
            Entity entity = LucidPlayer.getInstance().getDatabaseHelper().getEntityDao()
                    .queryForId(getIntent().getIntExtra("_item_id", -1));
            if (entity != null) {
                setTitle(entity.getName());
                mWebView.loadUrl(AssetsUtils.getAssetUrl(MediaUtils.getTextPath(entity.getFactSheetPath())));
            }
        } catch (SQLException e) {
            Timber.e(e, "Error: %s", e.getMessage());
        }
    }
}
