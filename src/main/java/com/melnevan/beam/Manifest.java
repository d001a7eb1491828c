/*
 * Holds the app's C2D_MESSAGE permission name as a string constant that code can reference.
 */
package com.melnevan.beam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melnevan.beam.permission.C2D_MESSAGE";
    }
}
