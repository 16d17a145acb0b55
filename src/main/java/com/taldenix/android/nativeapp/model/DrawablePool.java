package com.taldenix.android.nativeapp.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.SparseArray;

import com.taldenix.android.nativeapp.commons.ImageEffectUtil;
import com.taldenix.android.nativeapp.commons.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * draw related paths pool
 */
public class DrawablePool {
    
    /**
     * Stroke being built from single-touch input; null until the first point arrives, then grows
     * with lineTo until it is moved into paths.
     */
    private Path tempPath = null;
    
    //related paths pool
    private LinkedList<Path> paths = new LinkedList<Path>();
    
    /**
     * Bitmap stamped along each path by the ice drawing methods; it must be set before those
     * methods run.
     */
    private Bitmap paintBitmap;//paint on the path
    
    /**
     * Reused buffer that SurfaceDrawable.getPoint fills with x then y, so no array is allocated
     * per point.
     */
    private float[] holder = new float[2];
    
    /**
     * Shared measure that the ice drawing methods load with setPath before each bitmap stroke, so
     * those calls are not reentrant.
     */
    private PathMeasure measure = new PathMeasure();
    
    /**
     * Scratch position and tangent buffers handed to drawBitmapAlongPath for every path.
     */
    private float[] xy  = new float[2];
    private float[] tan  = new float[2];
    
    /**last point which user touched*/
    private Point lastTouchPoint = new Point(-1, -1);
    
    /**last point which already drawed on the path */
    private Point lastDrawPoint = new Point(-2, -2);
    
    /**
     * Per-finger strokes keyed by pointer index; finishing a stroke stores null under the key
     * instead of removing it, so keys stay and hold null.
     */
    private SparseArray<Path> tempPaths = new SparseArray<Path>();
    /**
     * Last touched point per finger, filled by the multi-touch push.
     */
    private SparseArray<Point> lastTouchPoints = new SparseArray<Point>();
    /**
     * Last point per finger already flushed by getTempPaths, compared with lastTouchPoints to tell
     * whether there is new input.
     */
    private SparseArray<Point> lastDrawPoints = new SparseArray<Point>();
    
    
    /**
     * Shared instance created at class load; getInstance(true) replaces it and drops every stored
     * path.
     */
    private static DrawablePool pool = new DrawablePool();
    private static Logger logger = Logger.getInstance(DrawablePool.class);
    
    /**
     * @param newInstance whether to create a new instance.
     */
    public static  DrawablePool getInstance(boolean newInstance) {
        // Replacing the instance leaves old references held by callers pointing at the previous
        // pool.
        if (newInstance) {
            pool = new DrawablePool();
        }
        return pool;
    }
    
    /**
     * draw of surfaceview on the canvas.
     * @param drawable draw target.
     * @param newPath whether alreay drawed a old path.
     * @return null or the path matches <i>newPath</i> param.
     */
    public Path push(SurfaceDrawable drawable, boolean newPath) {
        // With newPath true the current point is appended first, then the finished stroke is
        // stored and returned; without a stroke in progress nothing is started and null is
        // returned.
        if (newPath) {
            if (tempPath != null) {
                drawToPath(drawable);
                paths.add(tempPath);
                Path path = tempPath;
                tempPath = null;
                return path;
            } else {
                return null;
            }
        } else {
            // Reads the point from the drawable; lastTouchPoint is not updated on this overload.
            drawToPath(drawable);
            return null;
        }
    }
    
    /**
     * draw on the canvas by (x,y).
     * @param x x-coordinate
     * @param y y-coordinate
     * @param newPath whether already drawed a old path.
     * @return null or the path matches <i>newPath</i> param.
     */
    public Path push(float x, float y, boolean newPath) {
        // A finishing call still adds (x, y) as the last segment before the stroke is closed out.
        if (newPath) {
            if (tempPath != null) {
                drawToPath(x,y);
                paths.add(tempPath);
                Path path = tempPath;
                tempPath = null;
                return path;
            } else {
                return null;
            }
        } else {
            drawToPath(x,y);
            // Recorded so prepareDrawTempPath can tell whether input came in after the last flush.
            lastTouchPoint.set((int)x, (int)y);
            return null;
        }
    }
    
