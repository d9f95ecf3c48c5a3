/*
 * Builds styled text from plain strings and drawables, each drawable drawn by an EmojiSpan laid
 * over a placeholder run of text. Methods return the builder for chaining.
 */
package com.pribevan.mars.core.common.utils.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class EmojiTextBuilder {
    private SpannableStringBuilder text = new SpannableStringBuilder();

    public EmojiTextBuilder append(String text){
        this.text.append(text);
        return this;
    }

    public EmojiTextBuilder appendEmoji(Drawable resource){
        // The span receives the drawable with its bounds already set to its intrinsic width and
        // height.
        resource.setBounds(0,0,resource.getIntrinsicWidth(),resource.getIntrinsicHeight());
        EmojiSpan span = new EmojiSpan(resource);
        int start = text.length();
        String placeHolder = "[smile]";
        text.append(placeHolder);
        // The span covers the seven placeholder characters. INCLUSIVE_EXCLUSIVE keeps text
        // appended later at the end outside the span.
        text.setSpan(span, start, start+placeHolder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Returns the live builder, not a copy, so later appends also change text already handed out.
     */
    public SpannableStringBuilder build(){
        return text;
    }
}
