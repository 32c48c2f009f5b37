/*
 * Stand-in for org.sufficientlysecure html-textview (not served by any registry here):
 * a TextView whose setHtml renders the markup with android.text.Html.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        // Plain Html.fromHtml here, without the library's extra tag and image handling.
        setText(Html.fromHtml(html));
    }
}
