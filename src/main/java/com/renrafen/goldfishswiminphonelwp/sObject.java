/*
 * Draws one textured, tinted mesh: it binds the texture, then inside a pushed matrix translates by
 * origin plus offsetX, rotates by angles.w degrees about the angles axis, scales and sets the
 * colour, so no transform leaks into the next object's draw.
 */
package com.renrafen.goldfishswiminphonelwp;

import android.opengl.GLES10;

public class sObject {
	public String targetName;
	public String meshName;
	public String texName;
	public Vector4 origin = new Vector4(0f, 0f, 0f, 1f);
	public Vector4 angles = new Vector4(0f, 0f, 0f, 0f);
	public Vector4 scale = new Vector4(1f, 1f, 1f, 1f);
	public Vector4 color = new Vector4(1f, 1f, 1f, 1f);

	void render(TextureManager textureManager, MeshManager meshManager, float offsetX) {
		textureManager.bind(texName);
		GLES10.glPushMatrix();
		GLES10.glTranslatef(origin.x + offsetX, origin.y, origin.z);
		GLES10.glRotatef(angles.w, angles.x, angles.y, angles.z);
		GLES10.glScalef(scale.x, scale.y, scale.z);
		GLES10.glColor4f(color.x, color.y, color.z, color.w);
		meshManager.draw(meshName);
		GLES10.glPopMatrix();
	}
}
