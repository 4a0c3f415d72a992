// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener): the
// listener a Task calls once it is complete.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {

    void onComplete(@NonNull Task<TResult> task);
}
