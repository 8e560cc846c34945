package com.renrafen.goldfishswiminphonelwp;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ObjectManager {
	// From one end of the home screens to the other the objects move this far (the screen is 2 wide).
	static final float PAN = 0.5f;
	// Preference changes rebuild the objects on the UI thread while the GL thread renders them.
	final CopyOnWriteArrayList<sObject> objects = new CopyOnWriteArrayList<sObject>();
	float offsetX = 0f;

	public void add(sObject object) {
		objects.add(object);
	}

	public void clearObjects() {
		objects.clear();
	}

	public void render(GL10 gl, TextureManager textureManager, MeshManager meshManager) {
		for (sObject object : objects) object.render(textureManager, meshManager, offsetX);
	}

	// The middle home screen (offset 0.5) leaves the objects centred.
	public void update(float dt, float fw, float fh, String density) {
		offsetX = (0.5f - liveWallpaper.off_x) * PAN;
	}
}