    /**
     * draw with multi-touch on the canvas by (x, y).
     * @param x x-coordinate
     * @param y y-coordinate
     * @param newPath whether already drawed a old path.
     * @param index which finger to use.
     * @return null or the path matches <i>newPath</i> param.
     */
    public Path push(float x, float y, boolean newPath, int index) {
        // Same flow as the single-touch push, but each finger index has its own stroke.
        if (newPath) {
            if (tempPaths.get(index) != null) {
                drawToPath(x,y, index);
                paths.add(tempPaths.get(index));
                Path path = tempPaths.get(index);
                // Stores null rather than removing the key; getTempPaths skips null entries.
                tempPaths.put(index, null);
                return path;
            } else {
                return null;
            }
        } else {
            drawToPath(x,y, index);
            Point p = lastTouchPoints.get(index);
            if (p == null) {
                p = new Point();
                lastTouchPoints.put(index, p);
            }
            p.set((int)x, (int)y);
            return null;
        }
    }
    
    /**
     * scaled paths for drawed on both water & message board.
     * @param canvas
     * @param paint drawed paint
     * @param scale draw scale rate   
     */
    public void drawSelfScaledForWater(Canvas canvas, Paint paint, float scale) {
        // One matrix and output path are reused for all strokes; transform overwrites borderPath
        // each time, so strokes do not add up.
        Matrix mx = new Matrix();
        Path borderPath = new Path();
        mx.setScale(scale, scale);
        for (Path p : paths) {
            p.transform(mx, borderPath);
            canvas.drawPath(borderPath, paint);
        }
        // The stroke in progress is drawn last, on top of the finished ones.
        if (tempPath != null) {
            tempPath.transform(mx, borderPath);
            canvas.drawPath(borderPath, paint);
        }
    }
    
    
    /**
     * scalded paths for drawed on both snow pad & icemon board 
     * canvas: 画布
     * scale: 缩放率
     */
    public void drawSelfScaledForIce(Canvas canvas,Paint paint, float scale) {
        // Same scaling as the water variant, but each stroke is drawn by stamping paintBitmap
        // along it.
        Matrix mx = new Matrix();
        Path borderPath = new Path();
        mx.setScale(scale, scale);
        for (Path p : paths) {
            p.transform(mx, borderPath);
            measure.setPath(borderPath, false);
            ImageEffectUtil.drawBitmapAlongPath(canvas, paintBitmap, measure, xy, tan, paint);
        }
        if (tempPath != null) {
            tempPath.transform(mx, borderPath);
            measure.setPath(borderPath, false);
            ImageEffectUtil.drawBitmapAlongPath(canvas, paintBitmap, measure, xy, tan, paint);
        }
    }
    
    
    
    /**<strong>draw a specified path</strong>, for snow pad & icemon board*/
    public void drawPathForIce(Canvas canvas,Paint paint, Path path) {
        // Loads the given path into the shared measure and then draws whatever the measure holds.
        measure.setPath(path, false);
        drawTempPathForIce(canvas, paint);
    }
    
    
    /**
     * for draw pads / water bubble board after onResume()
     * @param canvas 画布
     * @param paint drawed paint
     */
    public void onResume(Canvas canvas, Paint paint) {
        // Redraws every stored stroke, then the one in progress, without scaling.
        logger.d("pool size=" + paths.size());
        for (Path p : paths) {
            measure.setPath(p, false);
            drawTempPathForIce(canvas, paint);
        }
        if (tempPath != null) {
            measure.setPath(tempPath, false);
            drawTempPathForIce(canvas, paint);
        }
    }
    
