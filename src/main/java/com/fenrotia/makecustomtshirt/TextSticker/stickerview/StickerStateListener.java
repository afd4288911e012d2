/*
 * A marker interface with no members; implementers provide no methods.
 */
package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

public interface StickerStateListener {
}
