/*
 * Subclasses FileProvider unchanged, giving the media module its own provider class.
 */
package com.zendemex.module.media

import androidx.core.content.FileProvider

class MediaFileProvider : FileProvider() {

}
