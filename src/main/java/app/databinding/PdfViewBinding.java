/*
 * Holds typed references to the toolbar, share button and PDF view of the pdf_view layout. Either
 * inflate builds the view tree and hands its root to bind, which looks each child up once by id,
 * so callers use these fields instead of repeated lookups.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import br.rastreasul.rastreasul.R;
import com.github.barteksc.pdfviewer.PDFView;

/** View binding for layout/pdf_view.xml. */
public final class PdfViewBinding {

    private final LinearLayout rootView;

    public final Toolbar toolbar;
    public final ImageButton shareButton;
    public final PDFView pdfView;

    private PdfViewBinding(LinearLayout rootView, Toolbar toolbar, ImageButton shareButton, PDFView pdfView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.shareButton = shareButton;
        this.pdfView = pdfView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root takes no layout params from a container and is attached
     * to nothing.
     */
    public static PdfViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PdfViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pdf_view, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static PdfViewBinding bind(View rootView) {
        // The root must be a LinearLayout, or this cast throws ClassCastException.
        return new PdfViewBinding((LinearLayout) rootView,
                (Toolbar) rootView.findViewById(R.id.toolbar),
                (ImageButton) rootView.findViewById(R.id.shareButton),
                (PDFView) rootView.findViewById(R.id.pdfView));
    }
}
