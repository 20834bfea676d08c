package com.tortavex.wuliao.ui.widget.imagezoom;

public class Cubic
{
    public static float easeOut(float time, float start, float change, float duration) {
        // With t = time/duration - 1, this returns start at time 0 and start + change at time =
        // duration. At half duration it returns start + 0.875 * change.
        return change * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
