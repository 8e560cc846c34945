/*
 * Keeps the live particles in a concurrent queue, so they can be added while it is being walked;
 * update moves each by dt and drops it once its timeAlive is zero or below.
 */
package com.renrafen.goldfishswiminphonelwp;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSystem {
	// Touch adds on the UI thread while the GL thread renders and updates.
	final ConcurrentLinkedQueue<Particles> particles = new ConcurrentLinkedQueue<Particles>();

	public void add(Particles particle) {
		particles.add(particle);
	}

	public void render(GL10 gl, TextureManager textureManager, MeshManager meshManager) {
		// Offset 0 keeps particles out of the home-screen pan.
		for (Particles particle : particles) particle.render(textureManager, meshManager, 0f);
	}

	public void update(float dt, float fw, float fh, String density) {
		for (Iterator<Particles> it = particles.iterator(); it.hasNext();) {
			Particles particle = it.next();
			particle.update(dt);
			if (particle.timeAlive <= 0) it.remove();
		}
	}
}
