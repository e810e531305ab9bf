/*
 * Models a straight line (kind 1) or a parabola (kind 2) fixed by up to three Points, solves its
 * coefficients in the constructors, then plots it on the graph canvas or writes it out as text.
 * Each constructor stores the points, filling missing ones with random points, then runs
 * computeSlope and computeIntercept for a line or solveCoefficients for a parabola. Every later
 * method reads only a_, b_ and c_ (and origin_ for a vertical line). A coefficient that cannot be
 * found is set to 1.23456789E08, which evaluate, draw, isUndefined and toString all test for. draw
 * samples evaluate once per screen column and sends the result either to Graphics or to the shared
 * GraphCanvas path and layer, chosen by MathGraph.m_bUseEnhancedGraphics.
 */
package unnamed;

import MG.MathGraph;

import javax.microedition.lcdui.Graphics;

public final class CurveFunction
{
	/**
	 * Slope for kind 1, coefficient of x² for kind 2.
	 */
	private double a_;
	/**
	 * Intercept for kind 1, coefficient of x for kind 2.
	 */
	private double b_;
	/**
	 * Constant term for kind 2; the kind-1 paths leave it at 0 unless the point is null.
	 */
	private double c_;

	private Point origin_;
	private Point midpoint_;
	private Point endpoint_;
	public int kind;

	/**
	 * Yields the undefined marker unless this is kind 1 with two points of different x, which also
	 * keeps the division from being by zero. Example: (1,2) and (3,6) give 4/2 = 2.
	 */
	private double computeSlope(){
		if (kind == 1 &&
		origin_ != null && midpoint_ != null && origin_.xCoord != midpoint_.xCoord){
			//return slope between origin_ and midpoint_ using the formula:
			//slope = changeInY/changeInX
			return (midpoint_.yCoord - origin_.yCoord) /
				(double)(midpoint_.xCoord - origin_.xCoord);
		}
		return 1.23456789E08;
	}
	/**
	 * For kind 1 this reads a_, so computeSlope must have run first; slope 2 through (3,6) gives 6
	 * - 2*3 = 0.
	 */
	private double computeIntercept(){
		if (midpoint_ != null){
			if (kind == 1){
				if (a_ != 1.23456789E08){
					//return y intercept based on the formula (y = a*x + c)
					//where a = slope, c = intercept
					return dropRemainder(midpoint_.yCoord - a_ * midpoint_.xCoord);
				}
			}
			else{
				if (origin_ != null & endpoint_ != null){
					//return the coefficient of x in the formula (y = a*x^2 + b*x + c)
					double d = ((midpoint_.xCoord * midpoint_.xCoord - endpoint_.xCoord * endpoint_.xCoord) * (origin_.xCoord - midpoint_.xCoord) +
						(midpoint_.xCoord * midpoint_.xCoord - origin_.xCoord*origin_.xCoord) * (midpoint_.xCoord - endpoint_.xCoord));
					// d is zero whenever two of the three x coordinates are equal, e.g. origin x =
					// midpoint x makes both products vanish, so b is left undefined.
					if (d != 0){
						return ((midpoint_.xCoord*midpoint_.xCoord - endpoint_.xCoord*endpoint_.xCoord) *  (origin_.yCoord - midpoint_.yCoord) +
						(midpoint_.xCoord * midpoint_.xCoord - origin_.xCoord * origin_.xCoord) * (midpoint_.yCoord - endpoint_.yCoord)) / d;
					}
				}	
			}
		}
		return 1.23456789E08;
	}
	/**
	 * Solves y = a*x² + b*x + c by getting b from computeIntercept, then a from origin and
	 * midpoint with b known, then c from the endpoint. Example (1,1),(2,4),(3,9): b = 0, a =
	 * (1-4)/(1-4) = 1, c = 9 - 9 - 0 = 0. Any failed step marks all three undefined.
	 */
	private void solveCoefficients(){
		if (origin_ == null || midpoint_ == null || endpoint_ == null){
			return;
		}
		b_ = computeIntercept();
		if (b_ == 1.23456789E08){
			a_ = 1.23456789E08;
			c_ = 1.23456789E08;
			return;
		}
		// The divisor for a below is origin x² minus midpoint x², which is zero when the x sizes
		// match, so such cases are marked undefined before dividing.
		if (origin_.sameAs(midpoint_) ||
		Math.abs(origin_.xCoord) == Math.abs(midpoint_.xCoord)){
			a_ = 1.23456789E08;
			b_ = 1.23456789E08;
			c_ = 1.23456789E08;
			return;
		}
		a_ = dropRemainder((origin_.yCoord - midpoint_.yCoord - b_*(origin_.xCoord - midpoint_.xCoord)) /
				((origin_.xCoord * origin_.xCoord) - (midpoint_.xCoord * midpoint_.xCoord)));
		if (a_ == 1.23456789E08 || b_ == 1.23456789E08){
			a_ = 1.23456789E08;
			b_ = 1.23456789E08;
			c_ = 1.23456789E08;
		}
		else{
			// c is whatever the endpoint's y has left over once the a and b terms are taken away.
			c_ = dropRemainder(endpoint_.yCoord - a_ * endpoint_.xCoord * endpoint_.xCoord - b_*(endpoint_.xCoord));
		}
	}

