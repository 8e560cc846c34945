package com.renrafen.goldfishswiminphonelwp;

public class Particles extends sObject {
	// Screen units (the screen is 2 wide and 2 high) a second.
	static final float GLITTER_SPEED = 1.0f;
	static final float CAUSTICS_SPEED = 0.3f;
	static final float FISH_SPEED = 0.1f;
	public int direction;
	// Seconds left to live.
	public float timeAlive;

	void update(float dt) {
		switch (direction) {
			case 0: origin.y -= GLITTER_SPEED * dt; break;
			case 1: origin.y += GLITTER_SPEED * dt; break;
			case 3: origin.x += CAUSTICS_SPEED * dt; break;
			case 5: origin.x += FISH_SPEED * dt; break;
			case 6: origin.x -= FISH_SPEED * dt; break;
		}
		timeAlive -= dt;
	}
}
