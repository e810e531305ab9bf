package unnamed;

/**
 * Scanline rasterizer. Edges are bucketed by starting row, held in an active list ordered by
 * rounded x, and filled span by span. When antialiased, rows and columns are in a 4x subpixel
 * space, and each group of four subrows is composed into one pixel row.
 */
public final class EdgeRasterizer {
	
	/**
	 * Path stroker used to generate bounds of the path.
	 */
	private PathStroker stroker = new PathStroker();
	
	/**
	 * Edge buckets indexed by starting row.
	 */
	private Edge[] edgeTable;
	private int bucketCount;
	private int currentRow;
	
	/**
	 * Active edge list.
	 */
	private Edge[] activeEdges;
	private int activeCapacity;
	
	/**
	 * Current run cached.
	 */
	private Run runHead;
	private Run runCursor;
	private Run[] runPool;
	private int poolSize;
	private int poolUsed;
	
	/**
	 * Bounds variables for the rasterizer.
	 */
	private Rect clipBounds;
	private Rect scaledBounds;
	
	/**
	 * Scale matrix applied for 4x subpixel sampling when antialiasing.
	 */
	private Matrix subpixelScale;
	
	/**
	 * Rendering properties used during rendering.
	 */
	private Bitmap target;
	public Rect clip;
	public Rect shapeBounds;
	public Color fillPaint;
	private Color clearPaint;
	public Color strokePaint;
	private Color currentPaint;
	public int fillRule;
	public int strokeWidth;
	public int capStyle;
	public int joinStyle;
	public int miterLimit;
	public int[] dashArray;
	public int dashPhase;
	public Matrix transform;
	public boolean antialiased;

	/**
	 * Constructors for a new rasterizer.
	 */
	public EdgeRasterizer() {
		stroker.initialize();
		currentPaint = null;
		// scanEdges keeps the number of live edges in its local activeCount.
		activeCapacity = 512;
		activeEdges = new Edge[activeCapacity];
		clipBounds = new Rect();
		scaledBounds = new Rect();
		subpixelScale = new Matrix();
		subpixelScale.a = (1 << 18);
		subpixelScale.d = (1 << 18);
		clearPaint = new Color(0xffffffff);
		initRunPool();
	}
	
	/**
	 * Sets the target bitmap for the rasterizer. Target
	 * bitmap is where pixels are stored and drawn to.
	 * 
	 * @param bitmap Target bitmap.
	 */
	public final void setTarget(Bitmap bitmap) {
		target = bitmap;
		// Sized for the subpixel rows: scanEdges indexes buckets up to scaledBounds.maxY -
		// scaledBounds.minY, which is at most 4 * height.
		edgeTable = new Edge[(4 * target.height) + 1];
	}
	
	/**
	 * Gets the pixels used for rendering data from
	 * the rasterizer.
	 */
	public final int[] getPixels() {
		return target.pixels;
	}
	
	/**
	 * Fills a portion of the bitmap with the clear color.
	 * 
	 * @param bounds The boundaries for the fill.
	 */
	public final void fillRect(final Rect bounds) {
		if (bounds.isEmpty() || target == null) {
			return;
		}
		
		/* Get the properties */
		final Bitmap output = target;
		// Fills with clearPaint over rows minY to maxY - 1 and columns minX to maxX - 1. bounds
		// must lie inside the target.
		final int argb = clearPaint.argb;
		final Rect region = bounds;
		int width = region.maxX - region.minX;
		int height = region.maxY - region.minY;
		int offset = (region.minY * output.width);
		int[] pixels = output.pixels;
		while (height-- > 0) {
			int left = offset + region.minX;
			int columns = width;

			while (columns-- > 0) {
				pixels[left++] = argb;
			}

			offset += (output.width);
		}
	}
	
