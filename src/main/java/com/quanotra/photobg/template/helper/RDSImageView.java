/*
 * Shows an image through a matrix that touch gestures edit, re-applying it and consuming every
 * touch event. In simple mode one finger drags the image from where it was at touch-down. Two
 * fingers more than 10 pixels apart scale it around their midpoint and rotate it around the view
 * center, working from the snapshot in savedMatrix. Otherwise only dragging works: centerImage
 * must first record the image size and center the image, and raw-screen drags then move it within
 * a band derived from that centering offset.
 */
package com.quanotra.photobg.template.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * RDSImageView extension to provide zoom, rotate and move behavior
 */

public class RDSImageView extends ImageView {
    int translateX;
    int translateY;
    int maxOffset;
    int imageWidth;
    int imageHeight;

    int viewWidth;
    int viewHeight;

    int dragOffsetX;
    int dragOffsetY;

    /**
     * imageMatrix is what is displayed, and savedMatrix is its copy from the last touch-down or
     * qualifying second-finger down. Each move is recomputed from that copy, so changes do not
     * compound from one event to the next.
     */
    public Matrix imageMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();

    float startAngle = 0;
    float[] pointerCoords = null;
    float currentAngle = 0;

    public boolean simpleMode = true;

    Point startPoint = new Point();
    PointF midPoint = new PointF();
    float startDistance = 1f;

    /**
     * When any extra finger lifts, the mode drops to 0. The remaining finger then moves nothing
     * until a fresh first touch.
     */
    int touchMode = 0; //0-nothing 1-move 2-zoom and rotate

    public RDSImageView(Context context) {
        super(context);
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
    }

    public RDSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                touchMode = 1;
                if(simpleMode){
                    startPoint.set((int) event.getX(), (int) event.getY());
                }else{
                    // Stores the gap between the current translation and the raw touch point. A
                    // later raw position r then gives translation r plus this gap, so the image
                    // does not jump when the finger lands.
                    dragOffsetX = (int) (translateX - event.getRawX());
                    dragOffsetY = (int) (translateY - event.getRawY());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //Zoom and rotate
                if(simpleMode) {
                    startDistance = calculateSpacing(event);
                    // A spacing of 10 pixels or less is ignored, which keeps the later scale
                    // division away from a near-zero start distance.
                    if (startDistance > 10f) {
                        savedMatrix.set(imageMatrix);
                        calculateMidPoint(midPoint, event);
                        touchMode = 2;

                        pointerCoords = new float[4];
                        pointerCoords[0] = event.getX(0);
                        pointerCoords[1] = event.getX(1);
                        pointerCoords[2] = event.getY(0);
                        pointerCoords[3] = event.getY(1);

                        startAngle = calculateAngle(event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    if(simpleMode){
                        translateX = (int) (event.getX() - startPoint.x);
                        translateY = (int) (event.getY() - startPoint.y);
                        imageMatrix.postTranslate(translateX, translateY);
                    }else {
                        //if image width matches the view - disallow horizontal move
                        //otherwise keep the horizontal offset within bounds
                        if (imageWidth != viewWidth) {
                            // A new offset is accepted only while it stays strictly between minus
                            // twice maxOffset and zero; otherwise the last accepted value remains.
                            // For example, an image 1500 wide and 1000 high in a 1000 by 1000 view
                            // gets translateX -250 and maxOffset 250, so horizontal offsets must
                            // stay between -500 and 0.
                            if(event.getRawX() + dragOffsetX < 0 && event.getRawX() + dragOffsetX > -(2 * maxOffset)) {
                                translateX = (int) (event.getRawX() + dragOffsetX);
                            }
                        } else {
                            translateX = 0;
                        }

                        //same check for the vertical offset
                        if (imageHeight != viewHeight) {
                            if (event.getRawY() + dragOffsetY < 0 && event.getRawY() + dragOffsetY > -(2 * maxOffset)){
                                translateY = (int) (event.getRawY() + dragOffsetY);
                            }
                        } else {
                            translateY = 0;
                        }
                        // setTranslate replaces the whole matrix, so this mode never keeps any
                        // scale or rotation.
                        imageMatrix.setTranslate(translateX, translateY); //apply the translate
                    }
                } else if (touchMode == 2 && event.getPointerCount() == 2 && simpleMode) {
                    //Zoom and rotate
                    float currentDistance = calculateSpacing(event);
                    // Scale and rotation are both applied to the snapshot from the gesture start.
                    imageMatrix.set(savedMatrix);
                    if (currentDistance > 10f) { //pinch
                        // The scale is the ratio to the spacing at gesture start. Fingers moving
                        // from 200 to 300 pixels apart give 1.5.
                        float scale = (currentDistance / startDistance);
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (pointerCoords != null) { //rotate
                        currentAngle = calculateAngle(event);
                        float deltaAngle = currentAngle - startAngle;
                        // The rotation is the change in angle of the line between the two fingers.
                        // Going from 30 to 75 degrees turns the image 45 degrees about the view
                        // center, not about the finger midpoint.
                        imageMatrix.postRotate(deltaAngle, getMeasuredWidth()/2, getMeasuredHeight()/2);
                    }
                }
                break;
        }
        setImageMatrix(imageMatrix);
        return true;
    }

    private float calculateAngle(MotionEvent event){
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float calculateSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void centerImage(int imageWidth, int imageHeight, int view_width, int view_height) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // The negative half of the size difference centers the image. Integer division drops an
        // odd pixel, so an image 1001 wide in a 1000-wide view gets 0.
        translateX = -((this.imageWidth - view_width) / 2);
        translateY = -((this.imageHeight - view_height) / 2);
        // maxOffset follows whichever axis overflows: the horizontal offset when the vertical one
        // is zero, otherwise the vertical one. Both axes then share this one bound.
        if(translateY == 0)
            maxOffset = Math.abs(translateX);
        else
            maxOffset = Math.abs(translateY);
        imageMatrix = new Matrix();
        imageMatrix.setTranslate(translateX, translateY);
        savedMatrix = new Matrix();
        setImageMatrix(imageMatrix);
    }

}
