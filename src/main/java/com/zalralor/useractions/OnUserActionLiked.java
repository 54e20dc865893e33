/*
 * Callback with the like count and this device's liked state.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked {
    void onLikedSuccess(int count, boolean liked);
}
