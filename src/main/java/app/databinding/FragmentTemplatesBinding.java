/*
 * Holds typed references to layout/fragment_templates.xml: a LinearLayout root with a toolbar, the
 * app's SearchView, a RecyclerView and a no-templates text. Both inflate overloads go through
 * bind, which looks up each view once by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import br.rastreasul.rastreasul.R;
import com.jalberix.bravaro.presentation.support.views.SearchView;

/** View binding for layout/fragment_templates.xml. */
public final class FragmentTemplatesBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final SearchView searchView;
    public final RecyclerView recyclerView;
    public final TextView noTemplatesTextView;

    private FragmentTemplatesBinding(LinearLayout rootView, Toolbar toolbar, SearchView searchView,
            RecyclerView recyclerView, TextView noTemplatesTextView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.searchView = searchView;
        this.recyclerView = recyclerView;
        this.noTemplatesTextView = noTemplatesTextView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes from the XML are not turned into LayoutParams.
     * The caller must supply them when adding the view to a container.
     */
    public static FragmentTemplatesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentTemplatesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_templates, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The root cast requires the layout's top view to be a LinearLayout. Each child cast throws
     * ClassCastException if the view with that id has another type, and a missing id leaves the
     * field null.
     */
    public static FragmentTemplatesBinding bind(View rootView) {
        return new FragmentTemplatesBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (SearchView) rootView.findViewById(R.id.searchView),
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (TextView) rootView.findViewById(R.id.noTemplatesTextView));
    }
}
