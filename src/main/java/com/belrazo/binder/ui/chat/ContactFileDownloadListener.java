/*
 * Turns a finished contact-file download into a parsed VCard for a chat row. onComplete starts a
 * ContactFileLoadTask on the shared thread pool and records it in the adapter's contactLoadTasks
 * under the file path. On success the card goes to the adapter together with the same holder and
 * feed, and the entry is dropped. Errors and progress updates are ignored.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;

import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import ezvcard.VCard;

class ContactFileDownloadListener implements EntityBase.OnDownloadListener {

    final ChatListViewAdapter adapter;
    final BinderResource resource;
    final ChatListViewAdapter.ViewHolder holder;
    final DecoratedFeed feed;

    ContactFileDownloadListener(ChatListViewAdapter adapter, BinderResource resource, ChatListViewAdapter.ViewHolder holder, DecoratedFeed feed) {
        this.adapter = adapter;
        this.resource = resource;
        this.holder = holder;
        this.feed = feed;
    }

    @Override
    public void onComplete(String id, final String filePath) {

        // The first argument is true only when the resource's content length exceeds 64000, e.g.
        // 70000 gives true and 64000 gives false.
        AsyncTask<String, Void, VCard> asyncTask = new ContactFileLoadTask(resource.getContentLength() > 64000, new ContactFileLoadTask.CallBack() {
            @Override
            public void onLoadSuccess(VCard vCard) {
                ChatListViewAdapter.onContactCardLoaded(adapter, holder, feed, vCard);
                // The entry is only removed after a successful load, so a failed parse leaves it
                // in place.
                if (adapter.contactLoadTasks != null) {
                    adapter.contactLoadTasks.remove(filePath);
                }
            }
        });
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filePath});
        // The task is registered after it starts, keyed by the downloaded file's path.
        adapter.contactLoadTasks.put(filePath, asyncTask);
    }

    @Override
    public void onError(String id, int errCode, String errorMsg) {

    }

    @Override
    public void onProgressUpdate(String id, long progress, long total) {

    }
}
