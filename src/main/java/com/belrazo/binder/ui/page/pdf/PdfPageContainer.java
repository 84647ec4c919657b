/*
 * Shows a PDF page as the background of the inherited annotation view. On attach, a presenter
 * bound to the page in the tag downloads the file and calls showBackground. That opens the file in
 * the chosen PdfReader and renders page 0 on an AsyncTask at the view's size. A double tap and the
 * end of a pinch re-render at the annotation view's requested size, capped at 4000 per side.
 * Rendering waits for a non-zero size, and only one render task runs at a time.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.util.Log;

public class PdfPageContainer extends ImagePageContainer implements PdfPageView {
    private static final String TAG = PdfPageContainer.class.getSimpleName();
    /**
     * Holds at most one render: render2 checks its status before starting another, and detach
     * cancels it.
     */
    private AsyncTask<Void, Void, Bitmap> renderTask;

    private String pdfPath;
    private int rotation = 0;
    private PdfReader pdfReader;
    private PdfPagePresenter presenter;

    /**
     * Only the two-argument constructor sets this. The attribute constructors leave it false and
     * so use the Radaee reader.
     */
    private boolean useSystemRenderer;
    /**
     * Last non-zero size of this view, 0 until the first layout; renderToViewSize renders at this
     * size.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * Size of the latest render request. renderAtNativeSize compares it with 4000 to skip repeated
     * renders at the cap.
     */
    private int renderWidth;
    private int renderHeight;

    public PdfPageContainer(Context context, boolean useSystemRenderer) {
        super(context);
        // Must be set before init, which reads it to pick the reader.
        this.useSystemRenderer = useSystemRenderer;
        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        Log.d(TAG, "init()");
        // The platform reader is used only on API 23+ with the flag set; every other case uses
        // Radaee.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useSystemRenderer) {
            pdfReader = new AndroidPdfReader();
        } else {
            pdfReader = new RadaeePdfReader();
        }

        ensurePresenter();
    }

    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new PdfPagePresenterImpl();
        }
    }

    @Override
    public boolean isShowBackground() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "init()");
        ensurePresenter();
        final Object tag = super.getTag();
        // Without a BinderPage tag the presenter stays unbound, and onViewCreate then shows
        // progress but starts no download.
        if (tag instanceof BinderPage) {
            presenter.initialize((BinderPage) tag);
        }
        presenter.onViewCreate(PdfPageContainer.this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow()");
        // Cancels a running render so its result is not drawn onto a detached view; otherwise the
        // reader is closed here, and showBackground opens it again after the next attach.
        if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
            renderTask.cancel(true);
        } else if (pdfReader != null) {
            pdfReader.close();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
            // The presenter is dropped here and a new one is created on the next attach.
            presenter.cleanup();
            presenter = null;
        }
        // The shown bitmap belongs to the reader and may already be recycled by the close above,
        // so it is cleared.
        if (null != mAnnotationView) {
            mAnnotationView.showBackground((Bitmap) null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDoubleTapped() {
        renderAtNativeSize();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        renderAtNativeSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first non-zero size starts the initial render if showBackground has already stored a
        // path; otherwise it shows an empty background. Later size changes only update the stored
        // size for the next render. Example: showBackground before layout finds pageWidth 0, so
        // render2 skips, and the first 1080x1600 layout renders here.
        if (pageWidth == 0 && pageHeight == 0 && w > 0 && h > 0) {
            pageWidth = w;
            pageHeight = h;

            if(!TextUtils.isEmpty(pdfPath)) {
                renderToViewSize();
            }else{
                //render here with empty bitmap
                if (null != mAnnotationView) {
                    mAnnotationView.showBackground((Bitmap) null);
                }
            }
        } else{
            if (w > 0 && h > 0) {
                pageWidth = w;
                pageHeight = h;
            }
        }
    }

    @Override
    public void showBackground(String pdfPath, int rotation) {
        this.rotation = rotation;
        this.pdfPath = pdfPath;

        if(!TextUtils.isEmpty(pdfPath) && null != pdfReader ) {
            pdfReader.open(pdfPath);
        }
        // Clears the previous page so stale content is not shown while the new render runs.
        if (null != mAnnotationView) {
            mAnnotationView.showBackground((Bitmap) null);
        }
        renderToViewSize();
    }

    //=================================================================================================================
    // PRIVATE METHODS
    //=================================================================================================================

    private void renderToViewSize() {
        // Renders at the stored view size, resetting the annotation view and showing progress. It
        // does nothing until the view has a non-zero size.
        renderWidth = pageWidth;
        renderHeight = pageHeight;
        render2(renderWidth, renderHeight, true, true);
    }

    private void renderAtNativeSize() {
        // Renders only when both dimensions differ from 4000, so once either side is capped the
        // call is skipped. Example: a requested 5000x3000 renders at 4000x3000, and a later double
        // tap is skipped. A requested 3000x2000 is rendered again on every gesture.
        if (renderWidth != 4000 && renderHeight != 4000) {
            int[] sizeArray = mAnnotationView.getBitmapSizeForPDFRender();
            renderWidth = Math.min(4000, sizeArray[0]);
            renderHeight = Math.min(4000, sizeArray[1]);
            render2(renderWidth, renderHeight, false, false);
        }
    }

    /**
     * Non-positive sizes do nothing. Progress is shown even when a running task causes this
     * request to be dropped rather than queued; that running task hides progress when it finishes.
     */
    private void render2(final int width, final int height, final boolean resetView, final boolean showLoading) {
        Log.d(TAG, "render()");
        if (mAnnotationView == null) {
            Log.w(TAG, "render(), <mAnnotationView> is null!");
            return;
        }

        if (width > 0 && height > 0) {
            // show loading
            if (showLoading) {
                showProgress();
            }

            // skip if a render is already in progress
            if (renderTask != null && renderTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            renderTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... none) {
                    Log.i(TAG, "doInBackground createBitmap width=" + width +" ,height=" + height);
                    Bitmap pdfBitmap = null;
                    if (width > 0 && height > 0) {
                        // Always renders page 0 of the open document. Both readers return null
                        // when nothing is open.
                        pdfBitmap = pdfReader.getBitmap(0, width, height);
                    }
                    return pdfBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Runs on the UI thread after doInBackground, and only if the task was not
                    // cancelled.
                    onBitmapRendered(bitmap);
                }

                protected void onBitmapRendered(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // dismiss loading
                    hideProgress();

                    // show PDF Page on PDF Underlay
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // A bitmap recycled by a reader close in the meantime is treated like null
                        // and clears the background.
                        mAnnotationView.showBackground(bitmap, rotation, resetView);
                    } else {
                        Log.w(TAG, "render(), <bitmap> is null or recycled!");
                        mAnnotationView.showBackground((Bitmap) null);
                    }
                    try {
                        // Detach skips closing the reader while a render runs, so the reader is
                        // closed here if the view went away meanwhile. Before API 19,
                        // isAttachedToWindow does not exist; the call throws NoSuchMethodError and
                        // the reader stays open.
                        if (!isAttachedToWindow()) {
                            Log.d(TAG, "isAttachedToWindow====false");
                            if (pdfReader != null) {
                                pdfReader.close();
                            }
                        } else {
                            Log.d(TAG, "isAttachedToWindow====TRUE");
                        }
                    }catch(NoSuchMethodError e){
                        e.printStackTrace();
                    }
                }
            };
            renderTask.execute();
        }
    }
}
