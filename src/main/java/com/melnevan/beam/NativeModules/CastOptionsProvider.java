/*
 * Supplies the Google Cast framework with its options, setting only the receiver application that
 * cast sessions launch.
 */
package com.melnevan.beam.NativeModules;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.reactnative.googlecast.GoogleCastOptionsProvider;

public class CastOptionsProvider extends GoogleCastOptionsProvider {
  @Override
  public CastOptions getCastOptions(Context context) {
    return new CastOptions.Builder().setReceiverApplicationId("00000000").build();
  }
}
