/* Stand-in for the UnionPay CPS engine's error codes (closed SDK, not in this tree). */
package com.melnerio.android.data;

public enum CPSError {
	ERROR_NONE
}
