/*
 * Tab fragment that inflates the document messages layout and supplies the messages string
 * resource as its tab title.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.valvono.app.DSTabbarFragment;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.LayoutIds;
import app.resource.ids.StringRes;

public class DocumentMessagesFragment extends DSTabbarFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentDocumentMessages, container, false);
    }

    @Override
    public DocumentTabTitleInterface getTabTitle() {
        return new DocumentTabTitle(DSAssetHelper.getString(StringRes.messagesTabTitle));
    }
}
