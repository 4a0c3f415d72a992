/*
 * Starts the Google sign-in activity with request code 20001 once the awaited task completes,
 * whatever its outcome, since onComplete never looks at the task's result.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;

public class GoogleSignInStarter implements OnCompleteListener<Void> {
    final Activity activity;
    final GoogleLoginStrategy strategy;

    public GoogleSignInStarter(GoogleLoginStrategy strategy, Activity activity) {
        this.strategy = strategy;
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // The intent comes from the strategy's sign-in client, which must exist when the task
        // completes.
        Intent intent = GoogleLoginStrategy.getSignInClient(this.strategy).getSignInIntent();
        this.activity.startActivityForResult(intent, 20001);
    }
}
