/*
 * Controller that shows a local PDF file and lets the user share it. The path comes from the
 * constructor or the args bundle. onViewCreated hands it to SavedFileState, whose applyTo calls
 * showTitle, which loads the PDF. The share button logs an analytics event, then passes the path
 * to ReportSharePresenter.showSubtitle. Taps on links inside the PDF go to openMapUri. Sensor
 * rotation is enabled when the view is created and disabled again on back.
 */
package app.dialogs

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.PdfViewBinding
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import common.show
import app.ui2.BaseViewStateFragment
import java.io.File

class PdfViewFragment : BaseViewStateFragment<TitleView, ReportSettingsView, SavedFileState>, TitleView {

    private lateinit var binding: PdfViewBinding

    private var filePath: String? = null

    /**
     * The path is also put in args so that the Bundle constructor can rebuild the controller with
     * it after recreation.
     */
    constructor(filePath: String) : super() {
        this.filePath = filePath
        args.putString("filePath", filePath)
    }

    constructor(args: Bundle) : super(args) {
        filePath = args.getString("filePath")
    }

    /**
     * Called from SavedFileState.applyTo. The PDF reloads only when a view exists; otherwise only
     * the path is kept.
     */
    override fun showTitle(path: String?) {
        filePath = path
        view?.apply { loadPdf(this) }
    }

    /**
     * The path goes through the view state, so a restored view gets it back through applyTo.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        filePath?.run {
            viewState?.setFileUri(this)
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Reloads once the push transition has finished, so the PDF renders into a view that is
        // already attached.
        if (changeType == ControllerChangeType.PUSH_ENTER) reload()
    }

    override fun createPresenter(): ReportSharePresenter = services.reportSharePresenter()

    override fun createViewState(): SavedFileState = SavedFileState()

    /**
     * Throws if no path was supplied. The toolbar title is the file name only, e.g.
     * "/x/report.pdf" gives "report.pdf".
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = PdfViewBinding.inflate(inflater, container, false)
        binding.toolbar.title = File(filePath!!).name
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.shareButton.setOnClickListener {
            presenter.trackEvent("path_report_share")
            filePath?.run {
                presenter.showSubtitle(this)
            }
        }
        return binding.root
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        loadPdf(view)
    }

    override fun reload() {
        view?.apply { loadPdf(this) }
    }

    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        return super.handleBack()
    }

    /**
     * With Google Maps installed, only a q parameter of exactly two numbers opens it. For example,
     * q=52.5,13.4 becomes geo:52.5,13.4?q=52.5,13.4(52.5, 13.4). Any other query is ignored.
     * Without Maps, the raw URI goes to any app that can view it, and a missing handler is only
     * printed.
     */
    private fun openMapUri(uri: String) {
        if (isGoogleMapsInstalled()) {

            val uri = Uri.parse(uri)
            val uriQuery = uri.getQueryParameter("q")
            val coordinates = uriQuery?.split(",")
            coordinates?.let { coords ->
                if (coords.size == 2) {
                    val lat = coords[0].toDoubleOrNull()
                    val lon = coords[1].toDoubleOrNull()

                    if (lat != null && lon != null) {
                        val gmmIntentUri =
                            Uri.parse("geo:$lat,$lon?q=$lat,$lon($lat, $lon)")
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        mapIntent.setPackage("com.google.android.apps.maps")
                        startActivity(mapIntent)
                    }
                }
            }
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Counts Maps as installed when it has a launch intent. With no activity attached, this
     * returns false.
     */
    private fun isGoogleMapsInstalled(): Boolean {
        return activity?.packageManager?.getLaunchIntentForPackage("com.google.android.apps.maps") != null
    }

    /**
     * A missing file leaves the view unchanged. Errors while building or loading are printed and
     * swallowed.
     */
    private fun loadPdf(view: View) {
        val file = File(filePath!!)
        if (file.exists()) {
            try {
                binding.pdfView.apply {
                    show()
                    fromFile(file)
                        .spacing(10)
                        .scrollHandle(DefaultScrollHandle(view.context))
                        .linkHandler { linkTapEvent ->
                            linkTapEvent.link.uri?.takeIf { url ->
                                url.isNotEmpty()
                            }?.run {
                                openMapUri(this)
                            }
                        }
                        .load()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
