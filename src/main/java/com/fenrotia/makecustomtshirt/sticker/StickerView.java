/*
 * Implements a sticker that shows a bitmap inside a RelativeLayout parent, with handles to drag,
 * rotate, resize along either axis, scale from a corner, duplicate and delete it. Position and
 * size live in the sticker's RelativeLayout.LayoutParams: each handler reloads them, records a
 * starting state on ACTION_DOWN in shared instance fields, and writes new width, height, margins
 * or rotation on each ACTION_MOVE. A MOVE therefore relies on the DOWN of the same control having
 * run first. Selection is tracked in static fields of EditTShirtsActivity, and touching a sticker
 * shows its handles and hides those of the others. setFreeze makes the drag, rotate, resize and
 * delete handlers return before doing anything.
 */
package com.fenrotia.makecustomtshirt.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.Util.DisplayUtil;

/**
 * Is both the view and its own container: the container field is set to this, so container and
 * this refer to the same object throughout.
 */
public class StickerView extends FrameLayout {
    /**
     * Next id handed out by duplicate; the ACTION_DOWN loop walks imageStickers indices 0 to
     * nextId-1, and an index past the list's end throws and is caught there.
     */
    public static int nextId = 0;
    public static interface OnDeleteListener { void onDelete(); }
    /**
     * Called after the delete button has removed the sticker from its parent and from
     * imageStickers; may be null.
     */
    public OnDeleteListener listener;
    /**
     * Reassigned from getParent() inside each handler that needs it, with a cast that requires the
     * parent to be a RelativeLayout.
     */
    RelativeLayout parentLayout;
    Context context;
    @SuppressLint("ClickableViewAccessibility")
    public StickerView(Context context, Bitmap bitmap) {
        super(context);
        this.context  = context;
        this.container = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX      = 0;
        centerY      = 0;
        // Inflating with attachToRoot true adds image_sticker's views as children of this frame,
        // which the findViewById lookups below depend on.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.image_sticker, this, true);
        }
        deleteButton = findViewById(R.id.del);
        editButton   = findViewById(R.id.editoptions);
        // Duplicates the sticker; unlike the other handlers this one does not check the frozen
        // flag.
        editButton.setOnClickListener(v -> duplicate(context, v));
        rotateButton        = findViewById(R.id.rotate);
        scaleButton         = findViewById(R.id.sacle);
        imageOverlay        = findViewById(R.id.image);
        horizontalScaleHandle  = findViewById(R.id.h_scale);
        verticalScaleHandle    = findViewById(R.id.v_scale);
        horizontalScaleHandle2 = findViewById(R.id.h_scale2);
        verticalScaleHandle2   = findViewById(R.id.v_scale2);
        // Width is fixed at 250 dp and height keeps the bitmap's aspect ratio: a 400x200 bitmap
        // gives 200*250/400 = 125 dp. The int division truncates, and a bitmap of width 0 makes it
        // throw ArithmeticException.
        layoutParams        = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(250),
                DisplayUtil.dpToPx(bitmap.getHeight() * 250 / bitmap.getWidth()));
        container.setLayoutParams(layoutParams);
        clipArt = findViewById(R.id.clipart);
        this.bitmap = bitmap;
        clipArt.setImageBitmap(bitmap);
        // The tag holds the last tint passed to setColor, and 0 before any tint is applied.
        clipArt.setTag(0);
        // Drag listener for the sticker body: selects the sticker on DOWN and moves it by changing
        // its left and top margins on MOVE.
        setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                // Returning true while frozen consumes the event, so the sticker neither moves nor
                // passes the touch to its parent.
                if (frozen) return true;
                // Hides the border and buttons of each entry in EditTShirtsActivity.stickers and
                // closes the text panels; any exception ends the loop silently and the rest of the
                // handler still runs.
                try {
                    for (int i = 0; i < EditTShirtsActivity.stickers.size(); i++) {
                        EditTShirtsActivity.stickers.get(i).borderView.setVisibility(GONE);
                        EditTShirtsActivity.stickers.get(i).deleteButton.setVisibility(GONE);
                        EditTShirtsActivity.stickers.get(i).flipButton.setVisibility(GONE);
                        EditTShirtsActivity.stickers.get(i).scaleButton.setVisibility(GONE);
                        EditTShirtsActivity.stickers.get(i).editButton.setVisibility(GONE);
                        EditTShirtsActivity.addTextLayout.setVisibility(GONE);
                        EditTShirtsActivity.curveTextLayout.setVisibility(INVISIBLE);
                        EditTShirtsActivity.stickers.get(i).textField.setFocusable(false);
                    }
                } catch (Exception e) {}
                EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_unpress);
                EditTShirtsActivity.curveTextButton.setImageResource(R.mipmap.curve_text_unpress);
                // The touched view becomes the current sticker before the action switch, so the
                // rotate and scale handlers, which read currentImageSticker, act on it.
                StickerView sticker = EditTShirtsActivity.currentImageSticker = (StickerView) view;
                layoutParams = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // selectedId is static and shared by all stickers; only the sticker whose
                        // View id matches it gets its handles shown, and every other one is
                        // hidden.
                        selectedId = getimageid();
                        for (int i = 0; i < nextId; i++) {
                            try {
                                if (EditTShirtsActivity.imageStickers.get(i).getimageid() == selectedId) {
                                    EditTShirtsActivity.currentImageSticker = EditTShirtsActivity.imageStickers.get(i);
                                    EditTShirtsActivity.imageStickers.get(i).showHandles();
                                } else {
                                    EditTShirtsActivity.imageStickers.get(i).hideHandles();
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                        EditTShirtsActivity.currentImageSticker.invalidate();
                        // bringToFront raises the sticker so it draws above its siblings while
                        // being edited.
                        EditTShirtsActivity.currentImageSticker.bringToFront();
                        // Stores the gap between the finger and the margins so a MOVE keeps the
                        // same point under the finger: rawX 500 with leftMargin 300 gives offset
                        // 200, and a later rawX of 520 gives leftMargin 320.
                        touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                        touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        parentLayout = (RelativeLayout) getParent();
                        // Lets up to two thirds of the sticker leave the left edge and keeps at
                        // least a third inside the right edge: in a 1000 px parent a 300 px
                        // sticker accepts leftMargin from -199 to 899. When a position falls
                        // outside this range, that axis keeps its old margin while the other axis
                        // still updates.
                        if (x - touchOffsetX > -(container.getWidth() * 2 / 3)
                                && x - touchOffsetX < parentLayout.getWidth() - container.getWidth() / 3) {
                            layoutParams.leftMargin = x - touchOffsetX;
                        }
                        if (y - touchOffsetY > -(container.getHeight() * 2 / 3)
                                && y - touchOffsetY < parentLayout.getHeight() - container.getHeight() / 3) {
                            layoutParams.topMargin = y - touchOffsetY;
                        }
                        // Large negative margins keep the sticker from being squeezed at the parent's edges
                        layoutParams.rightMargin  = -9999999;
                        layoutParams.bottomMargin = -9999999;
                        // currentImageSticker is the view touched in this event, so these params
                        // are applied back to the same sticker.
                        EditTShirtsActivity.currentImageSticker.setLayoutParams(layoutParams);
                        break;
                }
                return true;
            }
        });
        // The corner scale button delegates to onScaleTouch, which resizes both dimensions about
        // the centre.
        scaleButton.setOnTouchListener((view, event) -> onScaleTouch(view, event));
        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View view, MotionEvent event) {
                if (frozen) return true;
                // Uses the current sticker's margins, while the width and height come from this
                // view; both refer to the same sticker when its own rotate handle is used.
                layoutParams    = (RelativeLayout.LayoutParams) currentImageSticker().getLayoutParams();
                parentLayout    = (RelativeLayout) getParent();
                int[] location  = new int[2];
                // Subtracting the parent's screen position turns raw touch coordinates into parent
                // coordinates, so they can be compared with the margins.
                parentLayout.getLocationOnScreen(location);
                int touchX = (int) event.getRawX() - location[0];
                int touchY = (int) event.getRawY() - location[1];
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        startRotation = container.getRotation();
                        // Centre of the sticker in parent coordinates, taken from its margins plus
                        // half its size.
                        centerX       = layoutParams.leftMargin + (getWidth()  / 2);
                        centerY       = layoutParams.topMargin  + (getHeight() / 2);
                        touchOffsetX  = touchX - centerX;
                        // The y difference is flipped (centre minus touch) so that atan2 measures
                        // angles counterclockwise, as in ordinary maths.
                        touchOffsetY  = centerY - touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The start angle minus the current angle is the clockwise turn since
                        // DOWN, which matches View rotation, where positive means clockwise. For
                        // example, a DOWN to the right of centre (angle 0) followed by a finger
                        // directly below centre (angle -90) gives 0 - (-90) = 90 degrees.
                        double radians = Math.atan2(touchOffsetY, touchOffsetX);
                        double degrees = Math.toDegrees(radians);
                        double touchAngle = Math.atan2(centerY - touchY, touchX - centerX);
                        double degAngle   = Math.toDegrees(touchAngle);
                        int finalDegAngle = (int) (degrees - degAngle);
                        // The int cast drops fractional degrees; adding 360 moves the turn into 0
                        // to 359, and with startRotation in the same range the modulo keeps the
                        // result there.
                        if (finalDegAngle < 0) finalDegAngle += 360;
                        container.setRotation((startRotation + finalDegAngle) % 360);
                        break;
                }
                return true;
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (frozen) return;
                parentLayout = (RelativeLayout) getParent();
                // Runs the parent's click handling before the sticker is removed from it.
                parentLayout.performClick();
                parentLayout.removeView(container);
                // Removes whichever sticker currentImageSticker refers to, rather than this view
                // by identity.
                EditTShirtsActivity.imageStickers.remove(EditTShirtsActivity.currentImageSticker);
                if(listener != null) {
                    listener.onDelete();
                }
            }
        });
        // Right-edge handle: changes only the width, so the left edge stays put.
        horizontalScaleHandle.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                if (frozen) return true;
                double angle;
                int dragX, xFinal;
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        // On DOWN these hold raw screen coordinates, which the MOVE uses as the
                        // origin of the drag vector.
                        touchOffsetX  = x;
                        touchOffsetY  = y;
                        startWidth    = container.getWidth();
                        startHeight   = container.getHeight();
                        int[] location  = new int[2];
                        container.getLocationOnScreen(location);
                        savedLeftMargin   = layoutParams.leftMargin;
                        savedTopMargin    = layoutParams.topMargin;
                        savedRightMargin  = layoutParams.rightMargin;
                        savedBottomMargin = layoutParams.bottomMargin;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Angle of the drag vector in screen coordinates (y pointing down),
                        // normalised to 0 to 360.
                        angle = Math.atan2(y - touchOffsetY, x - touchOffsetX);
                        angle = Math.toDegrees(angle);
                        if (angle < 0) angle += 360f;
                        dragX  = x - touchOffsetX;
                        xFinal = y - touchOffsetY;
                        double diff = Math.sqrt((dragX * dragX) + (xFinal * xFinal));
                        // Projects the drag onto the sticker's rotated x axis by subtracting its
                        // rotation. With rotation 90, a straight 50 px downward drag has angle 90,
                        // cos(0) = 1, so dragX is 50 and the width grows by 50.
                        dragX  = (int) (diff * Math.cos(Math.toRadians(angle - container.getRotation())));
                        xFinal = (int) (Math.sqrt(dragX * dragX + xFinal * xFinal)
                                * Math.sin(Math.toRadians(angle - container.getRotation())));
                        // Net width is startWidth + dragX. A 300 px sticker dragged 40 px along its
                        // axis becomes 340 px. Only the right edge moves because the margins are
                        // left as they are.
                        xFinal = 2 * dragX  + startWidth;
                        // The test uses startWidth + 2*dragX although the width set is startWidth
                        // + dragX. With startWidth 200 and dragX -30 the test value is 140, so the
                        // width keeps whatever an earlier MOVE set.
                        if (xFinal > 150) {
                            layoutParams.width       = xFinal - dragX;
                        }
                        container.setLayoutParams(layoutParams);
                        // Fires any long-click listener on the sticker after each resize step.
                        container.performLongClick();
                        break;
                    }
                }
                return true;
            }
        });
        // Bottom-edge handle: changes only the height, so the top edge stays put.
        verticalScaleHandle.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                if (frozen) return true;
                double angle;
                int dragX, dragY;
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        touchOffsetX  = x;
                        touchOffsetY  = y;
                        startWidth    = container.getWidth();
                        startHeight   = container.getHeight();
                        int[] location = new int[2];
                        container.getLocationOnScreen(location);
                        savedLeftMargin   = layoutParams.leftMargin;
                        savedTopMargin    = layoutParams.topMargin;
                        savedRightMargin  = layoutParams.rightMargin;
                        savedBottomMargin = layoutParams.bottomMargin;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        angle = Math.atan2(y - touchOffsetY, x - touchOffsetX);
                        angle = Math.toDegrees(angle);
                        if (angle < 0) {
                            angle += 360f;
                        }
                        dragX = x - touchOffsetX;
                        dragY = y - touchOffsetY;
                        double diff = Math.sqrt((dragX * dragX) + (dragY * dragY));
                        // dragY is the drag along the sticker's rotated y axis: unrotated, a 40 px
                        // downward drag has angle 90 and sin 90 = 1, so the height grows by 40.
                        dragX = (int) (diff * Math.cos(Math.toRadians(angle - container.getRotation())));
                        dragY = (int) (diff * Math.sin(Math.toRadians(angle - container.getRotation())));
                        // Net height is startHeight + dragY, using the drag component across the
                        // sticker's width axis. Only the bottom edge moves.
                        int finalHeight = 2 * dragY + startHeight;
                        // The same 150 px test on the doubled drag as the width handle, which
                        // blocks shrinking below the limit.
                        if (finalHeight > 150) {
                            layoutParams.height     = finalHeight - dragY;
                        }
                        container.setLayoutParams(layoutParams);
                        container.performLongClick();
                        break;
                    }
                }
                return true;
            }
        });
        // Left-edge handle: the raw coordinates are negated so a leftward drag gives a positive
        // dragX, turning the vector 180 degrees to match the opposite edge.
        horizontalScaleHandle2.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                if (frozen) return true;
                double angle;
                int dragX, xFinal;
                int x = (int) -event.getRawX();
                int y = (int) -event.getRawY();
                layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        touchOffsetX  = x;
                        touchOffsetY  = y;
                        startWidth    = container.getWidth();
                        startHeight   = container.getHeight();
                        int[] location  = new int[2];
                        container.getLocationOnScreen(location);
                        savedLeftMargin   = layoutParams.leftMargin;
                        savedTopMargin    = layoutParams.topMargin;
                        savedRightMargin  = layoutParams.rightMargin;
                        savedBottomMargin = layoutParams.bottomMargin;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        angle = Math.atan2(y - touchOffsetY, x - touchOffsetX);
                        angle = Math.toDegrees(angle);
                        if (angle < 0) {
                            angle += 360f;
                        }
                        dragX  = x - touchOffsetX;
                        xFinal = y - touchOffsetY;
                        double diff = Math.sqrt((dragX * dragX) + (xFinal * xFinal));
                        dragX  = (int) (diff * Math.cos(Math.toRadians(angle - container.getRotation())));
                        xFinal = (int) (Math.sqrt((dragX * dragX) + (xFinal * xFinal))
                                * Math.sin(Math.toRadians(angle - container.getRotation())));
                        xFinal = 2 * dragX + startWidth;
                        if (xFinal > 150) {
                            layoutParams.width       = xFinal - dragX;
                            // Moving leftMargin left by the growth keeps the right edge fixed:
                            // leftMargin 100, width 300 and a 40 px left drag give width 340 at
                            // leftMargin 60, so the right edge stays at 400.
                            layoutParams.leftMargin  = savedLeftMargin - dragX;
                            // rightMargin is put back to its value at DOWN.
                            layoutParams.rightMargin = savedRightMargin;
                        }
                        container.setLayoutParams(layoutParams);
                        container.performLongClick();
                        break;
                    }
                }
                return true;
            }
        });
        // Top-edge handle: negated coordinates make an upward drag positive, so the sticker grows
        // upward.
        verticalScaleHandle2.setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent event) {
                if (frozen) return true;
                double angle;
                int dragX, dragY;
                int x = (int) -event.getRawX();
                int y = (int) -event.getRawY();
                layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        container.invalidate();
                        touchOffsetX  = x;
                        touchOffsetY  = y;
                        startWidth    = container.getWidth();
                        startHeight   = container.getHeight();
                        int[] location = new int[2];
                        container.getLocationOnScreen(location);
                        savedLeftMargin   = layoutParams.leftMargin;
                        savedTopMargin    = layoutParams.topMargin;
                        savedRightMargin  = layoutParams.rightMargin;
                        savedBottomMargin = layoutParams.bottomMargin;
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        angle = Math.atan2(y - touchOffsetY, x - touchOffsetX);
                        angle = Math.toDegrees(angle);
                        if (angle < 0) angle += 360f;
                        dragX = x - touchOffsetX;
                        dragY = y - touchOffsetY;
                        double diff = Math.sqrt((dragX * dragX) + (dragY * dragY));
                        dragX = (int) (diff * Math.cos(Math.toRadians(angle - container.getRotation())));
                        dragY = (int) (diff * Math.sin(Math.toRadians(angle - container.getRotation())));
                        int finalHeight = 2 * dragY  + startHeight;
                        if (finalHeight > 150) {
                            layoutParams.height     = finalHeight - dragY;
                            // Raising topMargin by the growth keeps the bottom edge where it was
                            // at DOWN.
                            layoutParams.topMargin  = savedTopMargin - dragY;
                            layoutParams.bottomMargin = savedBottomMargin;
                        }
                        container.setLayoutParams(layoutParams);
                        container.performLongClick();
                        break;
                    }
                }
                return true;
            }
        });
    }
    private static StickerView currentImageSticker() {
        return EditTShirtsActivity.currentImageSticker;
    }
    /**
     * Creates a copy with the same bitmap and path, sized and rotated like currentImageSticker
     * rather than this view, gives it the next id and makes it current.
     */
    private void duplicate(Context context, View v) {
        StickerView clipArt = new StickerView(context, bitmap);
        clipArt.setPath(getPath());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                EditTShirtsActivity.currentImageSticker.getWidth(),
                EditTShirtsActivity.currentImageSticker.getHeight());
        // The copy gets FrameLayout params with no margins, replacing the RelativeLayout params
        // set by its constructor.
        clipArt.container.setLayoutParams(params);
        clipArt.container.setRotation(EditTShirtsActivity.currentImageSticker.getRotation());
        clipArt.setimageid(nextId);
        nextId++;
        EditTShirtsActivity.imageStickers.add(clipArt);
        EditTShirtsActivity.currentImageSticker = clipArt;
        EditTShirtsActivity.shirtEditLayout.addView(EditTShirtsActivity.currentImageSticker);
        // Hides the handles of every listed sticker, the new copy included, so none looks selected
        // until it is touched.
        for(int i=0; i < EditTShirtsActivity.imageStickers.size(); i++) {
            try {EditTShirtsActivity.imageStickers.get(i).hideHandles();
            } catch (Exception e) { e.printStackTrace(); } }
    }
    /**
     * Corner scale: both sides grow by twice dragY and the left and top margins shift by dragY, so
     * the centre stays fixed. For example, 300x200 at margins (100,100) with dragY 20 becomes
     * 340x240 at (80,80), still centred at (250,200).
     */
    private boolean onScaleTouch(View view, MotionEvent event) {
        if (frozen) return true;
        double angle;
        int dragX, dragY;
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // The margins come from the current sticker while the sizes come from container; these
        // match because the scale button belongs to the selected sticker.
        layoutParams  = (RelativeLayout.LayoutParams) EditTShirtsActivity.currentImageSticker.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                container.invalidate();
                touchOffsetX  = x;
                touchOffsetY  = y;
                startWidth    = container.getWidth();
                startHeight   = container.getHeight();
                int[] location  = new int[2];
                container.getLocationOnScreen(location);
                savedLeftMargin   = layoutParams.leftMargin;
                savedTopMargin    = layoutParams.topMargin;
                savedRightMargin  = layoutParams.rightMargin;
                savedBottomMargin = layoutParams.bottomMargin;
                break;
            case MotionEvent.ACTION_MOVE: {
                angle = Math.atan2(y - touchOffsetY, x - touchOffsetX);
                angle = Math.toDegrees(angle);
                if (angle < 0) angle += 360f;
                dragX = x - touchOffsetX;
                dragY = y - touchOffsetY;
                double diff = Math.sqrt((dragX * dragX) + (dragY * dragY));
                // Only dragY is used below, so the resize follows the drag component along the
                // sticker's rotated y axis.
                dragX = (int) (diff * Math.cos(Math.toRadians(angle - container.getRotation())));
                dragY = (int) (diff * Math.sin(Math.toRadians(angle - container.getRotation())));
                // Both dimensions grow by twice the perpendicular drag component. A 300x200
                // sticker with dragY 20 becomes 340x240.
                int finalWidth  = 2 * dragY + startWidth;
                int finalHeight = 2 * dragY + startHeight;
                // Width and height are checked separately: a 300x160 sticker with dragY -10
                // becomes 280 wide while its height stays put, so the aspect ratio can change at
                // the limit.
                if (finalWidth > 150) {
                    layoutParams.width      = finalWidth;
                    layoutParams.leftMargin = savedLeftMargin - dragY;
                }
                if (finalHeight > 150) {
                    layoutParams.height    = finalHeight;
                    layoutParams.topMargin = savedTopMargin - dragY;
                }
                container.setLayoutParams(layoutParams);
                container.performLongClick();
                break;
            }
        }
        return true;
    }
    public LayoutInflater inflater;
    /**
     * Always this view, set in the constructor.
     */
    public FrameLayout container;
    Bitmap     bitmap;
    ImageView  clipArt, deleteButton, editButton, rotateButton, scaleButton, imageOverlay;
    RelativeLayout horizontalScaleHandle, verticalScaleHandle, horizontalScaleHandle2,
            verticalScaleHandle2;
    /**
     * Sticker size captured on the resize and scale handlers' DOWN, used as the base for each
     * MOVE.
     */
    int startWidth, startHeight;
    /**
     * When true, the drag, rotate, resize and delete handlers return without acting.
     */
    boolean frozen = false;
    float startRotation;
    /**
     * Shared by all gestures with different meanings: finger minus margins for drag, a vector from
     * the centre for rotate, and the raw DOWN point for resize. Each MOVE relies on its own
     * control's DOWN having set them.
     */
    int touchOffsetX, touchOffsetY, centerX, centerY;
    /**
     * Margins captured on DOWN; the left-edge and top-edge handles and onScaleTouch offset from
     * them.
     */
    int savedLeftMargin, savedTopMargin, savedRightMargin, savedBottomMargin;
    /**
     * Shared by every handler; each one reloads it from the sticker at the start of an event
     * before changing it.
     */
    public RelativeLayout.LayoutParams layoutParams;
    String  path, color;
    /**
     * Alpha is set on the image only, so the handles stay fully opaque.
     */
    public void setOpacity(float alpha) { clipArt.setAlpha(alpha); }
    public void setFreeze(boolean freeze) { frozen = freeze; }
    /**
     * The matrix sets each colour channel to about a third of R+G+B plus the tint's channel,
     * clamped to 255, and leaves alpha unchanged. A pixel (120,90,60) gives 89.1, so tint
     * (200,50,0) yields about (255,139,89).
     */
    public void setColor(int color) {
        clipArt.getDrawable().setColorFilter(null);
        clipArt.getDrawable().setColorFilter(new ColorMatrixColorFilter(new float[]{
                0.33f, 0.33f, 0.33f, 0, Color.red(color),
                0.33f, 0.33f, 0.33f, 0, Color.green(color),
                0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                0,     0,     0,     1, 0}));
        // The int tint is kept in the image's tag.
        clipArt.setTag(color);
        container.performLongClick();
    }
    public String       getPath() { return path; }
    public Bitmap       getimageBitmap() { return bitmap; }
    public static int selectedId = 0;
    /**
     * The image id is the View id, set by setimageid and compared with selectedId in the drag
     * handler.
     */
    public int getimageid() {
        return getId();
    }
    public void setimageid(int id) {
        setId(id);
    }
    public ImageView getImageView() { return clipArt; }
    public float   getOpacity() { return clipArt.getAlpha(); }
    public String getsColor() { return color; }

    public void setPath(String path) { this.path = path; }

    /**
     * INVISIBLE keeps each handle's space in the layout while hiding it.
     */
    public void hideHandles() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        editButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        imageOverlay.setVisibility(INVISIBLE);
        horizontalScaleHandle.setVisibility(INVISIBLE);
        verticalScaleHandle.setVisibility(INVISIBLE);
        horizontalScaleHandle2.setVisibility(INVISIBLE);
        verticalScaleHandle2.setVisibility(INVISIBLE);
    }

    /**
     * The reverse of hideHandles: makes all nine controls visible.
     */
    public void showHandles() {
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        editButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        imageOverlay.setVisibility(VISIBLE);
        horizontalScaleHandle.setVisibility(VISIBLE);
        verticalScaleHandle.setVisibility(VISIBLE);
        horizontalScaleHandle2.setVisibility(VISIBLE);
        verticalScaleHandle2.setVisibility(VISIBLE);
    }
}
