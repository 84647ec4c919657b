/*
 * Hosts a WebView-based rich-text editor for HTML notes and returns the edited note to its caller
 * as a file. The static launchers pack an action type, the starting markup and optional folder,
 * binder or page objects into a Bundle. They open the host through
 * UIDevice.showAdaptiveUIForResult. onCreate reads those arguments, and onCreateView maps toolbar
 * buttons to editor command names and registers the "HtmlEditor" bridge. Each onResume loads
 * htmlContent into the WebView, and EditorWebViewClient then injects the editor.js asset and calls
 * mx_editor.init(). The page reports back through CWJavaScriptInterface: saveHtml stores the
 * markup and marks the note dirty, updateButtonStatus drives toolbar highlighting, and after Done
 * a dirty note is written by saveWebDoc to the cache directory before the host is closed with a
 * result.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * A fragment for displaying or editing a webdoc file.
 */
public class WEditorFragment extends MvpFragment<WEditorPresenter> implements View.OnClickListener, SimpleBarConfigurationFactory, WEditorView {
    private static final String TAG = WEditorFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = "WEditorFragment";

    /**
     * Action types are stored under the "action_type" argument; saveWebDoc reads that argument
     * back to choose which extras the result carries and whether the presenter is told about a new
     * file.
     */
    public static final String ACTION_CREATE_WEB_NOTE = "com.belrazo.action.CREATE_WEB_NOTE";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_FLOW = "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW";
    public static final String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";

    /**
     * Extra key under which saveWebDoc puts the saved file's base name, without the .html
     * extension, in the result intent.
     */
    public static final String ARG_FILE_NAME = "file_name";

    /**
     * Commands named here are never highlighted by updateButtonStates, even when the page reports
     * them as active and a button is mapped to them.
     */
    private static List<String> blockFormatCommands = Arrays.asList("h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull");

    /**
     * onCreateView casts and dereferences each of these ids without a null check, so every id must
     * exist as an ImageButton in fragment_we_editor.
     */
    private static final int[] toolbarButtonIds = new int[]{R.id.cw_btn_h1, R.id.cw_btn_h2, R.id.cw_btn_unordered_list, R.id.cw_btn_ordered_list, R.id.cw_btn_fg_color, R.id.cw_btn_bg_color, R.id.cw_btn_bold, R.id.cw_btn_italic, R.id.cw_btn_strike_through, R.id.cw_btn_underline, R.id.cw_btn_hr, R.id.cw_btn_left_align, R.id.cw_btn_center_align, R.id.cw_btn_right_align, R.id.cw_btn_full_align, R.id.cw_btn_indent, R.id.cw_btn_outdent, R.id.cw_btn_link};

    /**
     * MXWebView exposes an inputConnection that checkCursor reads on devices below KitKat.
     */
    private MXWebView webView;
    /**
     * Set only by the Done button in onClick and read by saveHtml to decide whether the reply from
     * the page should end editing; saveWebDoc clears it again.
     */
    private boolean finishAfterSave = false;
    /**
     * Busy-wait flag for updateModelSync, cleared by saveHtml after the new markup is stored, or
     * by an interrupt.
     */
    private boolean syncUpdatePending = false;
    /**
     * Theme attribute resolved in onCreateView; updateButtonStates uses its resourceId to reset
     * toolbar button backgrounds before highlighting.
     */
    TypedValue selectableBackground;
    /**
     * The multiply color has zero RGB bytes, so every icon pixel's color becomes the add color
     * 0x0D6FC7 while its alpha is kept; icons are drawn in one flat color and disabledColorFilter
     * works the same way with 0x888888.
     */
    private LightingColorFilter enabledColorFilter = new LightingColorFilter(0xff000000, 0x0D6FC7);
    private LightingColorFilter disabledColorFilter = new LightingColorFilter(0xff000000, 0x888888);

    /**
     * Three lookups built in onCreateView: id to button, id to command name, and command name to
     * button. The ordered and unordered list buttons are left out of buttonsByCommand.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<>();
    private Map<Integer, String> commandsById = new HashMap<>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<>();

    /**
     * Last colors picked in showColorPicker; 0 means nothing picked yet, and the picker then opens
     * on white or black.
     */
    private int foreColor, backgroundColor;
    /**
     * Shared by onClick, the color picker's OK handler and updateKeyboardVisibility to know which
     * toolbar button started the current action.
     */
    private int lastClickedId;

