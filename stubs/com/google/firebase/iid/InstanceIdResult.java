// Stand-in for Firebase's instance id result, which no registry here serves.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
