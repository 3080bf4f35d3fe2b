/*
 * Names four kinds of shape, from freehand to hollow outlines.
 */
package com.zendemex.library.media.doodle;

public enum Shape {
    HAND_WRITE, ARROW, HOLLOW_RECT, HOLLOW_CIRCLE
}
