/*
 * Builds the popup menu shown for a chat item from a bit mask of button flags, and passes taps
 * back with an attached object. Each flag adds at most one item, and that item's id is the flag
 * value itself. The constructor routes every tap through onMenuItemClick to the listener.
 * addMenuItem reads the tag to label the pin and favorite items, so setTag must be called before
 * addButtons. The order of items on screen is fixed by addButtons, not by the size of the flag
 * values.
 */
package com.belrazo.binder.ui.chat;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

public class ChatPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {
    /**
     * Each value is a distinct power of two, so flags can be OR-ed into one int for addButtons and
     * still be told apart. For example, BTN_SHARE | BTN_DELETE = 1 + 4 = 5 asks for Share and
     * Delete. The same value comes back as the id in onButtonClick.
     */
    public static final int BTN_SHARE = 1;
    public static final int BTN_COPY = 2;
    public static final int BTN_DELETE = 4;
    public static final int BTN_ANNOTATE = 8;
    public static final int BTN_COMMENT = 16;
    public static final int BTN_NOTE = 32;
    public static final int BTN_MEET = 64;
    public static final int BTN_TODO = 128;
    public static final int BTN_ROTATE = 256;
    public static final int BTN_DOWNLOAD = 512;
    public static final int BTN_EDIT = 1024;
    public static final int BTN_SAVE_TO_ALBUM = 2048;
    public static final int BTN_PIN = 4096;
    public static final int BTN_FAVORITE = 8192;
    public static final int BTN_PLAY = 16384;
    public static final int BTN_COPY_ADDRESS = 32768;

    /**
     * The object handed back with every click. addMenuItem also reads it to label the pin and
     * favorite items, so it has to be set before the buttons are added.
     */
    private Object tag = null;
    private OnPopupButtonsListener listener = null;

    public interface OnPopupButtonsListener {
        void onButtonClick(int id, Object o);
    }

    /**
     * The menu uses the anchor's context and registers itself as the click listener, so every tap
     * goes through onMenuItemClick.
     */
    public ChatPopupMenu(View anchor) {
        super(anchor.getContext(), anchor);
        setOnMenuItemClickListener(this);
    }

