/*
 * Stand-in for libVLC's VideoInterface, which no registry serves (the served libvlc-all has no such
 * type and its native player cannot load here). It holds only the callback that VideoActivity
 * implements: the player reports the size of the video it shows.
 */
package org.videolan.libvlc;

public interface VideoInterface {
	void setSize(int width, int height);
}