	/**
	 * Flattens and rasterizes a path into a list of
	 * edges for either fill or stroke as specified in
	 * render state, and scan converts them into the target.
	 */
	public final void rasterize(Path path) {
		/* Determine if there is an intersection */
		if (shapeBounds.minX > clip.maxX || clip.minX > shapeBounds.maxX || shapeBounds.minY > clip.maxY ||
			clip.minY > shapeBounds.maxY) {
			// Rects that only touch still count as overlapping, because the tests are inclusive.
			return;
		}

		/* Create the bounds for the clip bounds */
		clipBounds = new Rect(MathUtil.max(clip.minX, shapeBounds.minX),
			MathUtil.max(clip.minY, shapeBounds.minY),
			MathUtil.min(clip.maxX, shapeBounds.maxX),
			MathUtil.min(clip.maxY, shapeBounds.maxY));
		
		/* Pad bounds by two pixels for sampling errors */
		clipBounds.minX -= 2;
		// The padded bounds are clamped below, so the padding never goes past 0 or the bitmap
		// size.
		clipBounds.maxX += 2;
		clipBounds.minY -= 2;
		clipBounds.maxY += 2;

		/* Clamp the bounds to the target */
		clipBounds.minX =  MathUtil.max(clipBounds.minX, 0);
		clipBounds.maxX = MathUtil.min(clipBounds.maxX, target.width);
		clipBounds.minY = MathUtil.max(clipBounds.minY, 0);
		clipBounds.maxY = MathUtil.min(clipBounds.maxY, target.height);
		
		/* Apply the scale to a copy of the transform, so the caller's matrix stays as it is */
		final Matrix matrix = new Matrix(transform);
		if (antialiased) {
			// Shifting by 2 multiplies by 4, so clip minX 10 becomes subpixel column 40.
			scaledBounds.minX = clipBounds.minX << 2;
			scaledBounds.maxX = clipBounds.maxX << 2;
			scaledBounds.minY = clipBounds.minY << 2;
			scaledBounds.maxY = clipBounds.maxY << 2;
			matrix.concat(subpixelScale);
		}
		else {
			scaledBounds.minX = clipBounds.minX;
			scaledBounds.maxX = clipBounds.maxX;
			scaledBounds.minY = clipBounds.minY;
			scaledBounds.maxY = clipBounds.maxY;
		}
		
		/* Get the properties of the scaled bucket */
		this.bucketCount = (scaledBounds.maxY - scaledBounds.minY) + 1;
		
		/* Reset the stroker for new stroking */
		stroker.fillEdges = null;
		stroker.strokeEdges = null;
		stroker.reset();
		
		/* Generate the edges for the path */
		stroker.flattenPath(path, matrix);

		/* Handle fill properties */
		if (fillPaint != Color.NONE) {
			// Fill runs before stroke. Each pass scans its own edge list, then resets the stroker
			// and drops that list.
			currentPaint = fillPaint;
			currentPaint.reset();
			stroker.closeLoops();
			scanEdges(stroker.fillEdges);
			resetActiveEdges();
			stroker.reset();
			stroker.fillEdges = null;
		}

		/* Handle stroke properties */
		if (strokePaint != Color.NONE) {
			/* Init the first alpha */
			computePenRadius(stroker.penRadius, strokeWidth, matrix);
			
			/* Set the properties of the stroke */
			stroker.capStyle = capStyle;
			stroker.joinStyle = joinStyle;
			stroker.miterLimit = miterLimit << 8;
			
			/* Set the stroke attributes */
			if (dashArray == null) {
				stroker.dashPattern = null;
			}
			else {
				/* Parse the alphas */
				int[] dashes = new int[dashArray.length];
				// The copy leaves dashArray untouched. Each value is shifted by 8 and measured
				// through the matrix; zero stays zero, and a positive result below 65536 is raised
				// to 65536.
				System.arraycopy(dashArray, 0, dashes, 0, dashArray.length);
				for (int i = 0; i < dashes.length; i++) {
					int length = (dashes[i] << 8);
					if (length != 0) {
						length = matrix.measureLength(length);
					}
					if (length > 0 && length < 65536) {
						length = 65536;
					}
					dashes[i] = length;
				}
				
				/* Set the alphas */
				stroker.dashPattern = dashes;
			}
			
			/* Set the off set for the dash pattern */
			int offset = (dashPhase << 8);
			// The dash offset gets the same conversion as the dash values.
			if (offset != 0) {
				offset = matrix.measureLength(offset);
			}
			if (offset > 0 && offset < 65536) {
				offset = 65536;
			}
			stroker.dashOffset = offset;
			
			/* Build the stroke */
			fillRule = 1;
			// fillRule stays 1 after a stroke, so a later fill uses winding rules unless the caller
			// sets it to 2 again.
			currentPaint = strokePaint;
			currentPaint.reset();
			stroker.buildOutline();
			scanEdges(stroker.strokeEdges);
			resetActiveEdges();
			stroker.reset();
			stroker.strokeEdges = null;
		}
	}