    /**
     * Adds the single item for one flag. A value with no matching case adds nothing. Group and
     * order are both Menu.NONE, so items appear in the order they are added.
     */
    private void addMenuItem(int id) {
        switch (id) {
            case BTN_SHARE:
                super.getMenu().add(Menu.NONE, BTN_SHARE, Menu.NONE, R.string.Share);
                break;
            case BTN_COPY:
                super.getMenu().add(Menu.NONE, BTN_COPY, Menu.NONE, R.string.Copy_to);
                break;
            case BTN_DELETE:
                super.getMenu().add(Menu.NONE, BTN_DELETE, Menu.NONE, R.string.Delete);
                break;
            case BTN_ANNOTATE:
                super.getMenu().add(Menu.NONE, BTN_ANNOTATE, Menu.NONE, R.string.Annotation);
                break;
            case BTN_COMMENT:
                super.getMenu().add(Menu.NONE, BTN_COMMENT, Menu.NONE, R.string.Comments);
                break;
            case BTN_MEET:
                super.getMenu().add(Menu.NONE, BTN_MEET, Menu.NONE, R.string.Meet);
                break;
            case BTN_TODO:
                super.getMenu().add(Menu.NONE, BTN_TODO, Menu.NONE, R.string.Add_a_To_Do);
                break;
            case BTN_ROTATE:
                super.getMenu().add(Menu.NONE, BTN_ROTATE, Menu.NONE, R.string.Rotate);
                break;
            case BTN_DOWNLOAD:
                super.getMenu().add(Menu.NONE, BTN_DOWNLOAD, Menu.NONE, R.string.Download);
                break;
            case BTN_EDIT:
                super.getMenu().add(Menu.NONE, BTN_EDIT, Menu.NONE, R.string.Edit);
                break;
            case BTN_SAVE_TO_ALBUM:
                super.getMenu().add(Menu.NONE, BTN_SAVE_TO_ALBUM, Menu.NONE, R.string.Save_to_Album);
                break;
            case BTN_PIN:
                // The pin item is added only when the tag is a DecoratedFeed. Its label follows
                // the feed's current pinned state, so the same BTN_PIN id reads Unpin or Pin. With
                // no tag, or a tag of another type, no item is added.
                if (this.tag instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) this.tag;
                    boolean isPinned = feed.getOriginalFeed().isPinned();
                    String pinText = ApplicationDelegate.getString(isPinned ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder);
                    super.getMenu().add(Menu.NONE, BTN_PIN, Menu.NONE, pinText);
                }
                break;
            case BTN_FAVORITE:
                // Works like pin: the item needs a DecoratedFeed tag, and its label switches
                // between Unfavorite and Favorite according to the feed's favorite state.
                if (this.tag instanceof DecoratedFeed) {
                    DecoratedFeed feed = (DecoratedFeed) this.tag;
                    boolean isFavorited = feed.getOriginalFeed().isFavorite();
                    int strId = isFavorited ? R.string.Unfavorite : R.string.Favorite;
                    super.getMenu().add(Menu.NONE, BTN_FAVORITE, Menu.NONE, strId);
                }
                break;
            case BTN_PLAY:
                super.getMenu().add(Menu.NONE, BTN_PLAY, Menu.NONE, R.string.Play);
                break;
            case BTN_COPY_ADDRESS:
                super.getMenu().add(Menu.NONE, BTN_COPY_ADDRESS, Menu.NONE, R.string.copy_address);
                break;
        }
    }

    /**
     * Tests the flags one by one in a fixed sequence. For example, BTN_DELETE | BTN_FAVORITE =
     * 8196 lists Favorite before Delete. Calling this twice adds the items again.
     */
    public void addButtons(int buttons) {
        if ((buttons & ChatPopupMenu.BTN_FAVORITE) != 0) addMenuItem(ChatPopupMenu.BTN_FAVORITE);
        if ((buttons & ChatPopupMenu.BTN_COPY_ADDRESS) != 0) addMenuItem(ChatPopupMenu.BTN_COPY_ADDRESS);
        if ((buttons & ChatPopupMenu.BTN_SHARE) != 0) addMenuItem(ChatPopupMenu.BTN_SHARE);
        if ((buttons & ChatPopupMenu.BTN_COPY) != 0) addMenuItem(ChatPopupMenu.BTN_COPY);
        if ((buttons & BTN_SAVE_TO_ALBUM) != 0) addMenuItem(BTN_SAVE_TO_ALBUM);
        // To-Do also needs branding to enable it, and Download needs the download manager to be
        // enabled. A requested flag can therefore still produce no item.
        if ((buttons & ChatPopupMenu.BTN_TODO) != 0 && Branding.getInstance().hasTodo())
            addMenuItem(ChatPopupMenu.BTN_TODO);
        if ((buttons & ChatPopupMenu.BTN_DOWNLOAD) != 0 && UIDevice.isDownloadManagerEnabled(ApplicationDelegate.getContext()))
            addMenuItem(ChatPopupMenu.BTN_DOWNLOAD);
        if ((buttons & BTN_PIN) != 0) addMenuItem(BTN_PIN);
        if ((buttons & ChatPopupMenu.BTN_DELETE) != 0) addMenuItem(ChatPopupMenu.BTN_DELETE);
        if ((buttons & ChatPopupMenu.BTN_ANNOTATE) != 0) addMenuItem(ChatPopupMenu.BTN_ANNOTATE);
        if ((buttons & ChatPopupMenu.BTN_EDIT) != 0) addMenuItem(ChatPopupMenu.BTN_EDIT);
        if ((buttons & ChatPopupMenu.BTN_COMMENT) != 0) addMenuItem(ChatPopupMenu.BTN_COMMENT);
        if ((buttons & ChatPopupMenu.BTN_MEET) != 0) addMenuItem(ChatPopupMenu.BTN_MEET);
        if ((buttons & ChatPopupMenu.BTN_PLAY) != 0) addMenuItem(ChatPopupMenu.BTN_PLAY);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Forwards the item id, which is the original flag value, together with the tag. The
        // method returns true to mark the click as handled even when no listener is set.
        if (listener != null)
            listener.onButtonClick(item.getItemId(), this.tag);
        return true;
    }

    public void setListener(OnPopupButtonsListener listener) {
        this.listener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
