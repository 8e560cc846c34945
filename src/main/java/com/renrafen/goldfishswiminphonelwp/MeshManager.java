/*
 * Turns each mesh file's floats into a direct, native-order buffer when constructed, keyed by the
 * file name without ".mesh"; draw then aims GL's vertex, texture and normal arrays into that one
 * interleaved buffer and draws it as a triangle strip.
 */
package com.renrafen.goldfishswiminphonelwp;

import android.content.Context;
import android.opengl.GLES10;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

// Loads every mesh in assets/meshes, named after its file: a triangle strip, one vertex a line
// as x y z, u v, nx ny nz.
public class MeshManager {
	static final int FLOATS_PER_VERTEX = 8;
	static final int STRIDE = FLOATS_PER_VERTEX * 4;
	final HashMap<String, FloatBuffer> meshes = new HashMap<String, FloatBuffer>();

	public MeshManager(Context context) {
		try {
			for (String file : context.getAssets().list("meshes")) {
				InputStream in = context.getAssets().open("meshes/" + file);
				// The US locale reads a dot as the decimal point on any device; reading stops at
				// the first token that is not a float.
				Scanner scanner = new Scanner(in).useLocale(Locale.US);
				ArrayList<Float> values = new ArrayList<Float>();
				while (scanner.hasNextFloat()) values.add(scanner.nextFloat());
				in.close();
				FloatBuffer buffer = ByteBuffer.allocateDirect(values.size() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				for (float value : values) buffer.put(value);
				meshes.put(file.replace(".mesh", ""), buffer);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void draw(String meshName) {
		FloatBuffer buffer = meshes.get(meshName);
		buffer.position(0);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, STRIDE, buffer);
		// Offsets 3 and 5 skip the first vertex's position and texture coordinates; the shared
		// 32-byte stride then walks vertex by vertex.
		buffer.position(3);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, STRIDE, buffer);
		buffer.position(5);
		GLES10.glNormalPointer(GLES10.GL_FLOAT, STRIDE, buffer);
		// Vertex count is floats over 8: a 32-float buffer draws 4 vertices.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, buffer.capacity() / FLOATS_PER_VERTEX);
	}
}
