/*
 * Text field for entering conference participants as image chips, with words separated by spaces.
 * Typing a space or picking a suggestion calls createChips, which checks every word and draws each
 * one as a bitmap ImageSpan. It pairs each chip by position with the participants list and
 * attaches a ClickableSpan that removes both. Backspace over a chip goes through
 * ChipInputConnection to that ClickableSpan, and the cursor is held at the end of the text.
 * Filtering is deferred through a Handler message and is skipped while an earlier word is not a
 * valid recipient.
 */
package com.evrizo.mobile.android.conference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This view extends the MultiAutoCompleteTextView to provide a delay in
 * which to wait before showing any completion suggestions. This delay
 * is 600ms by default.
 * <p>
 * A loading spinner can be attached with setLoadingIndicator(), and
 * setLoadingVisible() can be called at any time to toggle it.
 * <p>
 * Entered participants are shown as chips; spaces inside a chip are
 * encoded as "_SPACE_".
 */
public class DelayAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView implements AdapterView.OnItemClickListener {
    /**
     * Matches either a phone number with an optional "+" prefix and a parenthesized group, whose
     * last part is at least four characters starting and ending in a digit, or a bare run of 2 or
     * 3 digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?"    // +12223334444, +1-222-333-4444
            + "(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?"                     // (222)
            + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");// 12223334444, 222-333-4444, or 2-3 digits

    /**
     * Anchored email check: a local part of letters, digits, _, - and + with dot-separated parts,
     * then a domain that ends in a dot and at least two letters.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Matches any text that contains the _SPACE_ marker, which Participant.toString puts in place
     * of spaces so that a multi-word name stays a single chip word.
     */
    public static final Pattern SPACE_PATTERN = Pattern.compile("([\\s\\S]*_SPACE_[\\s\\S]*)");
    /**
     * Milliseconds between the latest filter request and the filtering run.
     */
    private int autoCompleteDelay = 600;
    /**
     * Runs the delayed filtering and shows the loading indicator
     * when there is text to filter.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The indicator appears only for non-empty text; onFilterComplete and the text watcher
            // hide it again.
            if (loadingIndicator != null && !TextUtils.isEmpty((CharSequence) msg.obj)) {
                loadingIndicator.setVisibility(VISIBLE);
            }
            // obtainMessage(what, obj) never sets msg.arg1, so the deferred call always passes
            // keyCode 0.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
    private ProgressBar loadingIndicator;
    /**
     * Kept in chip order: createChips pairs the word at index i with participants.get(i) and
     * creates entries only for indices past the end of the list.
     */
    private ArrayList<Participant> participants = new ArrayList<>();

    /**
     * While false, phone numbers and email addresses typed by hand are not valid recipients, so
     * only words holding _SPACE_, or empty ones, pass.
     */
    private boolean acceptExternals = false;