    /**
     * ready for draw.
     * @return has new pend-drawed path.
     */
    public boolean prepareDrawTempPath() {
        // Moves the stroke in progress into paths. It reports true only when the last touch
        // differs from the last flushed point, and then starts a new stroke at that touch so the
        // next segment joins on. The measure still refers to the flushed stroke, so
        // drawTempPathForIce draws it.
        if (tempPath != null) {
            measure.setPath(tempPath, false);
            paths.add(tempPath);
            tempPath = null;
            if (!lastTouchPoint.equals(lastDrawPoint)) {
                // With tempPath now null this push starts a new stroke with moveTo at the last
                // touch.
                push(lastTouchPoint.x, lastTouchPoint.y, false);
                lastDrawPoint.set(lastTouchPoint.x, lastTouchPoint.y);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Multi-touch counterpart of prepareDrawTempPath. It flushes every finger's stroke into paths,
     * but adds to snapShot only those with new input since the last flush. Each of those gets a
     * new stroke starting at its last touch. The list is cleared first.
     */
    public void getTempPaths(List<Path> snapShot) {
        snapShot.clear();
        for (int i=0; i < tempPaths.size(); i++) {
            int id = tempPaths.keyAt(i);
            if (tempPaths.valueAt(i) != null) {
                Point p = lastTouchPoints.get(id);
                Path path = tempPaths.get(id);
                // Putting onto an existing key while iterating by index keeps the index order, so
                // the loop stays valid.
                tempPaths.put(id, null);
                paths.add(path);
                if (p != null && !p.equals(lastDrawPoints.get(id))) {
                    Point last = lastDrawPoints.get(id);
                    if (last == null) {
                        last = new Point();
                        lastDrawPoints.put(id, last);
                    }
                    last.set(p.x, p.y);
                    snapShot.add(path);
                    // Starts the finger's next stroke at its last touch point so strokes join
                    // without a gap.
                    push(p.x, p.y, false, id);
                }
                
            }
            
        }
    }
    
    /**
     * Draws whatever path the shared measure was last set to, not tempPath itself.
     */
    public void drawTempPathForIce(Canvas canvas, Paint paint) {
        ImageEffectUtil.drawBitmapAlongPath(canvas, paintBitmap, measure, xy, tan, paint);
    }
    
    public void drawTempPathForWater(Canvas canvas, Paint paint) {
        if (tempPath != null) {
            canvas.drawPath(tempPath, paint);
        }
    }
    
    
    /**
     * has un-drawed path.
     * @return isEmpty
     */
    public boolean isEmpty() {
        // Returns false only when no stroke is in progress and at least one finished stroke
        // exists; a fresh pool reports true.
        return !(tempPath == null && paths.size() >= 1);
    }
    
    
    /**
     * draw on arbitrary classes extends from "SurfaceDrawable"
     * @param drawable classes extends from "SurfaceDrawable"
     */
    private void drawToPath(SurfaceDrawable drawable) {
        drawable.getPoint(holder);
        // The first point opens the stroke with moveTo; later points add straight segments.
        if (tempPath == null) {
            tempPath = new Path();
            tempPath.moveTo(holder[0], holder[1]);
        } else {
            tempPath.lineTo(holder[0], holder[1]);
        }
    }
    
    /**
     * draw by (x, y)
     * @param x
     * @param y
     */
    private void drawToPath(float x, float y) {
        if (tempPath == null) {
            tempPath = new Path();
            tempPath.moveTo(x, y);
        } else {
            tempPath.lineTo(x, y);
        }
    }
    
    /**
     * draw by (x, y) into the path of the given finger
     * @param index finger index
     */
    private void drawToPath(float x, float y, int index) {
        // The first point for a finger opens its stroke; a key holding null counts as absent.
        if (tempPaths.get(index) == null) {
            Path path = new Path();
            path.moveTo(x, y);
            tempPaths.put(index, path);
        } else {
            tempPaths.get(index).lineTo(x, y);
        }
    }
    
    public void setPaintBitmap(Bitmap paintBitmap) {
        this.paintBitmap = paintBitmap;
    }
}
