// Replaces the chat core's bound service: gives the chat helpers, 2 the private chat helper and 3
// the group chat helper.
package com.quickblox.q_municate_core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.qb.helpers.BaseChatHelper;
import com.quickblox.q_municate_core.qb.helpers.QBMultiChatHelper;
import com.quickblox.q_municate_core.qb.helpers.QBPrivateChatHelper;

public class QBService extends Service {

    private final IBinder binder = new QBServiceBinder();
    private BaseChatHelper privateChatHelper;
    private BaseChatHelper multiChatHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        AppSession.init(this);
        privateChatHelper = new QBPrivateChatHelper(this);
        multiChatHelper = new QBMultiChatHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 2: the private chat helper, 3: the group chat helper, else null.
     */
    public BaseChatHelper getHelper(int helperId) {
        switch (helperId) {
            case 2:
                return privateChatHelper;
            case 3:
                return multiChatHelper;
            default:
                return null;
        }
    }

    public class QBServiceBinder extends Binder {

        public QBService getService() {
            return QBService.this;
        }
    }
}