    private ParticipantCountListener countListener = null;

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private class ChipInputConnection extends InputConnectionWrapper {
        public ChipInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * Turns a one-character backspace from a soft keyboard into DEL key events so that the
         * chip check in sendKeyEvent also sees it. Because of &&, the key-up is not sent when a
         * chip consumed the key-down.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Check if we are trying to delete
            if (beforeLength == 1 && afterLength == 0) {
                boolean state = false;
                // Send DEL key on delete press
                state = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return state;
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // The span just left of the cursor is looked up, and because onSelectionChanged
                // keeps the cursor at the end, this is the last chip. Clicking it removes the chip
                // and its participant, and returning false keeps the DEL from being passed on.
                ClickableSpan[] chips = getSpannable().getSpans(getSelectionStart() - 1, getSelectionStart() - 1, ClickableSpan.class);
                if (chips.length > 0) {
                    chips[0].onClick(null);
                    return false;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new ChipInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private Spannable getSpannable() {
        return getText();
    }

    /**
     * Worked cases with acceptExternals on: "+1-222-333-4444" (15 characters) passes, while a
     * 19-character number starting with "+" fails. A word holding _SPACE_ passes either way, and
     * so does the empty string. Anything else, such as "bob", fails.
     */
    private boolean isValidRecipient(String text) {
        Matcher phoneMatcher = PHONE_PATTERN.matcher(text);
        Matcher externalMatcher = EMAIL_PATTERN.matcher(text);
        Matcher placeholderMatcher = SPACE_PATTERN.matcher(text);

        if (phoneMatcher.matches() && acceptExternals) {
            if (text.startsWith("+")) {
                return text.length() <= 18;
            } else {
                return text.length() <= 17;
            }
        } else if (externalMatcher.matches() && acceptExternals) {
            return true;
        } else if (placeholderMatcher.matches()) {
            return true;
        } else {
            return TextUtils.isEmpty(text);
        }
    }

    private void notifyCountChanged() {
        if (countListener != null && this.participants != null) {
            this.countListener.onCountChanged(this.participants.size());
        }
    }

    public void setCountListener(ParticipantCountListener listener) {
        this.countListener = listener;
    }

    /**
     * Duplicates by equals are ignored. A participant with neither first nor last name is appended
     * only as display-name text and is not added to the list; createChips then pairs it by
     * position like any other word. Named participants are added and appended through toString,
     * with spaces encoded. The trailing space is what createChips splits on.
     */
    public void addParticipant(Participant participant) {
        if (this.containsParticipant(participant)) {
            return;
        } else if (TextUtils.isEmpty(participant.getFirstName())
                && TextUtils.isEmpty(participant.getLastName())) {
            setText(getText().toString() + participant.getDisplayName() + " ");
        } else {
            this.participants.add(participant);
            setText(getText().toString() + participant.toString() + " ");
        }
        createChips();
    }

    /**
     * Returns the live list, so changes made by callers affect how chips are paired.
     */
    public List<Participant> getParticipants() {
        return this.participants;
    }

    public void clearParticipants() {
        this.participants.clear();
        setText("");

        notifyCountChanged();
    }

    public boolean containsParticipant(Participant participant) {
        return this.participants.contains(participant);
    }

    /**
     * Called from both constructors. It registers this view as its own suggestion click listener
     * and adds the watcher that builds chips.
     */
    public void init(Context context) {
        setOnItemClickListener(this);
        addTextChangedListener(textWatcher);
    }

    public interface ParticipantCountListener {
        void onCountChanged(int count);
    }

    public void createChips() {
        // Chips are built only once the text holds a space, that is once at least one word has
        // been ended.
        if (getText().toString().contains(" ")) {
            // Double spaces are collapsed so the split yields no empty words and the offsets below
            // line up with the builder text.
            SpannableStringBuilder ssb = new SpannableStringBuilder(getText().toString().replace("  ", " "));
            String[] originalSplit = getText().toString().replace("  ", " ").trim().split(" ");

            // Loop thru and validate the chips that we have
            for (String split : originalSplit) {
                split = split.trim();
                // One invalid word aborts the whole pass and leaves the text and its spans as they
                // were, so the user can still edit that word.
                if (!isValidRecipient(split)) {
                    return;
                }
            }

            // Remove all styling spans once every chip has been validated
            Spannable spannable = getText();
            // Existing ImageSpan and ClickableSpan chips are CharacterStyle subclasses, so this
            // removes the old chips from the current text.
            Object[] span = spannable.getSpans(0, spannable.length() - 1, Object.class);
            for (Object remove : span) {
                if (remove instanceof CharacterStyle) {
                    spannable.removeSpan(remove);
                }
            }

            int wordNum = 0;
            int i = 0;
            // Loop thru and generate the chips
            for (String word : originalSplit) {
                LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                TextView textView = (TextView) lf.inflate(R.layout.chips_edittext, null);
                // The chip shows real spaces, while the underlying text keeps the _SPACE_ marker.
                textView.setText(word.replace("_SPACE_", " "));

                // Capture bitmap of the contact chip and set the bitmap into a BitmapDrawable
                int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                textView.measure(spec, spec);
                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.translate(-textView.getScrollX(), -textView.getScrollY());
                textView.draw(c);
                textView.setDrawingCacheEnabled(true);
                // The chip image is a mutable ARGB_8888 copy of the view's drawing cache.
                Bitmap well = textView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                textView.destroyDrawingCache();

                // Create chip drawable from this bitmap
                BitmapDrawable chipBG = new BitmapDrawable(well);

                chipBG.setBounds(0, 0, chipBG.getIntrinsicWidth(), chipBG.getIntrinsicHeight());
                // Creating the image to place in the chip
                ImageSpan span2 = new ImageSpan(chipBG);

                ssb.setSpan(span2, wordNum, wordNum + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Reference the participant object for clickable span
                final Participant referenceParticipant;

                Matcher phoneMatcher = PHONE_PATTERN.matcher(word);
                Matcher emailMatcher = EMAIL_PATTERN.matcher(word);
                Matcher placeholderMatcher = SPACE_PATTERN.matcher(word);

                // Pairing by position: an existing participant at index i is reused. Otherwise a
                // phone word creates one with the formatting-stripped number and an email word
                // creates one with the address; each uses the word as its first name and is
                // appended to the list.
                if (phoneMatcher.matches()) {
                    if (participants.size() - 1 < i) {
                        referenceParticipant = new Participant();
                        referenceParticipant.setMobilePhone(EvrizoUtils.stripPhoneFormatting(word));
                        referenceParticipant.setFirstName(word);
                        participants.add(referenceParticipant);
                    } else {
                        referenceParticipant = participants.get(i);
                    }
                } else if (emailMatcher.matches()) {
                    if (participants.size() - 1 < i) {
                        referenceParticipant = new Participant();
                        referenceParticipant.setEmail(word);
                        referenceParticipant.setFirstName(word);
                        participants.add(referenceParticipant);
                    } else {
                        referenceParticipant = participants.get(i);
                    }
                } else if (placeholderMatcher.matches()) {
                    if (participants.size() - 1 < i) {
                        referenceParticipant = new Participant();
                        referenceParticipant.setFirstName("error");
                    } else {
                        referenceParticipant = participants.get(i);
                    }
                } else {
                    referenceParticipant = new Participant();
                    referenceParticipant.setFirstName("error");
                }

                // Clicking removes the participant and the chip image, then deletes the chip text
                // plus the one character after it, which is the separating space; any exception
                // from replace is swallowed.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        participants.remove(referenceParticipant);
                        notifyCountChanged();

                        int start = getSpannable().getSpanStart(this);
                        int end = getSpannable().getSpanEnd(this);
                        ImageSpan[] span;

                        span = getSpannable().getSpans(start, end, ImageSpan.class);

                        for (ImageSpan remove : span) {
                            start = getSpannable().getSpanStart(remove);
                            end = getSpannable().getSpanEnd(remove);
                            getSpannable().removeSpan(remove);
                            if (start > -1) {
                                try {
                                    getText().replace(start, end + 1, "");
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        }
                        getSpannable().removeSpan(this);
                    }
                };
                ssb.setSpan(clickableSpan, wordNum, wordNum + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The + 1 skips the single space that follows every word in the collapsed text.
                wordNum += word.length() + 1;
                i++;
            }
            // setText replaces the text and its spans with the builder, and the cursor then goes
            // to the end, in line with onSelectionChanged.
            setText(ssb);
            // Place cursor at the end
            setSelection(getText().length());

            notifyCountChanged();
        }
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if ((s.length() < 2 || TextUtils.isEmpty(s)) && loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((s.length() < 2 || TextUtils.isEmpty(s)) && loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
            // A leading space is trimmed away by setting the text again, which re-enters this
            // watcher; returning here avoids building chips from the old text.
            if (s.toString().startsWith(" ")) {
                setText(s.toString().trim());
                return;
            }
            // Only a single typed space ends a word; a multi-character paste does not build chips
            // here.
            if (count == 1) {
                if (s.charAt(start) == ' ') {
                    createChips();
                }
            }
        }
    };

    /**
     * Set the delay to use before autocompletion kicks in. Pass in 0 to
     * remove the delay.
     *
     * @param delay The delay (in ms) until autocompletion starts.
     */

    public void setAutoCompleteDelay(int delay) {
        this.autoCompleteDelay = delay;
    }

    /**
     * Set the progress bar shown while filtering.
     *
     * @param loadingIndicator The loading indicator.
     */
    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * Set the loading spinner visibility.
     *
     * @param visible Whether or not we should show the loading indicator.
     */
    public void setLoadingVisible(boolean visible) {
        // Throws if setLoadingIndicator was never called, because the indicator is not
        // null-checked here.
        this.loadingIndicator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Called by the framework as soon as filtering has completed.
     * Hides the loading indicator.
     */
    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    /**
     * Schedules filtering after the delay, unless one of the finished
     * chips is not a valid recipient.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Every word except the last, which is still being typed, must be a valid recipient;
        // otherwise no filtering is scheduled.
        String[] originalSplit = getText().toString().trim().split(" ");
        // Validate the chips that we have
        for (int i = 0; i < originalSplit.length; i++) {
            String split = originalSplit[i];
            split = split.trim();
            if (i == originalSplit.length - 1) {
                continue;
            }

            if (!isValidRecipient(split)) {
                return;
            }
        }
        // Removing the pending message first means only the last request within autoCompleteDelay
        // runs. A delay of 0 delivers it as soon as the handler can.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, text), autoCompleteDelay);
    }

    public void setAcceptExternals(boolean acceptExternals) {
        this.acceptExternals = acceptExternals;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int itemIndex, long id) {
        // The picked suggestion is added to participants, and createChips then redraws the chips.
        Participant item = (Participant) adapterView.getItemAtPosition(itemIndex);
        participants.add(item);
        createChips();
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Any selection other than a cursor at the end is moved there, and the callback that
        // follows then reaches super. This keeps editing at the end, where the DEL chip lookup
        // works.
        CharSequence text = getText();
        if (text != null) {
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
