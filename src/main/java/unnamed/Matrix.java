package unnamed;

/**
 * A 16.16 affine matrix: x' = a x + c y + tx, y' = b x + d y + ty.
 */
public final class Matrix {
	public int a;
	public int b;
	public int c;
	public int d;
	public int tx;
	public int ty;

	/** Creates the identity. */
	public Matrix() {
		a = d = 65536;
	}

	public Matrix(Matrix m) {
		a = m.a;
		b = m.b;
		c = m.c;
		d = m.d;
		tx = m.tx;
		ty = m.ty;
	}

	/** Makes this matrix apply itself, then m. */
	public final void concat(Matrix m) {
		int na = MathUtil.mul(m.a, a) + MathUtil.mul(m.c, b);
		int nb = MathUtil.mul(m.b, a) + MathUtil.mul(m.d, b);
		int nc = MathUtil.mul(m.a, c) + MathUtil.mul(m.c, d);
		int nd = MathUtil.mul(m.b, c) + MathUtil.mul(m.d, d);
		int ntx = MathUtil.mul(m.a, tx) + MathUtil.mul(m.c, ty) + m.tx;
		ty = MathUtil.mul(m.b, tx) + MathUtil.mul(m.d, ty) + m.ty;
		tx = ntx;
		a = na;
		b = nb;
		c = nc;
		d = nd;
	}

	/** Maps a 24.8 point src to dst, rounded to whole output units. */
	public final void transform(Point2 src, Point2 dst) {
		long x = (long) a * src.x + (long) c * src.y + ((long) tx << 8);
		long y = (long) b * src.x + (long) d * src.y + ((long) ty << 8);
		dst.x = (int) ((x + (1 << 23)) >> 24);
		dst.y = (int) ((y + (1 << 23)) >> 24);
	}

	/** Scales a 16.16 length by the scale of this matrix. */
	public final int measureLength(int length) {
		return (int) (length * Math.sqrt(Math.abs((double) a * d - (double) b * c)) / 65536);
	}
}
