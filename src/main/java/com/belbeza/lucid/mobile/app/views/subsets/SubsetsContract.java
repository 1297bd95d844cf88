/*
 * Pairs the subsets view and presenter: the presenter's loadSubsets answers through the view's
 * onSubsetsLoaded with the list, or through onError with the failure.
 */
package com.belbeza.lucid.mobile.app.views.subsets;

import com.belbeza.lucid.mobile.app.views.BasePresenter;
import com.belbeza.lucid.mobile.app.views.BaseView;
import com.belbeza.lucid.mobile.core.model.Subset;

import java.util.List;

public interface SubsetsContract {

    // -- View --
    // ------------------------------------------------------------------------

    interface View
            extends BaseView<Presenter> {

        void onSubsetsLoaded(List<Subset> data);
        void onError(Throwable t);

    }

    // -- Presenter --
    // ------------------------------------------------------------------------

    interface Presenter
            extends BasePresenter {

        void loadSubsets();

    }

}
