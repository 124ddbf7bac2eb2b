package com.privovia.workersign.impl.silentlivenessimpl;

import android.content.Intent;

/**
 * What a liveness screen hands on to the sign-in logic behind it.
 */
public interface ISilentLiveNessImpl {
    /**
     * Reads the screen's intent and binds its views.
     */
    void init();

    /**
     * Liveness passed; photoImageUrl is the saved photo's path.
     */
    void onDetectOver(String photoImageUrl);

    void handlerStartActivityForResult(int requestCode, int resultCode, Intent data);

    void contextResume();

    void contextFinish();

    void contextDestroy();
}
