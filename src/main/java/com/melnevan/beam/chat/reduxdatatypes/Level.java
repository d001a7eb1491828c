/*
 * Immutable level description with a level number, a color and its complement, a gradient flag, a
 * minimum XP and an assets URL. It is built from JSON through GsonUtil, either singly or as an
 * array.
 */
package com.melnevan.beam.chat.reduxdatatypes;

import com.melnevan.beam.utils.GsonUtil;

public class Level {

    public final int level;
    public final boolean gradient;
    public final String color;
    public final String complement;
    public final int minXp;
    public final String assetsUrl;

    public Level(int level, boolean gradient, String color, String complement, int minXp, String assetsUrl) {
        this.level = level;
        this.gradient = gradient;
        this.color = color;
        this.complement = complement;
        this.minXp = minXp;
        this.assetsUrl = assetsUrl;
    }

    @Override
    public String toString() {
        // Quotes the string fields, so an empty color shows as '' and a null one as 'null'.
        return "Level{" +
                "level=" + level +
                ", gradient=" + gradient +
                ", color='" + color + '\'' +
                ", complement='" + complement + '\'' +
                ", minXp=" + minXp +
                ", assetsUrl='" + assetsUrl + '\'' +
                '}';
    }

    public static Level[] deserializeList(String json) {
        // Asks GsonUtil for a Level[], so the JSON is expected to be an array of level objects.
        return GsonUtil.deserializeJson(json, Level[].class);
    }

    public static Level deserialize(String json) {
        return GsonUtil.deserializeJson(json, Level.class);
    }
}
