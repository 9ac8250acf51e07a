/*
 * Stand-in for Play's in-app review (a store service, not rebuilt): the flow completes
 * successfully without showing anything, as the store does when it shows no dialog.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.d("ReviewManager", "launchReviewFlow");
        return new Task<>(null);
    }
}
