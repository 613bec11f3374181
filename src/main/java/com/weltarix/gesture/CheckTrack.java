/*
 * Classifies a drawn stroke as up, down, left or right from the slope of a least-squares line
 * through its points. checkTrack1 negates the y values and passes the points to PolyFit. It then
 * turns the slope into an angle and picks a direction from that angle and from where the stroke
 * ends relative to where it began. ave supplies the mean used for centering, and getY evaluates
 * the fitted line at a given x.
 */
package com.weltarix.gesture;

import android.gesture.GesturePoint;

import java.util.ArrayList;

public class CheckTrack {
	// 对前n个点做一次（直线）正交多项式拟合，返回系数
	public static double[] PolyFit(double x[], double y[], int n) {
		int m = 2;
		double[] a, fi, t, r, errors;
		double Q, cof, L, P, G, norm, normNew;
		int i, j, k;

		Q = 0;
		fi = new double[50];
		t = new double[50];
		r = new double[50];
		errors = new double[3];
		a = new double[m];
		for (i = 0; i <= m - 1; i++)
			a[i] = 0;
		cof = ave(x, n);
		r[0] = 1;
		norm = 1.0 * n;

		P = 0;
		L = 0;
		for (i = 0; i <= n - 1; i++) {
			P = P + (x[i] - cof);
			L = L + y[i];
		}
		L = L / norm;
		P = P / norm;
		a[0] = r[0] * L;
		if (m > 1) {
			t[1] = 1; t[0] = -P;
			normNew = 0; L = 0; G = 0;
			for (i = 0; i <= n - 1; i++)
			{
				Q = x[i] - cof - P;
				normNew = normNew + Q * Q;
				L = L + y[i] * Q;
				G = G + (x[i] - cof) * Q * Q;
			}
			// L becomes Σy·Q / ΣQ², the least-squares slope over the centered x values, and a[1]
			// takes it.
			L = L / normNew; P = G / normNew;
			Q = normNew / norm;
			norm = normNew;
			a[1] = t[1] * L;
			a[0] = t[0] * L + a[0];
		}
		for (j = 2; j <= m - 1; j++)
		{
		    fi[j] = t[j - 1];
		    fi[j - 1] = -P * t[j - 1] + t[j - 2];
		    if (j >= 3)
			for (k = j - 2; k >= 1; k--) {
			    fi[k] = -P * t[k] + t[k - 1] - r[k] * Q;
			}
		    fi[0] = -P * t[0] - r[0] * Q;
		    normNew = 0; L = 0; G = 0;
		    for (i = 0; i <= n - 1; i++)
		    {
			Q = fi[j];
			for (k = j - 1; k >= 0; k--) {
				Q = (x[i] - cof) * Q + fi[k];
			}
			normNew = normNew + Q * Q;
			L = L + y[i] * Q;
			G = G + (x[i] - cof) * Q * Q;
		    }
		    L = L / normNew; P = G / normNew;
		    Q = normNew / norm;
		    norm = normNew;
		    a[j] = fi[j] * L;
			t[j] = fi[j];
			for (k = j - 1; k >= 0; k--)
			{
				a[k] = fi[k] * L + a[k];
				r[k] = t[k];
				t[k] = fi[k];
			}
		}
		errors[0] = 0;
		errors[1] = 0;
		errors[2] = 0;
		for (i = 0; i <= n - 1; i++) {
			Q = a[m - 1];
			for (k = m - 2; k >= 0; k--) {
				Q = a[k] + (x[i] - cof) * Q;
			}
			P = Q - y[i];
			
			if (Math.abs(P) > errors[2]) {
				errors[2] = Math.abs(P);
			}
			errors[0] += P * P;//均方误差
			errors[1] += Math.abs(P);//绝对误差
		}

		return a;
	}

	/**
	 * Mean of the first k values; a null array gives 0, and k = 0 gives 0/0, which is NaN.
	 */
	public static double ave(double[] x, int k) {
		double ave = 0;
		int i;
		double sum = 0;
		if (x != null) {
			for (i = 0; i < k; i++) {
				sum += x[i];
			}
			ave = sum / k;
		}
		return ave;
	}

	/**
	 * Rewrites a[0] + a[1]·(x − mean) as a[1]·x + l, so it matches PolyFit only when k is the same
	 * n used for the fit; a NaN slope makes it return the mean of xx instead.
	 */
	public static double getY(double x, double[] xx, double[] a, int k)// 拟合后的y值
	{
		double y = 0;
		if (!Double.isNaN(a[1])) {
			double average = ave(xx, k);
			double l = a[0] - a[1] * average;
			y += a[1] * x + l;
		} else {
			y = ave(xx, k);
		}
		return y;
	}

	public static String checkTrack1(ArrayList<GesturePoint> points) {

		String ret = null;
		double angle = 0;
		int point_count = points.size();
		// Fewer than three points give null.
		if (point_count < 3) {
			return ret;
		}

		// 准备拟合数据参数
		double[] x, y, a;
		x = new double[point_count];
		y = new double[point_count];

		for (int i = 0; i < points.size(); i++) {
			x[i] = points.get(i).x;
			// 手势对y轴做了取反操作，这里进行对调，因为拟合时未受影响 需考虑回
			y[i] = -points.get(i).y;
		}
		// Passing x.length − 1 fits every point except the last.
		a = PolyFit(x, y, x.length - 1);
		// atan keeps the angle within (−90°, 90°), so the slope cannot tell up from down or left
		// from right; the endpoint comparisons below settle that. A slope of 1 gives 45°, which
		// falls in neither band and returns null.
		angle = Math.atan(a[1]) / Math.PI * 180;
		if (angle > 60 && angle <= 90 || angle > -90 && angle <= -60) {
			if (y[point_count - 1] < y[0]) {
				ret = "down";
			} else {
				ret = "up";// up
			}

		} else if (angle >= 0 && angle <= 30 || angle > -30 && angle <= 0/*
																		 * 0~30,-30~0
																		 * 角度可简单识别为左右
																		 */) {
			if (x[point_count - 1] < x[0]) {
				ret = "left";// left
			} else {
				ret = "right";// right
			}
		}

		return ret;
	}
}
