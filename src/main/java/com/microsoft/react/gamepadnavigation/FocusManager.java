/*
 * Turns gamepad input into focus movement and scrolling across a tree of views, with one shared
 * instance holding all focus state. Key and motion events enter through handleKeyEvent and
 * handleGenericMotionEvent. Buttons become emitted events or clicks, hat and stick positions
 * become navigate calls, and trigger pulls become scrolls. navigate searches outward from the
 * focused view: first through scrollable ancestors on the same axis, then the view's own
 * FocusContainer, then the current container, then containers named as related. The three Timers
 * post their delayed work to the main looper, so delayed focus changes run on the UI thread.
 */
package com.microsoft.react.gamepadnavigation;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.react.views.picker.ReactPicker;
import com.facebook.react.views.scroll.ReactHorizontalScrollView;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.viewpager.ReactViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A singleton class that is responsible for managing the focus state of
 * interactable elements and doing the search for the next focus position.
 */
public class FocusManager {
    /**
     * Created on the first getInstance call; the handlers also reach state through getInstance, so
     * all callers share one focus state.
     */
    private static FocusManager INSTANCE;

    // Active focus containers on the page based on necessary attributes
    private Map<String, FocusContainer> focusContainerMap = new HashMap<String, FocusContainer>();

    // Focused components
    private FocusContainer containerWithFocusedChildren;
    /**
     * The container that focus searches are scoped to; while it is null, navigate does nothing.
     */
    private FocusContainer currentFocusContainer;
    /**
     * Set by focusInteractable and initAutoFocus after the previous view is blurred, and cleared
     * by blurCurrentFocus.
     */
    public GamepadInteractable currentFocusGamepadInteractableView;

    /**
     * Starts true, so takeFocus does not restore a remembered view until touch mode is left.
     */
    private boolean inTouchMode = true;
    private boolean enableControllerNavigation = true;
    /**
     * Each Timer is cancelled and replaced rather than reused, because a cancelled java.util.Timer
     * cannot schedule again; this leaves at most one pending task per purpose.
     */
    private Timer joystickTimer = new Timer();
    private Timer scrollTimer = new Timer();
    private Timer triggerTimer = new Timer();
    /**
     * The stick direction that joystickTimer is repeating; null while the stick rests inside the
     * 0.7 dead zone.
     */
    private FocusDirection currentJoystickMovement;
    /**
     * Hat direction from the previous motion event, kept so that a held hat moves focus only once.
     */
    private FocusDirection currentHatDirection;
    /**
     * Direction of the last trigger scroll, used 500 ms later to bring focus back into view.
     */
    private FocusDirection lastFocusDirection = FocusDirection.Up;
    /**
     * Trigger hysteresis flags: a trigger fires once when it rises above 0.25 and is re-armed only
     * after it falls below 0.2.
     */
    private boolean leftTriggerIncreasing = true;
    private boolean rightTriggerIncreasing = true;
    /**
     * Set on a bumper's DOWN and cleared on its UP, so each press emits one event.
     */
    private boolean leftBumperDown = false;
    private boolean rightBumperDown = false;
    /**
     * Scrollable found on the first trigger pull, reused for further pulls until the trigger timer
     * clears it.
     */
    private GamepadScrollable currentGamepadScrollable;

