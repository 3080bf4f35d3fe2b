/*
 * Mutable holder for one upload: the File with its MIME type, file name and name; @Keep stops
 * shrinkers from removing it.
 */
package com.zendemex.module.bridge.service.bean

import androidx.annotation.Keep
import java.io.File

@Keep
class FileUploadBean {

    var mimeType: String? = null
    var fileName: String? = null
    var name: String? = null

    var file: File? = null

}
