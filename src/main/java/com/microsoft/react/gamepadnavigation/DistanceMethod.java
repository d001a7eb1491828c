/*
 * Eight ranking rules, each naming which position counts as better; no behavior here.
 */
package com.microsoft.react.gamepadnavigation;

public enum DistanceMethod {
    NearPlumbLineIsBetter,
    NearHorizonIsBetter,
    NearTargetLeftIsBetter,
    NearTargetTopIsBetter,
    TopIsBetter,
    BottomIsBetter,
    LeftIsBetter,
    RightIsBetter,
}
