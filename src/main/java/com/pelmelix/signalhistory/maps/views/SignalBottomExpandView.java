/*
 * Drives a bottom sheet whose container holds either a CurrentSignalView or a SignalListView.
 * Cluster and cluster-item clicks swap in the list and expand the sheet. toggleSheet reads the
 * combined state from getSheetState and then expands, hides or swaps back to the signal view.
 * Swaps go through a Handler in two posted steps, and every sheet state change posts a ResetEvent
 * on the default EventBus. getView must run first, since it sets up the behavior, the container
 * and both child views.
 */
package com.pelmelix.signalhistory.maps.views;

import clustering.Cluster;
import clustering.ClusterClickListener;
import clustering.ClusterItem;
import clustering.ClusterItemClickListener;

import org.greenrobot.eventbus.EventBus;

import events.ResetEvent;

import items.SignalClusterItem;

import listeners.SignalListListener;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import signalresources.ViewIds;

public class SignalBottomExpandView implements ClusterClickListener, ClusterItemClickListener, SignalListListener {
    View rootView = null;

    public SignalListView signalListView;
    public CurrentSignalView signalView;

    public BottomSheetBehavior sheetBehavior;

    FrameLayout sheetContainer;

    /**
     * True while the list view is in the container. getSheetState combines it with the behavior's
     * state.
     */
    boolean showingList = false;

    /**
     * Created with no looper argument, so it binds to the constructing thread's looper, and all
     * swaps run there.
     */
    private Handler handler = new Handler();

    ContextThemeWrapper context;

    LifecycleOwner lifecycleOwner;

    public SignalBottomExpandView(ContextThemeWrapper context) {
        this.context = context;
    }

    LifecycleObserver lifecycleObserver = new LifecycleObserver() {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void resume() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop() {
        }

        // Unregisters itself and drops the context on destroy.
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy() {
            lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            context = null;
        }
    };


    private void postResetEvent() {
        EventBus.getDefault().post(new ResetEvent());
    }

    @Override
    public boolean onClusterClick(Cluster<SignalClusterItem> event) {
        // The swap is only posted, so setItems runs first, before the list view is put in the
        // container.
        showSignalList(0);

        signalListView.setItems(event.getItems());
        return true;
    }

    @Override
    public boolean onClusterItemClick(final ClusterItem event) {
        return handleSignalUpdate((SignalClusterItem) event);
    }

    @Override
    public void onSignalListUpdated(final ArrayList list) {
        // Items are forwarded only while the list is shown and the sheet is collapsed or expanded
        // (states 1 or 2). They are then set on the handler's thread.
        if (isAnimating() && list != null && signalListView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    signalListView.setItems(list);
                }
            });
        }
    }

    /**
     * Acts on getSheetState values: 3 expands, 4 hides, 1 or 2 hides and swaps back to the signal
     * view after 200 ms, and 0 swaps at once.
     */
    public void toggleSheet() {
        int sheetState = getSheetState();

        if (sheetState == 3) {
            expandSheet(true);
        } else if (sheetState == 4) {
            hideSheet();
        } else if (sheetState == 2 || sheetState == 1) {
            hideSheet();
            showSignalView(200);
        } else if (sheetState == 0) {
            showSignalView(0);
        }
    }

    //Create the custom view for the custom class
    public View getView(CoordinatorLayout rootView, LifecycleOwner lifecycleOwner) {
        if (this.rootView == null) {
            this.rootView = createView(rootView, lifecycleOwner);
        }
        return this.rootView;
    }

    /**
     * Creates and initializes the custom view.
     */
    public View createView(CoordinatorLayout rootView, LifecycleOwner lifecycleOwner) {
        // The passed CoordinatorLayout itself becomes rootView, so getView returns the caller's
        // layout rather than a new view.
        this.rootView = rootView;
        this.lifecycleOwner = lifecycleOwner;

        View sheetParent = rootView.findViewById(ViewIds.bottomSheet);

        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);

        sheetContainer = rootView.findViewById(ViewIds.sheetContainer);
        sheetBehavior = BottomSheetBehavior.from(sheetParent);
        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);

        signalListView = new SignalListView(context);
        signalListView.getView();

        signalView = new CurrentSignalView(context);
        // The signal view gets the same lifecycleOwner, so it registers its own observer and loads
        // data on resume.
        sheetContainer.addView(signalView.getView(lifecycleOwner));

        // A peek height of 0 means a collapsed sheet shows none of the signal view. showSignalList
        // raises it to the list's top layout height.
        sheetBehavior.setPeekHeight(0);
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Fires on every state change, including the ones this class triggers itself.
                postResetEvent();
            }
        });

        // The sheet starts hidden, with the signal view in the container.
        hideSheet();

        return rootView;
    }

    /**
     * hideable decides whether the expanded sheet can be hidden.
     */
    public void expandSheet(boolean hideable) {
        sheetBehavior.setHideable(hideable);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public int getSheetState() {
        // Combines the behavior's state with showingList: collapsed gives 1 for the list and
        // otherwise 3, hidden gives 0 or 3, expanded gives 2 or 4, and any other state gives 3.
        int state = 3;

        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            state = showingList ? 1 : 3;
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            state = showingList ? 0 : 3;
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            state = showingList ? 2 : 4;
        }

        return state;
    }

    public void hideSheet() {
        sheetBehavior.setHideable(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public boolean isInTransition() {
        // True for states 1, 2 and 4: the list collapsed or expanded, or the signal view expanded.
        return getSheetState() != 3 && getSheetState() != 0;
    }

    public boolean isPartiallyExpanded() {
        return getSheetState() == 4;
    }

    public boolean isAnimating() {
        // True only while the list is in the container and the sheet is collapsed or expanded.
        return getSheetState() == 2 || getSheetState() == 1;
    }

    public boolean handleSignalUpdate(SignalClusterItem event) {
        showSignalList(0);
        signalListView.showItem(event);

        return true;
    }

    /**
     * Both steps wait delay ms, so the sheet expands 2×delay after the call. With toggleSheet's
     * 200, the swap happens at 200 ms and expansion at 400 ms. Even with a delay of 0, both steps
     * are queued and run after the caller returns.
     */
    public void showSignalView(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sheetContainer.removeAllViews();
                sheetContainer.addView(signalView.getView(lifecycleOwner));
                showingList = false;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sheetBehavior.setPeekHeight(0);
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        sheetBehavior.setHideable(true);
                    }
                }, delay);
            }
        }, delay);

    }

    /**
     * Uses the same two-step timing as showSignalView. The later step reads topLayout's height
     * after the list view has been added and uses it as the peek height. The sheet is then made
     * non-hideable, so it can collapse to the list header but not hide.
     */
    public void showSignalList(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sheetContainer.removeAllViews();
                sheetContainer.addView(signalListView.getView());
                showingList = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int toplayoutHeight = sheetContainer.findViewById(ViewIds.topLayout).getHeight();
                        sheetBehavior.setPeekHeight(toplayoutHeight);
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        sheetBehavior.setHideable(false);
                    }
                }, delay);
            }
        }, delay);

    }
}
