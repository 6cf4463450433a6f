/*
 * Declares an empty abstract class with no members in this package.
 */
package androidx.appcompat.widget;

public abstract class Ililu4e28u4e28l_2 {
}
