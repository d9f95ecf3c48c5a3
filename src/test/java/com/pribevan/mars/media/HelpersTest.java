/*
 * Checks three small helpers on their own, with no host or server. It covers the placeholder text
 * and span that EmojiTextBuilder makes, the ranges SeededRandom keeps, and how DelayTimer moves
 * from running to expired.
 */
package com.pribevan.mars.media;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableStringBuilder;

import com.pribevan.mars.core.common.random.SeededRandom;
import com.pribevan.mars.core.common.utils.DelayTimer;
import com.pribevan.mars.core.common.utils.span.EmojiSpan;
import com.pribevan.mars.core.common.utils.span.EmojiTextBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The small public helpers: emoji text, the seeded random numbers and the delay timer. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void emojiTextPutsTheImageOverItsPlaceholder() {
        ShapeDrawable smile = new ShapeDrawable();
        smile.setIntrinsicWidth(24);
        smile.setIntrinsicHeight(20);
        smile.getPaint().setColor(Color.YELLOW);
        // The drawable is written into the text as the placeholder "[smile]", with an EmojiSpan
        // over it.
        SpannableStringBuilder text = new EmojiTextBuilder().append("hi ").appendEmoji(smile).append("!").build();

        assertEquals("hi [smile]!", text.toString());
        EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
        assertEquals(1, spans.length);
        // The span starts after "hi " (3 chars) and covers the 7-char placeholder, so 3 + 7 = 10.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(10, text.getSpanEnd(spans[0]));
        // The span's reported width is the drawable's intrinsic width of 24.
        assertEquals(24, spans[0].getSize(new Paint(), text, 3, 10, null));
    }

    @Test
    public void seededRandomStaysInItsRange() {
        // 200 draws check the bounds: nextInt(10, 20) stays in [10, 20), and nextInt() stays below
        // 100.
        for (int i = 0; i < 200; i++) {
            int value = SeededRandom.nextInt(10, 20);
            assertTrue(value >= 10 && value < 20);
            assertTrue(SeededRandom.nextInt() < 100);
        }
        // Equal bounds give the bound itself, and nextInt(0) gives 0.
        assertEquals(7, SeededRandom.nextInt(7, 7));
        assertEquals(0, SeededRandom.nextInt(0));
    }

    @Test
    public void delayTimerBlocksUntilItsDeadline() throws InterruptedException {
        DelayTimer timer = new DelayTimer();
        // A timer that was never started already counts as expired.
        assertTrue(timer.isExpired());
        timer.start(1000);
        assertFalse(timer.isExpired());
        assertTrue(timer.remainingMillis() > 500);
        // Restarting replaces the 1000 ms deadline with 30 ms, and the 60 ms sleep passes it.
        timer.start(30);
        Thread.sleep(60);
        assertTrue(timer.isExpired());
        // After expiry the remaining time is exactly 0, not negative.
        assertEquals(0, timer.remainingMillis(), 0);
    }
}
