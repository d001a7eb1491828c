/*
 * Registers the native "ChatBoxView" React Native view through a lazily created singleton manager.
 * Each ChatBox it creates gets a listener that forwards message and username taps to JavaScript as
 * bubbling events. JavaScript props either go to the view or change settings shared by the whole
 * manager. The manager keeps one ChatModel per view id and owns an in-memory bitmap cache. Images
 * download on background tasks and are cached when done, and callers get a placeholder or null
 * until then. A finished download that a view requested sends a MESSAGE notification to every chat
 * model so the views redraw.
 */
package com.melnevan.beam.NativeViews.chatbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.melnevan.beam.MainApplication;
import com.melnevan.beam.R;
import com.melnevan.beam.chat.ChatEmoticonsUtil;
import com.melnevan.beam.chat.ChatModel;
import com.melnevan.beam.chat.datatypes.ChatEvent;
import com.melnevan.beam.chat.datatypes.RNChatElement;
import com.melnevan.beam.chat.reduxdatatypes.IMessage;
import com.melnevan.beam.chat.reduxdatatypes.Level;
import com.melnevan.beam.chat.ui.ChatBox;
import com.melnevan.beam.utils.GsonUtil;
import com.melnevan.beam.utils.JavaUtil;
import com.melnevan.beam.utils.ReactNativeJsonUtils;
import com.melnevan.beam.utils.asynctask.AsyncResult;
import com.melnevan.beam.utils.asynctask.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBoxViewManager extends ViewGroupManager<ChatBox> {
    /**
     * Single shared instance, created on the first call to getInstance or getChatModelByView.
     */
    private static ChatBoxViewManager chatManager;

    private static final int DEFAULT_MAX_COUNT = 1000;

    private static final String CHAT_BOX_VIEW = "ChatBoxView";
    private static final String TAG = "ChatBoxViewManager";


    /**
     * Static map from view id to that view's model, filled lazily by getChatModelByView.
     */
    private static LinkedHashMap<Integer, ChatModel> chatModels = new LinkedHashMap<>();

    /**
     * Held on the singleton, so a value set through one view's prop applies to every chat box.
     */
    private int maxMessageCount = DEFAULT_MAX_COUNT;
    private String chatAttribution;
    /**
     * Cache keyed by image URL and sized in kilobytes, because sizeOf reports each bitmap in KB.
     */
    private LruCache<String, Bitmap> urlToImageMap;

    private ChatBoxViewManager() {
        super();
        chatAttribution = MainApplication.Resources.getString(R.string.chat_skill_attribution_gave);

        // Worked example: a 256 MB heap gives 262144 KB, and an eighth of that is a 32768 KB (32
        // MB) cache budget.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        urlToImageMap = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };

        // Starts the downloads of the fallback images, so that later placeholder lookups can hit
        // the cache.
        loadDefaultImages();
    }

    @NonNull
    public static ChatBoxViewManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatBoxViewManager();
        }
        return chatManager;
    }

    @Override
    protected ChatBox createViewInstance(ThemedReactContext reactContext) {
        ChatBox chatView = new ChatBox(reactContext);
        RNChatBoxEventListener eventListener = new RNChatBoxEventListener(reactContext, chatView);
        chatView.setChatMessageEventListener(eventListener);
        return chatView;
    }

    @Override
    public String getName() {
        return CHAT_BOX_VIEW;
    }

    /**
     * Building the manager first means the default images start preloading even if getInstance was
     * never called. An unknown view id gets a new empty model, which is stored and returned on
     * later lookups.
     */
    public static ChatModel getChatModelByView(int viewId) {
        if (chatManager == null) {
            chatManager = new ChatBoxViewManager();
        }

        ChatModel chatModel = chatModels.get(viewId);
        if (chatModel == null) {
            chatModel = new ChatModel();
            chatModels.put(viewId, chatModel);
        }
        return chatModel;
    }

    @ReactProp(name = "maxMessageCount")
    public void setMaxMessageCount(ChatBox chatBox, int maxMessageCount) {
        Log.i(TAG, "setMaxMessageCount: " + maxMessageCount);
        this.maxMessageCount = maxMessageCount;
    }

    @ReactProp(name = "rawBadgeURL")
    public void setRawBadgeURL(ChatBox chatBox, String rawBadgeURL) {
        Log.i(TAG, "setRawBadgeURL: " + rawBadgeURL);
        // The image is requested for the cache before the view receives the URL, so the badge may
        // already be cached when the view draws it.
        preloadImage(rawBadgeURL);
        chatBox.setBadgeURL(rawBadgeURL);
    }

    @ReactProp(name = "attributionLocString")
    public void setAttributionLocString(ChatBox chatBox, String attributionLocString) {
        Log.i(TAG, "setAttributionLocString: " + attributionLocString);
        // A null or empty string keeps the current attribution, which is the localized resource
        // string at first, and an equal string changes nothing.
        if (!TextUtils.isEmpty(attributionLocString) && (this.chatAttribution.compareTo(attributionLocString) != 0)) {
            chatAttribution = attributionLocString;
        }
    }

    @ReactProp(name = "levelJson")
    public void setLevelJson(ChatBox chatBox, String levelsJson) {
        Log.i(TAG, "setLevelJson: " + levelsJson);
        if (!TextUtils.isEmpty(levelsJson)) {
            Level levels[] = Level.deserializeList(levelsJson);
            // The levels are applied only when parsing yields a non-empty array, so bad or empty
            // JSON leaves the view's current levels in place.
            if (!JavaUtil.isNullOrEmpty(levels)) {
                chatBox.setLevels(levels);
            }
        }
    }

    @ReactProp(name = "shouldShowChannelProgression")
    public void setShowChannelProgression(ChatBox chatBox, boolean shouldShowChannelProgression) {
        Log.i(TAG, "shouldShowChannelProgression:" + shouldShowChannelProgression);
        chatBox.setShouldShowChannelProgression(shouldShowChannelProgression);
    }

    @ReactProp(name = "shouldHideAvatar")
    public void setHideAvatar(ChatBox chatBox, boolean hideAvatar) {
        Log.i(TAG, "shouldHideAvatar:" + hideAvatar);
        chatBox.setShouldHideAvatar(hideAvatar);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Registers both events as bubbling, under the same name as the JavaScript prop that
        // receives them.
        return MapBuilder.<String, Object>builder()
                .put("onMessageSelected", MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onMessageSelected"))
                ).put("onUserSelected", MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onUserSelected"))
                ).build();
    }

    public int getMaxMessageCount() {
        return maxMessageCount;
    }

    public String getSkillAttributionLocString() {
        return chatAttribution;
    }

    /**
     * An empty URL goes straight to the placeholder. On a cache miss, a download starts and the
     * cached placeholder is returned for now. Either path can return null if the placeholder
     * itself is not cached yet.
     */
    @Nullable
    public Bitmap getImage(@Nullable String imageUrl, String placeHolderImageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return urlToImageMap.get(placeHolderImageUrl);
        }

        Bitmap bitmap = urlToImageMap.get(imageUrl);
        if (bitmap == null) {
            new LoadImageAsyncTask(imageUrl, this::onImageLoadedAndUpdateView).execute();
            bitmap = urlToImageMap.get(placeHolderImageUrl);
        }

        return bitmap;
    }

    /**
     * Returns null while the emoticon sheet downloads; once it is cached, the emote is cropped out
     * of it at scale 1.
     */
    public Bitmap getEmoticonBitmap(RNChatElement.Emoticon emoticon) {
        Bitmap bitmap = urlToImageMap.get(emoticon.url);
        if (bitmap == null) {
            new LoadImageAsyncTask(emoticon.url, this::onImageLoadedAndUpdateView).execute();
            return null;
        }
        return ChatEmoticonsUtil.cropEmote(bitmap, emoticon, 1f);
    }

    private void loadDefaultImages() {
        preloadImage("https://mixer.com/_latest/assets/images/main/avatars/default.png");
        preloadImage("https://mixer.com/_latest/assets/images/channel/default-thumbnail.jpg");
        preloadImage("https://mixer.com/_latest/assets/images/channel/chat/subscriber-badge-fallback.png");
    }

    /**
     * Skips URLs already cached, and no view refresh follows because this is only a warm-up.
     */
    private void preloadImage(String url) {
        // A null URL, as when JavaScript clears the badge, has nothing to load.
        if (url != null && urlToImageMap.get(url) == null) {
            new LoadImageAsyncTask(url, this::onImageLoaded).execute();
        }
    }

    private void onImageLoaded(String imageUrl, Bitmap bitmap) {
        // A failed download is not cached, so a later request for the same URL tries again.
        if (bitmap != null) {
            urlToImageMap.put(imageUrl, bitmap);
        }
    }

    private void onImageLoadedAndUpdateView(String imageUrl, Bitmap bitmap) {
        onImageLoaded(imageUrl, bitmap);
        // Each model gets its own posted task, and the lambda captures that iteration's model.
        for (ChatModel chatModel : chatModels.values()) {
            ThreadManager.UIThreadPost(() -> {
                chatModel.notifyObservers(new AsyncResult<>(ChatEvent.MESSAGE, chatModel, null));
            });
        }
    }

    /**
     * Sends taps to JavaScript as events aimed at the chat view's React tag, which is taken from
     * chatView.getId().
     */
    public static class RNChatBoxEventListener implements ChatBox.MessageEventListener {
        ReactContext reactContext;
        View chatView;

        RNChatBoxEventListener(ReactContext reactContext, View chatView) {
            this.reactContext = reactContext;
            this.chatView = chatView;
        }

        @Override
        public void onMessagePressed(IMessage message) {
            WritableMap writeableMap = null;
            // If the message cannot be turned into a JSON object, the error is logged and the
            // event is still sent, with a null payload.
            try {
                JSONObject chat = new JSONObject(GsonUtil.toJsonString(message));
                writeableMap = ReactNativeJsonUtils.convertJsonToMap(chat);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(chatView.getId(), "onMessageSelected", writeableMap);
        }

        @Override
        public void onUsernamePressed(String username, int userId) {
            WritableMap writeableMap = Arguments.createMap();
            writeableMap.putString("username", username);
            writeableMap.putInt("userId", userId);

            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(chatView.getId(), "onUserSelected", writeableMap);
        }
    }

    /**
     * Receives the URL and the decoded bitmap, or null, on the main thread once a
     * LoadImageAsyncTask finishes.
     */
    interface IImageLoadedHandler {
        void imageLoaded(String imageUrl, Bitmap bitmap);
    }

    /**
     * Downloads one URL per task. The download runs on a background thread, and the handler is
     * called from onPostExecute on the UI thread.
     */
    public static class LoadImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private String imageUrl;
        private IImageLoadedHandler postExecuteHandler;

        LoadImageAsyncTask(String imageUrl, IImageLoadedHandler handler) {
            this.imageUrl = imageUrl;
            this.postExecuteHandler = handler;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (postExecuteHandler != null) {
                postExecuteHandler.imageLoaded(imageUrl, result);
            }
        }
    }
}
