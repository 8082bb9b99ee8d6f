/*
 * Solves complex linear systems by conjugate gradients, storing each complex array as real arrays
 * indexed [0] real and [1] imaginary. Each iteration calls multiply for A·p and dot for conjugated
 * inner products. The test builds a Hermitian positive definite matrix from seeded random numbers,
 * solves it and prints the residual norm.
 */
package com.SoldeBex.Math;

import java.util.Random;

// Complex matrix tools: a conjugate-gradient solver for Hermitian positive definite systems
public class ComplexMatrix_Tools
{
	// Solves A x = b; matrices and vectors as [re|im][index]; returns x
	public static double[][] conjugateGradientSolve(double[][][] a, double[][] b, int iterations)
	{
		int n = b[0].length;
		double[][] x = new double[2][n], r = {b[0].clone(), b[1].clone()}, p = {b[0].clone(), b[1].clone()};
		// x starts at zero, so the first residual and direction are b itself; conj(r)·r is real,
		// so only its real part is kept.
		double rr = dot(r, r)[0];
		for (int it = 0; it < iterations && rr > 1e-30; it++)
		{
			double[][] ap = multiply(a, p);
			double[] pap = dot(p, ap);
			double den = pap[0] * pap[0] + pap[1] * pap[1];
			// alpha is rr divided by the complex p^H A p, written as rr·conj(pap)/|pap|²; for a
			// Hermitian positive definite A, pap is real and alphaIm is near zero.
			double alphaRe = rr * pap[0] / den, alphaIm = -rr * pap[1] / den;
			for (int i = 0; i < n; i++)
			{
				x[0][i] += alphaRe * p[0][i] - alphaIm * p[1][i];
				x[1][i] += alphaRe * p[1][i] + alphaIm * p[0][i];
				r[0][i] -= alphaRe * ap[0][i] - alphaIm * ap[1][i];
				r[1][i] -= alphaRe * ap[1][i] + alphaIm * ap[0][i];
			}
			double rrNew = dot(r, r)[0];
			for (int i = 0; i < n; i++)
			{
				// beta = rrNew/rr is real, so both parts of p take the same factor.
				p[0][i] = r[0][i] + (rrNew / rr) * p[0][i];
				p[1][i] = r[1][i] + (rrNew / rr) * p[1][i];
			}
			rr = rrNew;
		}
		return x;
	}

	// conj(u) . v
	protected static double[] dot(double[][] u, double[][] v)
	{
		double re = 0, im = 0;
		for (int i = 0; i < u[0].length; i++)
		{
			// The first argument is conjugated: its imaginary part enters with flipped sign.
			re += u[0][i] * v[0][i] + u[1][i] * v[1][i];
			im += u[0][i] * v[1][i] - u[1][i] * v[0][i];
		}
		return new double[] {re, im};
	}

	protected static double[][] multiply(double[][][] a, double[][] v)
	{
		int n = v[0].length;
		double[][] y = new double[2][n];
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
			{
				y[0][i] += a[0][i][j] * v[0][j] - a[1][i][j] * v[1][j];
				y[1][i] += a[0][i][j] * v[1][j] + a[1][i][j] * v[0][j];
			}
		}
		return y;
	}

	// Solves a random 8x8 system A = B^H B + I and prints the residual |A x - b|
	public static void testConjugateGradientSolution()
	{
		int n = 8;
		Random random = new Random(1);
		double[][][] bm = new double[2][n][n], a = new double[2][n][n];
		double[][] b = new double[2][n];
		for (int i = 0; i < n; i++)
		{
			b[0][i] = random.nextGaussian();
			b[1][i] = random.nextGaussian();
			for (int j = 0; j < n; j++)
			{
				bm[0][i][j] = random.nextGaussian();
				bm[1][i][j] = random.nextGaussian();
			}
		}
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
			{
				a[0][i][j] = (i == j) ? 1 : 0;
				for (int k = 0; k < n; k++)
				{
					// Entry (i, j) sums conj(B[k][i])·B[k][j], giving B^H B; the identity added on
					// the diagonal makes it positive definite, and seed 1 repeats the same system
					// each run.
					a[0][i][j] += bm[0][k][i] * bm[0][k][j] + bm[1][k][i] * bm[1][k][j];
					a[1][i][j] += bm[0][k][i] * bm[1][k][j] - bm[1][k][i] * bm[0][k][j];
				}
			}
		}
		double[][] x = conjugateGradientSolve(a, b, 4 * n);
		double[][] ax = multiply(a, x);
		double residual = 0;
		for (int i = 0; i < n; i++)
		{
			residual += Math.pow(ax[0][i] - b[0][i], 2) + Math.pow(ax[1][i] - b[1][i], 2);
		}
		System.out.println(Math.sqrt(residual));
	}
}
