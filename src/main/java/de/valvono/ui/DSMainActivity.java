/*
 * Main activity that sets its content layout on creation and asks the workflow singleton which
 * screen to show: the lock screen when no user is logged in, the latest fragment when restoring
 * from saved state, and the document list otherwise.
 */
package de.valvono.ui;

import android.os.Bundle;

import de.valvono.app.DSBaseActivity;
import de.valvono.services.DSUserService;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;

import app.resource.ids.Ids;
import app.resource.ids.LayoutIds;

public class DSMainActivity extends DSBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContentId is assigned before super.onCreate, so it is already set when the base class's
        // onCreate runs.
        mContentId = Ids.contentContainer;
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);

        if (!DSUserService.isUserLoggedIn()) {
            DSWorkflow workflow = DSWorkflow.getInstance();
            workflow.showLockScreen();
        } else if (savedInstanceState != null) {
            DSWorkflow.getInstance().showLatestFragment();
        } else {
            DSWorkflow.getInstance().showMyDocuments();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        DSLogic.getInstance().setCurrentActivityType(DSLogic.ActivityType.MAIN_ACTIVITY);
        super.onResume();
    }
}
