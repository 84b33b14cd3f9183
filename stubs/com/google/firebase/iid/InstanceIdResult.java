// Stand-in for Firebase instance id's answer: the token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * Firebase's InstanceIdResult also declares getId(); this one does not.
     */
    String getToken();
}