	/**
	 * A value under 1E-9 in size is the remainder of rounding, as (0,0), (2,3), (-5,1) leave
	 * c_ at -8.9E-16, and is 0, so no term is shown for it.
	 */
	private static double dropRemainder(double value){
		return Math.abs(value) < 1E-9 ? 0 : value;
	}

	/**
	 * Returns the undefined marker when a needed coefficient is undefined; draw leaves a gap
	 * there. Kind 1 ignores c_.
	 */
	private double evaluate(double x)
	{
		if (kind == 1){
			if (a_ == 1.23456789E08 || b_ == 1.23456789E08){
				return 1.23456789E08;
			}
			return a_ * x + b_;
		}
		else{
			if (a_ == 1.23456789E08 || b_ == 1.23456789E08 ||
					c_ == 1.23456789E08){
				return 1.23456789E08;
			}
			return a_*x*x + b_*x + c_;		
		}
	}

	/**
	 * For kind 1, c_ stays 0 except on the null-origin path, so the result comes down to a_ and
	 * b_.
	 */
	public final boolean isUndefined()
	{
		if (a_ == 1.23456789E08 || b_ == 1.23456789E08 ||
		c_ == 1.23456789E08){
			return true;}
		return false;
	}

	/**
	 * With one point the other two are random; for kind 1 the slope runs from origin to the random
	 * midpoint.
	 */
	CurveFunction(int k, Point origin)
	{
		origin_ = origin;
		midpoint_ = new Point("random");
		endpoint_ = new Point("random");
		kind = k;
		if (origin_ == null){
			a_ = b_ = c_ = 1.23456789E08;
			return; //a do nothing function
		}

		if (kind == 2){
			// Redraws only the clashing random points until all three differ under sameAs.
			while (origin_.sameAs(endpoint_) ||
			midpoint_.sameAs(endpoint_) ||
			origin_.sameAs(midpoint_)){
				//shift other points
				if (origin_.sameAs(endpoint_) ||
				midpoint_.sameAs(endpoint_)){
					endpoint_ = new Point("random");
				}
				if (origin_.sameAs(midpoint_)){
					midpoint_ = new Point("random");
				}
			}
			solveCoefficients();
			return;
		}
		else{
			if (kind == 1){
				a_ = computeSlope();
				b_ = computeIntercept();
			}
		}
	}
	/**
	 * Only the endpoint is random here, redrawn for kind 2 until it differs from both given
	 * points.
	 */
	CurveFunction(int k, Point origin, Point midpoint)
	{

		origin_ = origin;
		midpoint_ = midpoint;
		endpoint_ = new Point("random");
		if (origin_ == null || midpoint_ == null){
			a_ = b_ = c_ = 1.23456789E08;
			kind = k;
			return; //a do nothing function
		}
		if (k == 2){
			while (origin_.sameAs(endpoint_) ||
			midpoint_.sameAs(endpoint_)){
				endpoint_ = new Point("random");
			}		
		}
		kind = k;
		if (kind == 2){
			solveCoefficients();
			return;
		}
		else{
			if (kind == 1){
				a_ = computeSlope();
				b_ = computeIntercept();
			}
		}
	}
	/**
	 * Always builds a parabola whatever k is.
	 */
	CurveFunction(int k, Point origin, Point midpoint, Point endpoint)
	{

		kind = 2;
		origin_ = origin;
		midpoint_ = midpoint;
		endpoint_ = endpoint;
		if (origin_ == null || midpoint_ == null || endpoint_ == null){
			a_ = b_ = c_ = 1.23456789E08;
			kind = 2;
			return; //a do nothing function
		}
		// The check in solveCoefficients depends on which points sit in origin and midpoint, so a
		// failed solve is retried with origin and endpoint swapped, then with origin back and
		// midpoint and endpoint swapped (the given origin, endpoint, midpoint order).
		if (kind == 2){
			solveCoefficients();
			if (a_ == 1.23456789E08 ||
			b_ == 1.23456789E08 ||
			c_ == 1.23456789E08){
				Point temp = origin_;
				origin_ = endpoint_;
				endpoint_ = temp;
				solveCoefficients();
			}
			if (a_ == 1.23456789E08 ||
			b_ == 1.23456789E08 ||
			c_ == 1.23456789E08){
				Point temp = origin_;
				origin_ = endpoint_;
				endpoint_ = temp;
				temp = midpoint_;
				midpoint_ = endpoint_;
				endpoint_ = temp;
				solveCoefficients();
			}
			return;
		}
		else{
			if (kind == 1){	
				a_ = computeSlope();
				b_ = computeIntercept();
			}
		}
	}

