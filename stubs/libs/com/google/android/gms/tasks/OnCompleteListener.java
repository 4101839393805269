/* Stand-in for the Google Play services Tasks library (not served by any registry here): only the
 * members this app calls. Called once the Task is complete (for the stand-in Task: at once). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
