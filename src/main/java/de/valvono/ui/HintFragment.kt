/*
 * Shows a hint in a bottom sheet, driven by a HintViewModel and an optional HintFragmentCallback
 * that only newInstance sets. onCreateView binds the title, web view, button and drag bar, then
 * runs the setup methods when a model is present; these show or hide views by the model's type and
 * button flag. onResume loads the model's HTML and, for FULLSCREEN, sets the shared toolbar title.
 * A button click, or any web request whose URL contains the redirect scheme, reaches the
 * callback's onClickHintButton.
 */
package de.valvono.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import de.valvono.DSConfigurationUtils
import de.valvono.ui.viewmodel.HintViewModel
import de.valvono.utils.DSToolbarHelper

import app.resource.ids.LayoutIds
import app.resource.ids.ViewIds

class HintFragment : BottomSheetDialogFragment() {

    /**
     * MODAL keeps the drag bar and an in-sheet title; FULLSCREEN hides both and puts the title in
     * the toolbar instead.
     */
    enum class Type {
        MODAL,
        FULLSCREEN
    }

    private var titleText: TextView? = null
    private var hintWebView: WebView? = null
    private var hintButton: Button? = null
    private var hintDragBar: View? = null
    private var viewModel: HintViewModel? = null
    private var callback: HintFragmentCallback? = null

    /**
     * The button is shown only when isButtonAvailable is true; a null buttonText keeps whatever
     * text the layout gives it.
     */
    private fun setupButton(viewModel: HintViewModel) {
        if (viewModel.isButtonAvailable) {
            hintButton?.visibility = View.VISIBLE
            hintButton?.setTextColor(DSConfigurationUtils.commonButtonText())
            hintButton?.setBackgroundColor(DSConfigurationUtils.commonButtonBackground())
            hintButton?.setOnClickListener { callback?.onClickHintButton(this, viewModel) }
            viewModel.buttonText?.let { hintButton?.text = it }
        } else {
            hintButton?.visibility = View.GONE
        }
    }

    private fun setupDragBar(viewModel: HintViewModel) {
        hintDragBar?.visibility =
            when (viewModel.type) {
                Type.MODAL -> View.VISIBLE
                Type.FULLSCREEN -> View.GONE
            }
    }

    private fun setupTitle(viewModel: HintViewModel) {
        when (viewModel.type) {
            Type.MODAL -> {
                // A MODAL hint with a null title hides the title view instead of showing it empty.
                viewModel.title?.let {
                    titleText?.visibility = View.VISIBLE
                    titleText?.text = it
                } ?: run {
                    titleText?.visibility = View.GONE
                }
            }
            Type.FULLSCREEN -> {
                titleText?.visibility = View.GONE
            }
        }
    }

    private fun setupWebView(viewModel: HintViewModel) {
        hintWebView?.isNestedScrollingEnabled = true
        hintWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                view?.postInvalidate()
            }

            // WebView calls this off the UI thread, so the callback is posted to the view rather
            // than called here.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Requests to the redirect scheme act like a click on the hint button.
                if (request?.url?.toString()?.contains(BUTTON_REDIRECT_URL_SCHEME) == true) {
                    view?.post { callback?.onClickHintButton(this@HintFragment, viewModel) }
                } else {
                    return super.shouldInterceptRequest(view, request)
                }
                // Returning null makes the WebView load the matched request as usual, after the
                // click has been posted.
                return null
            }
        }
    }

    companion object {
        private const val CONTENT_TYPE_TEXT_HTML = "text/html"
        private const val ENCODING_UTF_8 = "utf-8"
        private const val BUTTON_REDIRECT_URL_SCHEME = "sc://"

        @JvmStatic
        fun newInstance(
            hintViewModel: HintViewModel,
            callback: HintFragmentCallback? = null
        ): HintFragment {
            // The model and callback are stored as plain fields, not in the arguments Bundle.
            return HintFragment().apply {
                this.viewModel = hintViewModel
                this.callback = callback
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view fields must be assigned before the setup methods run, since each one writes
        // through them.
        return inflater.inflate(LayoutIds.hint_fragment, container, false).apply {
            titleText = findViewById(ViewIds.hint_title)
            hintWebView = findViewById(ViewIds.hint_web_view)
            hintButton = findViewById(ViewIds.hint_button)
            hintDragBar = findViewById(ViewIds.hint_drag_bar)
            viewModel?.let {
                setupButton(it)
                setupTitle(it)
                setupWebView(it)
                setupDragBar(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreateView reloads the HTML on every resume; a null
        // htmlContent leaves the web view as it is.
        viewModel?.htmlContent?.let {
            hintWebView?.loadDataWithBaseURL(null, it, CONTENT_TYPE_TEXT_HTML, ENCODING_UTF_8, null)
        }
        // For FULLSCREEN the title goes to the toolbar, and it may be null.
        if (viewModel?.type == Type.FULLSCREEN) {
            DSToolbarHelper.getInstance().setCurrentToolbarTitle(viewModel?.title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
