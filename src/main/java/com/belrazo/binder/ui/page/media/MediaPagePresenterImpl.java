/*
 * Drives a media page. initialize binds the page and registers on the shared bus. onViewCreate
 * must follow, because it throws without a page, and it loads or reuses the page background.
 * cleanup unregisters from the bus. The downloaded background path is cached across view
 * lifetimes, so a reattached view shows it without another download. Playback is chosen by page
 * type, and video status updates are re-posted on the bus, tracked by a local playing flag.
 */
package com.belrazo.binder.ui.page.media;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;

import org.apache.commons.lang3.StringUtils;

public class MediaPagePresenterImpl implements MediaPagePresenter{
    private static final String TAG = "MediaPagePresenterImpl";
    private BinderPage binderPage;
    private MediaPageView view;
    private String backgroundPath;
    /**
     * Set when status 10 starts playback and cleared by status 0, so only the first status 10
     * after a stop starts playback.
     */
    private boolean playing = false;

    @Override
    public void cleanup() {

        CoreBusProvider.getInstance().unregister(this);
    }

    @Override
    public void initialize(BinderPage page) {
        this.binderPage = page;
        CoreBusProvider.getInstance().register(this);

    }

    @Override
    public void onVideoStatusUpdate(BinderPage page, int status,long position) {
        // && binds tighter than ||. The method therefore returns when either page is null, or when
        // the two are different instances with different ids.
        if( null == page || null == binderPage || page != binderPage && !TextUtils.equals(page.getId(),binderPage.getId()))
            return;

        // Example: status 10 while idle sets playing, calls playOnline and returns without
        // posting. A repeated 10 falls through and is posted like any other status.
        if(  status == 10) {
            if(!playing) {
                playing = true;
                playOnline();
                return;
            }
        } else if( status == 0){
            playing = false;
        }
        // Re-posts position and status under event code 505 with a trailing 0.
        final CoreEvent playEvent = CoreEvent.obtain(position, 505,status, 0);
        CoreBusProvider.getInstance().post(playEvent);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void playOnline(){
        if (binderPage != null) {
            String url = binderPage.getVectorUrl();
            // Types 30 and 70 take the video path, with the vector name as the file name; type 40
            // takes the audio path; any other type does nothing.
            if ( binderPage.getType() == 30 || binderPage.getType() == 70) {
                view.playVideo(url , binderPage.getVectorName());
            }else if(binderPage.getType() == 40){
               view.playAudio(url);
            }
        }
    }

    @Override
    public void onViewCreate(MediaPageView view) {
        if (binderPage == null) {
            throw new IllegalStateException();
        }
        this.view = view;
        // An empty path means no earlier download succeeded. onError leaves it unset, so the next
        // onViewCreate downloads again.
        if(StringUtils.isEmpty(backgroundPath)) {
            view.showProgress();
            binderPage.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String id, String localPath) {
                    backgroundPath = localPath;
                    // The download can finish after onViewDestroy has cleared view, so each
                    // callback checks for it.
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.hideProgress();
                        MediaPagePresenterImpl.this.view.showBackground(localPath);
                    }
                }

                @Override
                public void onError(String id, int error, String msg) {
                    if (MediaPagePresenterImpl.this.view != null) {
                        MediaPagePresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onProgressUpdate(String id, long current, long total) {
                    if (MediaPagePresenterImpl.this.view != null) {
                        // Byte counts are narrowed to int for the view.
                        MediaPagePresenterImpl.this.view.setProgress((int) current, (int) total);
                    }
                }
            });
        }else{
            view.showBackground(backgroundPath);
        }
    }
}
