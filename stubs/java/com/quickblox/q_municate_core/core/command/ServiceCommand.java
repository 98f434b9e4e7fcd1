// Replaces the chat core's command runner: a chat command's work runs off the main thread, one
// command after the other, and its result goes out from the main thread as a local broadcast
// "<name>_success_action" or "<name>_fail_action", whose extras hold "action" (the broadcast's
// name) and the result, or "error" (the exception).
package com.quickblox.q_municate_core.core.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quickblox.q_municate_core.models.AppSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ServiceCommand {

    private static final String TAG = "ServiceCommand";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected final Context context;
    private final String successAction;
    private final String failAction;

    protected ServiceCommand(Context context, String name) {
        AppSession.init(context);
        this.context = context.getApplicationContext();
        this.successAction = name + "_success_action";
        this.failAction = name + "_fail_action";
    }

    /**
     * Runs in the background; the extras it returns go out with the success broadcast. A command
     * that has sent its own answers returns null.
     */
    protected abstract Bundle perform() throws Exception;

    public void start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle result = perform();
                    if (result != null) {
                        sendResult(successAction, result);
                    }
                } catch (Exception e) {
                    sendError(failAction, e);
                }
            }
        });
    }

    /**
     * Goes out from the main thread, after the work it is queued behind there (such as the start
     * of the screen that started the command and registers for its answer).
     */
    protected void sendResult(String action, Bundle extras) {
        final Intent intent = new Intent(action);
        extras.putString("action", action);
        intent.putExtras(extras);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    protected void sendError(String action, Exception error) {
        Log.e(TAG, action, error);
        Bundle extras = new Bundle();
        extras.putSerializable("error", error);
        sendResult(action, extras);
    }
}
