// Replaces the kbeanie image chooser's ImageChooserListener: hears the picked image, or why none
// could be read. Called on the chooser's background thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
