/*
 * Presents share dialogs for one selected item at a time and starts the background task that
 * carries out the chosen action. Callers first supply the activity, the page-elements provider and
 * the source through the setters on the shared instance. The show and save methods then read those
 * fields, so the setters must run before them. Each menu is a SparseIntArray that maps the integer
 * ids below to string resources, and each click handler reads the id back to choose between
 * public-link sharing, opening in another app and saving to the album. Started tasks are kept in
 * fields so cleanup can cancel them.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;

import java.util.Arrays;
import java.util.List;

/**
 * This class is used to show the share options menu.
 */
public class PageFeedShareHelper<T> {
    /**
     * Single shared instance, created lazily by getInstance. Its provider and source persist
     * between uses until replaced, and its activity persists until replaced or cleared by cleanup.
     */
    private static PageFeedShareHelper instance;

    private Activity attachedActivity;
    private PageElementsDataProvider dataProvider;

    /**
     * Menu ids stored as SparseIntArray keys and compared against the adapter's item ids in the
     * click handlers. The save and open-in-with-annotation values also travel into
     * showImageOptions to say which action follows the annotation choice.
     */
    private static final int MENU_ITEM_PUBLIC_LINK = 101;
    private static final int MENU_ITEM_OPEN_IN = 102;
    private static final int MENU_ITEM_IMAGE_WITH_ANNOTATION = 103;
    private static final int MENU_ITEM_IMAGE_WITHOUT_ANNOTATION = 104;
    private static final int MENU_ITEM_SAVE_TO_ALBUM = 105;
    private static final int MENU_ITEM_OPEN_IN_WITH_ANNOTATION = 106;
    private static final int MENU_ITEM_COPY_PUBLIC_LINK = 107;
    private static final int MENU_ITEM_EMAIL_PUBLIC_LINK = 108;
    private static final int MENU_ITEM_MORE_SHARE = 109;

    /**
     * Item being shared. The methods branch on its runtime type (BinderFeed, BinderFile,
     * BinderPage, BinderResource or List), and any other type makes the save and open-in actions
     * do nothing.
     */
    private T source;

    /**
     * Kept so cleanup can cancel whichever task is still running.
     */
    private OpenResourceInTask openResourceTask;
    private OpenPageInTask openPageTask;
    private SavePagesToAlbumTask saveTask;

    private PageFeedShareHelper() {
    }

