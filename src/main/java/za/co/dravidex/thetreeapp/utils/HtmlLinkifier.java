/*
 * Turns an HTML string into styled text and replaces each link span with a clickable span that
 * passes the link's URL to a callback instead of opening it. The result goes into a TextView whose
 * movement method delivers taps to those spans.
 */
package za.co.dravidex.thetreeapp.utils;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import za.co.dravidex.thetreeapp.listeners.TextCallback;

public class HtmlLinkifier {

    /**
     * Replaces URLSpans from a String of HTML and replaces them with specific ClickableSpans that run a TextCallback
     * when clicked, to perform some possibly application-specific action
     */
    public static void setHtmlWithLinks(TextView textView, String html, final TextCallback callback) {
        CharSequence sequence = Html.fromHtml(html);
        // A mutable copy is needed because spans are removed and added below, and fromHtml returns
        // a read-only Spanned.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (int i = 0; i < urls.length; i++) {
            final URLSpan span = urls[i];
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            // Start, end and flags are read before the span is removed, so the replacement covers
            // the same text with the same span behaviour.
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    // With a null callback the links stay in place but a tap does nothing.
                    if (callback != null) {
                        callback.onText(span.getURL());
                    }
                }
            };
            strBuilder.removeSpan(span);
            strBuilder.setSpan(clickable, start, end, flags);
        }
        textView.setText(strBuilder);
        textView.setLinksClickable(true);
        // Without LinkMovementMethod, taps are not dispatched to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
