/*
 * Union API answer; rows is a list, possibly empty, for ad calls.
 */
package com.quavitra.mumudroidadapter.models;

import java.util.List;

public class AdResp extends BaseResp {
    public List<Ad> rows;
}
