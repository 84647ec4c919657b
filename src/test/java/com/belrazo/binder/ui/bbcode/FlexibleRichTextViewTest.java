package com.belrazo.binder.ui.bbcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Chat text in BBCode is shown styled, with its pictures, and user-typed brackets stay text. */
@RunWith(RobolectricTestRunner.class)
public class FlexibleRichTextViewTest {

    @Test
    public void rendersStylesLinksAndLinkedPictures() {
        FlexibleRichTextView view = new FlexibleRichTextView(RuntimeEnvironment.getApplication());
        view.setText("Hi [b]all[/b], see [url=https://example.com]this[/url]"
                + "[url=https://example.com/big][img]https://example.com/a.png[/img][/url]done"
                + FlexibleRichTextView.EDIT_TAG);

        assertEquals(3, view.getChildCount());
        Spanned first = (Spanned) ((TextView) view.getChildAt(0)).getText();
        assertEquals("Hi all, see this", first.toString());
        assertEquals(1, first.getSpans(0, first.length(), StyleSpan.class).length);
        assertEquals("https://example.com", first.getSpans(0, first.length(), URLSpan.class)[0].getURL());

        ImageView image = (ImageView) view.getChildAt(1);
        assertEquals("https://example.com/a.png", image.getTag(R.id.tag_img_url));
        assertEquals("https://example.com/big", image.getTag(R.id.tag_img_link));
        assertTrue(((TextView) view.getChildAt(2)).getText().toString().endsWith("(edited)"));
    }

    @Test
    public void bracketsTypedByTheUserAreSentEscapedAndShownAsText() {
        String typed = "use [b] for bold";
        String sent = typed;
        for (Map.Entry<String, String> e : BBCodeMaps.getFilterMap().entrySet()) {
            sent = sent.replaceAll(e.getKey(), e.getValue());
        }
        FlexibleRichTextView view = new FlexibleRichTextView(RuntimeEnvironment.getApplication());
        view.setText(sent);
        assertEquals(typed, ((TextView) view.getChildAt(0)).getText().toString());
    }
}
