/*
 * Wraps an object as a zero-argument Kotlin function returning it cast to h0; the constructor's
 * kind picks the branch.
 */
package unnamed;

import a.a.a.a.w0.b.h0;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TaggedValueSupplier extends Lambda implements Function0 {

	public final int kind;
	public final Object value;

	public TaggedValueSupplier(int kind, Object value) {
		super(0);
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final Object invoke() {
		// Only kinds 0 and 1 are supported; both yield the stored value.
		switch (kind) {
			case 0:
				return (h0) value;
			case 1:
				return (h0) value;
			// Any other kind throws NullPointerException, as Java does for throw null.
			default:
				throw null;
		}
	}
}
