/*
 * Declares an empty class with no fields or methods.
 */
package f.f.placeholder;

public class Placeholder {
}
