// Stand-in for the Firebase JobDispatcher's job parameters, which no registry here serves.
package com.firebase.jobdispatcher;

public interface JobParameters {
    /**
     * Only the tag here; the real interface also gives the service, extras and triggers.
     */
    String getTag();
}
