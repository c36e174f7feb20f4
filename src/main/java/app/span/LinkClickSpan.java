package app.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable link span whose colour and underline are set by the caller; subclasses give onClick.
 */
public abstract class LinkClickSpan extends ClickableSpan {

    public int linkColor;
    public boolean hasLinkColor = false;
    public boolean underline = false;

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        this.hasLinkColor = true;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (hasLinkColor) {
            ds.setColor(linkColor);
        }
        ds.setUnderlineText(underline);
    }
}