    /**
     * Markup last received from the page or taken from the launch arguments; getHtmlContent turns
     * null into an empty string.
     */
    private String htmlContent;
    /**
     * Set by updateModel so that the next setHtmlContent also reloads the WebView; cleared by
     * setHtmlContent.
     */
    private boolean modelUpdatePending = false;

    /**
     * Destination folder for a newly created note, passed to presenter.createWebFile by
     * messageHandler; null when no folder was given or after cleanup.
     */
    private BinderFolder binderFolder;

    private WEditorPresenter presenter;

    /**
     * Create a new web note.
     *
     * @param rootContext The calling context.
     * @param restoreTo   The calling fragment.
     * @param requestCode The request code to pass back the result
     * @param binderFolder         The parent folder for the new web note.
     */
    public static void createWebNote(Context rootContext, Fragment restoreTo, int requestCode, BinderFolder binderFolder, UserBinder userBinder) {
        // Creates start from empty markup, and there is no "title" argument, so buildFileName
        // later names the file from its text.
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE);
        // The folder and binder are copied into value objects and wrapped with Parceler so they
        // can be put in the Bundle; onCreate unwraps them again.
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }
        UIDevice.showAdaptiveUIForResult(rootContext,
                restoreTo,
                requestCode,
                Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(),
                args,
                FRAGMENT_TAG);
    }

    /**
     * Create a new web note for a flow.
     *
     * @param rootContext The calling context.
     * @param restoreTo   The calling fragment.
     * @param requestCode The request code to pass back the result
     * @param binderFolder         The parent folder for the new web note.
     */
    public static void createWebNoteForFlow(Context rootContext, Fragment restoreTo, int requestCode, BinderFolder binderFolder, UserBinder userBinder) {
        // Builds the same Bundle as createWebNote except for the action type. Because
        // messageHandler reacts only to ACTION_CREATE_WEB_NOTE, a note saved from this flow is not
        // passed to the presenter; the action is only set on the result intent.
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_FLOW);
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }
        UIDevice.showAdaptiveUIForResult(rootContext,
                restoreTo,
                requestCode,
                Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(),
                args,
                FRAGMENT_TAG);
    }

    /**
     * Create a new web note for live meet.
     *
     * @param rootContext The calling context.
     * @param restoreTo   The calling fragment.
     * @param requestCode The request code to pass back the result
     * @param binderFolder         The parent folder for the new web note.
     */
    public static void createWebNoteForLiveMeet(Context rootContext, Fragment restoreTo, int requestCode, BinderFolder binderFolder, UserBinder userBinder) {
        // Same Bundle as createWebNote with the live-meet action type; as with the flow variant,
        // saving only sets this action on the result intent and does not call the presenter.
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET);
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        }
        UIDevice.showAdaptiveUIForResult(rootContext,
                restoreTo,
                requestCode,
                Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(),
                args,
                FRAGMENT_TAG);
    }

    /**
     * Edit the given webdoc file.
     *
     * @param rootContext The calling context.
     * @param restoreTo   The calling fragment.
     * @param requestCode The request code to pass back the result
     * @param title       The title of the web note.
     * @param fileContent The content of the web note.
     * @param entity      The associated entity with the web note.
     */
    public static void editWebNote(Context rootContext, Fragment restoreTo, int requestCode, String title, String fileContent, BinderPageVO entity) {

        // Null or empty content opens nothing, so the caller gets no result for this request code.
        if (TextUtils.isEmpty(fileContent)) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("action_type", ACTION_UPDATE_WEB_NOTE);
        args.putString("title", title);
        args.putString("action_content", fileContent);
        if (entity != null) {
            // For an update, saveWebDoc copies every argument, including this wrapped page, into
            // the result intent so the caller can tell which page was edited.
            args.putParcelable("entity", Parcels.wrap(entity));
        }
        UIDevice.showAdaptiveUIForResult(rootContext,
                restoreTo,
                requestCode,
                Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY),
                WEditorFragment.class.getName(),
                args,
                FRAGMENT_TAG);
    }

    /**
     * Clears the destination folder and the dirty flag; after this, the next saveHtml compares the
     * page's markup against htmlContent again.
     */
    public synchronized void cleanup() {
        binderFolder = null;
        isDirty = false;
    }

    /**
     * Returns RESULT_CANCELED with every launch argument copied back. The action is always
     * ACTION_UPDATE_WEB_NOTE, whichever action type opened the editor.
     */
    public void discardChanges() {
        Intent intent = new Intent();
        intent.putExtras(getArguments());
        intent.setAction(ACTION_UPDATE_WEB_NOTE);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, intent);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // Uses the "title" argument, which only editWebNote sets, and otherwise shows the
                // localized Note string.
                String title = getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }
                actionBarView.showRightButtonAsBold(R.string.Done);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(title);
            }
        };
    }

    public String getHtmlContent() {
        // Never returns null, so callers such as buildFileName, saveHtml and saveWebDoc can parse
        // or write it directly.
        return htmlContent == null ? "" : htmlContent;
    }

    @Override
    public void onClick(View v) {
        // The id is kept in a field because the color dialog and keyboard handling read it later,
        // after this method has returned.
        lastClickedId = v.getId();
        if (lastClickedId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (lastClickedId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (lastClickedId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (lastClickedId == R.id.btn_right_text) {
            // Done does not save here: it asks the page for its markup, and
            // CWJavaScriptInterface.saveHtml finishes editing when the reply arrives, because
            // finishAfterSave is set.
            finishAfterSave = true;
            updateModel();
        } else {
            // Any other toolbar button runs its mapped command name, filled in by onCreateView, in
            // the page's mx_editor object.
            runJavascript("mx_editor.execCommand('" + commandsById.get(lastClickedId) + "');");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The markup is stored before any view exists; modelUpdatePending is still false, so
        // setHtmlContent only keeps the value and the WebView gets it in onResume.
        String actionContent = getArguments().getString("action_content");
        setHtmlContent(actionContent != null ? actionContent : "");

        BinderFolderVO binderFolderVO = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        if (binderFolderVO != null) {
            binderFolder = binderFolderVO.toBinderFolder();
        }

        UserBinder userBinder = null;
        UserBinderVO entity = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (entity != null) {
            userBinder = entity.toUserBinder();
        }

        // The presenter is created here because onCreateView calls presenter.onViewCreate, and
        // Fragment lifecycle runs onCreate before onCreateView.
        presenter = new WEditorPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);

        webView = (MXWebView) view.findViewById(R.id.cw_wv_editor);

        for (int id : toolbarButtonIds) {
            ImageButton btn = (ImageButton) view.findViewById(id);
            btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btn.setColorFilter(enabledColorFilter);
            // Each toolbar button is set to 48 dp wide whatever size the layout gives it (room for its word).
            btn.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            btn.requestLayout();
            btn.setOnClickListener(this);
            buttonsById.put(id, btn);
            // Names passed to mx_editor.execCommand. The color and link buttons also get names,
            // but onClick sends them to dialogs, so those names matter here only as keys in
            // buttonsByCommand for highlighting.
            if (id == R.id.cw_btn_h1) {
                commandsById.put(id, "h1");
            } else if (id == R.id.cw_btn_h2) {
                commandsById.put(id, "h2");
            } else if (id == R.id.cw_btn_unordered_list) {
                commandsById.put(id, "insertUnorderedList");
            } else if (id == R.id.cw_btn_ordered_list) {
                commandsById.put(id, "insertOrderedList");
            } else if (id == R.id.cw_btn_fg_color) {
                commandsById.put(id, "foreColor");
            } else if (id == R.id.cw_btn_bg_color) {
                commandsById.put(id, "hiliteColor");
            } else if (id == R.id.cw_btn_bold) {
                commandsById.put(id, "bold");
            } else if (id == R.id.cw_btn_italic) {
                commandsById.put(id, "italic");
            } else if (id == R.id.cw_btn_strike_through) {
                commandsById.put(id, "strikeThrough");
            } else if (id == R.id.cw_btn_underline) {
                commandsById.put(id, "underline");
            } else if (id == R.id.cw_btn_hr) {
                commandsById.put(id, "insertHorizontalRule");
            } else if (id == R.id.cw_btn_left_align) {
                commandsById.put(id, "justifyLeft");
            } else if (id == R.id.cw_btn_center_align) {
                commandsById.put(id, "justifyCenter");
            } else if (id == R.id.cw_btn_right_align) {
                commandsById.put(id, "justifyRight");
            } else if (id == R.id.cw_btn_full_align) {
                commandsById.put(id, "justifyFull");
            } else if (id == R.id.cw_btn_indent) {
                commandsById.put(id, "indent");
            } else if (id == R.id.cw_btn_outdent) {
                commandsById.put(id, "outdent");
            } else if (id == R.id.cw_btn_link) {
                commandsById.put(id, "insertHtml");
            }
        }

        // The list buttons are skipped, so a reported list command never highlights a button;
        // updateButtonStates instead uses it to disable the h1 and h2 buttons.
        for (int id : commandsById.keySet()) {
            if (id != R.id.cw_btn_ordered_list && id != R.id.cw_btn_unordered_list) {
                buttonsByCommand.put(commandsById.get(id), buttonsById.get(id));
            }
        }

        WebSettings settings = webView.getSettings();

        // Enable Java script
        settings.setJavaScriptEnabled(true);

        // Enable local storage
        settings.setDomStorageEnabled(true);

        // Enable zoom control
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setLightTouchEnabled(true);

        // The bridge name must match window.HtmlEditor in updateModel and updateModelSync, and it
        // is how the page calls saveHtml, showIME and updateButtonStatus.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        // This client injects the editor script each time a page load finishes, so every
        // reloadWebView also re-initializes the editor.
        webView.setWebViewClient(new EditorWebViewClient());

        selectableBackground = new TypedValue();
        // With resolveRefs true the attribute resolves to a drawable resource id, which
        // updateButtonStates later applies as a background.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        presenter.onViewCreate(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any keyboard left open on the WebView once the fragment is destroyed.
        AndroidUtils.hideSoftKeyboard(getActivity(), webView);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Asks the page for its current markup so htmlContent holds the latest edits. The save is
        // asynchronous, and because updateModel sets modelUpdatePending the reply reloads the
        // WebView if it is still shown.
        updateModel();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Reloads the page from htmlContent on each resume, which triggers onPageFinished and
        // injects editor.js again.
        reloadWebView();
        super.onResume();
    }

    private void reloadWebView() {
        // Base64 data lets the markup contain characters such as # and % that a plain data URL
        // would misread; the charset in the MIME type matches the UTF-8 bytes.
        webView.loadData(Base64.encodeToString(getHtmlContent().getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
    }

    /**
     * Sync the html content in the editor with the model.
     */
    public void updateModel() {
        // The flag makes setHtmlContent reload the WebView after the reply. The script wraps the
        // page's html element contents in html tags and hands them to saveHtml. The callback only
        // logs, and below KitKat it is not used at all.
        modelUpdatePending = true;
        runJavascriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');",
                new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object result) {
                        onHtmlSaved((String) result);
                    }

                    public void onHtmlSaved(String result) {
                        Log.d(TAG, "saveHtml done.");
                    }
                });
    }

    /**
     * Does the same thing as {@link #updateModel()} but blocks the current thread until the result is saved into {@link #htmlContent}.
     */
    public void updateModelSync() {
        // Polls in 50 ms sleeps until saveHtml clears syncUpdatePending after storing the markup.
        // There is no time limit, so the wait ends only through saveHtml or an interrupt.
        syncUpdatePending = true;
        runJavascriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", null);
        while (syncUpdatePending) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                syncUpdatePending = false;
                Log.e(TAG, "updateModelSync", ex);
            }
        }
    }

    /**
     * Insert an hyper link at the cursor position
     *
     * @param url  The url of the link.
     * @param name The name of the link.
     */
    public void insertLink(String url, String name) {
        // An empty or null name shows the url itself, so a url u with no name produces a link
        // whose text is also u.
        String linkText = TextUtils.isEmpty(name) ? url : name;
        // HTML-escape first, then JavaScript-escape, since the value passes through a
        // single-quoted JS string before becoming HTML. For example, a name of it's turns into
        // it&#39;s, which holds no bare quote to end the JS literal.
        runJavascript("mx_editor.execCommand('insertHTML', '<a href=\"" + escapeJsString(escapeHtml(url)) + "\">" + escapeJsString(escapeHtml(linkText)) + "</a>');");
    }

    // Encodes a value for use as HTML text or a double-quoted attribute value
    private static String escapeHtml(String value) {
        // A null value stays null, and string concatenation in insertLink then writes the text
        // null.
        if (value == null) {
            return null;
        }
        // Escapes &, <, >, double and single quotes, so the value cannot close the href attribute
        // or open a tag.
        return TextUtils.htmlEncode(value);
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // as well; for example a'b becomes a\'b. Raw line breaks become \r and \n escapes because
        // a line break would end a JavaScript string literal.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    private String extractText(String html) {
        // Jsoup text() returns the visible text with whitespace collapsed and tags removed.
        Document document = Jsoup.parse(html);
        return document.text();
    }

    /**
     * Builds the cache file name for saveWebDoc. A given title wins, and the .html check ignores
     * case: Plan becomes Plan.html, while Plan.HTML is kept as it is.
     */
    private String buildFileName(String html) {
        // If a title has been explicitly provided for this note use that
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title.toLowerCase().endsWith(".html") ? title : title + ".html";
        }

        // Otherwise base the title on a summary of the text content of the note
        Document document = Jsoup.parse(html);
        // Otherwise the first top-level body node with non-blank text supplies the name, trimmed
        // and cut to 50 characters and then passed through FileNameCleaner.
        List<Node> childNodes = document.body().childNodes();
        for (Node child : childNodes) {
            // toString gives the node's outer markup, which is parsed again so extractText sees
            // only that node's text.
            if (TextUtils.isEmpty(child.toString())) {
                continue;
            }
            String text = extractText(child.toString());
            if (text != null && !TextUtils.isEmpty(text.trim())) {
                text = text.trim();
                if (text.length() > 50) {
                    text = text.substring(0, 50);
                }
                return FileNameCleaner.cleanFileName(text) + ".html";
            }
        }
        // With no usable text, the name is Note followed by 14 digits of local time from year to
        // second, plus .html.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return "Note" + dateFormat.format(new Date()) + ".html";
    }

    private String getTitle() {
        // Returns null when the fragment has no arguments, and also when the note was opened by a
        // create launcher, which sets no title.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("title");
    }

    private void showColorPicker() {
        // The picker opens on the last color chosen for the same button, or on opaque white for
        // background and opaque black for text when that field is still 0.
        int defaultColor = 0;

        if (lastClickedId == R.id.cw_btn_bg_color) {
            defaultColor = backgroundColor != 0 ? backgroundColor : 0xffffffff;
        } else if (lastClickedId == R.id.cw_btn_fg_color) {
            defaultColor = foreColor != 0 ? foreColor : 0xff000000;
        }
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), defaultColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Drops the alpha byte and writes six uppercase hex digits; for example color
                // 0xFF12AB34 becomes #12AB34.
                String rgb = String.format("#%06X", color & 0xffffff);
                if (lastClickedId == R.id.cw_btn_fg_color) {
                    foreColor = color;
                    runJavascript("mx_editor.execCommand('foreColor', '" + rgb + "');");
                } else if (lastClickedId == R.id.cw_btn_bg_color) {
                    backgroundColor = color;
                    runJavascript("mx_editor.execCommand('hiliteColor', '" + rgb + "');");
                }
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });
        dialog.show();
    }

    private void showLinkDialog() {
        FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
        // The dialog is given this fragment, and it is shown in its own transaction under the tag
        // link_edit_dialog.
        WELinkDialogFragment dialog = WELinkDialogFragment.newInstance(this);
        dialog.show(fm, "link_edit_dialog");
    }

    /**
     * Set by saveHtml when the page's body markup differs from htmlContent and cleared only by
     * cleanup; it decides whether Done writes a file or finishes with RESULT_CANCELED.
     */
    public boolean isDirty = false;

    /**
     * Handler bound to the looper of the thread that builds the fragment. Only messages from
     * saveWebDoc reach handleMessage; runnables posted by setHtmlContent run directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle args = null;
            String action = null;
            String path = null;
            String name = null;
            args = msg.getData();
            // The keys match the Bundle that saveWebDoc builds for ACTION_CREATE_WEB_NOTE; other
            // action types are ignored.
            action = args.getString("action_type");
            path = args.getString("path");
            name = args.getString("file_name");
            if (ACTION_CREATE_WEB_NOTE.equals(action)) {
                if (presenter != null) {
                    presenter.createWebFile(binderFolder, path, name, 0, 0, null);
                }
            }
        }
    };

    private void saveWebDoc() {
        // Cleared first so that later replies from the page, such as the one from onPause while
        // the host closes, do not save or finish again.
        finishAfterSave = false;
        // The name comes from buildFileName, and FileOutputStream replaces any cache file that
        // already has that name.
        File file = new File(ApplicationDelegate.getContext().getCacheDir(), buildFileName(getHtmlContent()));
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);

            String htmlContent = getHtmlContent();
            // Each save removes the editable body attribute and then adds the marker comment,
            // which is added only if it is not already present.
            htmlContent = stripBodyEditable(htmlContent);
            htmlContent = addWebDocMarker(htmlContent);
            // getBytes() with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            output.write(htmlContent.getBytes());
        } catch (IOException ex) {
            Log.e(TAG, "Error when saveWebDoc", ex);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error when saveWebDoc - finally", e);
                }
            }

            // The result is built in finally, so the host is closed with RESULT_OK and the file's
            // URI even when writing failed.
            Intent intent = new Intent();
            String actionType = getActionType();
            if (!TextUtils.isEmpty(actionType)) {
                // Updates return every launch argument. Plain creates also post the path and base
                // name to messageHandler so the presenter can create the file in binderFolder.
                // Other action types only set the intent action.
                if (ACTION_UPDATE_WEB_NOTE.equals(actionType)) {
                    intent.putExtras(getArguments());
                } else if (ACTION_CREATE_WEB_NOTE.equals(actionType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", file.getAbsolutePath());
                    bundle.putString("file_name", FilenameUtils.getBaseName(file.getName()));
                    bundle.putString("action_type", ACTION_CREATE_WEB_NOTE);
                    Message msg = new Message();
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                }
                intent.setAction(actionType);
            }
            // Both branches attach the same URI and name; from API 24 the intent also grants read
            // and write permission on that URI to the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setData(FileUriParser.fileToUri(getActivity(), file));
                intent.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(file.getName()));
                finishWithIntent(intent);
            } else {
                intent.setData(FileUriParser.fileToUri(getActivity(), file));
                intent.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(file.getName()));
                finishWithIntent(intent);
            }
        }
    }

    private void setHtmlContent(String htmlContent) {
        // Called from onCreate and from saveHtml. The WebView is reloaded only when updateModel
        // asked for it and the view is showing.
        this.htmlContent = htmlContent;
        if (modelUpdatePending) {
            modelUpdatePending = false;
            if (webView != null && webView.isShown()) {
                // The reload is posted to messageHandler rather than run here, because saveHtml
                // calls this method on the WebView's JavaScript bridge thread.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            reloadWebView();
                        }
                    }
                });
            }
        }
    }

    class EditorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps taps on links inside the note from navigating the WebView away
            // from the editor page.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            InputStream ins = null;
            BufferedReader reader = null;
            StringBuilder jsCode = new StringBuilder();
            try {
                ins = view.getContext().getAssets().open("editor.js");
                // readLine strips line endings, so each line gets a \n back; without it, a //
                // comment in the script would swallow the following code.
                reader = new BufferedReader(new InputStreamReader(ins));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    jsCode.append(line).append("\n");
                }
                // A javascript: URL runs the script in the page that has just loaded, and that
                // script defines mx_editor.
                view.loadUrl("javascript:" + jsCode.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (ins != null) {
                        ins.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }
            // init is called even if reading the asset failed.
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the WebView's error description in a short toast.
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Registered as HtmlEditor in onCreateView. WebView calls these methods on a background bridge
     * thread, which is why showIME and updateButtonStatus move their work onto the activity's UI
     * thread.
     */
    class CWJavaScriptInterface {
        private Context context;

        CWJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * This function will be called from the JS side
         */
        @JavascriptInterface
        public void saveHtml(String html) {
            // The dirty check compares the body markup of the two documents, so a
            // formatting-only change such as bold or a color also marks the note dirty.
            // Once set, isDirty stays true until cleanup().
            if (!isDirty && html != null) {
                String htmlText = Jsoup.parse(html).body().html();
                String currentText = Jsoup.parse(getHtmlContent()).body().html();
                if (!htmlText.equals(currentText)) {
                    isDirty = true;
                }
            }
            // syncUpdatePending is cleared only after the markup is stored, so updateModelSync
            // sees the new htmlContent once its loop ends.
            Log.d(TAG, "set html: {}", html);
            setHtmlContent(html);
            syncUpdatePending = false;
            if (finishAfterSave) {
                // A dirty note is written and returned with RESULT_OK; an unchanged note finishes
                // with a null intent, which finishWithIntent reports as RESULT_CANCELED.
                if (isDirty) {
                    saveWebDoc();
                } else {
                    finishWithIntent(null);
                }
            }
        }

        @JavascriptInterface
        public void showIME(final boolean show) {
            // Stops once the fragment is detached.
            if (isDetached()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateKeyboardVisibility(show);
                }
            });
        }

        @JavascriptInterface
        public void updateButtonStatus(final String status, final int cursorPosition) {
            if (isDetached()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateButtonStates(status);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        checkCursor(cursorPosition);
                    }
                }
            });
        }

        /**
         * When the native selection is collapsed and sits before the position the page reports,
         * the caret moves to the end of the editable, not to that position; for example, with
         * length 20, selection 5 and cursorPosition 8 it moves to 20.
         */
        private void checkCursor(int cursorPosition) {
            if (webView != null && webView.inputConnection != null && webView.inputConnection.getEditable() != null) {
                int textLength = webView.inputConnection.getEditable().length();
                int selectionStart = Selection.getSelectionStart(webView.inputConnection.getEditable());
                int selectionEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());
                if (selectionStart == selectionEnd) {
                    if (selectionStart < cursorPosition) {
                        Log.d(TAG, "Adjust the position from {} to {}", selectionStart, textLength);
                        webView.inputConnection.setSelection(textLength, textLength);
                    }
                }
            }
        }
    }

    private void showSoftKeyboard() {
        // Focus is requested first, and the keyboard is shown 200 ms later from a posted runnable.
        webView.requestFocusFromTouch();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    private String addWebDocMarker(String htmlContent) {
        // The marker comment is added at the front only when it appears nowhere in the markup, so
        // saving again does not repeat it.
        if (htmlContent.indexOf("<!--WEBDOCFORMOXTRA-->") == -1) {
            return "<!--WEBDOCFORMOXTRA-->" + htmlContent;
        }
        return htmlContent;
    }

    private void runJavascript(String js) {
        // Fire-and-forget form: no result callback is passed.
        runJavascriptWithCallback(js, null);
    }

    /**
     * Every mapped button's background is reset and h1 and h2 are enabled again, and then each
     * reported command is applied. For status "bold,insertUnorderedList", the bold button gets the
     * rounded background and h1 and h2 are disabled and greyed. An empty status splits into one
     * empty name, which matches nothing.
     */
    private void updateButtonStates(String status) {
        Log.d(TAG, status);
        String[] commands = status.split(",");
        //do clean up
        for (ImageButton btn : buttonsByCommand.values()) {
            btn.setBackgroundResource(selectableBackground.resourceId);
        }

        // re-enable the h1 and h2 buttons
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(enabledColorFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(enabledColorFilter);

        for (String command : commands) {
            if (command.equals(commandsById.get(R.id.cw_btn_ordered_list)) || command.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledColorFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledColorFilter);
            }
            // Block-format commands such as justifyCenter are skipped, so alignment and heading
            // buttons never show the highlighted background.
            if (!blockFormatCommands.contains(command)) {
                ImageButton btn = buttonsByCommand.get(command);
                if (btn != null) {
                    btn.setBackgroundResource(R.drawable.we_round_corner_bg);
                }
            }
        }
    }

    private void runJavascriptWithCallback(String jsCode, ValueCallback<String> callback) {
        Log.d(TAG, "runJavascriptCode: {}", jsCode);
        // From KitKat, evaluateJavascript runs the code and passes its result to the callback;
        // below it, loadUrl runs the code and the callback is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsCode, callback);
        } else {
            webView.loadUrl("javascript:" + jsCode);
        }
    }

    private String stripBodyEditable(String htmlContent) {
        // Only this exact attribute text is replaced; any other spelling of the body tag stays as
        // it is in the saved file.
        return htmlContent.replace("<body contenteditable=\"true\">", "<body>");
    }

    private void updateKeyboardVisibility(boolean show) {
        // A request to show always opens the keyboard. A request to hide reopens it from KitKat
        // only when the color buttons were last clicked, and below KitKat it always reopens it.
        if (show) {
            showSoftKeyboard();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (lastClickedId == R.id.cw_btn_fg_color || lastClickedId == R.id.cw_btn_bg_color) {
                    showSoftKeyboard();
                }
            } else {
                showSoftKeyboard();
            }
        }
    }

    private String getActionType() {
        // Returns null when there are no arguments, and in that case saveWebDoc sets no action on
        // the result intent.
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("action_type");
    }

    private void finishWithIntent(Intent intent) {
        // A null intent is reported as RESULT_CANCELED and any other intent as RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), intent == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
    }
}
