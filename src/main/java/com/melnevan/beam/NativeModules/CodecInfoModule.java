/*
 * Picks a hardware-preferred H.264 ("video/avc") decoder and reports its limits to JavaScript.
 * selectVideoDecoder collects decoders that support the format and sorts them with
 * PreferFTLCapableComparator. queryCodecInfo caches the winner in a static field and resolves a
 * map of maximum width, height, bitrate and frame rate plus whether its name matches an
 * FTL-capable prefix. When no decoder qualifies, the promise is rejected and nothing is cached, so
 * the next call searches again.
 */
package com.melnevan.beam.NativeModules;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;
import android.util.Range;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CodecInfoModule extends ReactContextBaseJavaModule {
  private static final String TAG = CodecInfoModule.class.getSimpleName();

  public static final String VIDEO_FORMAT = "video/avc";

  // Specifically supported FTL codecs on android
  public static final String[] CODEC_PREFIX_FTL_CAPABLE = new String[] {
    "OMX.Exynos.",
    "OMX.Intel.",
    "OMX.qcom." };

  /**
   * Name prefixes that mark software decoders, which the comparator sorts last.
   */
  public static final String[] CODEC_PREFIX_SOFTWARE = new String[] {
    "OMX.google.",
    "c2.android." };

  private static final String CODEC_QUERY_ERROR_CODEC_NOT_FOUND = "CODEC_QUERY_ERROR_CODEC_NOT_FOUND";

  /**
   * Static, so every module instance in the process shares the one selection.
   */
  private static MediaCodecInfo decoderInfo = null;

  public CodecInfoModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void queryCodecInfo(Promise promise) {
    if (decoderInfo == null) {
      decoderInfo = selectVideoDecoder();
    }

    if (decoderInfo == null) {
      promise.reject(CODEC_QUERY_ERROR_CODEC_NOT_FOUND, "Decoder not found");
      return;
    }

    String name = decoderInfo.getName();
    boolean isFTLCodec = false;
    // A match on any listed prefix sets the flag; the same prefixes drive the sort order.
    for (String prefix : CODEC_PREFIX_FTL_CAPABLE) {
      if (name.startsWith(prefix)) {
        isFTLCodec = true;
      }
    }

    MediaCodecInfo.VideoCapabilities videoCapabilities =
      decoderInfo.getCapabilitiesForType(VIDEO_FORMAT).getVideoCapabilities();
    Range<Integer> videoWidthRange = videoCapabilities.getSupportedWidths();
    Range<Integer> videoHeightRange = videoCapabilities.getSupportedHeights();
    Range<Integer> videoBitrateRange = videoCapabilities.getBitrateRange();
    Range<Integer> videoFramerateRange = videoCapabilities.getSupportedFrameRates();

    Log.i(TAG, "queryCodecInfo - videoDecoder name:" + decoderInfo.getName()
      + " videoWidthRange:" + videoWidthRange
      + " videoHeightRange:" + videoHeightRange
      + " videoBitrateRange:" + videoBitrateRange
      + " isFTLCapable:" + isFTLCodec);

    WritableMap params = Arguments.createMap();
    // Only the upper bound of each range is reported; the minimums are discarded.
    params.putInt("maxWidth", videoWidthRange.getUpper());
    params.putInt("maxHeight", videoHeightRange.getUpper());
    params.putInt("maxBitrate", videoBitrateRange.getUpper());
    params.putInt("maxFramerate", videoFramerateRange.getUpper());
    params.putBoolean("isFTLCapable", isFTLCodec);

    promise.resolve(params);
  }

  private static MediaCodecInfo selectVideoDecoder() {
    List<MediaCodecInfo> codecInfos = new ArrayList<>();
    MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
    for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {
      if (codecInfo.isEncoder()) {
        continue;
      }
      List<String> codecTypes = Arrays.asList(codecInfo.getSupportedTypes());
      if (codecTypes.contains(VIDEO_FORMAT)) {
        codecInfos.add(codecInfo);
      }
    }
    Collections.sort(codecInfos, new PreferFTLCapableComparator());

    return codecInfos.isEmpty() ? null : codecInfos.get(0);
  }

  private static final class PreferFTLCapableComparator implements Comparator<MediaCodecInfo> {
    @Override
    public int compare(MediaCodecInfo lhs, MediaCodecInfo rhs) {
      // Scores are -1, 0 or 1, so the subtraction cannot overflow. Ascending order puts
      // FTL-capable codecs (-1) first, other hardware (0) next and software (1) last, and because
      // Collections.sort is stable, equal scores keep MediaCodecList's order.
      return scoreMediaCodecInfo(lhs) - scoreMediaCodecInfo(rhs);
    }

    /**
     * The software check runs second, so a name matching both lists scores 1. Example:
     * "OMX.qcom.video.decoder.avc" scores -1, "c2.android.avc.decoder" scores 1, and anything else
     * scores 0.
     */
    private static int scoreMediaCodecInfo(MediaCodecInfo info) {
      int score = 0;

      for (String prefix : CODEC_PREFIX_FTL_CAPABLE) {
        if (info.getName().startsWith(prefix)) {
          score = -1;
          break;
        }
      }

      for (String prefix : CODEC_PREFIX_SOFTWARE) {
        if (info.getName().startsWith(prefix)) {
          score = 1;
          break;
        }
      }
      return score;
    }
  }

  @Override
  public String getName() {
    return "CodecInfo";
  }
}
