package com.lanrato.riversdk.core.purchase.action;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseSession;
import com.lanrato.riversdk.core.purchase.callback.LegacyStatusCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.callback.StatusCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each chain is one position in a purchase flow. All chains of a flow share one actions list and
 * session, and proceed(param) runs the action at this chain's index. Every action gets a new chain
 * whose index points one step further on.
 */
public class ActionChain implements Action.ActionCallback {
    public static final String TAG = "ActionChain";
    /**
     * Held weakly so a chain waiting on a store callback does not keep the Context alive. get()
     * returns null once it has been collected.
     */
    public WeakReference<Context> contextRef;
    public List<Action> actions;
    public final int index;
    public PurchaseSession session;
    public PurchaseHandler purchaseHandler;
    public PurchaseInfo purchaseInfo;
    public PurchaseFlow flow;
    public PurchaseCallback callback;
    public List<Action> prependedActions = new ArrayList<>();
    public List<Action> appendedActions = new ArrayList<>();

    public ActionChain(Context context, List<Action> actions, int index, PurchaseHandler purchaseHandler, PurchaseSession session) {
        this.contextRef = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.session = session;
        this.purchaseInfo = session.getPurchaseInfo();
        this.flow = session.getPurchaseFlow();
        // The wrapper kind is picked from the session extras. It is the same for every chain built
        // from that session.
        this.callback = createCallback(session);
    }

    private PurchaseCallback createCallback(PurchaseSession session) {
        if (isOldStatusCode(session.getExtras())) {
            return new LegacyStatusCallback(this, session.getCallback());
        } else {
            return new StatusCallback(this, session.getCallback());
        }
    }

    /**
     * A null bundle or an absent key selects the newer status codes.
     */
    private boolean isOldStatusCode(Bundle bundle) {
        boolean useOldStatusCode = false;
        if (bundle != null) {
            useOldStatusCode = bundle.getBoolean("useOldStatusCode", false);
        }
        return useOldStatusCode;
    }

    /**
     * Proceeds to the next action to continue the Action Chain.
     */
    @Override
    public void proceed(Object param) {
        // Runs the action right after the one that was handed this chain.
        this.proceed(param, index);
    }

    /**
     * Runs the action at the given index with a chain pointing to the following action.
     * A negative index throws an exception; an index at or past the end of the chain
     * finishes the flow through the callback.
     *
     * @param index position of the action to run
     */
    @Override
    public void proceed(Object param, int index) {
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        }
        // Past the end, the last param decides the outcome. A Bundle goes straight to onSuccess
        // and a List is delivered under "PURCHSEDATA_LIST". Anything else, including null, fails
        // with status 0. With a null callback the flow just stops.
        if (index >= actions.size()) {
            if (callback != null) {
                if (param instanceof Bundle) {
                    callback.onSuccess(param);
                } else if (param instanceof List) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("PURCHSEDATA_LIST", param);
                    Action.deliverResult(contextRef.get().getApplicationContext(), data, callback);
                } else {
                    Action.failWith(0, callback);
                }
            }
            return;
        }

        Action action = actions.get(index);
        LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + action.actionName);

        // check if user cancel
        if (isCancelled()) {
            LogHelper.d(TAG, "user cancel! currentAction is " + action.actionName);
            if (callback != null) {
                callback.onFailure(-1, ResourceUtils.getString(contextRef.get(), "r1_user_cancel"));
            }
            return;
        }

        // The new chain shares this actions list, so later inserts are seen by it too.
        ActionChain nextChain = new ActionChain(contextRef.get(), actions, index + 1, purchaseHandler, session);
        action.execute(nextChain, param);
    }

    /**
     * Allows you to check if this current Purchase Session has been cancelled
     */
    public boolean isCancelled() {
        return session != null && session.isCancelled();
    }

    /**
     * Allows you to insert an action at run time.
     *
     * @param index  position to insert at, from 0 up to actions.size()
     * @param action that you want to insert at run time
     * @return true if the action is inserted successfully,
     * false if the action is null or the index is invalid
     */
    public boolean insertAction(int index, Action action) {
        if (action == null) {
            return false;
        }

        // An index equal to size() appends at the end.
        if (index < 0 || index > actions.size()) {
            return false;
        }

        // Positions shift for every chain of the flow. For example, inserting at 1 while a chain
        // holds index 3 makes that chain run the action that used to sit at 2.
        actions.add(index, action);
        return true;
    }

    /**
     * @param actionName the actionName you want to find
     * @return the index of the action match with the actionName, or -1 if there is none
     */
    public int indexOfAction(String actionName) {
        if (JsonUtils.isEmpty(actionName)) {
            return -1;
        }

        // With duplicate names, the first match wins.
        for (int i = 0; i < actions.size(); i++) {
            if (actionName.equals(actions.get(i).actionName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pre-appends actions to the action chain.
     *
     * @param actions to prepend to the action chain
     */
    public void prependActions(Action... actions) {
        if (actions != null && actions.length > 0) {
            // This replaces any earlier prependedActions rather than adding to them. The shared
            // actions list must accept addAll.
            prependedActions = Arrays.asList(actions);
            this.actions.addAll(0, prependedActions);
        }
    }

    /**
     * Appends actions to the action chain.
     *
     * @param actions to append to the action chain
     */
    public void appendActions(Action... actions) {
        if (actions != null && actions.length > 0) {
            appendedActions = Arrays.asList(actions);
            // This replaces any earlier appendedActions. New actions run after everything already
            // in the list.
            this.actions.addAll(appendedActions);
        }
    }
}
