/*
 * Receives a union API answer, or an error message when the call fails.
 */
package com.quavitra.mumudroidadapter.api;

import com.quavitra.mumudroidadapter.models.BaseResp;

public interface Callback {
    void onResponse(BaseResp response);

    void onError(String errorMsg);
}
