/*
 * Read-only PDF viewer built on the Radaee library that opens the file named in its arguments and
 * shows it in a PDFLayoutView. onCreate initialises the library's Global state. onViewCreated
 * opens the Document with the optional password and passes the result code to handleOpenResult,
 * which either attaches the document and creates the controller or shows a toast and finishes the
 * activity. onDestroy closes the view and document and removes temporary files. The Radaee plugin
 * callback is told when the reader will show, first renders, will close and has closed.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PdfViewFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, PDFLayoutView.PDFLayoutListener {

    /**
     * Argument keys that callers put in the fragment's bundle: the file path, the optional
     * password and the bar title.
     */
    public static final String ARG_PDF_PATH = "PDFPath";

    public static final String ARG_PDF_PWD = "PDFPwd";
    public static final String ARG_PDF_NAME = "PDFName";

    private final static String TAG = PdfViewFragment.class.getSimpleName();

    private PDFLayoutView pdfLayoutView;
    private PDFViewController controller;
    private Document document;
    /**
     * Makes didShowReader fire only once, on the first rendered page, however many pages render
     * later.
     */
    private boolean readerShown;

    private String getPassword() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_PDF_PWD);
    }

    private String getPdfName() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_PDF_NAME);
    }

    /**
     * Reached only for result 0, so the document is open here. The controller wraps the root view,
     * which must be a RelativeLayout because of the cast.
     */
    private void openPdf() {
        pdfLayoutView.PDFOpen(document, this);
        pdfLayoutView.setReadOnly(true);
        controller = new PDFViewController((RelativeLayout) mRootView, pdfLayoutView);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isEmbed) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                // The name is read from the arguments when the bar is configured, and setTitle is
                // skipped when there is none.
                if (!TextUtils.isEmpty(getPdfName())) {
                    actionBarView.setTitle(getPdfName());
                }
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }

        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // Close finishes the whole activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global.Init runs before onViewCreated, so the library is set up before any Document is
        // created.
        Global.Init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // willCloseReader fires first and didCloseReader last, bracketing the release of the
        // controller, view, document and temporary files.
        RadaeePluginCallback.getInstance().willCloseReader();
        if (controller != null) {
            controller.onDestroy();
        }
        // The null check skips closing when no path was given, or when showErrorAndFinish has
        // already closed and cleared the document. PDFClose runs before document.Close so the view
        // lets go of the document first.
        if (document != null) {
            pdfLayoutView.PDFClose();
            document.Close();
            document = null;
        }
        // Temporary files are removed whether or not a document was opened.
        Global.RemoveTmp();
        super.onDestroy();
        RadaeePluginCallback.getInstance().didCloseReader();
        super.onDestroy();
    }

    /**
     * The listener methods from here to onPDFSearchFinished do nothing; only onPDFPageRendered
     * acts. OnPDFDoubleTapped returns false.
     */
    public void OnPDFAnnotTapped(VPage page, Page.Annotation annot) {

    }

    public void OnPDFBlankTapped() {

    }

    public boolean OnPDFDoubleTapped(PDFLayout pdf, float x, float y) {
        return false;
    }

    public void OnPDFLongPressed(PDFLayout pdf, float x, float y) {

    }

    public void OnPDFOpen3D(String path) {

    }

    public void OnPDFOpenAttachment(String path) {

    }

    public void OnPDFOpenJS(String js) {

    }

    public void OnPDFOpenMovie(String path) {

    }

    public void OnPDFOpenSound(int[] ints, String str) {

    }

    public void OnPDFOpenURI(String uri) {

    }

    public void OnPDFPageChanged(int pageNo) {

    }

    public void OnPDFPageModified(int pageNo) {

    }

    public void OnPDFSelectEnd(String text) {

    }

    public void OnPDFZoomEnd() {

    }

    public void OnPDFZoomStart() {

    }

    public void onPDFCacheRendered(int pageno) {

    }

    public void onPDFPageDisplayed(Canvas canvas, VPage vpage) {

    }

    public void onPDFPageRendered(int pageno) {
        // The first rendered page sets the flag and signals the plugin; later renders, such as
        // page 2 or a re-render of page 0, skip this block.
        if (!readerShown) {
            RadaeePluginCallback.getInstance().didShowReader();
            readerShown = true;
        }
    }

    public void onPDFSearchFinished(boolean found) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfLayoutView = (PDFLayoutView) view.findViewById(com.radaee.viewlib.R.id.pdf_view);
        // willShowReader is signalled before the path is checked, so it fires even when nothing is
        // opened.
        RadaeePluginCallback.getInstance().willShowReader();
        String pdfPath = getPdfPath();
        // A missing or empty path leaves document null, which makes onDestroy skip closing it.
        if (TextUtils.isEmpty(pdfPath)) {
            return;
        }
        document = new Document();
        // The password is null when the argument is absent.
        int ret = document.Open(pdfPath, getPassword());
        Log.i(TAG, "onViewCreated: ret={}", ret);
        handleOpenResult(ret);
    }

    private String getPdfPath() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_PDF_PATH);
    }

    // Result codes of Document.Open; -1 is left without any action
    private void handleOpenResult(int ret) {
        // The known negative codes each map to a specific library message, and 0 opens the view.
        // Any other value, such as 1, gets the generic unknown-failure message.
        switch (ret) {
            case -10:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_invalid_path));
                break;
            case -3:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_invalid_format));
                break;
            case -2:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_encryption));
                break;
            case -1:
                break;
            case 0:
                openPdf();
                break;
            default:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_unknown));
                break;
        }
    }

    private void showErrorAndFinish(String error) {
        // Closing and nulling the document here keeps onDestroy from closing it a second time.
        document.Close();
        document = null;
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }
}