	/**
	 * Sets the pen radius for a stroke width: half the width, measured through the matrix.
	 * 
	 * @param penRadius The pen radius.
	 * @param strokeWidth Value to measure through the matrix.
	 * @param matrix Matrix used to measure the value.
	 */
	public static void computePenRadius(Point2 penRadius, int strokeWidth, Matrix matrix) {
		penRadius.x = 0;
		penRadius.y = 0;
		// A zero stroke width leaves both coordinates at 0. Otherwise x and y both receive the same
		// measured length.
		int radius = (strokeWidth << 7);
		if (radius == 0) {
			return;
		}
		radius = matrix.measureLength(radius);
		penRadius.x = radius;
		penRadius.y = radius;
	}
	
	/**
	 * Scans the edges of the path, looking for
	 * pixel intersections.
	 * 
	 * @param head Edges of the path being scanned.
	 */
	private final void scanEdges(Edge head) {
		/* Reset the rows */
		int y = bucketCount;
		// bucketCount is the scaled height plus one, for example 41 for subrows 0 to 40. Only that
		// many buckets are cleared.
		while (--y >= 0) {
			if (edgeTable[y] != null) {
				edgeTable[y] = null;
			}
		}

		/* Create each edge in the color table on the given row */
		int activeCount = 0;
		Edge edge = null;
		Color paint = null;
		Edge span = null;
		while (head != null) {
			/* Get the starting row for the edge in the color table */
			if (head.yTop > scaledBounds.maxY || head.yBottom <= scaledBounds.minY) {
				// Ignore it
			} else {
				// Edges that start above the band go into bucket 0 and are advanced to the current
				// row when activated. Edges with yBottom at or above minY are skipped, so yBottom
				// is exclusive.
				int row = head.yTop - scaledBounds.minY;
				if (row < 0) {
					row = 0;
				}
				head.nextInRow = edgeTable[row];
				edgeTable[row] = head;
			}
			
			/* Get the next edge */
			head = head.next;
		}

		/* Get the current bitmap row */
		target.rowOffset = target.width * clipBounds.minY;
		
		/* Sort each row from the edge list */
		currentRow = scaledBounds.minY;
		while (currentRow < scaledBounds.maxY) {
			/* Insert all new edges from this set of coordinates */
			for (edge = edgeTable[currentRow - scaledBounds.minY]; edge != null; edge = edge.nextInRow) {
				/* Get the slope */
				Edge aEdge = edge;
				// The slope is the x change per row in 16.16. For example, xTop 10 and xBottom 20
				// over 5 rows give 131072 (2.0). Entering 3 rows below yTop, xFixed is 16 << 16
				// and xRow is 16.
				edge.slope = ((edge.xBottom - edge.xTop) << 16) / (edge.yBottom - edge.yTop);
				
				/* Get the x coordinate for the edge */
				edge.xFixed = (edge.xTop) << 16;
				int dy = (currentRow - edge.yTop);
				if (dy != 0) {
					edge.xFixed += (aEdge.slope * dy);
				}
				// Adding 0x8000 rounds to the nearest column.
				edge.xRow = (edge.xFixed + 0x8000) >> 16;

				/* Ensure we have enough room for the new edge */
				if (activeCount == activeCapacity) {
					activeCapacity += 256;
					Edge[] newActiveEdges = new Edge[activeCapacity];
					System.arraycopy(activeEdges, 0, newActiveEdges, 0, activeCount);
					activeEdges = newActiveEdges;
				}
				
				/* Insert the edge based on the active edges */
				int i = activeCount;
				Edge e = null;
				// Insertion keeps the list ordered by xRow. A new edge goes before existing edges
				// with the same xRow.
				while (i != 0 && activeEdges[i - 1].xRow >= edge.xRow) {
					e = activeEdges[i - 1];
					activeEdges[i] = e;
					i--;
				}
				activeEdges[i] = edge;
				activeCount++;
			}
			
			/* Sort edges to ensure they are rendered correctly */
			int i = activeCount;
			// Bubble sort with early exit, because edges advanced on the previous row may have
			// crossed. An already ordered list costs one pass.
			while (--i >= 0) {
				boolean flag = false;
				for (int j = 0; j < i; j++)
				{
					if (activeEdges[j].xRow > activeEdges[j + 1].xRow)
					{
						Edge temp = activeEdges[j];
						activeEdges[j] = activeEdges[j + 1];
						activeEdges[j + 1] = temp;
						flag = true;
					}
				}

				if (!flag) {
					break;
				}
			}

			/* Create the run, if not already */
			if (antialiased) {
				// One run list covers the whole scaled width and collects coverage from the four
				// subrows of a pixel row. It is rebuilt after each band is composed.
				if (runHead == null) {
					runHead = allocRun();
					runHead.start = scaledBounds.minX;
					runHead.end = scaledBounds.maxX;
				}
				runCursor = runHead;
			}
			
			/* Render from the active edges to create the pixels */
			int activeRow = 0;
			for (int j = 0; j < activeCount; j++) {
				edge = activeEdges[j];	
				// Fill rule 2 is even-odd: winding toggles at every edge, and a span closes on every
				// second edge. Otherwise winding sums edge windings, and a span runs from where the
				// sum leaves 0 to where it returns to 0. paint and span hold the open span.
				if (fillRule == 2) {
					if (currentPaint.winding != 0) {
						currentPaint.winding = 0;
						if (currentPaint == paint) {
							if (antialiased) {
								accumulateRun(span.xRow, edge.xRow);
							} else {
								fillEdgeSpan(span, edge, currentRow);
							}
							paint = null;
							span = edge;
						}
					}
					else {
						currentPaint.winding = 1;
						if (paint == null) {
							paint = currentPaint;
							span = edge;
						}
					}
				} else if (currentPaint.winding == 0) {
					currentPaint.winding += edge.winding;
					if (paint == null) {
						paint = currentPaint;
						span = edge;
					}
				} else {
					currentPaint.winding += edge.winding;
					if (currentPaint.winding == 0 && currentPaint == paint) {
						if (antialiased) {
							accumulateRun(span.xRow, edge.xRow);
						} else {
							fillEdgeSpan(span, edge, currentRow);
						}
						paint = null;
						span = edge;
					}
				}
				
				/* Replace the edge position on the next line */
				if (edge.yBottom > (currentRow + 1)) {
					Edge e4 = edge;
					edge.xFixed += e4.slope;
	                edge.xRow = (edge.xFixed + 0x8000) >> 16;
	                activeEdges[activeRow++] = edge;
				}
			}
			
			/* Remove finished edges */
			activeCount = activeRow;
			
			if (antialiased) {
				// Composes after the fourth subrow of each pixel row; for example, subrows 8 to 11
				// are composed at 11 into pixel row 2. minY is a multiple of 4, so the groups
				// align.
				if ((currentRow & 3) == 3) {
					/* Start a new raster band */
					int band = (currentRow >> 2);

					/* Render the runs to compose the raster band */
					int offset = 0;
					int pendingX = 0x08000000;
					Run run = runHead;
					while (true) {
						// coverage counts how many of the four subrows covered the run, from 0 to
						// 4. A fully covered run absorbs the following fully covered runs so they
						// fill as one span.
						if (run.coverage > 0) {
							/* Scan to the end of solid runs */
							if (run.coverage == 4) {
								Run nextRun;
								while ((nextRun = run.next) != null && nextRun.coverage >= 4) {
									run.end = nextRun.end;
									run.next = nextRun.next;
								}
							}
							
							/* Compute fixed point bounds for the run */
							int start = run.start >> 2;
							// These give the pixel column and subpixel offset of each end. Partial
							// end pixels add into offset for pixel pendingX, which is flushed when a
							// different pixel starts. A fully covered pixel sums to 16 × 16711680,
							// and offset >> 20 gives 255.
							int startFrac = run.start & 3;
							int endX = run.end >> 2;
							int endFrac = run.end & 3;
							int weight = run.coverage * 16711680;
							
							if (start == endX) {
								if (pendingX != start) {
									if (offset > 0) {
										fillSpan((offset >> 20) & 0xff, pendingX, pendingX + 1, band);
										offset = 0;
									}
									pendingX = start;
								}
								offset += (endFrac - startFrac) * weight;
							} else {
								if (startFrac > 0) {
									if (pendingX != start) {
										if (offset > 0) {
											fillSpan((offset >> 20) & 0xff, pendingX, pendingX + 1, band);
											offset = 0;
										}
										pendingX = start;
									}
									offset += (4 - startFrac) * weight;
									start++;
								}
	
								if (start < endX) {
									if (run.coverage == 4) {
										fillSpan(255, start, endX, band);
									} else {
										// Interior pixels take their alpha from coverage alone;
										// for example, coverage 2 gives 33423360 >> 18, which is
										// 127.
										fillSpan((weight >> 18) & 0xff, start, endX, band);
									}
								}
								
								if (endFrac > 0) {
									if (pendingX != endX) {
										if (offset > 0) {
											fillSpan((offset >> 20) & 0xff, pendingX, pendingX + 1, band);
											offset = 0;
										}
										pendingX = endX;
									}
									offset += endFrac * weight;
								}
							}
						}
						if (run.next == null) {
							break;
						}
						run = run.next;
					}
					
					/* Reset */
					runHead = null;
					if (offset > 0) {
						fillSpan((offset >> 20) & 0xff, pendingX, pendingX + 1, band);
					}

					/* Reset the run cache */
					if ((poolSize - 512) > 128) {
						// The pool is cut back to 512 once it exceeds 640, keeping the first 512
						// runs. poolUsed returns to 0 because runHead was cleared.
						System.out.println("resetRunCache() " + poolSize);
						poolSize = 512;
						Run[] newRunCache = new Run[poolSize];
						System.arraycopy(runPool, 0, newRunCache, 0, poolSize);
						runPool = newRunCache;
					}
					poolUsed = 0;
					
					/* Start a new raster band */
					target.rowOffset += target.width;
				}
			} else {
				/* Start a new raster band */
				target.rowOffset += target.width;
			}
			
			/* Start a new row */
			currentRow++;
		}
	}
	
