/*
 * libalg: compass offsets for ImuActivity.countParams.
 * The samples (rows of x, y, z) are fitted to a sphere by linear least squares:
 *   x^2 + y^2 + z^2 = 2ax + 2by + 2cz + d
 * The centre is (a, b, c). The offsets returned, in the order COMPASS_OFS_X/Y/Z, are minus the
 * centre, so adding them to the samples centres them on the origin.
 */
#include <jni.h>
#include <math.h>

JNIEXPORT jdoubleArray JNICALL
Java_cn_ixvatec_boat_ImuActivity_countParams(JNIEnv *env, jobject thiz, jobjectArray samples)
{
	double m[4][5] = { { 0 } };
	double p[4], scale = 0;
	jsize n = (*env)->GetArrayLength(env, samples);
	int i, j, k;

	/* normal equations A^T A p = A^T w, rows (2x, 2y, 2z, 1), w = x^2 + y^2 + z^2 */
	for (i = 0; i < n; i++) {
		jfloatArray row = (jfloatArray) (*env)->GetObjectArrayElement(env, samples, i);
		jfloat v[3];
		double r[5];
		(*env)->GetFloatArrayRegion(env, row, 0, 3, v);
		(*env)->DeleteLocalRef(env, row);
		if ((*env)->ExceptionCheck(env))
			return NULL;
		r[0] = 2.0 * v[0];
		r[1] = 2.0 * v[1];
		r[2] = 2.0 * v[2];
		r[3] = 1.0;
		r[4] = (double) v[0] * v[0] + (double) v[1] * v[1] + (double) v[2] * v[2];
		for (j = 0; j < 4; j++)
			for (k = 0; k < 5; k++)
				m[j][k] += r[j] * r[k];
	}

	for (j = 0; j < 4; j++)
		for (k = 0; k < 4; k++)
			if (fabs(m[j][k]) > scale)
				scale = fabs(m[j][k]);

	/* Gaussian elimination with partial pivoting */
	for (i = 0; i < 4; i++) {
		int piv = i;
		for (j = i + 1; j < 4; j++)
			if (fabs(m[j][i]) > fabs(m[piv][i]))
				piv = j;
		if (!(fabs(m[piv][i]) > 1e-12 * scale)) {
			(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArithmeticException"),
					"samples do not span a sphere");
			return NULL;
		}
		for (k = 0; k < 5; k++) {
			double t = m[i][k];
			m[i][k] = m[piv][k];
			m[piv][k] = t;
		}
		for (j = i + 1; j < 4; j++) {
			double f = m[j][i] / m[i][i];
			for (k = i; k < 5; k++)
				m[j][k] -= f * m[i][k];
		}
	}
	for (i = 3; i >= 0; i--) {
		double s = m[i][4];
		for (k = i + 1; k < 4; k++)
			s -= m[i][k] * p[k];
		p[i] = s / m[i][i];
	}

	{
		jdouble ofs[3] = { -p[0], -p[1], -p[2] };
		jdoubleArray result = (*env)->NewDoubleArray(env, 3);
		(*env)->SetDoubleArrayRegion(env, result, 0, 3, ofs);
		return result;
	}
}
