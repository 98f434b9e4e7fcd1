// Replaces the QuickBlox SDK's users API: requests to the in-process chat server (ChatServer), run
// off the main thread, with the answer delivered to the callback on the main looper.
package com.quickblox.users;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.ChatServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QBUsers {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void signUp(final QBUser user, QBEntityCallback<QBUser> callback) {
        request(new Callable<QBUser>() {
            @Override
            public QBUser call() throws QBResponseException {
                return ChatServer.getInstance().signUp(user);
            }
        }, new Bundle(), callback);
    }

    public static void getUserByLogin(final String login, QBEntityCallback<QBUser> callback) {
        request(new Callable<QBUser>() {
            @Override
            public QBUser call() throws QBResponseException {
                return ChatServer.getInstance().getUserByLogin(login);
            }
        }, new Bundle(), callback);
    }

    public static void getUsersByLogins(final Collection<String> logins, final QBPagedRequestBuilder pagedRequestBuilder,
            QBEntityCallback<ArrayList<QBUser>> callback) {
        final Bundle params = new Bundle();
        request(new Callable<ArrayList<QBUser>>() {
            @Override
            public ArrayList<QBUser> call() {
                return pageParams(ChatServer.getInstance().getUsersByLogins(logins,
                        pagedRequestBuilder.getPage(), pagedRequestBuilder.getPerPage()), pagedRequestBuilder, params);
            }
        }, params, callback);
    }

    public static void getUsersByIDs(final Collection<Integer> ids, final QBPagedRequestBuilder pagedRequestBuilder,
            QBEntityCallback<ArrayList<QBUser>> callback) {
        final Bundle params = new Bundle();
        request(new Callable<ArrayList<QBUser>>() {
            @Override
            public ArrayList<QBUser> call() {
                return pageParams(ChatServer.getInstance().getUsersByIds(ids,
                        pagedRequestBuilder.getPage(), pagedRequestBuilder.getPerPage()), pagedRequestBuilder, params);
            }
        }, params, callback);
    }

    private static ArrayList<QBUser> pageParams(ChatServer.Page<QBUser> page, QBPagedRequestBuilder request,
            Bundle params) {
        params.putInt("current_page", request.getPage());
        params.putInt("per_page", request.getPerPage());
        params.putInt("total_entries", page.totalEntries);
        return page.items;
    }

    /**
     * Requests here run without any session token, unlike the QuickBlox SDK, which answers users
     * requests with an error until a session has been created.
     */
    private static <T> void request(final Callable<T> call, final Bundle params, final QBEntityCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = call.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, params);
                        }
                    });
                } catch (final Exception e) {
                    final ArrayList<String> errors = e instanceof QBResponseException
                            ? new ArrayList<String>(((QBResponseException) e).getErrors())
                            : new ArrayList<String>(java.util.Collections.singletonList(String.valueOf(e.getMessage())));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(errors);
                        }
                    });
                }
            }
        });
    }
}
