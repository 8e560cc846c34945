package com.renrafen.goldfishswiminphonelwp;

// A colour (r, g, b, a), a position or scale (x, y, z), or an angle in degrees (w) about an axis (x, y, z).
public class Vector4 {
	public float x, y, z, w;

	public Vector4(float x, float y, float z, float w) {
		set(x, y, z, w);
	}

	public void set(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public void set(float x, float y, float z) {
		set(x, y, z, w);
	}

	public void setAngle(float angle, float x, float y, float z) {
		set(x, y, z, angle);
	}
}
