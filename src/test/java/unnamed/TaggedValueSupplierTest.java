/*
 * Checks that TaggedValueSupplier returns its value for kinds 0 and 1 and throws
 * NullPointerException for kind 2, using an empty anonymous h0 as the value.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import a.a.a.a.w0.b.h0;

public class TaggedValueSupplierTest {

    @Test
    public void kindsZeroAndOneGiveTheValueOthersThrow() {
        h0 value = new h0() {
        };
        assertSame(value, new TaggedValueSupplier(0, value).invoke());
        assertSame(value, new TaggedValueSupplier(1, value).invoke());
        assertThrows(NullPointerException.class, () -> new TaggedValueSupplier(2, value).invoke());
    }
}
