/*
 * Smooths accelerometer samples with a moving average; after each addAcceleration, the public x, y
 * and z fields hold the mean of the buffered samples.
 */
package com.dalnetix.drivesmart.recorder;

import java.util.LinkedList;
import java.util.Queue;

/**
* A class that implements a simple moving average filter for noise filtering
*/
class NoiseFilter {
	private static final int BUFFER_SIZE = 20;
	
	private Queue<Accels> buffer = new LinkedList<Accels>();
	public float x, y, z;
	
	public NoiseFilter() {
		
	}
	
	public void addAcceleration(float x, float y, float z) {
		// The size is checked before adding, so once full the window holds 21 samples rather than
		// 20.
		if (buffer.size() > BUFFER_SIZE) {
			buffer.poll();
		}
		
		Accels newAccel = new Accels();
		newAccel.x = x;
		newAccel.y = y;
		newAccel.z = z;
		buffer.add(newAccel);
		
		// Despite its name, this holds sums, and dividing them gives the arithmetic mean; a single
		// sample averages to itself.
		Accels median = new Accels();
		for (Accels a : buffer) {
			median.x += a.x;
			median.y += a.y;
			median.z += a.z;
		}
		
		this.x = median.x / buffer.size();
		this.y = median.y / buffer.size();
		this.z = median.z / buffer.size();
		
	}
	
	public class Accels {
		float x, y, z;
	}
}
