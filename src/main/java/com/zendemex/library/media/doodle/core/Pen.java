package com.zendemex.library.media.doodle.core;

/** A drawing tool of the doodle view. */
public interface Pen {
}
