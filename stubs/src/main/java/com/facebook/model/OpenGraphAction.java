// Stand-in for the Facebook SDK 3.x OpenGraphAction (the Graph API service can't be had here):
// the properties of an action to post.
package com.facebook.model;

import android.os.Bundle;

public class OpenGraphAction {

    public static final class Factory {
        private Factory() {
        }

        public static OpenGraphAction createForPost(String type) {
            return new OpenGraphAction(type);
        }
    }

    private final String mType;
    private final Bundle mProperties = new Bundle();

    private OpenGraphAction(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setProperty(String propertyName, Object propertyValue) {
        // Values become strings here; the SDK keeps JSON values.
        mProperties.putString(propertyName, String.valueOf(propertyValue));
    }

    public void setExplicitlyShared(boolean explicitlyShared) {
        mProperties.putString("fb:explicitly_shared", String.valueOf(explicitlyShared));
    }

    public Bundle toBundle() {
        return new Bundle(mProperties);
    }
}
