package app.media

/** The answer of a chooser: the result, nothing chosen, or what went wrong. */
interface ResultCallback<T> {

    fun onSuccess(result: T)

    fun onCancel()

    /**
     * msg is nullable; an error may arrive without any text.
     */
    fun onError(msg: String?)
}