	/**
	 * Accumulates coverage over the runs between two
	 * subpixel positions.
	 */
	private final void accumulateRun(int startx, int endx) {
		/* Move the cursor to the correct run */
		Run run = runCursor;
		// Adds one to coverage over [startx, endx), splitting runs at both ends. Spans arrive left
		// to right within a subrow, so the search starts at the cursor and leaves it past the
		// span.
		if (run == null || run.start >= endx) {
			return;
		}
		while (run.end < startx) {
			run = run.next;
			if (run == null) {
				runCursor = null;
				return;
			}
		}
		
		/* Split the current run if neccessary */
		if (run.start < startx) {
			run = splitRun(run, startx);
		}
		
		/* Determine all of the runs which overlap and accumulate */
		while (run != null && run.start < endx) {
			/* Split the run if neccessary */
			if (run.end > endx) {
				runCursor = splitRun(run, endx);
				run.coverage++;
				return;	
			}
			
			/* Otherwise, move to next run and continue */
			run.coverage++;
			run = run.next;
		}
		
		/* Set the cursor and return */
		runCursor = run;
	}
	
	/**
	 * Split a run at a given point.
	 * 
	 * @param source Source run.
	 * @param pivot Position to split at.
	 * @return New run.
	 */
	private final Run splitRun(Run source, int pivot) {
		/* Create the new run */
		Run run = allocRun();
		// The new run takes [pivot, end) and the coverage, while the source keeps [start, pivot).
		run.start = pivot;
		run.end = source.end;
		run.coverage = source.coverage;
		run.next = source.next;
		
		/* Update the existing run */
		source.end = pivot;
		source.next = run;
		
		/* Return the pointer to the new run */
		return run;
	}
	
