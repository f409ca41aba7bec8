/*
 * Drives a state machine from a looper: the handler forwards each message to a synchronized
 * dispatch that logs it and delegates to the current state, while transitions leave the old state
 * before entering the new one.
 */
package com.zalrirel.android.util.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrirel.android.util.LogExt;

public abstract class StateMachine {
    protected State mCurrentState;
    protected Handler mHandler;

    public StateMachine(Looper looper) {
        mHandler = new HandlerExt(looper);
    }

    protected abstract String getTag();

    protected synchronized void handleMessage(Message msg) {
        LogExt.d(getTag(),
                "handleMessage(" + msg + (getMessageDesc(msg.what) != null ? "[" + getMessageDesc(msg.what) + "]": "") + ")");
        // setState must run before the first message, since mCurrentState starts null.
        mCurrentState.handleMessage(msg);
    }

    protected String getMessageDesc(int messageWhat) {
        return null;
    }

    protected synchronized void setState(State state) {
        // Re-setting the current state does nothing, so enter and leave aren't repeated.
        if (mCurrentState != state) {
            LogExt.d(getTag(), "move state from " + mCurrentState + " to " + state);
            if (mCurrentState != null) {
                mCurrentState.leave();
            }
            mCurrentState = state;
            mCurrentState.enter();
        }
    }

    protected class HandlerExt extends Handler {
        public HandlerExt(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            StateMachine.this.handleMessage(msg);
        }
    }
}
