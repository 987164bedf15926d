/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.engine;

/**
 * Dense matrices of small size: product, linear solve, exponential (scaling and squaring with a
 * Pade approximant of degree 6), used to solve the Markov graphs.
 */
public final class MatrixUtil
{
	private MatrixUtil()
	{
	}

	/** @return the identity of size n */
	public static double[][] identity(final int n)
	{
		final double[][] id = new double[n][n];
		for (int i = 0; i < n; i++)
			id[i][i] = 1.0;
		return id;
	}

	/** @return a times b */
	public static double[][] multiply(final double[][] a, final double[][] b)
	{
		final int n = a.length;
		final int m = b.length == 0 ? 0 : b[0].length;
		final int k = b.length;
		final double[][] c = new double[n][m];
		for (int i = 0; i < n; i++)
		{
			final double[] ci = c[i];
			final double[] ai = a[i];
			for (int l = 0; l < k; l++)
			{
				final double ail = ai[l];
				if (ail == 0.0)
					continue;
				final double[] bl = b[l];
				for (int j = 0; j < m; j++)
					ci[j] += ail * bl[j];
			}
		}
		return c;
	}

	/** @return the row vector v times the matrix a */
	public static double[] multiply(final double[] v, final double[][] a)
	{
		final int m = a.length == 0 ? 0 : a[0].length;
		final double[] r = new double[m];
		for (int l = 0; l < v.length; l++)
		{
			final double vl = v[l];
			if (vl == 0.0)
				continue;
			final double[] al = a[l];
			for (int j = 0; j < m; j++)
				r[j] += vl * al[j];
		}
		return r;
	}

	/** @return the norm 1 (largest sum of the absolute values of a column) */
	public static double norm1(final double[][] a)
	{
		final int n = a.length;
		double max = 0.0;
		for (int j = 0; j < n; j++)
		{
			double s = 0.0;
			for (int i = 0; i < n; i++)
				s += Math.abs(a[i][j]);
			max = Math.max(max, s);
		}
		return max;
	}

	/**
	 * @return the solution X of d X = n (d square, n of the same number of rows)
	 */
	public static double[][] solve(final double[][] d, final double[][] n)
	{
		final int size = d.length;
		final double[][] a = new double[size][];
		final double[][] b = new double[size][];
		for (int i = 0; i < size; i++)
		{
			a[i] = d[i].clone();
			b[i] = n[i].clone();
		}
		final int m = size == 0 ? 0 : b[0].length;
		for (int col = 0; col < size; col++)
		{
			int pivot = col;
			for (int i = col + 1; i < size; i++)
			{
				if (Math.abs(a[i][col]) > Math.abs(a[pivot][col]))
					pivot = i;
			}
			if (pivot != col)
			{
				final double[] t = a[pivot];
				a[pivot] = a[col];
				a[col] = t;
				final double[] u = b[pivot];
				b[pivot] = b[col];
				b[col] = u;
			}
			final double p = a[col][col];
			if (p == 0.0)
				throw new ArithmeticException("Singular matrix");
			for (int i = col + 1; i < size; i++)
			{
				final double f = a[i][col] / p;
				if (f == 0.0)
					continue;
				for (int j = col; j < size; j++)
					a[i][j] -= f * a[col][j];
				for (int j = 0; j < m; j++)
					b[i][j] -= f * b[col][j];
			}
		}
		final double[][] x = new double[size][m];
		for (int i = size - 1; i >= 0; i--)
		{
			for (int j = 0; j < m; j++)
			{
				double s = b[i][j];
				for (int l = i + 1; l < size; l++)
					s -= a[i][l] * x[l][j];
				x[i][j] = s / a[i][i];
			}
		}
		return x;
	}

	/**
	 * @param a a square matrix
	 * @return exp(a)
	 */
	public static double[][] expm(final double[][] a)
	{
		final int n = a.length;
		if (n == 0)
			return new double[0][0];
		final double norm = norm1(a);
		int s = 0;
		if (norm > 0.5)
			s = Math.max(0, (int) Math.ceil(Math.log(norm / 0.5) / Math.log(2.0)));
		final double scale = Math.pow(2.0, -s);
		final double[][] x = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				x[i][j] = a[i][j] * scale;
		// Pade (6,6): c_k = c_{k-1} (p - k + 1) / (k (2p - k + 1))
		final int p = 6;
		double c = 1.0;
		double[][] num = identity(n);
		double[][] den = identity(n);
		double[][] power = identity(n);
		for (int k = 1; k <= p; k++)
		{
			c = c * (p - k + 1) / (k * (2.0 * p - k + 1));
			power = multiply(power, x);
			final double sign = (k % 2 == 0) ? 1.0 : -1.0;
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
				{
					num[i][j] += c * power[i][j];
					den[i][j] += sign * c * power[i][j];
				}
		}
		double[][] e = solve(den, num);
		for (int k = 0; k < s; k++)
			e = multiply(e, e);
		return e;
	}
}