	/**
	 * Fills a span on the bitmap with the current paint and
	 * transparency value.
	 * 
	 * @param alpha Transparency value.
	 * @param x0 Starting X position.
	 * @param x1 Ending X position.
	 * @param row Row of the span.
	 */
	private final void fillSpan(int alpha, int x0, int x1, int row) {
		/* Clamp the spans */
		if (x0 < clipBounds.minX) {
			// Clamps the span to the clip bounds. index is x0 plus target.rowOffset, the offset of the
			// current output row.
			x0 = clipBounds.minX;
		}
		if (x1 > clipBounds.maxX) {
			x1 = clipBounds.maxX;
		}

		/* Insert the color into the bitmap, blending as required */
        Bitmap output = target;
        Color paint = currentPaint;
        int level = alpha;
        int length = x1 - x0;
        int index = x0 + output.rowOffset;
        int argb = paint.argb;
        int paintAlpha = argb >>> 24;
        if(paintAlpha != 255)
        {
            // Paint alpha scales the level; for example, level 255 with alpha 128 gives 127. Level
            // 255 therefore only occurs with opaque paint.
            level = (level * paintAlpha) >> 8;
        }
        if(level == 255)
        {
            while(length-- > 0) 
            {
                output.pixels[index++] = argb;
            }
        } else
        if(level != 0)
        {
            while(length-- > 0) 
            {
                int dest = output.pixels[index];
                // A zero destination takes the level as its alpha with the paint colour. Other
                // pixels are blended per channel, rounded, and written opaque.
                if(dest == 0)
                {
                    output.pixels[index] = (level << 24) + (argb & 0xffffff);
                } else
                {
                    int red = (dest >> 16) & 0xff;
                    int green = (dest >> 8) & 0xff;
                    int blue = dest & 0xff;
                    output.pixels[index] = 0xff000000 + ((red + ((level * (((argb >> 16) & 0xff) - red) + 128 >> 8)) << 16) + ((green + ((level * (((argb >> 8) & 0xff) - green) + 128 >> 8)) << 8) + (blue + ((level * ((argb & 0xff) - blue) + 128 >> 8)))));
                }
                index++;
            }
        }
	}
	
