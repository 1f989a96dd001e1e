/*
 * Holder for Action, a callback that takes no argument and returns nothing.
 */
package com.galrodex.dodsdk.callback;

public class DodAction {
    public interface Action {
        void invoke();
    }
}
