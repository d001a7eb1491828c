/*
 * Four plain direction constants: Left, Right, Up and Down.
 */
package com.microsoft.react.gamepadnavigation;

public enum FocusDirection {
    Left,
    Right,
    Up,
    Down,
}
