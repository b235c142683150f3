/*
 * Forwards focus changes to the SearchView's query-text focus listener, reporting the SearchView
 * instead of the child view as the source.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchViewFocusListener implements View.OnFocusChangeListener {
    public final SearchView searchView;

    public SearchViewFocusListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SearchView searchView = this.searchView;
        // The listener is read on every event, so one set later is still used, and none is called
        // while it is null.
        View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(searchView, hasFocus);
        }
    }
}
