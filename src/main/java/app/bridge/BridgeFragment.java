/*
 * Abstract Fragment that serves as a BridgeSource. It forwards its lifecycle events to
 * SourceLifecycleCallbacks through a CompositeSourceListener that is created on the first
 * registration. It also keeps one EventController per dispatcher id, builds event senders over the
 * subclass's script executor, and keeps a saved-state bundle. The host comes from the fragment
 * arguments. Subclasses supply getBridgeJSExecutor and set mSourceView, which the view helpers
 * rely on. Those helpers move to the UI thread when called from another thread.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.api.BridgeSource;
import app.api.EventController;
import app.api.EventSender;
import app.api.SourceLifecycleCallback;
import app.api.UiControllerProvider;
import app.bridge.core.BridgeSourceEventSender;
import app.bridge.core.CompositeSourceListener;
import app.bridge.core.EventRegistry;
import executor.MainThreadExecutor;
import bridge.MessageSink;

public abstract class BridgeFragment<T extends View> extends Fragment implements BridgeSource, UiControllerProvider {

    public static final String BUNDLE_KEY_SOURCE_HOST = "bundle_key_source_host";
    private static final String BUNDLE_KEY_SOURCE_DATA = "bundle_key_source_data";

    public final SparseArray<EventController> mEventController = new SparseArray<>();
    public String mSourceHost = null;
    public T mSourceView = null;
    public CompositeSourceListener mBridgeLifecycleCallBack;
    /**
     * 保存当前状态的Bundle
     */
    public Bundle mSavedInstanceState;
    /**
     * onResume 时传给生命周期回调的参数
     */
    public Object mResumeParam;
    public AppCompatActivity mAppCompatActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be an AppCompatActivity; any other context makes this cast throw
        // ClassCastException.
        this.mAppCompatActivity  = (AppCompatActivity) context;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first non-null bundle is kept, so a later bundle from onViewCreated does not
        // replace it.
        if ((mSavedInstanceState == null) & (savedInstanceState != null)) {
            mSavedInstanceState = savedInstanceState;
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBridgeLifecycleCallBack != null) { mBridgeLifecycleCallBack.onDestroy(this); }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBridgeLifecycleCallBack != null) { mBridgeLifecycleCallBack.onDestroyView(this); }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        if (mBridgeLifecycleCallBack != null) { mBridgeLifecycleCallBack.onPause(this); }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (mBridgeLifecycleCallBack != null) {
            // The resume parameter goes to callbacks once and is then cleared; with no callback
            // registered yet, it is held until a later resume that has one.
            mBridgeLifecycleCallBack.onResume(this, mResumeParam);
            mResumeParam = null;
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The kept bundle is merged into outState before super runs, so its entries are saved
        // along with the framework's own state.
        if ((null != mSavedInstanceState) && !mSavedInstanceState.isEmpty()) {
            outState.putAll(mSavedInstanceState);
        }
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        if (null != mBridgeLifecycleCallBack) { mBridgeLifecycleCallBack.onStart(this); }
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        if (null != mBridgeLifecycleCallBack) { mBridgeLifecycleCallBack.onStop(this); }
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((mSavedInstanceState == null) & (savedInstanceState != null)) {
            mSavedInstanceState = savedInstanceState;
        }
    }

    @Override
    public void registerSourceLifecycleCallback(final SourceLifecycleCallback callBack) {
        // Until the first registration there is no composite, and each lifecycle method skips
        // forwarding.
        if (null == mBridgeLifecycleCallBack) { mBridgeLifecycleCallBack = new CompositeSourceListener();}
        mBridgeLifecycleCallBack.addCallback(callBack);
    }

    /**
     * 用于向源执行脚本的执行器
     */
    public abstract MessageSink getBridgeJSExecutor();

    @Override
    public UiControllerProvider uiController() { return this; }

    @Override
    public Context context() { return requireContext(); }

    @Override
    public EventController eventController() { return eventController(0); }

    /**
     * Each dispatcher id gets one EventRegistry, created on first request and reused;
     * eventController() with no argument uses id 0.
     */
    public EventController eventController(int dispatcherId) {
        EventController eventController = mEventController.get(dispatcherId);
        if (null == eventController) {
            eventController = new EventRegistry(this);
            mEventController.put(dispatcherId, eventController);
        }
        return eventController;
    }

    @Override
    public EventSender eventSender() {
        // A new sender is built on every call, bound to the executor the subclass returns at that
        // moment.
        return new BridgeSourceEventSender(this, getBridgeJSExecutor());
    }


    @Override
    public View sourceView() { return mSourceView; }

    @Override
    public String sourceHost() {
        // The host is read from the arguments until a non-null value is found, then that value is
        // cached; with no arguments and no cached host, an empty string is returned.
        mSourceHost = null == mSourceHost & null != getArguments() ?
                getArguments().getString(BUNDLE_KEY_SOURCE_HOST) :
                mSourceHost;
        return mSourceHost == null ? "" : mSourceHost;
    }

    public void unregisterSourceLifecycleCallback(SourceLifecycleCallback callBack) {
        if (null != mBridgeLifecycleCallBack) { mBridgeLifecycleCallBack.removeCallback(callBack);}
    }

    public AppCompatActivity getCompatActivity() {
        return mAppCompatActivity;
    }

    public void removeView(final View view) {
        // On the main thread the view is removed from mSourceView's parent; from any other thread
        // this method re-runs itself on the UI thread, and the call is dropped if the fragment has
        // no activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ViewParent sourceViewParent = mSourceView.getParent();
            if (sourceViewParent instanceof ViewGroup) {
                ((ViewGroup) sourceViewParent).removeView(view);
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    removeView(view);
                });
            }

        }

    }

    public void addView(final View view ,final ViewGroup.LayoutParams params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A view that already has a parent is ignored. Otherwise, even on the main thread, the
            // add into mSourceView's parent is handed to MainThreadExecutor instead of being done
            // inline.
            if (view.getParent() == null) { // is not have parent
                MainThreadExecutor.getInstance()
                        .execute(() -> {
                            ((ViewGroup) mSourceView.getParent()).addView(view, params);
                        });
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    addView(view, params);
                });
            }
        }

    }

    public Bundle sourceBundle() {
        if (null == mSavedInstanceState) {
            // The fallback is the arguments Bundle object itself, or a new empty one; it is
            // stored, so later calls and onSaveInstanceState use the same bundle.
            mSavedInstanceState = null == getArguments() ? new Bundle() : getArguments();
        }

        return mSavedInstanceState;
    }

}
