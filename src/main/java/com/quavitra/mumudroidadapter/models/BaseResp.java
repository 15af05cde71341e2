/*
 * Empty base type passed to Callback.onResponse.
 */
package com.quavitra.mumudroidadapter.models;

public class BaseResp {
}
