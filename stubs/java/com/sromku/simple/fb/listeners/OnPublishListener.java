// Stands in for Simple Facebook's OnPublishListener: the outcome of publishing a post. Subclasses
// override what they handle; the base methods do nothing.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    /** @param response the id of the published post */
    public void onComplete(String response) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