	public final void draw(Graphics g, int viewX, int color)
	{
		double y1 = 0, y2 = 0;
		int currentStyle = g.getStrokeStyle();
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(color);
		// Kind 1 with undefined slope and intercept is a vertical line through the origin x; with no
		// origin it is the do-nothing function and draws nothing.
		if (a_ == 1.23456789E08 && b_ == 1.23456789E08 && 
		kind == 1 && origin_ != null){
			//get position of slope and draw vertical line from top
			//to the bottom of screen through the given position
			if (MathGraph.m_bUseEnhancedGraphics){
				// Clears the previous curve before adding commands; coordinates are passed shifted
				// left 8 bits, i.e. times 256.
				GraphCanvas.curvePath.count = 0;
				GraphCanvas.curvePath.addCommand(
					(int)(origin_.xCoord * GraphCanvas.xScale - viewX) << 8,
					0, (byte) 1);
				GraphCanvas.curvePath.addCommand(
					(int)(origin_.xCoord * GraphCanvas.xScale - viewX) << 8,
					GraphCanvas.plotHeight << 8, (byte) 2);
			}
			else{
				g.drawLine(
				(int)(origin_.xCoord * GraphCanvas.xScale - viewX),
				0,
				(int)(origin_.xCoord * GraphCanvas.xScale - viewX),
				GraphCanvas.plotHeight);
			}
		}
		else{
			double z1, z2;
			// Off-window values are clamped to 10 pixels beyond the edge so segments still run off
			// screen and the int casts cannot overflow. Example: originY 100, plotHeight 200, z1
			// 500 gives originY - z1 = -400, so z1 becomes 110 and screen y -10.
			int plotBuffer = 10;
			// Screen column 0 maps to x = viewX / xScale.
			y1 = evaluate((0.0 + viewX) / GraphCanvas.xScale); 
			// An undefined y keeps the marker unscaled so the segment test below can skip it.
			if (Math.abs(y1) != 1.23456789E08){
				z1= y1 * GraphCanvas.yScale;
				//bounds checking, hides values that go out of the window
				//also, prevents integer overflow
				if (((GraphCanvas.originY - z1) < -plotBuffer)){
					z1= GraphCanvas.originY + plotBuffer;
				}
				else{
					if (((GraphCanvas.originY - z1) > (GraphCanvas.plotHeight + plotBuffer))){
						// Clamps to screen y = plotHeight + 10.
						z1= GraphCanvas.originY - GraphCanvas.plotHeight - plotBuffer;
					}
				}
				y1 = z1;
			}
			if (MathGraph.m_bUseEnhancedGraphics){
				GraphCanvas.curvePath.count = 0;
				GraphCanvas.curvePath.addCommand(0, (int)(GraphCanvas.originY - y1) <<
				8, (byte) 1);
			}
			// Each pass joins column curX-1 to curX.
			for (int curX = 1; curX < GraphCanvas.plotWidth; curX++){
				y2 = evaluate((curX + viewX) / GraphCanvas.xScale); 
				if (Math.abs(y2) != 1.23456789E08){
					z2 = y2 * GraphCanvas.yScale;
					if (((GraphCanvas.originY - z2) < -plotBuffer)){
						z2 = GraphCanvas.originY + plotBuffer;
					}
					else{
						if (((GraphCanvas.originY - z2) > (GraphCanvas.plotHeight + plotBuffer))){
							z2 = GraphCanvas.originY - GraphCanvas.plotHeight - plotBuffer;
						}
					}
					y2 = z2;
				}
				// A segment is drawn only when both ends are defined, so an undefined value breaks
				// the curve.
				if (Math.abs(y1) != 1.23456789E08 &&
				Math.abs(y2) != 1.23456789E08){
					if (!MathGraph.m_bUseEnhancedGraphics){
						g.drawLine(curX - 1, (int)(GraphCanvas.originY - y1),
							curX, (int)(GraphCanvas.originY - y2));
					}
					else{
						GraphCanvas.curvePath.addCommand(
							(curX) << 8,
							(int)(GraphCanvas.originY - y2)<< 8,
							(byte) 2);
					}
				}
				// The end of this segment is the start of the next.
				y1 = y2;
			}
		}
		if (MathGraph.m_bUseEnhancedGraphics){
			// Forces a full alpha byte so the curve is opaque.
			MathGraph.graphCanvas.curveColor.argb = 0xff000000 | color;
			GraphCanvas.curveLayer.strokePaint = MathGraph.graphCanvas.curveColor;
			GraphCanvas.curveLayer.path = GraphCanvas.curvePath;
			GraphCanvas.curveLayer.fillPaint = Color.NONE;
			GraphCanvas.curveLayer.update(MathGraph.graphCanvas.getRenderer());
		}
		// Restores the stroke style saved before drawing.
		g.setStrokeStyle(currentStyle);
	}

