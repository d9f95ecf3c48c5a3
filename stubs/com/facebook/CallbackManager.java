// Stand-in for the Facebook SDK's CallbackManager (com.facebook): the handle a login callback is
// registered with. The login stand-in finishes without an activity result, so it carries nothing.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
