package com.fenrotia.makecustomtshirt.TextSticker.stickerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrotia.makecustomtshirt.Activities.EditTShirtsActivity;
import com.fenrotia.makecustomtshirt.R;
import com.fenrotia.makecustomtshirt.Util.DisplayUtil;
import com.fenrotia.makecustomtshirt.sticker.StickerView;

/**
 * A text sticker for the editor's design area: its text refits to the sticker's box, inside a
 * border with four handles (delete top left, edit top right, flip bottom left, resize bottom
 * right). It is placed in the middle of its RelativeLayout parent and dragged by its body.
 * Touching it selects it and opens the editor's text panel on its font and colour.
 */
public class TextStickerView extends FrameLayout {
    public AutoResizeTextView textField;
    public View borderView;
    public ImageView deleteButton;
    public ImageView scaleButton;
    public ImageView flipButton;
    public ImageView editButton;
    public boolean locked = false;
    public RelativeLayout parentLayout;
    /**
     * The view that DeleteClickListener takes out of the parent: the sticker itself.
     */
    public View stickerRoot;
    private final int minSize;
    private int selectedfont = 0;
    /**
     * Position on the editor's colour bar; 1 is black, the colour new text starts in.
     */
    private int selectedcolor = 1;
    private boolean dragging = false;
    private float touchOffsetX;
    private float touchOffsetY;
    private float scaleStartX;
    private float scaleStartY;
    private int startWidth;
    private int startHeight;

    @SuppressLint("ClickableViewAccessibility")
    public TextStickerView(Context context) {
        super(context);
        stickerRoot = this;
        int handleSize = DisplayUtil.dpToPx(28);
        // Two handles plus 24 dp, so resizing never lets the corner handles overlap; at density 2
        // that is 2 * 56 + 48 = 160 px.
        minSize = 2 * handleSize + DisplayUtil.dpToPx(24);
        // Starts centred in the parent; dragging moves it by translation from this centred place.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(200), DisplayUtil.dpToPx(100));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        // The border runs through the handles' centres; the text sits inside it, padded a little
        // from the handles at its corners.
        borderView = new View(context);
        GradientDrawable border = new GradientDrawable();
        // A 1 dp dark grey dashed line with 4 dp dashes and 3 dp gaps.
        border.setStroke(DisplayUtil.dpToPx(1), Color.DKGRAY, DisplayUtil.dpToPx(4), DisplayUtil.dpToPx(3));
        borderView.setBackground(border);
        addView(borderView, insetParams(handleSize / 2));

        textField = new AutoResizeTextView(context, null);
        textField.setGravity(Gravity.CENTER);
        textField.setTextColor(Color.BLACK);
        textField.setPadding(handleSize / 4, handleSize / 4, handleSize / 4, handleSize / 4);
        // The starting size, before any refit by the text field.
        textField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100);
        addView(textField, insetParams(handleSize / 2));

