// Replaces the QuickBlox SDK's result callback: answers of the in-process chat server (ChatServer),
// delivered on the main looper.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onSuccess();

    void onError(List<String> errors);
}
