/*
 * Interface with no methods; LogManager only stores an instance.
 */
package app.logging2;

public interface LogAppender {
}
