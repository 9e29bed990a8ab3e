package com.evdedex.api.response;

import response.ResponseBody2;

/**
 * Answer of a generate-URL socket request: the URL that the server generated, or why there is none.
 */
public interface IOnUrlReady {
    void onUrlReady(ResponseBody2 response);

    void onUrlError(String error);
}
