/*
 * Plain mutable fields, one per axis for each group, which the owning effects read and change in
 * place every frame.
 */
package jp.d2c.pospos2;

/**
 * One particle of ParticleSystem and SakuraEffect: position, velocity and rotation.
 */
class Particle {
	float x, y, z;
	float vx, vy, vz;
	float angleX, angleY, angleZ;
	float rotX, rotY, rotZ;
	// Which of the hahen_N.png sprites ParticleSystem draws.
	int variant;
}
