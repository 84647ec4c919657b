package com.belrazo.binder.ui.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mention is the '@' word at the cursor; picking a name writes it back as "@Name ". */
@RunWith(RobolectricTestRunner.class)
public class AutoMentionedTextViewTest {

    private final AutoMentionedTextView.MentionTokenizer tokenizer = new AutoMentionedTextView.MentionTokenizer();

    @Test
    public void tokenStartsAtTheAtSignThatOpensAWord() {
        String text = "hi @an";
        assertEquals(3, tokenizer.findTokenStart(text, text.length()));
        assertEquals(6, tokenizer.findTokenEnd(text, 4));
        assertEquals("@Ann Lee ", tokenizer.terminateToken("Ann Lee").toString());
    }

    @Test
    public void anAtSignInsideAWordOpensNoMention() {
        String mail = "mail me@host";
        assertEquals(mail.length(), tokenizer.findTokenStart(mail, mail.length()));
        String plain = "hello";
        assertEquals(plain.length(), tokenizer.findTokenStart(plain, plain.length()));
    }
}
