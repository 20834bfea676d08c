package com.tortavex.wuliao.ui.widget.imagezoom;

public class Cubic
{
    public static float easeOut(float time, float start, float end, float duration) {
        // With t = time/duration - 1, this returns start at time 0 and start + end at time =
        // duration, so end is the total change. At half duration it returns start + 0.875 * end.
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
