/*
 * Callbacks a state machine uses to switch between its states and to pass Android messages to the
 * current one.
 */
package com.zalrirel.android.util.statemachine;

import android.os.Message;

/**
 * One state of a StateMachine: entered and left as the machine moves, and handed each message
 * while current.
 */
public interface State {
    void enter();

    void leave();

    void handleMessage(Message msg);
}
