package com.belbeza.lucid.mobile.app.listener;

import android.view.View;

/**
 * Told when a list row's view is clicked.
 */
public interface ViewClickListener {

    void onViewClicked(View view);
}
