/*
 * Callback for the outcome of an image load, generic over the loaded resource type R.
 */
package com.zendemex.library.uikit.utils.image;

public interface ImageLoaderRequestListener<R> {

  boolean onLoadFailed(String key, boolean isFirstResource);

  boolean onResourceReady(R resource, boolean isFirstResource);

}
