/*
 * Holds the edges, size and centre of one interactable element's rectangle together with the
 * element itself; the constructor takes height before width.
 */
package com.microsoft.react.gamepadnavigation;

public class FocusRect {
    int left;
    int right;
    int top;
    int bottom;
    int height;
    int width;
    int centerX;
    int centerY;
    GamepadInteractable element;

    public FocusRect(int l, int r, int t, int b, int h, int w, int x, int y, GamepadInteractable e) {
        left = l;
        right = r;
        top = t;
        bottom = b;
        height = h;
        width = w;
        centerX = x;
        centerY = y;
        element = e;
    }
}
