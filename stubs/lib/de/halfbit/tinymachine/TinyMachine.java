/*
 * Stand-in for de.halfbit.tinymachine (not served by any registry): only what this app calls.
 */
package de.halfbit.tinymachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A small state machine: the handler's methods annotated with {@link StateHandler} are called
 * synchronously on entry to a state, for an event in it, and on exit from it. No entry handler
 * runs for the initial state; an event with no handler in the current state is ignored.
 */
public class TinyMachine {

    private static final int ON_ENTRY = 0;
    private static final int ON_EVENT = 1;
    private static final int ON_EXIT = 2;

    private final Object mHandler;
    private final Map<Integer, Method>[] mHandlers;
    private int mState;

    @SuppressWarnings("unchecked")
    public TinyMachine(Object handler, int initialState) {
        mHandler = handler;
        mState = initialState;
        mHandlers = new Map[]{new HashMap<>(), new HashMap<>(), new HashMap<>()};
        for (Method method : handler.getClass().getMethods()) {
            StateHandler annotation = method.getAnnotation(StateHandler.class);
            if (annotation != null) {
                mHandlers[annotation.type()].put(annotation.state(), method);
            }
        }
    }

    public void fireEvent(Object event) {
        if (event == null) {
            throw new IllegalArgumentException("event must not be null");
        }
        Method method = mHandlers[ON_EVENT].get(mState);
        if (method != null && method.getParameterTypes()[0].isInstance(event)) {
            if (method.getParameterTypes().length == 2) {
                invoke(method, event, this);
            } else {
                invoke(method, event);
            }
        }
    }

    public void transitionTo(int state) {
        if (state == mState) {
            return;
        }
        Method exit = mHandlers[ON_EXIT].get(mState);
        if (exit != null) {
            invoke(exit);
        }
        mState = state;
        Method entry = mHandlers[ON_ENTRY].get(mState);
        if (entry != null) {
            invoke(entry);
        }
    }


    private void invoke(Method method, Object... args) {
        try {
            method.invoke(mHandler, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