        // The handles are added after the border and text, so they draw on top and get touches
        // first.
        deleteButton = addHandle(context, android.R.drawable.ic_menu_delete, Gravity.TOP | Gravity.START, handleSize);
        editButton = addHandle(context, android.R.drawable.ic_menu_edit, Gravity.TOP | Gravity.END, handleSize);
        flipButton = addHandle(context, android.R.drawable.ic_menu_revert, Gravity.BOTTOM | Gravity.START, handleSize);
        scaleButton = addHandle(context, android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END, handleSize);
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        // The context must be an Activity, or this cast throws.
        editButton.setOnTouchListener(new AddTextTouchListener(this, (Activity) context));
        // Mirrors only the text by negating its horizontal scale, so a second tap undoes it.
        flipButton.setOnClickListener(v -> {
            if (!locked) {
                textField.setScaleX(-textField.getScaleX());
            }
        });
        scaleButton.setOnTouchListener(this::onScaleTouch);
    }

    /**
     * Fills the sticker, less the inset on every side.
     */
    private static FrameLayout.LayoutParams insetParams(int inset) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(inset, inset, inset, inset);
        return params;
    }

    /**
     * A round dark grey handle, size px square, pinned to the corner the gravity names.
     */
    private ImageView addHandle(Context context, int iconId, int gravity, int size) {
        ImageView handle = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.DKGRAY);
        handle.setBackground(circle);
        handle.setImageResource(iconId);
        handle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(handle, new FrameLayout.LayoutParams(size, size, gravity));
        return handle;
    }

    public void setText(String text) {
        textField.setText(text);
    }

    public void setColorText(int color) {
        textField.setTextColor(color);
    }

    public void setSelectedfont(int selectedfont) {
        this.selectedfont = selectedfont;
    }

    public void setSelectedcolor(int selectedcolor) {
        this.selectedcolor = selectedcolor;
    }

    /**
     * The border and all four handles show or hide together.
     */
    private void setHandlesVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        borderView.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
        scaleButton.setVisibility(visibility);
        flipButton.setVisibility(visibility);
        editButton.setVisibility(visibility);
    }

    /**
     * Makes this the current sticker with its handles shown and every other sticker's hidden, and
     * opens the text panel with this sticker's font highlighted and its colour on the bar.
     */
    private void select() {
        // These editor fields are static and must be set before any sticker is touched.
        EditTShirtsActivity.currentSticker = this;
        for (StickerView imageSticker : EditTShirtsActivity.imageStickers) {
            imageSticker.hideHandles();
        }
        for (TextStickerView sticker : EditTShirtsActivity.stickers) {
            sticker.setHandlesVisible(sticker == this);
        }
        EditTShirtsActivity.curveTextLayout.setVisibility(GONE);
        EditTShirtsActivity.assetsRecycler.setVisibility(GONE);
        EditTShirtsActivity.closeAssetButton.setVisibility(GONE);
        EditTShirtsActivity.addTextLayout.setVisibility(VISIBLE);
        EditTShirtsActivity.closeFontButton.setVisibility(VISIBLE);
        EditTShirtsActivity.selectedStickerFont = selectedfont;
        EditTShirtsActivity.stickerFontAdapter.notifyDataSetChanged();
        // The font is an adapter position, so the list scrolls to show the highlighted one.
        EditTShirtsActivity.fontRecycler.scrollToPosition(selectedfont);
        EditTShirtsActivity.colorSeekBar.setColorBarPosition(selectedcolor);
        EditTShirtsActivity.changeBgButton.setImageResource(R.mipmap.change_bg_unpress);
        EditTShirtsActivity.addStickerButton.setImageResource(R.mipmap.add_sticker_unpress);
        EditTShirtsActivity.addLogoButton.setImageResource(R.mipmap.add_logo_unpress);
        EditTShirtsActivity.addTextButton.setImageResource(R.mipmap.add_text_press);
        EditTShirtsActivity.curveTextButton.setImageResource(R.mipmap.curve_text_unpress);
    }

    /**
     * A touch on the body selects the sticker and drags it; its centre stays inside the parent.
     * A move with no touch down before it (the editor sends one to a new sticker) only selects.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // A locked sticker still consumes its touches, so nothing under it gets them.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select();
                // The touched sticker draws above the others.
                bringToFront();
                dragging = true;
                // Raw screen coordinates are used because the view moves under the finger. Keeping
                // the finger's offset stops the sticker jumping to it.
                touchOffsetX = event.getRawX() - getTranslationX();
                touchOffsetY = event.getRawY() - getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    select();
                    break;
                }
                View parent = (View) getParent();
                // Translation counts from the centred place, so half the parent's size keeps the
                // centre inside it; a parent 600 px wide allows -300 to 300.
                float maxX = parent.getWidth() / 2.0F;
                float maxY = parent.getHeight() / 2.0F;
                setTranslationX(Math.max(-maxX, Math.min(maxX, event.getRawX() - touchOffsetX)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, event.getRawY() - touchOffsetY)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Always true, so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * The sticker stays centred where it is, so each side grows by twice the finger's move to keep
     * the corner handle under the finger. The text refits as the box changes.
     */
    private boolean onScaleTouch(View view, MotionEvent event) {
        // A locked sticker consumes the handle's touches without resizing.
        if (locked) {
            return true;
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaleStartX = event.getRawX();
                scaleStartY = event.getRawY();
                // The size on screen at touch down, which the growth counts from.
                startWidth = getWidth();
                startHeight = getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // A width of 400 px with the finger 30 px right becomes 460 px. Moving left
                // shrinks it, but never below minSize.
                params.width = Math.max(minSize, (int) (startWidth + 2 * (event.getRawX() - scaleStartX)));
                params.height = Math.max(minSize, (int) (startHeight + 2 * (event.getRawY() - scaleStartY)));
                setLayoutParams(params);
                break;
        }
        return true;
    }
}