	/**
	 * Truncates, not rounds, to accuracy digits after the point. Example: 3.14159 with 3 gives
	 * "3.141"; shorter strings are returned whole. The exponent form of a size under 0.001 or
	 * from 1E7 is written out in plain digits first: 5.0E-4 gives "0.000".
	 */
	private static String formatNumber(double number, int accuracy){
		String numString = "" + number;
		int exponentIndex = numString.indexOf("E");
		if (exponentIndex > 0){
			// The sign is stripped here and put back when the point is inserted. Example 1.5E-4:
			// mantissa digits "15", point -3, four zeros added to give "000015", point 1, then
			// "0.00015".
			StringBuffer digits = new StringBuffer(numString.substring(number < 0 ? 1 : 0, exponentIndex));
			// Removes the mantissa's own decimal point.
			digits.deleteCharAt(1);
			// Position of the decimal point within the digit string: one past the exponent.
			int point = 1 + Integer.parseInt(numString.substring(exponentIndex + 1));
			for (; point < 1; point++){
				digits.insert(0, '0');}
			while (digits.length() <= point){
				digits.append('0');}
			numString = (number < 0 ? "-" : "") + digits.insert(point, '.');
		}
		int maxLength = numString.length();
		int decimalIndex = numString.indexOf(".");
		int maxAccuracy = accuracy;
		// When fewer digits follow the point than accuracy asks, the whole string is kept.
		if ((decimalIndex + maxAccuracy + 1) > maxLength){
			maxAccuracy = maxLength;
		}
		else{
			maxAccuracy = decimalIndex + maxAccuracy + 1;
		}
		return numString.substring(0, maxAccuracy);
	}

	public final String toString()
	{
		int accuracy = 3;
		String funcString = "f(x)=";

		// The "+" is added only for positive b because formatNumber keeps the minus sign: a = 2, b
		// = -1 gives "f(x)=2.0x-1.0".
		if (a_ != 1.23456789E08 && b_ != 1.23456789E08 &&
		kind == 1){
		//y = mx + b
			if (a_ != 0){
				funcString += formatNumber(a_, accuracy);}
			if (a_ != 0){
				funcString += "x";}
			if (b_ > 0 && a_ != 0){
				funcString += "+";}
			if (b_ != 0){
				funcString += formatNumber(b_, accuracy);}
			if (a_ == 0 && b_ == 0){
				funcString += "0";}
		}
		else{
			if (a_ == 1.23456789E08 &&
			b_ == 1.23456789E08 &&
			kind == 1 && origin_ != null){
				// The vertical line drops the "f(x)=" prefix.
				funcString = "x= " + origin_.xCoord;
			}
			else{
				if (a_ != 1.23456789E08 && b_ != 1.23456789E08 &&
				c_ != 1.23456789E08 && kind == 2){
				//	y = ax^2 + bx + c
					if (a_ != 0){
						funcString += formatNumber(a_, accuracy);
						funcString += "x\u00B2";}
					if (b_ > 0 && a_ != 0){
						funcString += "+";}
					if (b_ != 0){
						funcString += formatNumber(b_, accuracy);
						funcString += "x";}
					// c only gets a "+" when an a or b term was printed before it.
					if (c_ > 0 && (a_ != 0 || b_ != 0)){
						funcString += "+";}
					if (c_ != 0){
						funcString += formatNumber(c_, accuracy);}
					if (a_ == 0 && b_ == 0 && c_ == 0){
						// An all-zero parabola replaces the whole text, prefix included, with "0".
						funcString = "0";}
				}
				else{
					funcString += "undefined";
				}
			}
		}
		return funcString;
	}
}