    private FocusManager() {}

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static FocusManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FocusManager();
        }
        return INSTANCE;
    }

    /**
     * Containers are keyed by name for navigateToRelated. Passing the previous name removes that
     * entry before the container is stored under getName(), so a renamed container no longer
     * answers to its old name, and a name registered twice keeps only the later container.
     */
    public void registerFocusContainer(FocusContainer container, String oldName) {
        if (oldName != null) {
            this.focusContainerMap.remove(oldName);
        }
        this.focusContainerMap.put(container.getName(), container);
    }

    // Called after root container is initialized
    public void initializeGlobalFocusListener(View view) {
        // Native focus that lands on a pager or scroll view is refused: the view is made
        // unfocusable and its focus is cleared, so later focus changes pass it by.
        view.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            if ((newFocus != null) && (newFocus instanceof ReactViewPager || newFocus instanceof ReactHorizontalScrollView || newFocus instanceof ReactScrollView)) {
                newFocus.setFocusable(false);
                newFocus.clearFocus();
                takeFocus(this.currentFocusContainer);
            }
        });
    }


    /**
     * Consumes every motion event from a gamepad or D-pad source while navigation is enabled;
     * otherwise it returns false so the platform handles the event.
     */
    public boolean handleGenericMotionEvent(MotionEvent event) {
        if (!this.enableControllerNavigation) {
            return false;
        }
        InputDevice device = event.getDevice();
        if (device == null) {
            return false;
        }

        if (((device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) || ((device.getSources() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) {
            GamepadInteractable currentView = FocusManager.getInstance().currentFocusGamepadInteractableView;
            float xaxis = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float yaxis = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
            FocusDirection direction = null;
            // Hat axes are matched exactly at -1 and 1, and X is tested first, so a diagonal such
            // as x=1, y=-1 counts as Right.
            if (Float.compare(xaxis, -1.0f) == 0) {
                direction = FocusDirection.Left;
            } else if (Float.compare(xaxis, 1.0f) == 0) {
                direction = FocusDirection.Right;
            } else if (Float.compare(yaxis, -1.0f) == 0) {
                direction = FocusDirection.Up;
            } else if (Float.compare(yaxis, 1.0f) == 0) {
                direction = FocusDirection.Down;
            }
            if (direction != null) {
                // A hat held in one direction moves focus once, however many events the other
                // axes send meanwhile.
                if (direction != this.currentHatDirection) {
                    getInstance().navigate(currentView, direction);
                }
            } else {
                float x = event.getAxisValue(MotionEvent.AXIS_X);
                float y = event.getAxisValue(MotionEvent.AXIS_Y);
                // Handle joystick movements
                if ((Math.abs(x) > 0.7f) || (Math.abs(y) > 0.7f)) {
                    handleJoystickMovement(Math.abs(y) >= Math.abs(x) ? (y < 0 ? FocusDirection.Up : FocusDirection.Down)
                        : (x < 0 ? FocusDirection.Left : FocusDirection.Right));
                } else {
                    this.joystickTimer.cancel();
                    this.currentJoystickMovement = null;
                }
            }
            // Stored even when null, so after the hat is released the next press in the same
            // direction moves focus again.
            this.currentHatDirection = direction;
            // DPad not highjacked, get left and right trigger values (23 = L2, 24 = R2)
            float leftTrigger = event.getAxisValue(GamepadInput.getInverseAnalogMapping(device, GamepadInput.LEFT_TRIGGER));
            float rightTrigger = event.getAxisValue(GamepadInput.getInverseAnalogMapping(device, GamepadInput.RIGHT_TRIGGER));
            handleTriggerInput(leftTrigger, rightTrigger);
            return true;
        }

        return false;
    }

    // Handle keypad generic events, return true if event is consumed
  public boolean handleKeyEvent(KeyEvent event, Activity activity) {
        // Only gamepad or joystick sources are handled; any other key event returns false and
        // falls through to default handling.
        if (((event.getSource() & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) && ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)) {
            return false;
        }
        // Auto-repeated and multiple-key events are ignored, so holding a button acts once per
        // press.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE || event.getRepeatCount() > 0) {
            return false;
        }
        if (!this.enableControllerNavigation) {
            return false;
        }
        InputDevice device = event.getDevice();
        if (device == null) {
            return false;
        }
        // A result of -1 means the key has no gamepad mapping, so the event is left unconsumed.
        int button = GamepadInput.getButtonMapping(device, event.getKeyCode());
        if (button == -1) {
            return false;
        }

        // If A button (12) is released, click the button or submit picker
        if (button == GamepadInput.A && event.getAction() == KeyEvent.ACTION_UP) {
            GamepadInteractable currentButton = FocusManager.getInstance().currentFocusGamepadInteractableView;
            // When the focused wrapper's only child is a ReactPicker, the picker takes focus,
            // receives a synthetic Enter press and release, and then hands focus back to the
            // wrapper. Any other focused view gets sendPress. A is consumed even when nothing is
            // focused.
            if (currentButton != null && currentButton.getChildCount() == 1 && currentButton.getChildAt(0) instanceof ReactPicker) {
                ReactPicker picker = (ReactPicker)currentButton.getChildAt(0);
                picker.requestFocus();
                picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                currentButton.requestFocus();
                return true;
            }
            else if (currentButton != null) {
                currentButton.sendPress();
            }
            return true;
        }

        // If B button (13) is released, then send back action
        if (button == GamepadInput.B) {
            // Both DOWN and UP are consumed, but the back event is emitted only on UP.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ButtonModule.emitEventWithName(activity, ButtonModule.HARDWARE_BACK_PRESS);
            }
            return true;
        }

        // If bumper button (8 = L1, 9 = R1) is pressed, emit bumper button event
        if (button == GamepadInput.LEFT_SHOULDER || button == GamepadInput.RIGHT_SHOULDER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (button == GamepadInput.LEFT_SHOULDER && !this.leftBumperDown) {
                    ButtonModule.emitEventWithName(activity, ButtonModule.LEFT_BUMPER_EVENT);
                    this.leftBumperDown = true;
                } else if (button == GamepadInput.RIGHT_SHOULDER && !this.rightBumperDown) {
                    ButtonModule.emitEventWithName(activity, ButtonModule.RIGHT_BUMPER_EVENT);
                    this.rightBumperDown = true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // A release re-arms the bumper without emitting anything.
                if (button == GamepadInput.LEFT_SHOULDER) {
                    this.leftBumperDown = false;
                } else if (button == GamepadInput.RIGHT_SHOULDER) {
                    this.rightBumperDown = false;
                }
            }
            return true;
        }

        // If L2 (23) or R2 (24) buttons pressed, try to scroll the current scrollable
        if (button == GamepadInput.LEFT_TRIGGER || button == GamepadInput.RIGHT_TRIGGER) {
            // A digital trigger key becomes 1.0 on DOWN and 0.0 on UP, so it passes through the
            // same hysteresis as the analog axis. The other trigger is reported as 0.0, which
            // re-arms it. The event is still returned unconsumed.
            float l2 = button == GamepadInput.LEFT_TRIGGER && event.getAction() == KeyEvent.ACTION_DOWN ? 1.0f : 0.0f;
            float r2 = button == GamepadInput.RIGHT_TRIGGER && event.getAction() == KeyEvent.ACTION_DOWN ? 1.0f : 0.0f;
            handleTriggerInput(l2, r2);
        }
        return false;
    }

    // Handle trigger increase and decrease
    private void handleTriggerInput(float l2, float r2) {
        // Works from the focused view; with nothing focused, getParentGamepadScrollable returns
        // null and no scroll happens.
        GamepadInteractable currentView = FocusManager.getInstance().currentFocusGamepadInteractableView;
        boolean scrolled = false;
        // Handle left trigger
        if (this.leftTriggerIncreasing) {
            // Example: readings of 0.3, 0.22, 0.1, 0.3 scroll on the first, are ignored on the
            // second, re-arm on the third and scroll again on the fourth. If there is no
            // scrollable ancestor the flag stays set, so every reading above 0.25 searches again.
            if (l2 > 0.25f) {
                if (this.currentGamepadScrollable == null) {
                    this.currentGamepadScrollable = getParentGamepadScrollable(currentView);
                }
                if (this.currentGamepadScrollable != null) {
                    scrolled = true;
                    this.currentGamepadScrollable.onLeftTrigger();
                    // Records which way the content moved so the later navigate searches the same
                    // way: Left or Up for the left trigger, Right or Down for the right one.
                    this.lastFocusDirection = this.currentGamepadScrollable.isHorizontal() ? FocusDirection.Left : FocusDirection.Up;
                    this.leftTriggerIncreasing = false;
                }
            }
        } else if (l2 < 0.2f) {
            this.leftTriggerIncreasing = true;
        }
        // Handle right trigger
        if (this.rightTriggerIncreasing) {
            if (r2 > 0.25f) {
                if (this.currentGamepadScrollable == null) {
                    this.currentGamepadScrollable = getParentGamepadScrollable(currentView);
                }
                if (this.currentGamepadScrollable != null) {
                    scrolled = true;
                    this.currentGamepadScrollable.onRightTrigger();
                    this.lastFocusDirection = this.currentGamepadScrollable.isHorizontal() ? FocusDirection.Right : FocusDirection.Down;
                    this.rightTriggerIncreasing = false;
                }
            }
        } else if (r2 < 0.2f) {
            this.rightTriggerIncreasing = true;
        }

        // Each scroll restarts a single 500 ms timer, so a burst of pulls leads to one check after
        // the last pull.
        if (scrolled) {
            this.triggerTimer.cancel();
            this.triggerTimer = new Timer();
            this.triggerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Focus state belongs to the UI thread, so the check runs there.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        GamepadInteractable currentView = FocusManager.getInstance().currentFocusGamepadInteractableView;
                        // If FocusFinder.isViewOnParentContainer reports false for the focused
                        // view, focus moves in lastFocusDirection with sendEvents false, which
                        // skips positionFocusedView. The cached scrollable is dropped either way,
                        // so the next pull looks it up again from the new focus.
                        if (!FocusFinder.isViewOnParentContainer(currentView)) {
                            FocusManager.getInstance().navigate(currentView, lastFocusDirection, false);
                        }
                        currentGamepadScrollable = null;
                    });
                }
            }, 500);
        }
    }

    // Focuses view container
    public void takeFocus(FocusContainer container) {
        // Passing the current container does nothing. Switching containers blurs the focused view
        // and any related container that held focus, and passing null leaves nothing focused.
        // Outside touch mode, the new container's remembered view is focused with events, which
        // can scroll it into view.
        if (this.currentFocusContainer == container) {
            return;
        }
        this.blurCurrentFocus();
        this.currentFocusContainer = container;
        if (this.containerWithFocusedChildren != null) {
            this.containerWithFocusedChildren.sendOnBlur();
            this.containerWithFocusedChildren = null;
        }
        // If not in touch mode, give focus back to last focused view 
        if (!this.inTouchMode && this.currentFocusContainer != null) {
            GamepadInteractable lastFocusedView = this.currentFocusContainer.getLastFocusedView();
            if (lastFocusedView != null) {
                this.focusInteractable(lastFocusedView, true);
            }
        }
    }

    public void setInTouchMode(boolean inTouchMode) {
        if (this.inTouchMode == inTouchMode) {
            return;
        }
        this.inTouchMode = inTouchMode;
        // Entering touch mode drops the focused view and the related container's focus, so no
        // gamepad focus is shown. Setting the mode that is already current does nothing.
        if (inTouchMode) {
            this.blurCurrentFocus();
            if (this.containerWithFocusedChildren != null) {
                this.containerWithFocusedChildren.sendOnBlur();
                this.containerWithFocusedChildren = null;
            }
        } else if (this.currentFocusContainer != null && this.currentFocusContainer.getLastFocusedView() != null) {
            // Leaving touch mode gives focus back to the focused container's remembered view.
            this.focusInteractable(this.currentFocusContainer.getLastFocusedView(), true);
        }
    }

    public boolean getInTouchMode() {
        return this.inTouchMode;
    }

    /**
     * Disabling makes both input handlers return false at once, leaving events to the platform; it
     * does not clear the current focus.
     */
    public void setEnableControllerNavigation(boolean enable) {
        this.enableControllerNavigation = enable;
    }

    // Navigate using controller
    public void navigate(GamepadInteractable currentElement, FocusDirection direction) {
        // Sends events by default, so the newly focused view is scrolled into view.
        this.navigate(currentElement, direction, true);
    }

    public void navigate(GamepadInteractable currentElement, FocusDirection direction, boolean sendEvents) {
        if (this.currentFocusContainer == null) {
            return;
        }
        List<GamepadInteractable> views = this.currentFocusContainer.getFocusableChildren();
        FocusContainer currentContainer = this.getFocusContainerFromChild(currentElement);

        // An element outside every FocusContainer counts as no element: the search starts from
        // null in the current container and falls back to related containers only when that search
        // finds nothing.
        if (currentElement == null || currentContainer == null) {
            // If current element does not exist, return first element
            GamepadInteractable startingElement = FocusFinder.search(null, direction, views, false);
            if (startingElement != null) {
                this.focusInteractable(startingElement, sendEvents);
            } else {
                this.navigateToRelated(currentElement, direction, sendEvents);
            }
            return;
        }

        GamepadScrollable currentScrollView = this.getParentGamepadScrollable(currentElement);
        // Walks scrollable ancestors from the nearest outward and searches only those whose axis
        // matches the direction. For example, Down inside a vertical list searches its items and
        // then scrolls it if none qualify, while Left inside a vertical list skips straight to the
        // next ancestor.
        while (currentScrollView != null) {
            // If direction and scrollable parent are the same axis, search inside the scrollable container
            if ((direction == FocusDirection.Up || direction == FocusDirection.Down) && !currentScrollView.isHorizontal() || (direction == FocusDirection.Left || direction == FocusDirection.Right) && currentScrollView.isHorizontal()) {
                List<GamepadInteractable> interactableChildren = getInteractableChildren(currentScrollView);
                GamepadInteractable closestChild = FocusFinder.search(currentElement, direction, interactableChildren, false);
                if (closestChild != null) {
                    this.focusInteractable(closestChild, sendEvents);
                    return;
                }

                // A successful scroll ends the move here, and focusAfterScroll picks the new view
                // once the content has shifted. At the end of the content this returns false and
                // the walk continues outward.
                boolean scrolled = this.attemptToScroll(currentScrollView, direction);
                if (scrolled) {
                    return;
                }
            }
            currentScrollView = this.getParentGamepadScrollable(currentScrollView);
        }

        // Next come the siblings in the element's own container.
        GamepadInteractable newView = FocusFinder.search(currentElement, direction, currentContainer.getFocusableChildren(), false);
        if (newView != null) {
            this.focusInteractable(newView, sendEvents);
            return;
        }

        // Look at views in the current focused container that has children with focused elements
        if (this.currentFocusContainer != currentContainer) {
            newView = FocusFinder.search(currentElement, direction, this.currentFocusContainer.getFocusableChildren(), false);
            if (newView != null) {
                if (this.containerWithFocusedChildren != null && this.containerWithFocusedChildren != this.currentFocusContainer) {
                    this.containerWithFocusedChildren.sendOnBlur();
                    this.containerWithFocusedChildren = null;
                }
                this.focusInteractable(newView, sendEvents);
                return;
            }
        }

        // Search related group focusContainerMap

        this.navigateToRelated(currentElement, direction, sendEvents);
    }
    
    /**
     * getAllChildren lists the scrollable, any scroll views inside it and their descendants, so
     * this keeps the interactables found under each ReactScrollView or ReactHorizontalScrollView.
     */
    private List<GamepadInteractable> getInteractableChildren(GamepadScrollable scrollable) {
        List<GamepadInteractable> returnViews = new ArrayList<GamepadInteractable>();
        for (View child : getAllChildren(scrollable)) {
            if (child instanceof ReactHorizontalScrollView || child instanceof ReactScrollView) {
                for (View child2 : getAllChildren(child)) {
                    if (child2 instanceof GamepadInteractable) {
                        returnViews.add((GamepadInteractable)child2);
                    }
                }
            }
        }
        return returnViews;
    }

    /**
     * Pools the focusable children of every container named in the current container's related
     * list, skips names that are not registered, and searches them as one set. A hit marks its
     * container as containerWithFocusedChildren and sends it onFocus, while currentFocusContainer
     * stays the same. Relies on navigate having already checked currentFocusContainer for null.
     */
    private void navigateToRelated(GamepadInteractable element, FocusDirection focusDirection, boolean sendEvents) {
        // Search related group focusContainerMap
        List<String> relatedRefs = this.currentFocusContainer.getRelated();
        if (relatedRefs != null) {
            List<GamepadInteractable> relatedViews = new ArrayList<GamepadInteractable>();
            for (String relatedRef : relatedRefs) {
                FocusContainer relatedContainer = this.focusContainerMap.get(relatedRef);
                if (relatedContainer != null) {
                    relatedViews.addAll(relatedContainer.getFocusableChildren());
                }
            }
            GamepadInteractable newRelatedView = FocusFinder.search(element, focusDirection, relatedViews, false);
            if (newRelatedView != null) {
                this.containerWithFocusedChildren = this.getFocusContainerFromChild(newRelatedView);
                if (this.containerWithFocusedChildren != null) {
                    this.containerWithFocusedChildren.sendOnFocus();
                }
                this.focusInteractable(newRelatedView, sendEvents);
            }
        }
    }

    /**
     * Repeating the direction already running keeps the current repeat; a new direction cancels it
     * and starts over. The task fires at once and then every 200 ms, posting each step to the main
     * looper, so a stick held right steps right about five times a second.
     */
    private void handleJoystickMovement(FocusDirection direction) {
        if (this.currentJoystickMovement != null && direction == this.currentJoystickMovement) {
            return;
        }

        this.joystickTimer.cancel();
        this.currentJoystickMovement = direction;
        this.joystickTimer = new Timer();
        this.joystickTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    GamepadInteractable currentView = FocusManager.getInstance().currentFocusGamepadInteractableView;
                    FocusManager.getInstance().navigate(currentView, direction);
                });
            }
        }, 0, 200);
    }

    // Present native focus state on interactable item
    public void focusInteractable(GamepadInteractable view, boolean sendEvents) {
        // Focusing the view that is already current does nothing; the view must be non-null.
        if (view == this.currentFocusGamepadInteractableView) {
            return;
        }

        this.blurCurrentFocus();
        view.focusView();

        // Only views inside the current container become its remembered view, so focus that lands
        // in a related container does not overwrite it. sendEvents decides whether
        // positionFocusedView scrolls the new view onto the screen.
        FocusContainer parent = getFocusContainerFromChild(view);
        if (parent == this.currentFocusContainer) {
            this.currentFocusContainer.setLastFocusedView(view);
        }
        this.currentFocusGamepadInteractableView = view;
        if (sendEvents) {
            this.positionFocusedView();
        }
    }

    /**
     * Records view as its container's remembered view, so the container focuses it when focus
     * arrives later. The view is focused and scrolled at once only when its container is the
     * related one now holding focus; it then also becomes currentFocusContainer's remembered view,
     * which requires currentFocusContainer to be non-null.
     */
    public void initAutoFocus(GamepadInteractable view) {
        FocusContainer container = this.getFocusContainerFromChild(view);
        if (container == null) {
            return;
        }
        container.setLastFocusedView(view);
        if (container == this.containerWithFocusedChildren) {
            this.blurCurrentFocus();
            view.focusView();
            this.currentFocusGamepadInteractableView = view;
            this.currentFocusContainer.setLastFocusedView(view);
            this.positionFocusedView();
        }
    }

    /**
     * Scrolls only a ReactScrollView ancestor, and only vertically. Position and size are divided
     * by density and compared with the full screen height, and a view taller than the screen is
     * left alone. Example at density 2 on a 2000 px screen: a 200 px view at y=1900 gives top 950,
     * height 100 and bottom 1050 against 1000, so the list scrolls 50 units, or 100 px, down. A
     * view at y=-100 gives top -50 and scrolls 100 px up.
     */
    private void positionFocusedView() {
        ReactScrollView rsv = this.getScrollViewParent(currentFocusGamepadInteractableView);
        if (rsv == null) {
            return;
        }
        // Position content if it is above or below the screen by calling scrollview
        float pixelDensity = Resources.getSystem().getDisplayMetrics().density;

        int[] location = new int[2];
        currentFocusGamepadInteractableView.getLocationOnScreen(location);
        int internalLeft = location[0];
        internalLeft = Math.round(internalLeft / pixelDensity);

        int internalTop = Math.round(location[1] / pixelDensity);
        int internalWidth = currentFocusGamepadInteractableView.getWidth();
        internalWidth = Math.round(internalWidth / pixelDensity);

        int internalHeight = currentFocusGamepadInteractableView.getHeight();
        internalHeight = Math.round(internalHeight / pixelDensity);

        int bottomBound = internalTop + internalHeight;

        // note: use full heightPixels here even though translucent status bar may be on
        int internalHeightView = (int)((float) Resources.getSystem().getDisplayMetrics().heightPixels / pixelDensity);
        int internalWidthView = (int) Resources.getSystem().getDisplayMetrics().widthPixels;

        // don't try to fit something larger than the viewport
        if (internalHeight < internalHeightView)
        {
            Handler handler = new Handler(Looper.getMainLooper()); // must process on UI thread (or there will be a RuntimeException thrown)

            if (bottomBound > internalHeightView) {
                int yDistanceToScroll = (int)((bottomBound - internalHeightView) * Resources.getSystem().getDisplayMetrics().density);
                handler.post(() -> rsv.smoothScrollBy(0, yDistanceToScroll));
            } else if (internalTop < 0) {
                handler.post(() -> rsv.smoothScrollBy(0, (int)(internalTop * Resources.getSystem().getDisplayMetrics().density)));
            }
        }
    }

    /**
     * Scans the scrollable and its descendants in order and acts on the first scroll view whose
     * axis matches the direction. It drives the scrollable through onLeftTrigger for Left or Up
     * and onRightTrigger for Right or Down. Example: a view 400 wide at scrollX 600 over content
     * 1000 wide gives 400+600 >= 1000, so Right returns false and navigate looks further out.
     */
    private boolean attemptToScroll(GamepadScrollable scrollable, FocusDirection direction) {
        if (scrollable == null) {
            return false;
        }
        List<View> children = this.getAllChildren(scrollable);
        for (View child : children) {
            if (child instanceof ReactHorizontalScrollView) {
                ReactHorizontalScrollView hsv = (ReactHorizontalScrollView)child;
                int scrollWidth = hsv.getChildAt(0).getWidth();
                if (direction == FocusDirection.Right && hsv.getWidth() + hsv.getScrollX() >= scrollWidth) {
                    return false;
                }
                if (direction == FocusDirection.Left && hsv.getScrollX() <= 0) {
                    return false;
                }
                if (direction == FocusDirection.Left) {
                    scrollable.onLeftTrigger();
                    this.focusAfterScroll(direction);
                    return true;
                }
                if (direction == FocusDirection.Right) {
                    scrollable.onRightTrigger();
                    this.focusAfterScroll(direction);
                    return true;
                }
            }
            else if (child instanceof ReactScrollView) {
                ReactScrollView rsv = (ReactScrollView)child;
                int scrollHeight = rsv.getChildAt(0).getHeight();
                if (direction == FocusDirection.Down && rsv.getHeight() + rsv.getScrollY() >= scrollHeight) {
                    return false;
                }
                if (direction == FocusDirection.Up && rsv.getScrollY() <= 0) {
                    return false;
                }
                if (direction == FocusDirection.Up) {
                    scrollable.onLeftTrigger();
                    this.focusAfterScroll(direction);
                    return true;
                }
                if (direction == FocusDirection.Down) {
                    scrollable.onRightTrigger();
                    this.focusAfterScroll(direction);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 75 ms after a scroll, the main looper searches the current container from the focused view
     * in the scroll direction and focuses the result with sendEvents false. Restarting the timer
     * means rapid scrolls lead to only one search.
     */
    private void focusAfterScroll(FocusDirection direction) {
        this.scrollTimer.cancel();
        this.scrollTimer = new Timer();
        this.scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    List<GamepadInteractable> views = currentFocusContainer.getFocusableChildren();
                    if (views == null) {
                        return;
                    }
                    GamepadInteractable newView = FocusFinder.search(currentFocusGamepadInteractableView, direction, views, true);
                    if (newView != null) {
                        focusInteractable(newView, false);
                    }
                });
            }
        }, 75);
    }

    /**
     * Does nothing when no view is focused; containers and their remembered views are left
     * untouched.
     */
    public void blurCurrentFocus() {
        if (this.currentFocusGamepadInteractableView != null) {
            this.currentFocusGamepadInteractableView.blurView();
            this.currentFocusGamepadInteractableView = null;
        }
    }

    // Private helpers
    private ReactScrollView getScrollViewParent(GamepadInteractable child) {
        // Finds the nearest ReactScrollView ancestor, ignoring horizontal ones, for
        // positionFocusedView's vertical adjustment.
        if (child == null) {
            return null;
        }
        ViewParent parent = child.getParent();

        while (parent != null) {
            if (parent instanceof ReactScrollView) {
                return (ReactScrollView)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * The search starts from the parent and never returns the child itself, so passing the result
     * to the other overload climbs one scrollable at a time, as navigate's loop does.
     */
    public GamepadScrollable getParentGamepadScrollable(GamepadInteractable child) {
        if (child == null) {
            return null;
        }
        ViewParent parent = child.getParent();

        while (parent != null) {
            if (parent instanceof GamepadScrollable) {
                return (GamepadScrollable)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
    /**
     * The same walk from a scrollable, returning the next scrollable further out.
     */
    public GamepadScrollable getParentGamepadScrollable(GamepadScrollable child) {
        if (child == null) {
            return null;
        }
        ViewParent parent = child.getParent();

        while (parent != null) {
            if (parent instanceof GamepadScrollable) {
                return (GamepadScrollable)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Flattens a view tree in pre-order. A plain View yields a list holding only itself, but a
     * ViewGroup with no children yields an empty list. For a group A that holds group B (which
     * holds C) and then D, the result is A, B, C, D.
     */
    public List<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            List<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        List<View> result = new ArrayList<View>();
        ViewGroup vg = (ViewGroup)v;
        for (int i = 0; i < vg.getChildCount(); ++i) {
            View child = vg.getChildAt(i);
            // The group itself is listed once, ahead of its first child.
            if (i == 0) {
                result.add(v);
            }
            result.addAll(getAllChildren(child));
        }
        return result;
    }

    /**
     * Returns the nearest FocusContainer ancestor, starting at the parent, so a container passed
     * in is not its own result; returns null for a null view or a view outside every container.
     */
    public FocusContainer getFocusContainerFromChild(View child) {
        if (child == null) {
            return null;
        }
        ViewParent parent = child.getParent();

        while (parent != null) {
            if (parent instanceof FocusContainer) {
                return (FocusContainer)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
