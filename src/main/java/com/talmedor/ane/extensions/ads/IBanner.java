package com.talmedor.ane.extensions.ads;

import android.graphics.Rect;

public interface IBanner {
	void show();
	void hide();
	void reload();
	void remove();
	// reset the X and Y of the banner
	void setPositionAlpha(int x, int y, float alpha);
	Rect getRect();
}
