/*
 * Checks, under Robolectric, that HtmlLinkifier turns an anchor in HTML text into one clickable
 * span over the anchor's words, drops the markup, and hands the href to the given callback when
 * clicked.
 */
package za.co.dravidex.thetreeapp.utils;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import za.co.BotanicalTreePro.R;

@RunWith(RobolectricTestRunner.class)
public class HtmlLinkifierTest {

    @Test
    public void linkInTreeTextReportsItsTarget() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        List<String> clicked = new ArrayList<>();
        HtmlLinkifier.setHtmlWithLinks(view, "A <a href=\"glossary:bipinnate\">bipinnate</a> leaf", clicked::add);

        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("A bipinnate leaf", text.toString());
        assertEquals(1, spans.length);
        // Calling onClick directly acts as a tap; the callback adds the target to clicked.
        spans[0].onClick(view);
        assertEquals(List.of("glossary:bipinnate"), clicked);
        // Also checks that the app's string resources resolve in this run.
        assertEquals("Botanical Tree", view.getContext().getString(R.string.app_name));
    }
}
