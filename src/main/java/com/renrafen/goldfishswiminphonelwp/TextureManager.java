/*
 * Keeps GL texture names in a static map shared by all instances: the constructor only stores the
 * context, loadTextures needs a current GL context to upload each PNG with linear filtering under
 * its file name without ".png", unload deletes them all and empties the map, and bind selects one
 * by name.
 */
package com.renrafen.goldfishswiminphonelwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

// Loads every PNG in assets/textures as a GL texture named after its file.
public class TextureManager {
	static Context mContext;
	static final HashMap<String, Integer> textures = new HashMap<String, Integer>();

	public TextureManager(Context context) {
		mContext = context;
	}

	public static void loadTextures(GL10 gl) {
		try {
			for (String file : mContext.getAssets().list("textures")) {
				int[] ids = new int[1];
				GLES10.glGenTextures(1, ids, 0);
				// texImage2D uploads into whatever texture is bound, so this bind must come before
				// it.
				GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, ids[0]);
				GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
				GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
				InputStream in = mContext.getAssets().open("textures/" + file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
				// The pixels now live in GL, so the bitmap's memory is freed at once.
				bitmap.recycle();
				textures.put(file.replace(".png", ""), ids[0]);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void unload(GL10 gl) {
		for (int id : textures.values()) GLES10.glDeleteTextures(1, new int[] {id}, 0);
		textures.clear();
	}

	public void bind(String texName) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures.get(texName));
	}
}