	/**
	 * Fills a span from the left and right edges on the bitmap with a color.
	 * 
	 * @param left Coordinate for the left edge.
	 * @param right Coordinate for the right edge.
	 * @param row Row of the span.
	 */
	private final void fillEdgeSpan(Edge left, Edge right, int row) {
		/* Calculate the fractions */
		int l_factor = (left.xFixed + 0x8000) >> 13;
		// Bits 13 to 15 of the rounded position give the edge's offset within its pixel in
		// eighths, which selects a mask. For example, 2 eighths selects 63 on the left pixel.
		int r_factor = (right.xFixed + 0x8000) >> 13;
		l_factor &= 7;
		r_factor &= 7;
		
		/* Calculate the factors to fill the edges */
		int x0 = left.xRow;
		int x1 = right.xRow;
		if (x1 != x0) {
			fillSpan(RIGHT_MASKS[l_factor], x0, x0 + 1, row);
			if (x1 > (x0 + 1)) {
				fillSpan(255, x0 + 1, x1, row);
			}
			fillSpan(LEFT_MASKS[r_factor], x1, x1 + 1, row);
		} else {
			// When both edges fall in one pixel, the two masks are ANDed.
			fillSpan(RIGHT_MASKS[l_factor] & LEFT_MASKS[r_factor], x0, x0 + 1, row);
		}
	}

	private static final int[] RIGHT_MASKS = {0xff, 0x7f, 63, 31, 15, 7, 3, 1};
	private static final int[] LEFT_MASKS = {0x80, 192, 224, 240, 248, 252, 254, 255};

	private final void initRunPool() {
		/* Create the initial pool */
		poolSize = 512;
		runPool = new Run[poolSize];
		for (int i = 0; i < poolSize; i++) {
			runPool[i] = new Run();
		}

		poolUsed = 0;
	}
	
	/**
	 * Allocates a new run, growing the run pool as needed.
	 * 
	 * @return A new run
	 */
	private final Run allocRun() {
		/* Make the capacity larger if full */
		if (poolUsed == poolSize) {
			// Grows by 128, copying the used runs and creating runs for the new slots.
			poolSize += 128;
			// Grow the run cache
			Run[] runs = new Run[poolSize];
			System.arraycopy(runPool, 0, runs, 0, poolUsed);
			runPool = runs;

			// Allocate the new runs
			for (int index = poolUsed; index < poolSize; index++) {
				runPool[index] = new Run();
			}
		}

		/* Initialize the run and return */
		Run run = runPool[poolUsed++];
		// start and end are left for the caller to set.
		run.coverage = 0;
		run.next = null;
		return run;
	}

	/**
	 * Reset the active edges array if too many edges.
	 */
	private final void resetActiveEdges() {
		// Shrinks back to 512 slots once capacity exceeds 768. The contents are dropped, so this
		// is only called after a scan pass has finished.
		if ((activeCapacity - 512) > 256) {
			System.out.println("resetActiveEdges() " + activeCapacity);
			activeCapacity = 512;
			activeEdges = new Edge[activeCapacity];
		}
	}
}
