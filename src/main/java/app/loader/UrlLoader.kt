package app.loader

/**
 * Loads a url into the page, with extra request headers.
 */
interface UrlLoader {
    /**
     * headers is nullable, so every implementation must accept null.
     */
    fun load(url: String, headers: Map<String, String>?)
}
