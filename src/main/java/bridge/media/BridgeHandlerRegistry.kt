/*
 * Supplies the bridge with the media handlers in this package by building a new list of handler
 * objects whenever getFunctions is called. Nothing is cached or shared between calls.
 */
package bridge.media

import app.bridge.event.JsApiProvider
import app.api.JsFunction

class BridgeHandlerRegistry : JsApiProvider() {

    /**
     * Returns a fresh instance of each handler on every call, and each handler registers under its
     * getName.
     */
    override fun getFunctions(): List<JsFunction<*>> {
        // The list holds nineteen handlers in the order written here. A mutable list is handed out
        // through the read-only List type.
        return mutableListOf(
            ChooseImageHandler(),
            CompressImageHandler(),
            ChooseFileHandler(),
            OpenFileHandler(),
            SaveDataHandler(),
            UploadFileHandler(),
            DownloadFileHandler(),
            CaptureScreenHandler(),
            CutImageHandler(),
            MarkupImageBridge(),
            PreviewImageBridge(),
            SaveImageToAlbumBridge(),
            ScaleImageBridge(),
            SnapshotMarkupBridge(),
            FileProgressEvent(),
            CaptureVideoBridge(),
            ChooseVideoHandler(),
            PreviewVideoHandler(),
            SaveVideoToAlbumHandler()
        )
    }
}
