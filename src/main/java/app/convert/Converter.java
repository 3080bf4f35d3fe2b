package app.convert;

/**
 * Turns a value of one type into another (JSON text to objects and back).
 */
public interface Converter<F, T> {
    /**
     * Any exception may escape; the caller decides what a failed conversion means.
     */
    T convert(F value) throws Exception;
}