    /**
     * Get the singleton instance of the PageFeedShareHelper
     */
    public static PageFeedShareHelper getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PageFeedShareHelper.class) {
                if (instance == null) {
                    instance = new PageFeedShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * cleanup
     */
    public void cleanup() {
        // With no activity, the dialog methods and the save and open-in starters return early
        // until setAttachedActivity is called again.
        attachedActivity = null;

        if (saveTask != null) {
            // cancel(true) allows the worker thread to be interrupted; clearing the field stops a
            // later cleanup from cancelling the same task again.
            saveTask.cancel(true);
            saveTask = null;
        }

        if (openPageTask != null) {
            openPageTask.cancel(true);
            openPageTask = null;
        }

        if (openResourceTask != null) {
            openResourceTask.cancel(true);
            openResourceTask = null;
        }
    }

    /**
     * Saves the source's pages to the album, asking first whether to include annotations only when
     * the source has any. For a feed only the first page is inspected: a feed whose first page has
     * no elements, or that has no first page, saves without annotations straight away. Sources of
     * other types, including List, do nothing. setDataProvider must have been called, since the
     * checks read the provider.
     */
    public void saveToAlbumWithOptions() {
        if (source instanceof BinderFeed) {
            BinderPage page = ((BinderFeed) source).getFirstPage();
            boolean hasAnnotations = page != null
                    && dataProvider.getPageElements(page).size() > 0;
            if (hasAnnotations) {
                showImageOptions(MENU_ITEM_SAVE_TO_ALBUM);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderFile) {
            if (BinderFileUtil.hasAnnotations(dataProvider, (BinderFile) source)) {
                showImageOptions(MENU_ITEM_SAVE_TO_ALBUM);
            } else {
                saveToAlbum(false);
            }
        } else if (source instanceof BinderPage) {
            if (BinderPageUtil.hasAnnotations(dataProvider, (BinderPage) source)) {
                showImageOptions(MENU_ITEM_SAVE_TO_ALBUM);
            } else {
                saveToAlbum(false);
            }
        }
    }

    public void setAttachedActivity(Activity attachedActivity) {
        this.attachedActivity = attachedActivity;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setSource(T source) {
        this.source = source;
    }

    /**
     * Shows the public-link menu: Copy is always present, Email Link only when the share-by-email
     * flag is on, and More always opens the system share sheet with the link text. Nothing is
     * shown when no activity is attached.
     */
    public void showPublicLinkOptions(final String link, final int linkType) {
        if (attachedActivity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
        builder.setTitle(R.string.Public_Link);
        SparseIntArray items = new SparseIntArray();

        // Copy it to clipboard as default option
        items.put(MENU_ITEM_COPY_PUBLIC_LINK, R.string.Copy);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_share_by_email)) {
            items.put(MENU_ITEM_EMAIL_PUBLIC_LINK, R.string.Email_Link);
        }
        items.put(MENU_ITEM_MORE_SHARE, R.string.More);
        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch compares getItemId, not the row position, against the menu ids,
                // because row positions depend on which entries were added.
                int item = (int) adapter.getItemId(which);
                switch (item) {
                    case MENU_ITEM_COPY_PUBLIC_LINK:
                        ShareMenuHelper.copyLink(link);
                        break;
                    case MENU_ITEM_EMAIL_PUBLIC_LINK: {
                        // The broadcast carries the link and its type and goes through
                        // LocalBroadcastManager, so only receivers registered with it in this
                        // process see it.
                        Intent intent = new Intent(SdkIntent.ACTION_INVITE_PEOPLE);
                        intent.putExtra("invite_type", 9);
                        intent.putExtra("email_public_link_type", linkType);
                        intent.putExtra("email_public_link_url", link);
                        LocalBroadcastManager.getInstance(attachedActivity).sendBroadcast(intent);
                        break;
                    }
                    case MENU_ITEM_MORE_SHARE:
                        ShareMenuHelper.sharePlainText(link);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the top-level share menu. For a List source only Public Link is offered, and hasOpenIn
     * and hasAnnotations are ignored. For other sources Public Link appears only with a non-empty
     * link and Open in only when hasOpenIn is true, so with neither the dialog offers just Cancel.
     */
    public void showShareOptions(final boolean hasOpenIn,
                                 final boolean hasAnnotations, final String link, final int linkType) {
        if (attachedActivity == null) {
            return;
        }

        if (source instanceof List) {
            // Show the menu to create public link/share by email
            AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            SparseIntArray items = new SparseIntArray();
            items.put(MENU_ITEM_PUBLIC_LINK, R.string.Public_Link);

            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int item = (int) adapter.getItemId(which);
                    switch (item) {
                        case MENU_ITEM_PUBLIC_LINK:
                            handlePublicLink(link, linkType);
                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // Show the menu to create public link/share by email, open in other app.
            AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
            builder.setTitle(R.string.Share_Options);
            SparseIntArray items = new SparseIntArray();
            if (!TextUtils.isEmpty(link)) {
                items.put(MENU_ITEM_PUBLIC_LINK, R.string.Public_Link);
            }
            if (hasOpenIn) {
                items.put(MENU_ITEM_OPEN_IN, R.string.Open_in);
            }
            final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int item = (int) adapter.getItemId(which);
                    if (item == MENU_ITEM_PUBLIC_LINK) {
                        handlePublicLink(link, linkType);
                    } else if (item == MENU_ITEM_OPEN_IN) {
                        // With annotations present the user first picks with or without them;
                        // otherwise the source opens without them at once.
                        if (hasAnnotations) {
                            // ask if use annotations
                            showImageOptions(MENU_ITEM_OPEN_IN_WITH_ANNOTATION);
                        } else {
                            openSourceIn(false);
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Wraps the source's pages in a SavePagesToAlbumTask and passes the annotation choice as its
     * single execute argument, which the task reads as params[0]. A lone BinderPage is wrapped in
     * a one-element fixed-size list. Does nothing without an activity or source, or for source
     * types other than the three handled.
     */
    private void saveToAlbum(boolean withAnnotation) {
        if (attachedActivity == null || source == null) {
            return;
        }

        if (source instanceof BinderFeed) {
            saveTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, ((BinderFeed) source).getPages());
            saveTask.execute(withAnnotation);
        } else if (source instanceof BinderFile) {
            List<BinderPage> pages = ((BinderFile) source).getPages();
            saveTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, pages);
            saveTask.execute(withAnnotation);
        } else if (source instanceof BinderPage) {
            List<BinderPage> pages = Arrays.asList(new BinderPage[]{(BinderPage) source});
            saveTask = new SavePagesToAlbumTask(attachedActivity, dataProvider, pages);
            saveTask.execute(withAnnotation);
        }
    }

    /**
     * Routes a public-link request. An empty or null link does nothing, the plain-text flag sends
     * the link straight to the system share sheet, and otherwise the full public-link menu is
     * shown.
     */
    private void handlePublicLink(String link, int linkType) {
        // Show the public link options
        if (TextUtils.isEmpty(link)) {
            return;
        }

        if (Flaggr.getInstance().isEnabled(R.bool.share_as_plain_text_for_public_link)) {
            ShareMenuHelper.sharePlainText(link);
            return;
        }

        // Show the complete options
        showPublicLinkOptions(link, linkType);
    }

    /**
     * Asks whether images should include annotations, then runs the action named by the argument.
     * MENU_ITEM_SAVE_TO_ALBUM saves, MENU_ITEM_OPEN_IN_WITH_ANNOTATION opens in another app, and
     * any other value makes both choices do nothing. The dialog has no title.
     */
    private void showImageOptions(final int action) {
        if (attachedActivity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity, R.style.MXAlertDialog);
        SparseIntArray items = new SparseIntArray();
        items.put(MENU_ITEM_IMAGE_WITH_ANNOTATION, R.string.Image_with_Annotation);
        items.put(MENU_ITEM_IMAGE_WITHOUT_ANNOTATION, R.string.Image_without_Annotation);
        final ArrayAdapter adapter = AndroidUtils.createArrayAdapter(attachedActivity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int item = (int) adapter.getItemId(which);
                if (item == MENU_ITEM_IMAGE_WITH_ANNOTATION) {
                    if (action == MENU_ITEM_SAVE_TO_ALBUM) {
                        saveToAlbum(true);
                    } else if (action == MENU_ITEM_OPEN_IN_WITH_ANNOTATION) {
                        openSourceIn(true);
                    }
                } else if (item == MENU_ITEM_IMAGE_WITHOUT_ANNOTATION) {
                    if (action == MENU_ITEM_SAVE_TO_ALBUM) {
                        saveToAlbum(false);
                    } else if (action == MENU_ITEM_OPEN_IN_WITH_ANNOTATION) {
                        openSourceIn(false);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Starts the open-in task suited to the source. A resource opens as a resource, a feed opens
     * its first page or nothing if it has none, and a page opens itself. A file opens its original
     * resource when it has one and otherwise falls back to its first page. The resource task takes
     * the annotation choice in its constructor; the page task receives it through execute.
     */
    private void openSourceIn(boolean withAnnotation) {
        if (attachedActivity == null || source == null) {
            return;
        }
        // BinderResource is tested first, so a source that also matches a later type is treated as
        // a resource.
        if (source instanceof BinderResource) {
            openResourceTask = new OpenResourceInTask(attachedActivity, (BinderResource) source,
                    withAnnotation);
            openResourceTask.execute();
        } else if (source instanceof BinderFeed) {
            BinderPage page = ((BinderFeed) source).getFirstPage();
            if (page != null) {
                openPageTask = new OpenPageInTask(attachedActivity, dataProvider, page);
                openPageTask.execute(withAnnotation);
            }
        } else if (source instanceof BinderPage) {
            openPageTask = new OpenPageInTask(attachedActivity, dataProvider, (BinderPage) source);
            openPageTask.execute(withAnnotation);
        } else if (source instanceof BinderFile) {
            BinderResource resource = ((BinderFile) source).getOriginalResource();
            if (resource != null) {
                openResourceTask = new OpenResourceInTask(attachedActivity, resource,
                        withAnnotation);
                openResourceTask.execute();
            } else {
                BinderPage firstPage = ((BinderFile) source).getFirstPage();
                openPageTask = new OpenPageInTask(attachedActivity, dataProvider, firstPage);
                openPageTask.execute(withAnnotation);
            }
        }
    }
}
