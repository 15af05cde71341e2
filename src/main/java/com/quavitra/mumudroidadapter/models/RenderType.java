/*
 * Render types with a special layout, matched by Ad.getRenderType.
 */
package com.quavitra.mumudroidadapter.models;

public enum RenderType {
    CPS
}
