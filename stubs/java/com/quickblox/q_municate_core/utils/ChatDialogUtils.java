// Replaces the chat core's dialog list conversions between QBDialog and ParcelableQBDialog.
package com.quickblox.q_municate_core.utils;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.q_municate_core.models.ParcelableQBDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatDialogUtils {

    public static ArrayList<QBDialog> parcelableDialogsToDialogs(List<ParcelableQBDialog> parcelableDialogs) {
        ArrayList<QBDialog> dialogs = new ArrayList<QBDialog>(parcelableDialogs.size());
        for (ParcelableQBDialog parcelableDialog : parcelableDialogs) {
            dialogs.add(parcelableDialog.getDialog());
        }
        return dialogs;
    }

    public static ArrayList<ParcelableQBDialog> dialogsToParcelableDialogs(List<QBDialog> dialogs) {
        ArrayList<ParcelableQBDialog> parcelableDialogs = new ArrayList<ParcelableQBDialog>(dialogs.size());
        for (QBDialog dialog : dialogs) {
            parcelableDialogs.add(new ParcelableQBDialog(dialog));
        }
        return parcelableDialogs;
    }
}
