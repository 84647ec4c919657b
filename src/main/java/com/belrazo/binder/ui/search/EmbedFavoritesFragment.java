/*
 * Variant of FavoritesFragment for the stacked sub-screen. It inflates its own action bar stub
 * with a Bookmarks title, and a back button that pops it from its fragment manager.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class EmbedFavoritesFragment extends FavoritesFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The stub is inflated before super.onViewCreated, so the action bar exists before the
        // parent sets up the list.
        ViewStub vs = (ViewStub)view.findViewById(R.id.stub_actionbar);
        View actionBar = vs.inflate();
        View btnBack = actionBar.findViewById(R.id.btn_left_text);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView)actionBar.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.Bookmarks);

        super.onViewCreated(view, savedInstanceState);
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * Replaces the parent's onClick without calling it, so only the back button is handled here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            goBack();
        }
    }

}
