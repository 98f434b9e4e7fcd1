// Replaces the chat core's parcelable dialog: a QBDialog carried in a Bundle.
package com.quickblox.q_municate_core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quickblox.chat.model.QBDialog;

public class ParcelableQBDialog implements Parcelable {

    public static final Creator<ParcelableQBDialog> CREATOR = new Creator<ParcelableQBDialog>() {
        @Override
        public ParcelableQBDialog createFromParcel(Parcel source) {
            return new ParcelableQBDialog((QBDialog) source.readSerializable());
        }

        @Override
        public ParcelableQBDialog[] newArray(int size) {
            return new ParcelableQBDialog[size];
        }
    };

    private final QBDialog dialog;

    public ParcelableQBDialog(QBDialog dialog) {
        this.dialog = dialog;
    }

    public QBDialog getDialog() {
        return dialog;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(dialog);
    }

    @Override
    public String toString() {
        return String.valueOf(dialog);
    }
}
