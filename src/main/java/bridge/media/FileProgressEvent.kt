package bridge.media

import app.api.EventMessage
import org.json.JSONObject

/**
 * Lets the page listen to `onFileProgress`: `{reqId, totalBytes, processedBytes}` while a file
 * uploads or downloads.
 */
class FileProgressEvent : EventMessage<JSONObject>() {

    /**
     * This name must match the one DownloadFileHandler dispatches progress under.
     */
    override fun getName(): String {
        return "onFileProgress"
    }
}
