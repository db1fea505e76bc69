/*
 * Binds the item selection layout: a LinearLayout root with an androidx Toolbar, a SearchView, a
 * RecyclerView, a TextView and a ProgressBar, all found once by id. inflate builds the tree from
 * the layout and passes its root to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.SearchView;

/** View binding for layout/item_selection.xml. */
public final class ItemSelectionBinding {

    private final LinearLayout rootView;

    /**
     * This is the androidx appcompat Toolbar, so the view under R.id.toolbar must be that class
     * and not the platform android.widget.Toolbar, or the cast in bind fails.
     */
    public final Toolbar toolbar;
    public final SearchView searchView;
    public final RecyclerView recyclerView;
    public final TextView noObjectsTextView;
    public final ProgressBar progressBar;

    private ItemSelectionBinding(LinearLayout rootView, Toolbar toolbar, SearchView searchView,
            RecyclerView recyclerView, TextView noObjectsTextView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.searchView = searchView;
        this.recyclerView = recyclerView;
        this.noObjectsTextView = noObjectsTextView;
        this.progressBar = progressBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemSelectionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater and adding with addView afterwards gives the root parent's
     * layout params; attachToParent true with a null parent throws at addView.
     */
    public static ItemSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_selection, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * Each id that is absent leaves its field null.
     */
    public static ItemSelectionBinding bind(View rootView) {
        return new ItemSelectionBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (SearchView) rootView.findViewById(R.id.searchView),
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (TextView) rootView.findViewById(R.id.noObjectsTextView),
                (ProgressBar) rootView.findViewById(R.id.progressBar));
    }
}
