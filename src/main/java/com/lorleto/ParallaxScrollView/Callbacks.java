/*
 * Single-method callback interface; implementers receive onScroll with two int arguments.
 */
package com.lorleto.ParallaxScrollView;

public interface Callbacks {
	public void onScroll(int l, int t);
}
