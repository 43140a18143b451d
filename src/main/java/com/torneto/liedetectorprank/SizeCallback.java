/*
 * Lets LieView report its surface size, in pixels, to a listener.
 */
package com.torneto.liedetectorprank;

public interface SizeCallback {
    void onSizeChanged(int width, int height);
}
