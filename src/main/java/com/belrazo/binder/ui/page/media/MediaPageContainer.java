/*
 * Hosts a media page. On attach it binds a MediaPagePresenterImpl to the page carried in the
 * view's tag, which is either a page or a file's first page. The presenter then drives the
 * background download, the progress layer and playback through the MediaPageView callbacks
 * implemented here. Playback requests leave as CoreEvent posts on the shared bus. Taps on the play
 * button and matching video status updates are routed back into the presenter. Attach and detach
 * must pair up: detach undoes the presenter setup only when attach reached onViewCreate.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;
import com.belrazo.core.R;

import java.util.HashMap;
import java.util.Map;

public class MediaPageContainer extends PageContainer implements View.OnClickListener, MediaPageView {


    private MediaPagePresenter presenter;
    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;
    private ImageButton playButton;
    /**
     * True between a completed attach and the next detach. It guards teardown so that an early
     * return in attach is not followed by onViewDestroy and cleanup.
     */
    private boolean viewCreated;

    public MediaPageContainer(Context context) {
        super(context);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hideProgress();
        }
    }

    /**
     * Runs from each constructor after super. It looks up the layers in the container's layout;
     * btn_play must be present because its listener is set without a check. One presenter is
     * created per container and reused across attach cycles.
     */
    protected void init() {
        backgroundLayer = (BackgroundLayer) super.findViewById(R.id.background);
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        playButton = (ImageButton)super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        presenter = new MediaPagePresenterImpl();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            // mPage is kept so that onVideoStatusUpdate can filter events for this page.
            mPage = (BinderPage) tag;
            presenter.initialize((BinderPage) tag);
        } else if (tag instanceof BinderFile) {
            BinderPage firstPage = ((BinderFile) tag).getFirstPage();
            if(null != firstPage) {
                mPage = firstPage;
                presenter.initialize(firstPage);
            } else {
                // A file with no pages leaves viewCreated false, so the next detach skips
                // presenter teardown.
                return;
            }
        }
        // This is reached without a page only when the tag is neither a page nor a file, and then
        // the presenter throws IllegalStateException.
        presenter.onViewCreate(MediaPageContainer.this);
        viewCreated = true;
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btn_play && null != presenter){
            presenter.playOnline();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag first turns a second detach into a no-op. onViewDestroy drops the view
        // reference before cleanup unregisters the presenter from the bus.
        if (viewCreated) {
            viewCreated = false;
            presenter.onViewDestroy();
            presenter.cleanup();
        }
    }

    @Override
    public void onVideoStatusUpdate(BinderPage page, int status, long position) {
        // Matches by identity first, then by id; TextUtils.equals treats two null ids as equal.
        // Example: a different instance of the same page with an equal id still passes.
        if( null != page && null != mPage && (page == mPage || TextUtils.equals(page.getId(), mPage.getId()))){
            if( null != presenter )
                presenter.onVideoStatusUpdate(page,status,position);
        }
    }


    @Override
    public void playAudio(String url) {
        // Playback is not started here; the URL is posted under event code 503 for whichever bus
        // subscriber handles it.
        final CoreEvent playEvent = CoreEvent.obtain(this,503,url);
        CoreBusProvider.getInstance().post(playEvent);
    }

    @Override
    public void playVideo(String url, String fileName) {
        // Video needs two values, so they travel in a map keyed "url" and "fileName" under event
        // code 502.
        Map<String,String> params = new HashMap<String,String>();
        params.put("url",url);
        params.put("fileName",fileName);
        final CoreEvent playEvent = CoreEvent.obtain(this,502,params);
        CoreBusProvider.getInstance().post(playEvent);
    }

    @Override
    public void setProgress(int current, int total) {
        if (actionLayer != null) {
            actionLayer.setProgress(current, total);
        }
    }

    @Override
    public void showBackground(String backgroundPath) {
        // The string goes through Uri.parse, so a plain file path becomes a URI with no scheme.
        if (backgroundLayer == null) return;
        backgroundLayer.setImageURI(Uri.parse(backgroundPath));
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.showProgress();
        }
    }
}
