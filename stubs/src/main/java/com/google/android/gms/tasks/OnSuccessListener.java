/* Stand-in for Google Play services tasks, the result type of the location stand-in. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
