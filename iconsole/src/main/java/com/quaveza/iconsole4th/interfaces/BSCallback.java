package com.quaveza.iconsole4th.interfaces;

import com.google.gson.JsonElement;

/**
 * The answer of a cloud request, on the main thread: the parsed JSON body, or an error message.
 */
public abstract class BSCallback {
    public abstract void onSuccess(JsonElement jsonElement);

    public abstract void onError(String error);
}
