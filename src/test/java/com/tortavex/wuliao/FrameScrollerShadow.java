package com.tortavex.wuliao;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

/**
 * The host's frame clock for Scroller: on a device a frame passes between two steps of a scroll
 * animation that reposts itself, while Robolectric's paused clock stands still, so each step lets
 * one frame (16 ms) pass.
 */
@Implements(Scroller.class)
public class FrameScrollerShadow {
    @RealObject
    private Scroller realScroller;

    @Implementation
    protected boolean computeScrollOffset() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        return reflector(ScrollerReflector.class, realScroller).computeScrollOffset();
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
